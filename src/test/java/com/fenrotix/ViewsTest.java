package com.fenrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.fenrotix.test.MyCanvas;
import com.fenrotix.videotriming.view.TouchView;
import com.fenrotix.videotriming.view.TouchView1;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rubbing views clear circles of their overlay where touched (down, then move) and nowhere else. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Writes an opaque blue PNG frame, from RGB_565 as a video decoder gives it, and returns its path. */
	static String frame(Context context, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		bitmap.eraseColor(Color.BLUE);
		File file = new File(context.getCacheDir(), "frame" + width + "x" + height + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** Dispatches a touch and draws the view, as a frame after the touch would. */
	static void touch(View view, int action, int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
	}

	/** Down and a move, then a move over both cleared circles, drawn twice. */
	private static void rub(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 60, 60);
		touch(view, MotionEvent.ACTION_MOVE, 60, 160);
		touch(view, MotionEvent.ACTION_MOVE, 60, 110);
		touch(view, MotionEvent.ACTION_MOVE, 60, 110);
	}

	private static void assertRubbed(Bitmap overlay) {
		// The blurred brushes leave an alpha of 1 or so at their centre.
		assertTrue(Color.alpha(overlay.getPixel(60, 60)) < 8);
		assertTrue(Color.alpha(overlay.getPixel(60, 160)) < 8);
		assertTrue(Color.alpha(overlay.getPixel(60, 110)) < 8);
		assertEquals(255, Color.alpha(overlay.getPixel(200, 60)));
	}

	@Test
	public void myCanvasClearsWhereTouched() {
		MyCanvas view = new MyCanvas(context);
		rub(view);
		assertRubbed(view.overlay());
	}

	@Test
	public void touchViewClearsWhereTouched() throws Exception {
		TouchView view = new TouchView(context, frame(context, 240, 240), 240, 240);
		rub(view);
		assertRubbed(view.getCopyBitmap());
	}

	/** A 240x120 frame shows in 240x240 from y 60, a 120x240 one from x 60; each touch must clear where it is shown. */
	@Test
	public void touchViewClearsWhereShownAfterGetBitmapRecreateAndSetBitmap() throws Exception {
		TouchView view = new TouchView(context, frame(context, 240, 120), 240, 240);
		assertEquals(120, view.getBitmap().getHeight());
		touch(view, MotionEvent.ACTION_DOWN, 60, 100);
		assertEquals(0, Color.alpha(view.getCopyBitmap().getPixel(60, 40)));
		view.recreate(frame(context, 120, 240), 240, 240);
		touch(view, MotionEvent.ACTION_DOWN, 100, 60);
		assertEquals(0, Color.alpha(view.getCopyBitmap().getPixel(40, 60)));
		// A path that can't be decoded leaves the image as it was.
		view.recreate(new File(context.getCacheDir(), "none.png").getPath(), 240, 240);
		assertEquals(0, Color.alpha(view.getCopyBitmap().getPixel(40, 60)));
		assertEquals(255, Color.alpha(view.getCopyBitmap().getPixel(40, 200)));
		// Robolectric's MediaStore gives a blank 100x100 image, fitted into the view's 240x240.
		view.layout(0, 0, 240, 240);
		view.setBitmap(Uri.fromFile(new File(frame(context, 240, 120))).toString());
		assertEquals(240, view.getCopyBitmap().getWidth());
		assertEquals(100, view.getBitmap().getHeight());
	}

	@Test
	public void touchView1ClearsWhereTouched() {
		TouchView1 view = new TouchView1(context, null);
		view.layout(0, 0, 300, 300);
		rub(view);
		assertRubbed(view.getBitmap());
		// Its green background shows where rubbed, the image elsewhere.
		assertEquals(Color.GREEN, MaskFrameTest.shown(view, 60, 110));
		assertEquals(view.getBitmap().getPixel(200, 60), MaskFrameTest.shown(view, 200, 60));
	}
}
