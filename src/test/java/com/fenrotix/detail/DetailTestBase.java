package com.fenrotix.detail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenrotix.ServerBackedTest;
import com.fenrotix.cinematography.R;
import com.fenrotix.framework.User;
import com.fenrotix.framework.Video;
import com.fenrotix.helper.WebHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Shared steps of the detail pager tests: a list as the list screens fetch it, the screen opened as VideoAdapter opens it. */
abstract class DetailTestBase extends ServerBackedTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** One page of a list through WebHelper.GetCinematographs, parsed as FrRecent does; none past the end. */
	static ArrayList<Video> list(String type, int pageindex) throws Exception {
		JSONObject answer = new JSONObject(WebHelper.GetCinematographs(app(), type, pageindex, 10));
		if (!answer.getString("result").equals("1"))
			return new ArrayList<>();
		return new Gson().fromJson(answer.getJSONArray("data").toString(), new TypeToken<ArrayList<Video>>() {
		}.getType());
	}

	/** Opens the screen with the extras VideoAdapter puts on a row tap (Pageindex: its last page's), and lets its pages lay out. */
	static <T extends Activity> T open(Class<T> screen, String type, ArrayList<Video> videos, int index) {
		Intent intent = new Intent(app(), screen);
		intent.putExtra("Pageindex", (videos.size() - 1) / 10 * 10 + 1);
		intent.putExtra("Type", type);
		intent.putExtra("currentIndex", index);
		intent.putExtra("video", new Gson().toJson(videos));
		intent.putExtra("url", WebHelper.WebURL);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** Runs the main looper's tasks and a second of its clock (page scrolls, layout). */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static ViewPager pager(Activity activity) {
		return (ViewPager) activity.findViewById(R.id.ViewPage);
	}

	/** The page the pager shows now. */
	static View page(Activity activity) {
		settle();
		ViewPager pager = pager(activity);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		throw new AssertionError("no page shown");
	}

	/** A public video found by its id in the Recent list. */
	static Video recentVideo(String id) throws Exception {
		for (Video video : all("recent"))
			if (video.getID().equals(id))
				return video;
		throw new AssertionError("no video " + id);
	}

	/** Every row of a list, page by page to its end. */
	static ArrayList<Video> all(String type) throws Exception {
		ArrayList<Video> rows = new ArrayList<>();
		for (int page = 1; rows.addAll(list(type, page)); page += 10)
			;
		return rows;
	}

	/** Taps anchor and, in the popup menu it shows, the item itemId; returns the ids the menu offered. */
	static List<Integer> choose(Activity activity, View anchor, int itemId) {
		anchor.performClick();
		settle();
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		ListView menu = find(windows.get(windows.size() - 1), ListView.class);
		List<Integer> offered = new ArrayList<>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			offered.add(((MenuItem) menu.getAdapter().getItem(i)).getItemId());
		menu.performItemClick(null, offered.indexOf(itemId), 0);
		settle();
		return offered;
	}

	/** The first view of the given type in the tree under view, or null. */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The view id on the page shown now, once there (FrVideoDetail places its header once the comments came). */
	@SuppressWarnings("unchecked")
	static <V extends View> V onPage(final Activity activity, final int id) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return page(activity).findViewById(id) != null;
			}
		});
		return (V) page(activity).findViewById(id);
	}

	static void signOut() {
		User.setInstance(null);
	}

	/** Signs a fresh user in and uploads one public video as ActGetVideoDetail does; returns it as MyFlix lists it. */
	static Video uploadOwnVideo(String name, String tags) throws Exception {
		signIn("detail-" + System.nanoTime(), name);
		File mp4 = new File("stubs/server/seed.mp4"), png = new File("src/main/res/drawable/ic_user.png");
		String[] stored = new JSONObject(strip(WebHelper.UploadVideo(app(), mp4))).getString("data").split("\\|");
		Video video = new Video();
		video.setTitle(name + " video");
		video.setTags(tags);
		video.setDescription("made by " + name);
		video.setMaskedImage(png.getPath());
		video.setImageUri(png.getPath());
		video.setVideoFileName(stored[0]);
		video.setOrg_Video_Name(stored[1]);
		video.setOrg_Video_Size(stored[2]);
		new JSONObject(strip(WebHelper.UploadFrame(app(), video, "1"))).getString("data");
		return list("mycinematograph", 1).get(0);
	}

	private static String strip(String answer) {
		return answer.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "")
				.replace("<string xmlns=\"http://tempuri.org/\">", "").replace("</string>", "").trim();
	}
}
