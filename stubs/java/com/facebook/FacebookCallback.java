/*
 * A small stand-in for Facebook's FacebookCallback (com.facebook), written for this app's calls: how a
 * login ends.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
