/*
 * An eraser view: a resource image is copied into a mutable overlay, and each touch down or move
 * stores the point and requests a redraw. onDraw clears a blurred transparent circle of radius 80
 * into the overlay at that point, then draws the overlay at the origin over the view's background.
 * getBitmap copies the erased result.
 */
package com.fenrotix.videotriming.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.fenrotix.cinematography.R;

public class TouchView1 extends View {
    /**
     * The starting -100 keeps the first erase wholly off the bitmap: the circle spans -180 to -20,
     * and with the 15 blur its edge reaches only -5.
     */
    int X = -100;
    int Y = -100;
    Canvas overlayCanvas;
    Bitmap overlay, overlayDefault, bgr;
    Paint pTouch, mBitmapPaint;


    public TouchView1(Context context, String Path) {
        super(context);
        overlayDefault = BitmapFactory.decodeResource(getResources(), R.mipmap.download);
        overlay = BitmapFactory.decodeResource(getResources(), R.mipmap.download);
        // Copied as mutable so overlayCanvas can draw into it.
        overlay = overlay.copy(Bitmap.Config.ARGB_8888, true);
        overlay.setHasAlpha(true);
        overlayCanvas = new Canvas(overlay);
        // Erased overlay pixels show this green through.
        setBackgroundColor(Color.GREEN);
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setDither(true);
        pTouch = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_OUT with a transparent source leaves zero alpha, also over pixels already cleared.
        pTouch.setColor(Color.TRANSPARENT);
        pTouch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // Softens the circle's edge so each hole fades out instead of ending sharply.
        pTouch.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        pTouch.setAntiAlias(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                X = (int) ev.getX();
                Y = (int) ev.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                X = (int) ev.getX();
                Y = (int) ev.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning true claims the gesture, so MOVE events keep arriving after DOWN.
        return true;
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Erases into the overlay itself, so holes build up across frames, and any redraw repeats
        // the erase at the last point.
        this.overlayCanvas.drawCircle(this.X, this.Y, 80, this.pTouch);

        canvas.drawBitmap(overlay, 0, 0, this.mBitmapPaint);
    }

    public Bitmap getBitmap() {
        // Copies the overlay, alpha included, into a new bitmap that later erasing leaves
        // unchanged.
        Bitmap bmOverlay = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(overlay, new Matrix(), null);
        return bmOverlay;
    }
}
