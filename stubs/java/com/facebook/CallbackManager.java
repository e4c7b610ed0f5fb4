/*
 * A small stand-in for Facebook's CallbackManager (com.facebook), written for this app's calls. The
 * stand-in's LoginButton answers its callback at once, so no result comes back through an activity.
 */
package com.facebook;

import android.content.Intent;

public final class CallbackManager {
    private CallbackManager() {
    }

    /** Returns whether the result was a login's; never, here. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
