/*
 * A small stand-in for PhotoView (com.github.chrisbanes.photoview), written for this app's calls
 * (ActFrame's zoom view in frame_masking): an ImageView that shows the bitmap it is given.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
