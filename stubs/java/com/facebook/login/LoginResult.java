/*
 * A small stand-in for Facebook's LoginResult (com.facebook.login), written for this app's calls: what a
 * successful login hands to the callback.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
