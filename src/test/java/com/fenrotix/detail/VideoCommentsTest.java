/*
 * Opens ActVideoDetail3 on a one-video list and checks its comment section in three cases: a
 * seeded video viewed signed out, an owner adding, editing and deleting a comment, and another
 * user reporting a comment. The helpers here wrap the base's open, onPage and choose, so every
 * read first waits for the shown page to hold the asked view. After each write the test also reads
 * the comments back with WebHelper.GetVideoComments and awaits until screen and server agree. The
 * tall screen qualifier keeps both comment rows laid out below the header.
 */
package com.fenrotix.detail;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.cinematography.ActVideoDetail3;
import com.fenrotix.cinematography.R;
import com.fenrotix.framework.Video;
import com.fenrotix.helper.WebHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The comments under a detail page (FrVideoDetail). A tall screen lays the rows out below the header. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class VideoCommentsTest extends DetailTestBase {

	private static ActVideoDetail3 openOn(Video video) {
		// A one-item list at index 0, so open computes Pageindex as (1 - 1) / 10 * 10 + 1 = 1.
		ActVideoDetail3 screen = open(ActVideoDetail3.class, "recent", new ArrayList<>(Collections.singletonList(video)), 0);
		onPage(screen, R.id.lblCommentCount); // the header is placed once the comments came
		return screen;
	}

	private static String count(ActVideoDetail3 screen) {
		return ((TextView) onPage(screen, R.id.lblCommentCount)).getText().toString();
	}

	/** The comment row (below the list's header) at index i. */
	private static View row(ActVideoDetail3 screen, int i) {
		// ListView children are only the rows laid out now, with the list header first, so i + 1
		// skips the header; this holds while the list sits at its top.
		return ((ListView) onPage(screen, R.id.lstComment)).getChildAt(i + 1);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static JSONArray serverComments(String videoId) throws Exception {
		JSONObject answer = new JSONObject(WebHelper.GetVideoComments(app(), videoId));
		// Any result other than "1" is read as an empty array, so after the last delete length()
		// gives 0 rather than failing.
		return answer.getString("result").equals("1") ? answer.getJSONArray("data") : new JSONArray();
	}

	/**
	 * Takes whichever dialog was shown last, so it must come right after the tap that asks for
	 * confirmation.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void listsCommentsNewestFirstWithTheReportedMarkAndNoMenuSignedOut() throws Exception {
		// Signed out, so the per-row popup menu is expected hidden.
		signOut();
		ActVideoDetail3 screen = openOn(recentVideo("3"));
		// The counter keeps the "Comments" plural for any count; the later checks expect "1
		// Comments" and "0 Comments".
		assertEquals("2 Comments", count(screen));
		// Newest first: the reported comment sits above "Great shot" and alone shows the report
		// mark.
		assertEquals("Buy cheap watches here", text(row(screen, 0), R.id.lblComment));
		assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.ivReport).getVisibility());
		assertEquals("Great shot", text(row(screen, 1), R.id.lblComment));
		assertEquals("Alice Walker", text(row(screen, 1), R.id.lblUsername));
		assertEquals(View.GONE, row(screen, 1).findViewById(R.id.ivReport).getVisibility());
		assertEquals(View.GONE, row(screen, 1).findViewById(R.id.menuPopup).getVisibility());
	}

	@Test
	public void addsEditsAndDeletesOwnComment() throws Exception {
		final Video video = uploadOwnVideo("Carla Comment", "talk");
		final ActVideoDetail3 screen = openOn(video);
		assertEquals("0 Comments", count(screen));
		assertEquals(View.GONE, onPage(screen, R.id.lstComment).getVisibility());
		((EditText) onPage(screen, R.id.txtComment)).setText("  First!  ");
		onPage(screen, R.id.btnAddComment).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return count(screen).equals("1 Comments") && text(row(screen, 0), R.id.lblComment).equals("First!");
			}
		});

		// The comment's author gets update, delete and report in that order; choosing update loads
		// the text into the input and relabels the button "Update".
		assertEquals(Arrays.asList(R.id.mnuUpdateComment, R.id.mnuDeleteComment, R.id.mnuReportComment),
				choose(screen, row(screen, 0).findViewById(R.id.menuPopup), R.id.mnuUpdateComment));
		EditText input = (EditText) onPage(screen, R.id.txtComment);
		assertEquals("First!", input.getText().toString());
		assertEquals("Update", ((TextView) onPage(screen, R.id.btnAddComment)).getText().toString());
		input.setText("Second thoughts");
		onPage(screen, R.id.btnAddComment).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Reads the server first, so the await ends only once the update is stored, not
				// just shown.
				return serverComments(video.getID()).getJSONObject(0).getString("Comments").equals("Second thoughts")
						&& text(row(screen, 0), R.id.lblComment).equals("Second thoughts");
			}
		});
		// The update replaced the comment instead of adding a second one.
		assertEquals(1, serverComments(video.getID()).length());

		choose(screen, row(screen, 0).findViewById(R.id.menuPopup), R.id.mnuDeleteComment);
		confirm();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return count(screen).equals("0 Comments");
			}
		});
		assertEquals(0, serverComments(video.getID()).length());
	}

	@Test
	public void reportsAnotherUsersComment() throws Exception {
		final Video video = uploadOwnVideo("Owen Owner", "report");
		signIn("detail-spam-" + System.nanoTime(), "Sam Spammer");
		// Sam writes the comment straight through WebHelper; signing Rob in next makes it another
		// user's comment on Owen's video.
		WebHelper.InsertUpdateUserVideoComment(app(), null, video.getID(), "Visit my page");
		signIn("detail-reporter-" + System.nanoTime(), "Rob Reporter");
		final ActVideoDetail3 screen = openOn(video);
		assertEquals(View.GONE, row(screen, 0).findViewById(R.id.ivReport).getVisibility());
		// A non-author is offered only the report item.
		assertEquals(Collections.singletonList(R.id.mnuReportComment),
				choose(screen, row(screen, 0).findViewById(R.id.menuPopup), R.id.mnuReportComment));
		confirm();
		// The mark shows right after confirming, before the server's flag is checked by the await
		// below.
		assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.ivReport).getVisibility());
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return serverComments(video.getID()).getJSONObject(0).getString("IsReportAbused").equals("1");
			}
		});
	}
}
