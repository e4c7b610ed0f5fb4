/*
 * Tests ActVideoDetail3 as a pager over a list: paging by arrows and swipe, fetching the next page
 * of ten at the end, a signed-out like that signs in and reloads at the same video, and edit mode
 * through ActGetVideoDetail with a refused and then an accepted save. The last test covers
 * ActVideoDetail2. Shown state is read both from the activity title and from lblTitle on the page
 * now in view. Pages are fetched by starting row, 1, 11, 21, as all() steps them.
 */
package com.fenrotix.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrotix.cinematography.ActFBLogin;
import com.fenrotix.cinematography.ActGetVideoDetail;
import com.fenrotix.cinematography.ActVideoDetail2;
import com.fenrotix.cinematography.ActVideoDetail3;
import com.fenrotix.cinematography.R;
import com.fenrotix.framework.User;
import com.fenrotix.framework.Video;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The detail pager opened from a list row, its edit mode, and the older ActVideoDetail2. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailPagerTest extends DetailTestBase {

	static String shownTitle(Activity screen) {
		return ((TextView) onPage(screen, R.id.lblTitle)).getText().toString();
	}

	static Menu menu(Activity screen) {
		// Settles first so a menu rebuilt after a page change or sign-in is the one read.
		settle();
		return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
	}

	@Test
	public void pagesByArrowsAndSwipeAndLoadsMoreAtTheEnd() throws Exception {
		signOut();
		final ArrayList<Video> recent = list("recent", 1);
		final ActVideoDetail3 screen = open(ActVideoDetail3.class, "recent", recent, 0);
		assertEquals(recent.get(0).getTitle(), screen.getTitle().toString());
		assertEquals(recent.get(0).getTitle(), shownTitle(screen));
		// On item 0 the previous arrow is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.ivPrevious).getVisibility());
		screen.findViewById(R.id.ivNext).performClick();
		assertEquals(recent.get(1).getTitle(), shownTitle(screen));
		assertEquals(recent.get(1).getTitle(), screen.getTitle().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ivPrevious).getVisibility());
		pager(screen).beginFakeDrag();
		// A drag left by 70% of the width moves one page on, from item 1 to item 2.
		pager(screen).fakeDragBy(-0.7f * pager(screen).getWidth());
		pager(screen).endFakeDrag();
		assertEquals(recent.get(2).getTitle(), shownTitle(screen));
		// Jumps to the second-last item so the next tap lands on the last one, which makes the
		// screen fetch more.
		pager(screen).setCurrentItem(recent.size() - 2);
		settle();
		screen.findViewById(R.id.ivNext).performClick();
		// Starting row 11 is the page after the first ten rows.
		final ArrayList<Video> second = list("recent", 11);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return pager(screen).getAdapter().getCount() == recent.size() + second.size();
			}
		});
		// With the new rows loaded the next arrow stays visible.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ivNext).getVisibility());
		screen.findViewById(R.id.ivNext).performClick();
		assertEquals(second.get(0).getTitle(), shownTitle(screen));
	}

	@Test
	public void likeSignedOutSignsInAndReloadsTheSameListAtTheSameVideo() throws Exception {
		signOut();
		final ArrayList<Video> recent = all("recent");
		Video last = recent.get(recent.size() - 1); // the oldest seed video, Alice's
		final ActVideoDetail3 screen = open(ActVideoDetail3.class, "recent", recent, recent.size() - 1);
		await(new Callable<Boolean>() { // the last row asks for more: there are none
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(View.GONE, screen.findViewById(R.id.ivNext).getVisibility());
		// Signed out, no edit item is offered.
		assertNull(menu(screen).findItem(R.id.mnuEdit));
		onPage(screen, R.id.loLike).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		IntentForResult signInStarted = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ActFBLogin.class.getName(), signInStarted.intent.getComponent().getClassName());
		assertTrue(signInStarted.intent.getBooleanExtra("isFromLike", false));
		// Signs in as the seed owner of the last video, so its edit item should appear after the
		// reload.
		signIn("10001", "Alice Walker");
		shadowOf(screen).receiveResult(signInStarted.intent, Activity.RESULT_OK, new Intent());
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The reload fetches the whole list again: same count, and below, the same index
				// and title.
				return pager(screen).getAdapter().getCount() == recent.size();
			}
		});
		assertEquals(recent.size() - 1, pager(screen).getCurrentItem());
		assertEquals(last.getTitle(), screen.getTitle().toString());
		assertEquals(last.getTitle(), shownTitle(screen));
		assertEquals(View.GONE, screen.findViewById(R.id.ivNext).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ivPrevious).getVisibility());
		assertNotNull(menu(screen).findItem(R.id.mnuEdit));
	}

	@Test
	public void editsOwnVideoThroughTheMenuAndShowsTheEditedVideo() throws Exception {
		// Fetched before the upload, so its first video is not the new user's and offers no edit.
		ArrayList<Video> others = list("recent", 1);
		Video own = uploadOwnVideo("Eddie Edit", "edit;own");
		ActVideoDetail3 foreign = open(ActVideoDetail3.class, "recent", others, 0);
		assertNull(menu(foreign).findItem(R.id.mnuEdit));
		ArrayList<Video> mine = new ArrayList<>();
		mine.add(own);
		ActVideoDetail3 screen = open(ActVideoDetail3.class, "mycinematograph", mine, 0);
		// Opening edit starts ActGetVideoDetail for a result, flagged by isEditMode.
		menu(screen).performIdentifierAction(R.id.mnuEdit, 0);
		IntentForResult editStarted = shadowOf(screen).getNextStartedActivityForResult();
		assertTrue(editStarted.intent.getBooleanExtra("isEditMode", false));
		// An update the server refuses (an expired session), then Back: the video goes back unedited.
		ActGetVideoDetail refused = Robolectric.buildActivity(ActGetVideoDetail.class, editStarted.intent).setup().get();
		((EditText) refused.findViewById(R.id.txtTitle)).setText("Not saved");
		String token = User.getInstance().getToken();
		// The token is swapped so the server refuses the save; it is restored before Back so the
		// later calls still work.
		User.getInstance().setToken("expired");
		// Baseline count; a newer toast marks the refusal.
		final int toasts = ShadowToast.shownToastCount();
		refused.findViewById(R.id.btnCreate).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > toasts;
			}
		});
		User.getInstance().setToken(token);
		refused.onBackPressed();
		// Back returns the video unchanged as JSON under "video".
		assertEquals(own.getTitle(), new Gson().fromJson(shadowOf(refused).getResultIntent().getStringExtra("video"), Video.class).getTitle());
		// A fresh instance from the same intent makes the accepted save.
		final ActGetVideoDetail edit = Robolectric.buildActivity(ActGetVideoDetail.class, editStarted.intent).setup().get();
		((EditText) edit.findViewById(R.id.txtTitle)).setText("Edited title");
		edit.findViewById(R.id.btnCreate).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		// The server has the new title before the result is handed back.
		assertEquals("Edited title", list("mycinematograph", 1).get(0).getTitle());
		// Passing the edit's result intent updates both the page and the activity title.
		shadowOf(screen).receiveResult(editStarted.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("Edited title", shownTitle(screen));
		assertEquals("Edited title", screen.getTitle().toString());
	}

	@Test
	public void olderPagerOfViewsPagesLikesAndOffersEdit() throws Exception {
		Video own = uploadOwnVideo("Olga Older", "older");
		ArrayList<Video> videos = list("recent", 1);
		// The new upload is first in recent page 1, which is newest first.
		assertEquals(own.getID(), videos.get(0).getID());
		final ActVideoDetail2 screen = open(ActVideoDetail2.class, "recent", videos, 0);
		// ActVideoDetail2's adapter holds exactly the passed list, with no extra page.
		assertEquals(videos.size(), pager(screen).getAdapter().getCount());
		assertNotNull(menu(screen).findItem(R.id.mnuEdit));
		onPage(screen, R.id.loLike).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return list("mycinematograph", 1).get(0).getIsLikedByUser().equals("1")
						&& ((TextView) onPage(screen, R.id.lblCount)).getText().toString().equals("1");
			}
		});
		screen.findViewById(R.id.ivNext).performClick();
		assertEquals(videos.get(1).getTitle(), shownTitle(screen));
		// The next video belongs to another user, so edit is gone.
		assertNull(menu(screen).findItem(R.id.mnuEdit));
		onPage(screen, R.id.btnShare).performClick();
		assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
				.startsWith(videos.get(1).getFilename().split("_")[0] + ".mp4\n\n"));
	}
}
