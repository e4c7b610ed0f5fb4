/*
 * Runs ActNavigation against the stub server, with a fresh signed-out User before each test.
 * Helpers open the screen with optional tab and tag extras, wait for list rows, tap drawer rows
 * and take the next started activity. The tests cover restoring a saved user, the section each tab
 * or drawer item opens and its title, and paging on scroll. They also cover deleting one's own
 * uploads, search by text and by tag, and playing a row's video. signIn, await and URL come from
 * ServerBackedTest.
 */
package com.fenrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenrotix.adapter.VideoAdapter;
import com.fenrotix.cinematography.ActAddVideo;
import com.fenrotix.cinematography.ActFBLogin;
import com.fenrotix.cinematography.ActNavigation;
import com.fenrotix.cinematography.ActPlayVideo;
import com.fenrotix.cinematography.R;
import com.fenrotix.framework.User;
import com.fenrotix.framework.Video;
import com.fenrotix.helper.WebHelper;
import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** ActNavigation: launch, sections, paging, deleting own videos, search and play, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends ServerBackedTest {

	@Before
	public void signedOut() {
		// User is a shared instance, so each test starts signed out whatever the previous one
		// left.
		User.setInstance(new User());
	}

	static ActNavigation open(Integer tab, String tag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActNavigation.class);
		// Extras are only put when given, so null exercises the screen's defaults.
		if (tab != null)
			intent.putExtra("tab", tab.intValue());
		if (tag != null)
			intent.putExtra("tag", tag);
		return Robolectric.buildActivity(ActNavigation.class, intent).setup().get();
	}

	static ListView list(Activity act) {
		return (ListView) act.findViewById(R.id.lstVideo);
	}

	/** Waits for the list to hold at least n rows and returns their titles. */
	static List<String> rows(final Activity act, final int n) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter may appear only after the first reply. Returns the titles of every
				// row present, which can be more than n.
				return list(act).getAdapter() != null && list(act).getAdapter().getCount() >= n;
			}
		});
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list(act).getAdapter().getCount(); i++)
			titles.add(((Video) list(act).getAdapter().getItem(i)).getTitle());
		return titles;
	}

	static String title(Activity act) {
		return ((Toolbar) act.findViewById(R.id.toolbar)).getTitle().toString();
	}

	/** Taps the drawer's row of the section, as a finger does. */
	static void tapDrawer(Activity act, int id) {
		// NavigationView's first child is the RecyclerView of menu rows; only rows laid out as
		// children can be clicked here.
		RecyclerView rows = (RecyclerView) ((NavigationView) act.findViewById(R.id.nav_view)).getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (rows.getChildAt(i) instanceof NavigationMenuItemView
					&& ((NavigationMenuItemView) rows.getChildAt(i)).getItemData().getItemId() == id)
				rows.getChildAt(i).performClick();
	}

	static Intent next(Activity act, Class<?> expected) {
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void launchRestoresSavedUserShowsRecentAndFabAddsVideo() {
		ActNavigation act = open(null, null);
		assertNull(User.getInstance().getToken());
		assertEquals("Recent", title(act));
		// The first page holds 10 rows.
		assertEquals(10, rows(act, 10).size());
		act.findViewById(R.id.fab).performClick();
		// Signed out, the button sends to login without the isfromList extra.
		assertFalse(next(act, ActFBLogin.class).hasExtra("isfromList"));

		signIn("nav" + System.nanoTime(), "Nora Vale");
		// Saved under the key the launch reads. The singleton is then cleared, so only the
		// preference can bring the token back.
		RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
				.putString("user", new Gson().toJson(User.getInstance(), User.class)).commit();
		String saved = User.getInstance().getToken();
		User.setInstance(new User());
		act = open(null, null);
		assertEquals(saved, User.getInstance().getToken());
		assertEquals(View.VISIBLE, act.findViewById(R.id.fab).getVisibility());
		act.findViewById(R.id.fab).performClick();
		next(act, ActAddVideo.class);
	}

	@Test
	public void sectionsOpenByTabAndDrawerWithTheirTitles() {
		ActNavigation act = open(2, null);
		// Tabs 2 and 4 and the Profile drawer row need a user, so signed out they open login with
		// isfromList set, and the drawer keeps Recent checked.
		assertTrue(next(act, ActFBLogin.class).getBooleanExtra("isfromList", false));
		act = open(4, null);
		assertTrue(next(act, ActFBLogin.class).getBooleanExtra("isfromList", false));
		act = open(0, null);
		tapDrawer(act, R.id.navProfile);
		assertTrue(next(act, ActFBLogin.class).getBooleanExtra("isfromList", false));
		Menu sections = ((NavigationView) act.findViewById(R.id.nav_view)).getMenu();
		assertTrue(sections.findItem(R.id.navRecent).isChecked());
		assertFalse(sections.findItem(R.id.navProfile).isChecked());

		signIn("sec" + System.nanoTime(), "Sam Ellis");
		act = open(1, null);
		assertEquals("Leaderboard", title(act));
		rows(act, 10);
		// Starts at the maximum so the first row passes; each later row must have no more likes
		// than the one above it.
		int likes = Integer.MAX_VALUE;
		for (int i = 0; i < 10; i++) {
			int count = Integer.parseInt(((Video) list(act).getAdapter().getItem(i)).getLikes());
			assertTrue(count <= likes);
			likes = count;
		}
		NavigationView drawer = (NavigationView) act.findViewById(R.id.nav_view);
		// idle runs what the selection left queued before the title is read.
		drawer.getMenu().performIdentifierAction(R.id.navSearch, 0);
		shadowOf(act.getMainLooper()).idle();
		assertEquals("Search", title(act));
		// Search is the fourth menu item.
		assertTrue(drawer.getMenu().getItem(3).isChecked());
		drawer.getMenu().performIdentifierAction(R.id.navProfile, 0);
		shadowOf(act.getMainLooper()).idle();
		assertEquals("Profile", title(act));
		assertEquals(View.GONE, act.findViewById(R.id.fab).getVisibility());
		assertEquals("MyFlix", title(open(2, null)));
	}

	@Test
	public void scrollingToTheEndPagesInRowsFrom11() {
		ActNavigation act = open(0, null);
		rows(act, 10);
		// The page index is the number of the first row of the latest page: 1, then 11 once row 9
		// is selected and the next 10 load.
		assertEquals(1, ((VideoAdapter) list(act).getAdapter()).getPageindex());
		list(act).setSelection(9);
		List<String> titles = rows(act, 11);
		assertEquals(11, ((VideoAdapter) list(act).getAdapter()).getPageindex());
		// No title repeats, so the second page did not bring back rows of the first.
		assertEquals(titles.size(), new HashSet<>(titles).size());
	}

	/** Uploads a video of the signed-in user as ActGetVideoDetail does and returns its title. */
	static String upload(String tags) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File frame = File.createTempFile("frame", ".png");
		// A blank 40x30 ARGB PNG serves as both the masked and the original image.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB), "png", frame);
		Video video = new Video();
		// The reply's data is three fields split on '|': stored file name, original name and
		// original size.
		String[] stored = data(WebHelper.UploadVideo(context, new File("stubs/server/seed.mp4"))).split("\\|");
		video.setVideoFileName(stored[0]);
		video.setOrg_Video_Name(stored[1]);
		video.setOrg_Video_Size(stored[2]);
		video.setMaskedImage(frame.getPath());
		video.setImageUri(frame.getPath());
		// nanoTime keeps titles unique across runs on the same server.
		video.setTitle("own " + System.nanoTime());
		video.setTags(tags);
		video.setDescription("mine");
		data(WebHelper.UploadFrame(context, video, "1"));
		return video.getTitle();
	}

	private static String data(String reply) throws Exception {
		// Removes each run from '<' to '>' that holds no '{', so markup printed around the JSON
		// goes; for example, "<br />{...}" becomes "{...}". A result other than "1" fails the
		// test.
		JSONObject json = new JSONObject(reply.replaceAll("<[^{]*>", "").trim());
		assertEquals("1", json.getString("result"));
		return json.getString("data");
	}

	/** Two deletes confirmed in quick succession: each removes its own video, not the row at its old index. */
	@Test
	public void myFlixDeletesOwnVideoAfterConfirm() throws Exception {
		signIn("del" + System.nanoTime(), "Dee Lane");
		String title = upload("mine");
		upload("mine");
		upload("mine");
		final ActNavigation act = open(2, null);
		// Rows come newest first, so the first upload is third.
		assertEquals(title, rows(act, 3).get(2));
		for (int i = 0; i < 2; i++) {
			// Rows 0 and 1 are taken from the list as it stands, before either delete is awaited.
			View row = list(act).getChildAt(i);
			assertEquals(View.VISIBLE, row.findViewById(R.id.ivDelete).getVisibility());
			row.findViewById(R.id.ivDelete).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		}
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list(act).getAdapter().getCount() == 1;
			}
		});
		// Only the oldest upload is left.
		assertEquals(Arrays.asList(title), rows(act, 1));
		list(act).getChildAt(0).findViewById(R.id.ivDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list(act).getAdapter().getCount() == 0;
			}
		});
		// With no videos left, the server answers this user's first page with a result other than
		// "1".
		assertFalse(new JSONObject(WebHelper.GetCinematographs(act, "mycinematograph", 1, 10))
				.getString("result").equals("1"));
	}

	@Test
	public void searchByTextAndByTag() {
		ActNavigation act = open(3, null);
		assertEquals("Search", title(act));
		((TextView) act.findViewById(R.id.txtSearch)).setText("sky");
		act.findViewById(R.id.btnSearch).performClick();
		// Text search finds this title, which the tag search below leaves out.
		assertTrue(rows(act, 3).contains("Wheat field breeze"));

		// A tag extra fills the search box and lists tagged videos, without Wheat field breeze.
		act = open(3, "sky");
		assertEquals("sky", ((TextView) act.findViewById(R.id.txtSearch)).getText().toString());
		List<String> tagged = rows(act, 2);
		assertTrue(tagged.contains("Snow falling"));
		assertFalse(tagged.contains("Wheat field breeze"));
	}

	@Test
	public void playButtonPlaysTheRowsVideo() throws Exception {
		ActNavigation act = open(0, null);
		rows(act, 10);
		list(act).getChildAt(0).findViewById(R.id.ivPlaybutton).performClick();
		Intent intent = next(act, ActPlayVideo.class);
		String url = intent.getStringExtra("url");
		assertTrue(url.startsWith(URL) && url.endsWith(".mp4"));
		// The server must serve the file at the url the row hands over.
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		ActPlayVideo play = Robolectric.buildActivity(ActPlayVideo.class, intent).setup().get();
		// The player loads exactly that url.
		assertEquals(url, shadowOf((VideoView) play.findViewById(R.id.videoView)).getVideoURIString());
	}
}
