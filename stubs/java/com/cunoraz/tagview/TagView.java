/*
 * A small stand-in for TagView (com.cunoraz.tagview), written for this app's calls (FrVideoDetail,
 * ActVideoDetail2): lays its tags out left to right in rows that wrap, each a TextView with the tag's
 * text in its colour on its background; a tap reports the tag and its position.
 */
package com.cunoraz.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TagView extends ViewGroup {
    public interface OnTagClickListener {
        void onTagClick(Tag tag, int position);
    }

    private OnTagClickListener onTagClickListener;
    private final int gap;
    private int widest;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The gap is fixed at 6dp here, and no tag layout attributes are read; the library reads
        // its tag and line margins and text padding from XML attributes.
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void addTag(final Tag tag) {
        final int position = getChildCount();
        TextView view = new TextView(getContext());
        view.setText(tag.text);
        view.setTextColor(tag.tagTextColor);
        view.setBackground(tag.background);
        view.setPadding(2 * gap, gap, 2 * gap, gap);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTagClickListener != null)
                    onTagClickListener.onTagClick(tag, position);
            }
        });
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void removeAll() {
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int height = place(bounded ? MeasureSpec.getSize(widthMeasureSpec) : Integer.MAX_VALUE, false);
        setMeasuredDimension(resolveSize(widest + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /** Puts the measured children in rows that wrap within width; returns the height taken. */
    private int place(int width, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            if (layout)
                child.layout(x, y, x + w, y + h);
            widest = Math.max(widest, x + w);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
        return y + rowHeight + getPaddingBottom();
    }
}
