/*
 * Callbacks for a trim: its start, result Uri, cancellation and errors.
 */
package com.fenrotix.videotriming.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(final Uri uri);

    void cancelAction();

    void onError(final String message);
}
