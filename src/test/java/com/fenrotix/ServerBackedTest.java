package com.fenrotix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrotix.framework.User;
import com.fenrotix.helper.WebHelper;
import com.fenrotix.stubserver.StubServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Base of the tests that talk to the stub server. The server is started once per JVM: Robolectric may load
 * this class in several sandboxes, so the system property, not a static flag, tells whether it runs.
 */
public abstract class ServerBackedTest {

	protected static final String URL;

	static {
		synchronized (System.getProperties()) {
			if (System.getProperty("cinematography.url") == null)
				System.setProperty("cinematography.url", "http://127.0.0.1:" + StubServer.start(0));
		}
		URL = System.getProperty("cinematography.url");
	}

	/** Idles the main looper until the condition holds; fails after 15 s. */
	protected static void await(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call()))
					return;
				if (System.currentTimeMillis() > end)
					fail("condition not met within 15 s");
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Signs in through WebHelper.SignIn as ActFBLogin does, fills User and returns the user id. */
	protected static String signIn(String faceBookId, String name) {
		User user = User.getInstance();
		int space = name.indexOf(' ');
		user.setFaceBookID(faceBookId);
		user.setFaceBookName(name);
		user.setEmail(faceBookId + "@example.com");
		user.setFirstName(space < 0 ? name : name.substring(0, space));
		user.setLastName(space < 0 ? "" : name.substring(space + 1));
		try {
			JSONObject answer = new JSONObject(WebHelper.SignIn(null));
			if (!answer.getString("result").equals("1"))
				fail("SignIn refused: " + answer.optString("message"));
			JSONObject data = answer.getJSONObject("data");
			user.setUserId(data.getString("Userid"));
			user.setToken(data.getString("Sessionkey"));
			user.setFirstName(data.getString("Firstname"));
			user.setLastName(data.getString("Lastname"));
			user.setProfileImage(data.getString("Userlogo") + "?" + System.currentTimeMillis());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return user.getUserId();
	}
}
