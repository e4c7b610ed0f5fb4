/*
 * Runs ActFBLogin's login button against the stub server's SignIn and a Facebook profile read from
 * a JSON file. Each test writes that file itself and names it in the facebook.profile system
 * property. Each test starts with a new User and a new Facebook id from freshUser, and
 * defaultProfile clears the property afterwards. Results are read from the "user" JSON in the
 * "Setting" preferences and from the activity started or the result set. When the server is
 * unreachable they come from the toast instead.
 */
package com.fenrotix.cinematography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenrotix.ServerBackedTest;
import com.fenrotix.framework.User;
import com.fenrotix.helper.WebHelper;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Facebook sign-in (stand-in) -> Graph "me" -> SignIn on the stub server -> user saved. */
@RunWith(RobolectricTestRunner.class)
public class ActFBLoginTest extends ServerBackedTest {

    /**
     * Unique per test so that the server sees a new Facebook user. Tests that sign in twice keep
     * the same id.
     */
    private String faceBookId;

    @Before
    public void freshUser() {
        User.setInstance(new User());
        faceBookId = "fb" + System.nanoTime();
    }

    @After
    public void defaultProfile() {
        System.clearProperty("facebook.profile");
    }

    /** Points the Facebook stand-in at a new profile; email is left out when null. */
    private void profile(String email) throws Exception {
        // The temporary file is removed when the JVM exits.
        File file = File.createTempFile("profile", ".json");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        // Builds the JSON by concatenation, which needs no escaping because the id is "fb"
        // followed by digits. The email key is added only when email is non-null, so profile(null)
        // writes just id, name, first_name and last_name.
        out.write("{\"id\":\"" + faceBookId + "\",\"name\":\"Dana Fox\",\"first_name\":\"Dana\",\"last_name\":\"Fox\""
                + (email == null ? "" : ",\"email\":\"" + email + "\"") + "}");
        out.close();
        System.setProperty("facebook.profile", file.getPath());
    }

    private ActFBLogin tapLogin(Intent intent) {
        // setup() creates, starts and resumes the activity before the button is clicked.
        ActFBLogin activity = Robolectric.buildActivity(ActFBLogin.class, intent).setup().get();
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    /**
     * Returns null while no user has been saved.
     */
    private static String savedUser() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE)
                .getString("user", null);
    }

    /**
     * Finishing is the signal that the sign-in flow is over, whichever way it ended.
     */
    private void awaitFinished(final Activity activity) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void signInSavesTheUserAndOpensAddVideo() throws Exception {
        profile("dana@example.com");
        ActFBLogin activity = tapLogin(new Intent(RuntimeEnvironment.getApplication(), ActFBLogin.class));
        // The main layout is hidden as soon as the tap starts the sign-in.
        assertEquals(View.GONE, activity.findViewById(R.id.loMain).getVisibility());
        awaitFinished(activity);

        assertEquals(ActAddVideo.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        User saved = new Gson().fromJson(savedUser(), User.class);
        assertEquals(faceBookId, saved.getFaceBookID());
        assertEquals("dana@example.com", saved.getEmail());
        assertEquals("Dana", saved.getFirstName());
        assertTrue(saved.getUserId() != null && saved.getToken() != null);
        // The progress bar is hidden again once the flow has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.smoothprogressbar).getVisibility());
        // The same Facebook user signing in again is the same server user with a new session.
        User.setInstance(new User());
        // Same faceBookId and profile file as the first sign-in, so the server must return the
        // same user id with a different session token.
        ActFBLogin again = tapLogin(new Intent(RuntimeEnvironment.getApplication(), ActFBLogin.class));
        awaitFinished(again);
        assertEquals(saved.getUserId(), User.getInstance().getUserId());
        assertFalse(saved.getToken().equals(User.getInstance().getToken()));
    }

    @Test
    public void extrasDecideWhatFollowsTheSignIn() throws Exception {
        profile("dana@example.com");
        // With isfromList the activity finishes without starting anything, but the user is still
        // saved.
        Intent fromList = new Intent(RuntimeEnvironment.getApplication(), ActFBLogin.class).putExtra("isfromList", true);
        ActFBLogin listed = tapLogin(fromList);
        awaitFinished(listed);
        assertNull(shadowOf(listed).getNextStartedActivity());
        assertTrue(savedUser() != null);

        // With isFromLike the activity reports RESULT_OK to its caller instead of opening another
        // screen.
        Intent fromLike = new Intent(RuntimeEnvironment.getApplication(), ActFBLogin.class).putExtra("isFromLike", true);
        ActFBLogin liked = tapLogin(fromLike);
        awaitFinished(liked);
        assertEquals(Activity.RESULT_OK, shadowOf(liked).getResultCode());
        assertNull(shadowOf(liked).getNextStartedActivity());
    }

    /** A Facebook profile without email still signs in; the email stays unset. */
    @Test
    public void profileWithoutEmailStillSignsIn() throws Exception {
        profile(null);
        ActFBLogin activity = tapLogin(new Intent(RuntimeEnvironment.getApplication(), ActFBLogin.class));
        awaitFinished(activity);
        User saved = new Gson().fromJson(savedUser(), User.class);
        assertEquals(faceBookId, saved.getFaceBookID());
        assertEquals("Dana", saved.getFirstName());
        // The profile had no email, so none is saved for the user.
        assertNull(saved.getEmail());
        assertTrue(saved.getUserId() != null && saved.getToken() != null);
    }

    @Test
    public void serverDownGivesNullAndTheSignInToast() throws Exception {
        profile("dana@example.com");
        // Binds a free loopback port and closes it at once, giving a URL where connections are
        // very likely refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/mservices/CinematoGraphyService.svc";
        socket.close();
        String serviceUrl = WebHelper.ServiceURL;
        WebHelper.ServiceURL = closed;
        try {
            // A connection failure makes SignIn return null rather than throw.
            assertNull(WebHelper.SignIn(null));
            final ActFBLogin activity = tapLogin(new Intent(RuntimeEnvironment.getApplication(), ActFBLogin.class));
            // Waits for both the hidden progress bar and some toast, because either can come
            // first.
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return activity.findViewById(R.id.smoothprogressbar).getVisibility() == View.GONE
                            && ShadowToast.getTextOfLatestToast() != null;
                }
            });
            assertEquals("Some error occure on server.Sorry for inconvenience", ShadowToast.getTextOfLatestToast());
            // Nothing is saved and the activity stays open, so the user can tap again.
            assertNull(savedUser());
            assertFalse(activity.isFinishing());
        } finally {
            // Restores the real URL even when an assertion above fails, since later tests read the
            // same static field.
            WebHelper.ServiceURL = serviceUrl;
        }
    }
}
