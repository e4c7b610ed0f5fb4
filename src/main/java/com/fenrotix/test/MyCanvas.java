/*
 * A scratch-off style view: an image is decoded and scaled to the display size, and each touch
 * down or move erases a blurred circle from it at the finger. onTouchEvent stores the point and
 * invalidates. onDraw then clears the circle on the overlay's own canvas and draws the overlay, so
 * erased areas build up within and across gestures. overlay() returns a copy of the image in its
 * current state.
 */
package com.fenrotix.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.fenrotix.cinematography.R;

public class MyCanvas extends SurfaceView implements SurfaceHolder.Callback {

    private boolean isFirst = true;
    private SurfaceHolder holder;
    private Bitmap Backgroumd, overlay;
    private Canvas overlayCanvas;
    /**
     * Last touch point in view pixels, truncated to int. Both start off the view, so the first
     * draw clears nothing.
     */
    private int X = -100, Y = -100;
    private Paint pTouch;
    private Context context;
    public MyCanvas(Context context) {
        super(context);
        this.context = context;
        holder = getHolder();
        init();
    }

    private void init() {
        pTouch = new Paint(Paint.ANTI_ALIAS_FLAG);

        // SRC_OUT with a transparent source leaves zero alpha, so painting clears the overlay
        // pixels to transparent, also where they were cleared before.
        pTouch.setColor(Color.TRANSPARENT);
        pTouch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        pTouch.setMaskFilter(new BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL));
        pTouch.setAntiAlias(true);
        // Both bitmaps are sized to the full display in pixels, not to the view. Because the
        // overlay is drawn at the view's origin, a touch at (x, y) clears the overlay pixel at the
        // same (x, y).
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        Backgroumd = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.canvas).copy(Bitmap.Config.ARGB_8888, true);
        Backgroumd = Bitmap.createScaledBitmap(Backgroumd, width,
                height, true);
        // ARGB_8888 gives every pixel an alpha channel, which the erasing paint needs to leave
        // transparent holes.
        overlay = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.download).copy(Bitmap.Config.ARGB_8888, true);
        overlay = Bitmap.createScaledBitmap(overlay, width,
                height, true);
        // Drawing through overlayCanvas changes the overlay bitmap itself, so each erased circle
        // persists into every later frame.
        overlayCanvas = new Canvas(overlay);

        // SurfaceView skips onDraw by default; without this, touches would never reach the
        // overlay.
        setWillNotDraw(false);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Erase a blurred circle from the overlay at the last touch point
        overlayCanvas.drawCircle(X, Y, 80, pTouch);
        canvas.drawBitmap(overlay, 0, 0, null);

        if (isFirst) {
            canvas.drawBitmap(overlay, 0, 0, null);
            isFirst = false;
        }

        super.onDraw(canvas);
    }

    /**
     * Copies the overlay, holes included, into a new bitmap of the same size and config, so the
     * caller gets a snapshot that later touches do not change.
     */
    public Bitmap overlay() {

        Bitmap bmOverlay = Bitmap.createBitmap(overlay.getWidth(),
                overlay.getHeight(), overlay.getConfig());
        Canvas canvas = new Canvas(bmOverlay);

        canvas.drawBitmap(overlay, new Matrix(), null);

        return bmOverlay;

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Only down and move update the point. Moves arrive as separate samples, so a swipe faster
        // than about 160 pixels per sample leaves gaps between the 80-pixel-radius circles.
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN: {

                X = (int) ev.getX();
                Y = (int) ev.getY();

                invalidate();

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                X = (int) ev.getX();
                Y = (int) ev.getY();

                invalidate();

                break;
            }
        }
        // Returning true for every event keeps a gesture's move events coming to this view after
        // the down.
        return true;
    }
}
