/*
 * Calls WebHelper directly, without any screen, and checks the stub server's answers. A success
 * has "result" equal to "1"; refused requires any other result plus a non-empty message. The first
 * test shows that only the latest session key from signIn is accepted, and that a user can't
 * delete or rename another user's video although search still finds it. The second test shows that
 * paging past the end and empty lists come back as refusals.
 */
package com.fenrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.fenrotix.framework.User;
import com.fenrotix.helper.WebHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server's rules that the screens rest on, through WebHelper's own calls: sessions, ownership, paging. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest extends ServerBackedTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Seed video 1, "Sunset over the bay", belongs to seed user 1. */
	private static final String OTHERS_VIDEO_ID = "1", OTHERS_VIDEO_GUID = "5eed0000000000000000000000000001";

	/**
	 * Returns the parsed answer so that a caller can check more of it.
	 */
	private static JSONObject refused(String answer) throws Exception {
		JSONObject json = new JSONObject(answer);
		assertNotEquals("1", json.getString("result"));
		assertFalse(json.getString("message").isEmpty());
		return json;
	}

	@Test
	public void headerCheckedCallsNeedTheCurrentSessionKeyAndOwnVideos() throws Exception {
		String userId = signIn("rules" + System.nanoTime(), "Rita Rules");
		String token = User.getInstance().getToken();
		assertEquals("1", new JSONObject(WebHelper.FetchUserDetails(context, userId)).getString("result"));

		// Appending a character makes the key wrong while the user id stays valid.
		User.getInstance().setToken(token + "x");
		refused(WebHelper.FetchUserDetails(context, userId));
		refused(WebHelper.GetCinematographs(context, "mycinematograph", 1, 10));
		// a new sign-in replaces the session key: the old one is refused
		signIn(User.getInstance().getFaceBookID(), "Rita Rules");
		User.getInstance().setToken(token);
		// The key saved before the re-sign-in is refused, so each sign-in invalidates the previous
		// key.
		refused(WebHelper.SaveUserDetails(context));

		// Signs in once more for a valid key, so the two refusals that follow come from ownership
		// alone.
		signIn(User.getInstance().getFaceBookID(), "Rita Rules");
		refused(WebHelper.DeleteUserVideoView(context, OTHERS_VIDEO_ID));
		refused(WebHelper.UpdateUserVideoDetail(context, OTHERS_VIDEO_GUID, "Mine now", "", "", "1"));
		JSONObject found = new JSONObject(WebHelper.GetCinematographForSearch(context, "Sunset over the bay", 1, 10));
		assertEquals("1", found.getString("result"));
		assertEquals(OTHERS_VIDEO_ID, found.getJSONArray("data").getJSONObject(0).getString("ID"));
	}

	@Test
	public void pagesPastTheEndAreAnsweredWithAMessage() throws Exception {
		signIn("rules" + System.nanoTime(), "Paul Pages");
		JSONObject first = new JSONObject(WebHelper.GetCinematographs(context, "recent", 1, 10));
		assertEquals(10, first.getJSONArray("data").length());
		// Page 100001 lies past every video. The user is new and owns none, and no video has the
		// tag, so each of these answers is a refusal with a message.
		refused(WebHelper.GetCinematographs(context, "recent", 100001, 10));
		refused(WebHelper.GetCinematographs(context, "mycinematograph", 1, 10));
		refused(WebHelper.GetCinematographForTag(context, "no-such-tag", 1, 10));
	}
}
