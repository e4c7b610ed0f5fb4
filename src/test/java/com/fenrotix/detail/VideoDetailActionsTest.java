/*
 * Checks the actions on an ActVideoDetail3 page. The like test taps like twice on the user's own
 * upload, reading the counter at once and then awaiting the server's list until it matches. The
 * other test, signed out on seeded video 1, shares, plays, downloads the MP4 and the GIF, shares
 * again and taps a tag. Every media URL it checks is built from the video's file name cut at the
 * first underscore, with ".mp4" or ".gif" added.
 */
package com.fenrotix.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrotix.cinematography.ActAddVideo;
import com.fenrotix.cinematography.ActNavigation;
import com.fenrotix.cinematography.ActPlayVideo;
import com.fenrotix.cinematography.ActVideoDetail3;
import com.fenrotix.cinematography.R;
import com.fenrotix.framework.Video;
import com.shehabic.droppy.views.DroppyMenuContainerView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

/** Like, play, download, share and tags on a detail page (FrVideoDetail in ActVideoDetail3). */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActionsTest extends DetailTestBase {

	@Test
	public void likesAndUnlikesSignedIn() throws Exception {
		final ArrayList<Video> mine = new ArrayList<>(Collections.singletonList(uploadOwnVideo("Lucy Like", "like")));
		ActVideoDetail3 screen = open(ActVideoDetail3.class, "mycinematograph", mine, 0);
		// First pass likes ("1"), second unlikes ("0"); counter and server like count both follow.
		for (final String liked : new String[]{"1", "0"}) {
			onPage(screen, R.id.loLike).performClick();
			// Checked right after the tap, so the page updates its counter before the server
			// answers.
			assertEquals(liked, ((TextView) onPage(screen, R.id.lblCount)).getText().toString());
			await(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					Video shown = list("mycinematograph", 1).get(0);
					return shown.getIsLikedByUser().equals(liked) && shown.getLikes().equals(liked);
				}
			});
		}
	}

	@Test
	public void playsDownloadsSharesAndOpensTagSearch() throws Exception {
		signOut();
		Video video = recentVideo("1");
		ActVideoDetail3 screen = open(ActVideoDetail3.class, "recent", new ArrayList<>(Collections.singletonList(video)), 0);
		// For a file name like "abc_7" this gives "abc"; the play URL, downloads and share text
		// are all "abc" plus an extension.
		String media = video.getFilename().split("_")[0];
		onPage(screen, R.id.btnShare).performClick(); // before any download
		// The share text begins with the MP4 URL and a blank line.
		assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith(media + ".mp4\n\n"));

		onPage(screen, R.id.ivPlaybutton).performClick();
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActPlayVideo.class.getName(), play.getComponent().getClassName());
		assertEquals(media + ".mp4", play.getStringExtra("url"));
		// The play URL is served by the server, not only built.
		assertEquals(200, ((HttpURLConnection) new URL(media + ".mp4").openConnection()).getResponseCode());

		// MP4 without the storage permission: asked through the page's fragment, then downloaded.
		downloadMenu(screen).getChildAt(0).performClick();
		// The permission result is fed back with the code the page asked with, so the MP4 download
		// goes ahead.
		int asked = shadowOf(screen).getLastRequestedPermission().requestCode;
		screen.onRequestPermissionsResult(asked, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_GRANTED});
		// With the permission granted on the application, the GIF item downloads without asking.
		shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		downloadMenu(screen).getChildAt(1).performClick();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
		// Two requests in tap order: index 0 the MP4, index 1 the GIF.
		assertEquals(2, downloads.getRequestCount());
		assertEquals(media + ".mp4", shadowOf(downloads.getRequest(0)).getUri().toString());
		assertEquals(media + ".gif", shadowOf(downloads.getRequest(1)).getUri().toString());
		// The MP4 is saved under ActAddVideo.FRAME_PATH with the URL's last path segment plus
		// ".mp4".
		String name = Uri.parse(media).getLastPathSegment() + ".mp4";
		assertEquals(Uri.fromFile(new File(ActAddVideo.FRAME_PATH, name)), shadowOf(downloads.getRequest(0)).getDestination());

		onPage(screen, R.id.btnShare).performClick();
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(media + ".mp4\n\n"));

		((ViewGroup) onPage(screen, R.id.tag_group)).getChildAt(1).performClick();
		// Child 1 is the second tag, matching the second ";"-separated tag; the search opens on
		// tab 3 and the detail screen finishes.
		Intent search = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActNavigation.class.getName(), search.getComponent().getClassName());
		assertEquals(3, search.getIntExtra("tab", 0));
		assertEquals(video.getTags().split(";")[1], search.getStringExtra("tag"));
		assertTrue(screen.isFinishing());
	}

	/** Opens the page's download menu (Droppy) and returns its items: MP4, GIF. */
	private static ViewGroup downloadMenu(ActVideoDetail3 screen) {
		onPage(screen, R.id.btnDownload).performClick();
		settle();
		// Searches the whole decor view, since the menu is not a child of the page.
		return find(screen.getWindow().getDecorView(), DroppyMenuContainerView.class);
	}
}
