/*
 * A small stand-in for Facebook's FacebookException (com.facebook), written for this app's calls.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}
