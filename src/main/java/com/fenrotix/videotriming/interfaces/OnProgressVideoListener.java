/*
 * Callback receiving progress as a time, a maximum and a scale.
 */
package com.fenrotix.videotriming.interfaces;

public interface OnProgressVideoListener {

    void updateProgress(int time, int max, float scale);
}
