/*
 * Drives the add-video screen and the trimmer in Robolectric with native graphics, so real bitmaps
 * are drawn and PNGs decoded. The add-video test checks that only an MP4 result reaches
 * TrimmerActivity. The trim test gives the metadata shadow a duration and frames for seed.mp4,
 * drags both thumbs and saves. It then follows the cut video and its first frame into ActFrame for
 * masking. The last test checks a failed trim. Waits for background work go through the inherited
 * await.
 */
package com.fenrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.fenrotix.cinematography.ActAddVideo;
import com.fenrotix.cinematography.ActFrame;
import com.fenrotix.cinematography.R;
import com.fenrotix.cinematography.TrimmerActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** ActAddVideo hands an MP4 to the trimmer, which cuts the range and opens ActFrame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeVideoTest extends ServerBackedTest {

	/** seed.mp4: 2 s, 24 frames a second, a key frame every 0.5 s, no sound. */
	static final File SEED = new File("stubs/server/seed.mp4").getAbsoluteFile();

	/**
	 * Reads the movie header box, where duration over timescale gives seconds; for example, 2000
	 * over 1000 is 2.0.
	 */
	static double seconds(String mp4) throws Exception {
		IsoFile iso = new IsoFile(mp4);
		MovieHeaderBox mvhd = iso.getMovieBox().getMovieHeaderBox();
		iso.close();
		return (double) mvhd.getDuration() / mvhd.getTimescale();
	}

	@Test
	public void addVideoPassesOnlyAnMp4OnToTheTrimmer() {
		ActAddVideo act = Robolectric.buildActivity(ActAddVideo.class).setup().get();
		ShadowActivity shadow = shadowOf(act);
		assertEquals(View.VISIBLE, act.findViewById(R.id.loButton).getVisibility());
		shadowOf(act.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
		act.findViewById(R.id.btnCamera).performClick();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadow.getNextStartedActivityForResult().intent.getAction());
		act.findViewById(R.id.btnGallery).performClick();
		Intent chooser = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

		// A .mov file Uri is refused with a toast and the screen stays open; only the MP4 result
		// that follows starts the trimmer.
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/clip.mov"))));
		assertEquals(".Mp4 file are supported", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(SEED)));
		Intent next = shadow.getNextStartedActivity();
		assertEquals(TrimmerActivity.class.getName(), next.getComponent().getClassName());
		// SEED is absolute, so the file Uri's path equals SEED.getPath().
		assertEquals(SEED.getPath(), next.getStringExtra("EXTRA_VIDEO_PATH"));
		assertTrue(act.isFinishing());
	}

	/**
	 * Aims touches with the bar's own geometry: fractions 0 to 1 of the span, offset by half a 16
	 * dp thumb as in RangeSeekBarView.toX. That way fromValue lands exactly on a thumb centre and
	 * the DOWN selects that thumb.
	 */
	private static void drag(View bar, float fromValue, float toValue) {
		float thumb = 16 * bar.getResources().getDisplayMetrics().density, span = bar.getWidth() - thumb;
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, thumb / 2 + fromValue * span, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, thumb / 2 + toValue * span, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, thumb / 2 + toValue * span, y, 0));
	}

	@Test
	public void trimmerCutsTheChosenRangeAndOpensTheMaskWithItsStartFrame() throws Exception {
		String path = SEED.getPath();
		// Duration is in milliseconds, while the frames below are keyed in microseconds (500 *
		// 1000 is 0.5 s).
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		// Frames as the decoder gives them (RGB_565): the key frame at 0.5 s, and others only around 0.6 s,
		// where the start thumb is put.
		Bitmap keyFrame = Bitmap.createBitmap(160, 120, Bitmap.Config.RGB_565);
		keyFrame.eraseColor(Color.RED);
		ShadowMediaMetadataRetriever.addFrame(path, 500 * 1000, keyFrame);
		Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.RGB_565);
		frame.eraseColor(Color.BLUE);
		for (long ms = 550; ms <= 650; ms++)
			ShadowMediaMetadataRetriever.addFrame(path, ms * 1000, frame);
		final TrimmerActivity act = Robolectric.buildActivity(TrimmerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TrimmerActivity.class).putExtra("EXTRA_VIDEO_PATH", path))
				.setup().get();
		View bar = act.findViewById(R.id.timeLineBar);
		// drag needs the laid-out width; with zero width every touch would aim at the same x.
		assertTrue(bar.getWidth() > 0);
		// Start thumb from 0 to 0.3, then end thumb from 1 to 0.8, of the 2000 ms duration.
		drag(bar, 0, 0.3f);
		drag(bar, 1, 0.8f);
		act.findViewById(R.id.btSave).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(act).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ActFrame.class.getName(), next.getComponent().getClassName());
		Bitmap png = BitmapFactory.decodeFile(next.getStringExtra("EXTRA_FRAME_PATH"));
		// 160 is the width of the shadow frames, and pixel 80, 60 below is their centre.
		assertEquals(160, png.getWidth());
		assertTrue(next.getStringExtra("EXTRA_FRAME_PATH").endsWith(".png"));
		// The range 0.6-1.6 s: the cut starts back on the key frame at 0.5 s, and so does the frame.
		assertEquals(Color.RED, png.getPixel(80, 60));
		String trimmed = next.getStringExtra("EXTRA_VIDEO_PATH");
		assertFalse(trimmed.equals(path));
		// The source keeps its 2.0 s, and the trimmed 1.1 s runs from the 0.5 s key frame to 1.6
		// s.
		assertEquals(2.0, seconds(path), 0.05);
		assertEquals(1.1, seconds(trimmed), 0.06);

		// Masked with the brush as it starts, Next writes the frame cleared where rubbed and opaque elsewhere.
		ActFrame mask = Robolectric.buildActivity(ActFrame.class, next).setup().get();
		View view = ((ViewGroup) mask.findViewById(R.id.loContainer)).getChildAt(0);
		MaskFrameTest.rub(view, 100);
		assertEquals(Color.WHITE, MaskFrameTest.shown(view, 100, 100));
		mask.findViewById(R.id.btnNext).performClick();
		Bitmap masked = BitmapFactory.decodeFile(shadowOf(mask).getNextStartedActivity().getStringExtra("EXTRA_FRAME_PATH"));
		// A 4:3 frame shows like the 400x300 one in MaskFrameTest. View point 100,100 is therefore
		// 100,63 in the shown copy and, scaled by 160/300, 53,33 in the saved frame.
		assertEquals(0, Color.alpha(masked.getPixel(53, 33)));
		// The corner far from the rub keeps the red key frame.
		assertEquals(Color.RED, masked.getPixel(150, 110));
	}

	@Test
	public void trimmerShowsTheErrorOfAFailedTrimAndCancelCloses() {
		// This file is never created, so trimming it fails.
		File notMp4 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.mp4");
		final TrimmerActivity act = Robolectric.buildActivity(TrimmerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TrimmerActivity.class).putExtra("EXTRA_VIDEO_PATH", notMp4.getPath()))
				.setup().get();
		act.findViewById(R.id.btSave).performClick();
		// Waits until some toast has been shown; its text is not checked.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertNotNull(ShadowToast.getTextOfLatestToast());
		// A failed trim must not open ActFrame.
		assertEquals(null, shadowOf(act).getNextStartedActivity());
		act.findViewById(R.id.btCancel).performClick();
		assertTrue(act.isFinishing());
	}
}
