/*
 * Draws a two-thumb range bar and turns touches into thumb values on a 0 to 100 scale. A
 * touch-down picks a thumb and stores its index in current. Moves rewrite that thumb's entry in
 * values and redraw, and up or cancel ends the drag. Each stage is reported to the listeners in
 * the order they were added. Values map to a thumb's centre x, inset by half a thumb at each end,
 * so a thumb at 0 or 100 still fits inside the view.
 */
package com.fenrotix.videotriming.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenrotix.cinematography.R;
import com.fenrotix.videotriming.interfaces.OnRangeSeekBarListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar with a start thumb (index 0) and an end thumb (index 1) whose values run 0 to 100 along
 * the bar. Dragging a thumb reports to every OnRangeSeekBarListener; the start stays below the
 * end by at least MIN_GAP.
 */
public class RangeSeekBarView extends View {
    public static final int START = 0;
    public static final int END = 1;
    /**
     * In value units, so the thumbs never meet: start stays at or below end minus 1.
     */
    private static final float MIN_GAP = 1;
    private final float[] values = {0, 100};
    private final List<OnRangeSeekBarListener> listeners = new ArrayList<>();
    private final Paint trackPaint = new Paint();
    private final Paint rangePaint = new Paint();
    private final Paint thumbPaint = new Paint();
    private final float thumbWidth;
    /**
     * Index of the thumb being dragged, or -1 between drags; moves and ups are ignored while it is
     * -1.
     */
    private int current = -1;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16 dp in pixels, used both to inset thumb centres and to draw the thumbs.
        thumbWidth = 16 * getResources().getDisplayMetrics().density;
        trackPaint.setColor(ContextCompat.getColor(context, R.color.trimmer_track));
        rangePaint.setColor(ContextCompat.getColor(context, R.color.trimmer_range));
        thumbPaint.setColor(ContextCompat.getColor(context, R.color.trimmer_thumb));
    }

    public void addOnRangeSeekBarListener(OnRangeSeekBarListener listener) {
        listeners.add(listener);
    }

    /**
     * Once the bar has its size, both thumbs are reported as created with their values.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reports start then end, each to every listener; a listener added after the first layout
        // gets no onCreate until the size changes again.
        for (int i = START; i <= END; i++) {
            for (OnRangeSeekBarListener listener : listeners) {
                listener.onCreate(this, i, values[i]);
            }
        }
    }

    private float toX(float value) {
        // Example: width 416 px and thumbWidth 16 give a span of 400, so value 30 lands at 8 + 120
        // = 128.
        return thumbWidth / 2 + value / 100 * (getWidth() - thumbWidth);
    }

    private float toValue(float x) {
        // Inverse of toX, clamped so a touch past either inset still yields 0 or 100; x 128 on
        // that 416 px bar gives back 30.
        float value = (x - thumbWidth / 2) / (getWidth() - thumbWidth) * 100;
        return Math.max(0, Math.min(100, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie, the end thumb when touched right of it.
                float toStart = Math.abs(x - toX(values[START]));
                float toEnd = Math.abs(x - toX(values[END]));
                // A thumb is always chosen, however far away the touch is, and onSeekStart reports
                // its unchanged value.
                current = toStart < toEnd || (toStart == toEnd && x < toX(values[END])) ? START : END;
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onSeekStart(this, current, values[current]);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != -1) {
                    float value = toValue(x);
                    // Clamped against the other thumb: with end at 80, dragging start to 95 leaves
                    // it at 79.
                    values[current] = current == START ? Math.min(value, values[END] - MIN_GAP)
                            : Math.max(value, values[START] + MIN_GAP);
                    for (OnRangeSeekBarListener listener : listeners) {
                        listener.onSeek(this, current, values[current]);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != -1) {
                    for (OnRangeSeekBarListener listener : listeners) {
                        listener.onSeekStop(this, current, values[current]);
                    }
                }
                current = -1;
                break;
        }
        // Consuming every event keeps MOVE and UP arriving after the DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float start = toX(values[START]);
        float end = toX(values[END]);
        // Track first, then the selected range between the thumb centres, then each thumb centred
        // on its position, so later rectangles cover earlier ones.
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        canvas.drawRect(start, 0, end, getHeight(), rangePaint);
        canvas.drawRect(start - thumbWidth / 2, 0, start + thumbWidth / 2, getHeight(), thumbPaint);
        canvas.drawRect(end - thumbWidth / 2, 0, end + thumbWidth / 2, getHeight(), thumbPaint);
    }
}
