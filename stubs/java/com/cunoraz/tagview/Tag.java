/*
 * A small stand-in for TagView's Tag (com.cunoraz.tagview), written for this app's calls (FrVideoDetail,
 * ActVideoDetail2): one tag's text, text colour and background.
 */
package com.cunoraz.tagview;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class Tag {
    public String text;
    public int tagTextColor = Color.BLACK;
    public Drawable background;

    public Tag(String text) {
        this.text = text;
    }
}
