/*
 * A small stand-in for Facebook's FacebookSdk (com.facebook), written for this app's calls (ActFBLogin,
 * ActVideoDetail2). The stand-in signs in without Facebook's servers, so there is nothing to set up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
