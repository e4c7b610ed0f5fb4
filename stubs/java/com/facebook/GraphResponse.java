/*
 * A small stand-in for Facebook's GraphResponse (com.facebook), written for this app's calls: the reply
 * to a Graph request, whose object the callback gets on its own.
 */
package com.facebook;

public final class GraphResponse {
    GraphResponse() {
    }
}
