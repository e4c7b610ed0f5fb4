/*
 * Exercises screens that the main flow does not reach: ActFrame1 with a TouchView brush, the
 * ActLogin form, and two bare activities from the test package. ActFrame1 clears around a
 * touch-down point by a radius that follows the seek bar. Its Next opens ActGetVideoDetail only
 * once Save has been pressed, and without a frame the controls do nothing and Next shows a dialog.
 * The login test checks the form's toasts and that a valid form runs behind a progress dialog.
 */
package com.fenrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrotix.cinematography.ActFrame1;
import com.fenrotix.cinematography.ActGetVideoDetail;
import com.fenrotix.cinematography.ActLogin;
import com.fenrotix.cinematography.R;
import com.fenrotix.test.ActFrameList;
import com.fenrotix.test.MyTest;
import com.fenrotix.videotriming.view.TouchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older screens the main flow no longer opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderScreensTest extends ServerBackedTest {

	@Test
	public void frame1MasksWithRadiusBrushAndGoesNextOnlyAfterSave() throws Exception {
		String path = ViewsTest.frame(RuntimeEnvironment.getApplication(), 200, 200);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActFrame1.class)
				.putExtra("EXTRA_FRAME_PATH", path).putExtra("EXTRA_VIDEO_PATH", "/video.mp4");
		ActFrame1 act = Robolectric.buildActivity(ActFrame1.class, intent).setup().get();
		ViewGroup box = (ViewGroup) act.findViewById(R.id.loContainer);
		// TouchView is the last child of loContainer.
		TouchView view = (TouchView) box.getChildAt(box.getChildCount() - 1);
		SeekBar seekBar = (SeekBar) act.findViewById(R.id.seekBar);
		TextView label = (TextView) act.findViewById(R.id.lblSeekBar);
		seekBar.setProgress(30);
		assertEquals("30", label.getText().toString());
		// The centre of the copy, which is the centre of the 200x200 frame.
		int x = view.getCopyBitmap().getWidth() / 2, y = view.getCopyBitmap().getHeight() / 2;
		ViewsTest.touch(view, MotionEvent.ACTION_DOWN, x, y);
		assertEquals(0, Color.alpha(view.getCopyBitmap().getPixel(x, y)));
		assertEquals(Color.WHITE, MaskFrameTest.shown(view, x, y));
		// 36 pixels to the right lies beyond the brush set to 30.
		assertEquals(255, Color.alpha(view.getCopyBitmap().getPixel(x + 36, y)));
		seekBar.setProgress(0);
		// Progress 0 is raised to 1 for both the label and the radius.
		assertEquals("1", label.getText().toString());
		assertEquals(1, view.radious);

		act.findViewById(R.id.btnNext).performClick();
		// Next before Save shows a dialog and starts nothing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(act).getNextStartedActivity());
		act.findViewById(R.id.btnSave).performClick();
		act.findViewById(R.id.btnNext).performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ActGetVideoDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(path, next.getStringExtra("EXTRA_IMAGE_PATH"));
		assertEquals("/video.mp4", next.getStringExtra("EXTRA_VIDEO_PATH"));
		// Centre 100,100 of the saved frame is the touched point.
		assertEquals(0, Color.alpha(BitmapFactory.decodeFile(next.getStringExtra("EXTRA_FRAME_PATH"))
				.getPixel(100, 100)));
		assertTrue(act.isFinishing());
	}

	@Test
	public void frame1WithoutAFrameTheControlsDoNothingAndNextAsksForOne() {
		ActFrame1 act = Robolectric.buildActivity(ActFrame1.class,
				new Intent(RuntimeEnvironment.getApplication(), ActFrame1.class).putExtra("EXTRA_VIDEO_PATH", "/v.mp4"))
				.setup().get();
		((SeekBar) act.findViewById(R.id.seekBar)).setProgress(10);
		// Next is clicked last, after the other controls did nothing.
		for (int id : new int[] {R.id.btnSave, R.id.btnReset, R.id.btnResetAll, R.id.btnNext})
			act.findViewById(id).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void loginChecksTheFormThenRunsLoggedInUser() {
		ActLogin act = Robolectric.setupActivity(ActLogin.class);
		EditText email = (EditText) act.findViewById(R.id.email);
		EditText password = (EditText) act.findViewById(R.id.password);
		act.findViewById(R.id.email_sign_in_button).performClick();
		// An empty form reports both fields at once, as two toasts.
		assertTrue(ShadowToast.showedToast("Please Enter Username"));
		assertTrue(ShadowToast.showedToast("Please Enter Password"));
		email.setText("not-an-email");
		password.setText("secret");
		act.findViewById(R.id.email_sign_in_button).performClick();
		// A third toast for a malformed email brings the count to 3.
		assertEquals("Please Enter username properly", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ShadowToast.shownToastCount());

		email.setText("ann@example.com");
		act.findViewById(R.id.email_sign_in_button).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// A valid form shows a progress dialog until it is dismissed, and no new toast appears.
		await(() -> !progress.isShowing());
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void myTestShowsFrameMasking() {
		// Only checks that the screen inflates with loContainer.
		assertNotNull(Robolectric.setupActivity(MyTest.class).findViewById(R.id.loContainer));
	}

	@Test
	public void frameListOpensAnEmptyWindow() {
		ActFrameList act = Robolectric.setupActivity(ActFrameList.class);
		// The content view has no children.
		assertEquals(0, ((ViewGroup) act.findViewById(android.R.id.content)).getChildCount());
	}
}
