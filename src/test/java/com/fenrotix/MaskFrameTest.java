/*
 * Checks the ActFrame masking screen, where rubbing MyView clears pixels of a scaled copy of the
 * frame and Next hands a full-size masked PNG to ActGetVideoDetail. rub and shown are also used by
 * MakeVideoTest. alpha reads the scaled copy, while shown reads what the view actually draws. The
 * second test starts the screen with no frame.
 */
package com.fenrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrotix.cinematography.ActFrame;
import com.fenrotix.cinematography.ActGetVideoDetail;
import com.fenrotix.cinematography.MyView;
import com.fenrotix.cinematography.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** ActFrame masks the frame with MyView and hands the masked PNG on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskFrameTest {

	/** A line across the view at y, from x 50 to 150; the 400x300 frame shows as 300x225 from y 37. */
	static void rub(View view, int y) {
		ViewsTest.touch(view, MotionEvent.ACTION_DOWN, 50, y);
		ViewsTest.touch(view, MotionEvent.ACTION_MOVE, 150, y);
		ViewsTest.touch(view, MotionEvent.ACTION_UP, 150, y);
	}

	/**
	 * Coordinates are in the scaled copy, where view y 100 is copy y 63.
	 */
	private static int alpha(MyView view, int x, int y) {
		return Color.alpha(view.getCopyBitmap().getPixel(x, y));
	}

	/** The colour the view shows at x, y when drawn over white. */
	static int shown(View view, int x, int y) {
		// Only big enough to hold the one pixel read back; cleared pixels let the white background
		// through.
		Bitmap screen = Bitmap.createBitmap(x + 1, y + 1, Bitmap.Config.ARGB_8888);
		screen.eraseColor(Color.WHITE);
		view.draw(new Canvas(screen));
		return screen.getPixel(x, y);
	}

	@Test
	public void rubsWithTheBrushWidthSavesResetsAndNextWritesTheMaskedFrame() throws Exception {
		String path = ViewsTest.frame(RuntimeEnvironment.getApplication(), 400, 300);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActFrame.class)
				.putExtra("EXTRA_FRAME_PATH", path).putExtra("EXTRA_VIDEO_PATH", "/trimmed.mp4");
		ActFrame act = Robolectric.buildActivity(ActFrame.class, intent).setup().get();
		MyView view = (MyView) ((ViewGroup) act.findViewById(R.id.loContainer)).getChildAt(0);
		SeekBar seekBar = (SeekBar) act.findViewById(R.id.seekBar);
		// 400x300 scaled by 0.75 to 300 wide gives 225 high.
		assertEquals(225, view.getCopyBitmap().getHeight());

		rub(view, 100);
		// View y 100 minus the 37 offset is copy y 63. The 50-wide brush reaches 25 either side,
		// so 63 + 20 is cleared too, while x 250, past the line's end at 150, is not.
		assertEquals(0, alpha(view, 100, 63));
		assertEquals(0, alpha(view, 100, 63 + 20));
		assertEquals(255, alpha(view, 250, 63));
		assertEquals(Color.WHITE, shown(view, 100, 100));

		// Width 10 changes only new strokes; the earlier clear stays.
		seekBar.setProgress(10);
		assertEquals("10", ((TextView) act.findViewById(R.id.lblSeekBar)).getText().toString());
		assertEquals(0, alpha(view, 100, 63));
		act.findViewById(R.id.btnSave).performClick();
		rub(view, 200);
		// With a half-width of 5, 10 below the line stays opaque.
		assertEquals(0, alpha(view, 100, 163));
		assertEquals(255, alpha(view, 100, 163 + 10));
		// Reset restores only the rubs made since Save; Reset All restores everything and sets the
		// brush back to 50.
		act.findViewById(R.id.btnReset).performClick();
		assertEquals(255, alpha(view, 100, 163));
		assertEquals(0, alpha(view, 100, 63));
		act.findViewById(R.id.btnResetAll).performClick();
		assertEquals(255, alpha(view, 100, 63));
		assertEquals(50, seekBar.getProgress());
		assertEquals(50, view.mPaint.getStrokeWidth(), 0);

		// Zoom swaps MyView for photo_view and back.
		act.findViewById(R.id.togalZoom).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.photo_view).getVisibility());
		assertEquals(View.GONE, view.getVisibility());
		act.findViewById(R.id.togalZoom).performClick();
		assertEquals(View.VISIBLE, view.getVisibility());

		rub(view, 100);
		act.findViewById(R.id.btnNext).performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ActGetVideoDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("/trimmed.mp4", next.getStringExtra("EXTRA_VIDEO_PATH"));
		assertEquals(path, next.getStringExtra("EXTRA_IMAGE_PATH"));
		Bitmap masked = BitmapFactory.decodeFile(next.getStringExtra("EXTRA_FRAME_PATH"));
		assertEquals(400, masked.getWidth());
		assertEquals(300, masked.getHeight());
		// Copy point 100,63 scaled back by 400/300 is 133,84 in the full-size frame.
		assertEquals(0, Color.alpha(masked.getPixel(133, 84)));
		assertEquals(255, Color.alpha(masked.getPixel(350, 250)));
		assertTrue(act.isFinishing());
	}

	@Test
	public void withoutAFrameTheControlsDoNothingAndNextAsksForOne() {
		ActFrame act = Robolectric.buildActivity(ActFrame.class,
				new Intent(RuntimeEnvironment.getApplication(), ActFrame.class).putExtra("EXTRA_VIDEO_PATH", "/v.mp4"))
				.setup().get();
		((SeekBar) act.findViewById(R.id.seekBar)).setProgress(10);
		// Without a frame these clicks must not throw.
		for (int id : new int[] {R.id.btnSave, R.id.btnReset, R.id.btnResetAll, R.id.togalZoom})
			act.findViewById(id).performClick();
		act.findViewById(R.id.btnNext).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
