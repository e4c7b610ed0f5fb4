package com.fenrotix.videotriming.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

/**
 * Shows a bitmap fitted into the view and erases circles from it where touched; getBitmap returns
 * it at its size before fitting.
 */
public class TouchView extends View {
    public int X = -100;
    public int Y = -100;
    protected Bitmap overlay;
    protected Canvas drawCanvas;
    Paint pTouch;
    /**
     * Set by recreate so the next onDraw shows the new bitmap without erasing; cleared by a touch
     * and by onDraw.
     */
    boolean isRecreate = false;
    public boolean isSaved = false;
    /**
     * Draw offset of the fitted bitmap; scaleBitmap sets the one along the axis with room left
     * over and zeroes the other.
     */
    protected int pointx, pointy;
    public int radious = 50;
    Context mContext;

    /**
     * Size before fitting, used by getBitmap to scale back.
     */
    int oldWidth, oldHeight;

    public TouchView(Context context, String Path, int height, int width) {
        super(context);
        mContext = context;
        recreate(Path, height, width);
    }

    /**
     * Takes height before width, while scaleBitmap takes width first.
     */
    public void recreate(String Path, int height, int width) {
        try {
            isRecreate = true;
            X = -100;
            Y = -100;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Canvas needs a mutable bitmap to draw into, so the decoded image is copied as
            // mutable ARGB_8888; a path that can't be decoded throws here and leaves the current
            // image. A frame without alpha (a video frame) copies as opaque, where cleared pixels
            // would show black, so the copy is marked as having alpha.
            overlay = BitmapFactory.decodeFile(Path, options).copy(Bitmap.Config.ARGB_8888, true);
            overlay.setHasAlpha(true);
            oldHeight = overlay.getHeight();
            oldWidth = overlay.getWidth();
            overlay = scaleBitmap(overlay, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        drawCanvas = new Canvas(overlay);
        pTouch = new Paint(Paint.ANTI_ALIAS_FLAG);
        pTouch.setColor(Color.TRANSPARENT);
        // SRC_OUT with a transparent source leaves zero alpha, so each circle clears the pixels it
        // covers.
        pTouch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        pTouch.setAntiAlias(true);
    }

    public void recreate(Bitmap mBitmap, int height, int width) {
        try {
            isRecreate = true;
            overlay = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // As in recreate(String): an opaque image (a photo from setBitmap) would show cleared
            // pixels black.
            overlay.setHasAlpha(true);
            oldHeight = overlay.getHeight();
            oldWidth = overlay.getWidth();
            overlay = scaleBitmap(overlay, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        drawCanvas = new Canvas(overlay);
        pTouch = new Paint(Paint.ANTI_ALIAS_FLAG);
        pTouch.setColor(Color.TRANSPARENT);
        pTouch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        pTouch.setAntiAlias(true);
    }

    /**
     * Returning true keeps the MOVE events coming after DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isRecreate = false;
                X = (int) ev.getX();
                Y = (int) ev.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                isRecreate = false;
                X = (int) ev.getX();
                Y = (int) ev.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return true;
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isRecreate)
            drawCanvas.drawCircle(X - pointx, Y - pointy, radious, pTouch);
        isRecreate = false;
        Log.i("coordinate", "x-" + X + "  Y=" + Y);
        isSaved = false;
        canvas.drawBitmap(overlay, pointx, pointy, new Paint());
    }

    /**
     * Shows the image at the Uri in Path, fitted into the view's current size like recreate.
     */
    public void setBitmap(String Path) throws IOException {
        recreate(MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.parse(Path)), getHeight(), getWidth());

    }

    /**
     * Returns the image at its size before fitting; detail lost in fitting is not restored.
     */
    public Bitmap getBitmap() {
        Bitmap tempoverlay = Bitmap.createScaledBitmap(overlay, oldWidth, oldHeight, false);

        Bitmap bmOverlay = Bitmap.createBitmap(oldWidth, oldHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(tempoverlay, new Matrix(), null);
        return bmOverlay;
    }

    public Bitmap getCopyBitmap() {
        Bitmap bmOverlay = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(overlay, new Matrix(), null);
        return bmOverlay;
    }

    /**
     * Fits only the longer side and keeps the aspect ratio. 1920x1080 into 1080x1500 gives
     * 1080x607 with pointy (1500-607)/2 = 446. The other side may exceed its max, giving a
     * negative offset; a square takes both maxima.
     */
    private Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        Log.v("Pictures", "Width and height are " + width + "--" + height);
        pointx = pointy = 0;

        if (width > height) {
            // landscape
            float ratio = (float) width / maxWidth;
            width = maxWidth;
            height = (int) (height / ratio);
            pointy = (maxHeight - height) / 2;
        } else if (height > width) {
            // portrait
            float ratio = (float) height / maxHeight;
            height = maxHeight;
            width = (int) (width / ratio);
            pointx = (maxWidth - width) / 2;
        } else {
            // square
            height = maxHeight;
            width = maxWidth;
        }

        Log.v("Pictures", "after scaling Width and height are " + width + "--"
                + height);

        // filter false scales without smoothing.
        bm = Bitmap.createScaledBitmap(bm, width, height, false);
        return bm;
    }

    /**
     * 160 dpi is one pixel per dp: 10 dp at 480 dpi gives 30 px.
     */
    public static int convertDpToPixel(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }
}
