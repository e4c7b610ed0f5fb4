/*
 * A small stand-in for Facebook's AccessToken (com.facebook), written for this app's calls: the token of
 * the current sign-in, with the permissions the login asked for.
 */
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;

    private final Set<String> permissions;

    public AccessToken(Collection<String> permissions) {
        this.permissions = new HashSet<String>(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }
}
