/*
 * Argument-free callback that SignIn invokes after handling its server reply.
 */
package com.fenrotix.asynctask;

public interface OnTaskCompleted {
	public void onTaskCompleted();
}
