/*
 * Builds ActGetVideoDetail from the seed video path and two generated frames, then checks its
 * title and description validation. Once both are valid, the screen uploads and starts
 * ActAddVideo, which in turn leads to ActPlayVideo. The result is checked three ways: the Video
 * JSON in the "video" extra, the first entry of the user's GetCinematographs "mycinematograph"
 * list, and the bytes the stub server serves at the video URLs.
 */
package com.fenrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenrotix.cinematography.ActAddVideo;
import com.fenrotix.cinematography.ActGetVideoDetail;
import com.fenrotix.cinematography.ActPlayVideo;
import com.fenrotix.cinematography.R;
import com.fenrotix.framework.Video;
import com.fenrotix.helper.WebHelper;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** ActGetVideoDetail in create mode checks, uploads video then frame, and ActAddVideo shows the video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoDetailUploadTest extends ServerBackedTest {

	/** The length of what the stub server serves at url (fails unless HTTP 200). */
	private static long served(String url) throws Exception {
		// Asserts HTTP 200 first, then counts the body one byte at a time until end of stream.
		HttpURLConnection http = (HttpURLConnection) new java.net.URL(url).openConnection();
		assertEquals(200, http.getResponseCode());
		InputStream in = http.getInputStream();
		long n = 0;
		while (in.read() != -1)
			n++;
		in.close();
		return n;
	}

	@Test
	public void createChecksThenUploadsAndAddVideoShowsAndPlaysTheNewVideo() throws Exception {
		signIn("upload" + System.nanoTime(), "Uma Upload");
		Context app = RuntimeEnvironment.getApplication();
		// The image is 160x120 and the frame is 120x160, so one is landscape and one is portrait.
		Intent intent = new Intent(app, ActGetVideoDetail.class)
				.putExtra("EXTRA_VIDEO_PATH", MakeVideoTest.SEED.getPath())
				.putExtra("EXTRA_IMAGE_PATH", ViewsTest.frame(app, 160, 120))
				.putExtra("EXTRA_FRAME_PATH", ViewsTest.frame(app, 120, 160));
		final ActGetVideoDetail act = Robolectric.buildActivity(ActGetVideoDetail.class, intent).setup().get();
		EditText title = (EditText) act.findViewById(R.id.txtTitle);
		EditText description = (EditText) act.findViewById(R.id.txtDescription);
		View create = act.findViewById(R.id.btnCreate);
		create.performClick();
		assertEquals("Please enter title", title.getError().toString());
		assertEquals("Please enter description", description.getError().toString());
		// The title gets surrounding spaces and a unique nanoTime, but the description is still
		// empty, so this click must open no dialog.
		title.setText("  Still sky " + System.nanoTime() + " ");
		create.performClick();
		assertNull(ShadowDialog.getLatestDialog());

		description.setText("Only the sea moves");
		((EditText) act.findViewById(R.id.txtTag)).setText("Sky;sea;SKY;sky");
		create.performClick();
		// The upload runs off the main thread, so the test peeks at the queue, which leaves the
		// intent in place until getNextStartedActivity takes it.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(act).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ActAddVideo.class.getName(), next.getComponent().getClassName());
		assertTrue(act.isFinishing());
		Video video = new Gson().fromJson(next.getStringExtra("video"), Video.class);
		assertEquals("sky;sea", video.getTags());
		// The user is new, so the first entry of their list is this upload.
		JSONObject mine = new JSONObject(WebHelper.GetCinematographs(app, "mycinematograph", 1, 10))
				.getJSONArray("data").getJSONObject(0);
		// The server keeps the title trimmed of the spaces typed around it.
		assertEquals(title.getText().toString().trim(), mine.getString("Title"));
		assertEquals("sky;sea", mine.getString("Tags"));
		assertEquals("1", mine.getString("IsVisible"));

		// ActAddVideo is built from the very intent ActGetVideoDetail started.
		ActAddVideo add = Robolectric.buildActivity(ActAddVideo.class, next).setup().get();
		assertEquals(View.VISIBLE, add.findViewById(R.id.loVideo).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.loButton).getVisibility());
		assertTrue(served(video.getFilename()) > 0);
		add.findViewById(R.id.ivPlaybutton).performClick();
		Intent play = shadowOf(add).getNextStartedActivity();
		assertEquals(ActPlayVideo.class.getName(), play.getComponent().getClassName());
		// The served size must equal the seed file's length, so the video arrived whole.
		assertEquals(MakeVideoTest.SEED.length(), served(play.getStringExtra("url")));
		add.findViewById(R.id.btnDone).performClick();
		assertTrue(add.isFinishing());
	}
}
