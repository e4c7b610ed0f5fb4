package com.fenrotix.cinematography;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

import com.fenrotix.videotriming.view.TouchView;

/**
 * ActFrame's drawing view: TouchView's fitted frame, cleared to transparent along the finger's
 * path with mPaint, whose stroke width is the brush width and outlives recreate.
 */
public class MyView extends TouchView {
    public Paint mPaint;
    private Path mPath = new Path();
    /**
     * The frame file's own size, which getBitmap returns.
     */
    private int frameWidth, frameHeight;

    public MyView(Context context, String path, int height, int width) {
        super(context, path, height, width);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        frameWidth = options.outWidth;
        frameHeight = options.outHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(50);
    }

    /**
     * Clears into the drawing as the finger moves; a tap clears one dot.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX() - pointx;
        float y = ev.getY() - pointy;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                drawCanvas.drawPoint(x, y, mPaint);
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                drawCanvas.drawPath(mPath, mPaint);
                break;
            case MotionEvent.ACTION_UP:
                mPath.reset();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(overlay, pointx, pointy, null);
    }

    /**
     * The drawing scaled back to the frame file's size.
     */
    @Override
    public Bitmap getBitmap() {
        return Bitmap.createScaledBitmap(overlay, frameWidth, frameHeight, true);
    }
}
