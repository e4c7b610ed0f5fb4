/*
 * Callback telling a listener that a video has been prepared.
 */
package com.fenrotix.videotriming.interfaces;

public interface OnK4LVideoListener {

    void onVideoPrepared();
}
