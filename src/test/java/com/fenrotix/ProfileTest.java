/*
 * Drives the Profile section of ActNavigation against the stub server. Each test signs in a new
 * user, opens the section and edits its fields, and the first test also answers the camera intent.
 * Saves are observed in two places: the "user" JSON in the "Setting" shared preferences and
 * User.getInstance(). Both are read only after await has idled the main looper. The second test
 * points WebHelper.ServiceURL at an unreachable address only while the section opens, and restores
 * it in finally so that the later save reaches the server.
 */
package com.fenrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrotix.cinematography.ActNavigation;
import com.fenrotix.cinematography.R;
import com.fenrotix.framework.Timezone;
import com.fenrotix.framework.User;
import com.fenrotix.helper.WebHelper;
import com.google.gson.Gson;

import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Profile section loads, checks and saves the details, then uploads a new picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends ServerBackedTest {

	private static EditText field(Activity act, int id) {
		return (EditText) act.findViewById(id);
	}

	/**
	 * Opens navigation entry 4 and waits for two signs that the profile has loaded: the time-zone
	 * spinner has an adapter and the first-name field reads first. Later edits then start from
	 * loaded data.
	 */
	private static ActNavigation openLoaded(final String first) {
		final ActNavigation act = NavigationTest.open(4, null);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) act.findViewById(R.id.spinTimezone)).getAdapter() != null
						&& field(act, R.id.txtFname).getText().toString().equals(first);
			}
		});
		return act;
	}

	/** Taps the shown view whose text is text, as a finger on the Droppy menu would. */
	private static boolean tap(View view, String text) {
		// Searches depth-first for the first TextView whose text matches exactly. It then climbs
		// to the nearest clickable ancestor, because the text itself may not take the click. It
		// returns false when nothing in the tree matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			while (!view.isClickable())
				view = (View) view.getParent();
			return view.performClick();
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (tap(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	/** Picks Camera from the picture menu and returns the camera intent. */
	private static ShadowActivity.IntentForResult camera(Activity act) {
		// Clicking the picture opens a menu in the window, so the search for "Camera" starts at
		// the decor view. The intent returned is taken off Robolectric's queue, so each call
		// yields the newest camera request.
		act.findViewById(R.id.ivUser).performClick();
		assertTrue(tap(act.getWindow().getDecorView(), "Camera"));
		return shadowOf(act).getNextStartedActivityForResult();
	}

	private static void awaitToast(final String text) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Exact match on the newest toast, so a toast left over from an earlier step still
				// counts unless ShadowToast was reset.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static String zone(Activity act) {
		return ((Timezone) ((Spinner) act.findViewById(R.id.spinTimezone)).getSelectedItem()).getId();
	}

	@Test
	public void profileLoadsChecksSavesAndUploadsPicture() throws Exception {
		// Replaces the User singleton so no state from another test carries into this sign-in.
		User.setInstance(new User());
		// The nanoTime suffix makes the Facebook id new on each run, so the server creates a fresh
		// user. signIn splits "Pia Rowe" into first name "Pia", which openLoaded waits for.
		signIn("pro" + System.nanoTime(), "Pia Rowe");
		final ActNavigation act = openLoaded("Pia");
		assertEquals("Profile", NavigationTest.title(act));
		// A single space and an email without "@" must both fail, and one click must set an error
		// on each field.
		field(act, R.id.txtFname).setText(" ");
		field(act, R.id.txtEmail).setText("pia-at-example");
		act.findViewById(R.id.btnUpdate).performClick();
		assertEquals("Please Enter First Name", field(act, R.id.txtFname).getError());
		assertEquals("Please Enter Valid Email", field(act, R.id.txtEmail).getError());
		final android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		// Validation failed, so nothing may have been written to the preferences.
		assertNull(prefs.getString("user", null));

		// Permissions are granted before the menu is used, so picking Camera goes on to start an
		// activity for result.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowActivity.IntentForResult camera = camera(act);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Answers with a 24x24 bitmap in the "data" extra, the thumbnail form of a capture result.
		shadowOf(act).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)));

		field(act, R.id.txtFname).setText("Pia");
		field(act, R.id.txtEmail).setText("pia@example.com");
		field(act, R.id.txtMobile).setText("5550199");
		field(act, R.id.txtChannel).setText("Pia Cuts");
		Spinner spinner = (Spinner) act.findViewById(R.id.spinTimezone);
		// Picks the last time zone; zone() then reads its id for comparison after the save and
		// after the reload.
		spinner.setSelection(spinner.getAdapter().getCount() - 1);
		final String chosen = zone(act);
		// The image URL before the save. The wait below ends only once the saved JSON has both the
		// chosen zone and a different image, meaning the upload and the save have both finished.
		final String oldImage = User.getInstance().getProfileImage();
		act.findViewById(R.id.btnUpdate).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				User saved = new Gson().fromJson(prefs.getString("user", "{}"), User.class);
				return chosen.equals(saved.getTimeZone()) && !oldImage.equals(saved.getProfileImage());
			}
		});
		// The new picture URL points at the stub server's upload folder.
		assertTrue(User.getInstance().getProfileImage().startsWith(URL + "/Uploads/"));

		// A fresh screen must show the saved channel, mobile number and zone as fetched back from
		// the server.
		ActNavigation again = openLoaded("Pia");
		assertEquals("Pia Cuts", field(again, R.id.txtChannel).getText().toString());
		assertEquals("5550199", field(again, R.id.txtMobile).getText().toString());
		assertEquals(chosen, zone(again));

		// A cancelled capture uploads no earlier file.
		camera = camera(again);
		shadowOf(again).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		// The dialog count is taken before this save and must be unchanged after the saved toast,
		// so saving after a cancel opens no dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Clears earlier toasts so awaitToast waits for this save's toast, not the previous one.
		ShadowToast.reset();
		again.findViewById(R.id.btnUpdate).performClick();
		awaitToast("Your profile was saved");
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// A camera app that writes the picture through the output URI and returns no thumbnail.
		camera = camera(again);
		// Writes a 16x16 PNG into the URI the screen passed in EXTRA_OUTPUT and returns RESULT_OK
		// with no data intent, so the picture can only come from that URI.
		OutputStream out = again.getContentResolver().openOutputStream(
				(Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(again).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Saving must replace the image URL shown in User, which shows that the file from the URI
		// was uploaded.
		final String shown = User.getInstance().getProfileImage();
		again.findViewById(R.id.btnUpdate).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !shown.equals(User.getInstance().getProfileImage());
			}
		});
	}

	/** The details save even when the time zones never loaded. */
	@Test
	public void savesAfterAFailedFetch() {
		User.setInstance(new User());
		signIn("off" + System.nanoTime(), "Cal Moss");
		String serviceUrl = WebHelper.ServiceURL;
		// An address the fetch is expected to fail on; finally restores the real URL even if the
		// error toast never shows.
		WebHelper.ServiceURL = "http://127.0.0.1:1/none";
		ActNavigation act;
		try {
			act = NavigationTest.open(4, null);
			awaitToast("Some error occure on server.Sorry for inconvenience.");
		} finally {
			WebHelper.ServiceURL = serviceUrl;
		}
		// Nothing loaded, so every field is filled by hand and no time zone is selected before the
		// save.
		field(act, R.id.txtFname).setText("Cal");
		field(act, R.id.txtLname).setText("Moss");
		field(act, R.id.txtEmail).setText("cal@example.com");
		field(act, R.id.txtMobile).setText("5550123");
		field(act, R.id.txtChannel).setText("Cal Takes");
		act.findViewById(R.id.btnUpdate).performClick();
		awaitToast("Your profile was saved");
	}
}
