/*
 * Signs the user in with the Facebook SDK login button and then with the app's own server. Any
 * existing Facebook session is logged out first. The login result drives a Graph "me" request,
 * whose profile fields are copied into the User singleton before the SignIn task calls
 * WebHelper.SignIn. On success, the server's user data fills User and is saved as JSON in the
 * "Setting" preferences, and the screen closes after it opens ActAddVideo or returns RESULT_OK,
 * depending on the isfromList and isFromLike extras. Activity results have to be passed on to
 * callbackManager, or the login callback never fires.
 */
package com.fenrotix.cinematography;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.fenrotix.framework.User;
import com.fenrotix.helper.SAHelper;
import com.fenrotix.helper.WebHelper;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class ActFBLogin extends Activity {
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    private SharedPreferences mSharedPreferences;
    /**
     * Read from launch extras and false by default. With isFromLike, a successful sign-in returns
     * RESULT_OK and back just finishes; with isfromList false, a success opens ActAddVideo.
     */
    private boolean isfromList;
    private boolean isFromLike;
    private SmoothProgressBar mSmoothProgressBar;
    private LinearLayout loMain;
    GraphRequest mGraphRequestPermission;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is set up before the callback manager is created and before the layout inflates
        // the LoginButton that depends on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.act_fb_signin);
        mSmoothProgressBar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);
        loMain = (LinearLayout)findViewById(R.id.loMain);
        loginButton = (LoginButton) findViewById(R.id.login_button);
        mSharedPreferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // Clearing any earlier session means every visit starts from a logged-out button and asks
        // for a fresh login.
        if (AccessToken.getCurrentAccessToken() != null)
            LoginManager.getInstance().logOut();
        // Only email and public_profile are requested, so the Graph reply can hold only fields
        // those permissions cover.
        loginButton.setReadPermissions("email", "public_profile");
        if (getIntent().getExtras() != null) {
            isfromList = getIntent().getExtras().getBoolean("isfromList", false);
            isFromLike = getIntent().getExtras().getBoolean("isFromLike", false);
        }
        loginButton.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The login UI stays hidden while the profile request and the server
                        // sign-in run; each failure path below shows it again.
                        loMain.setVisibility(View.GONE);
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {

                                        // A failed profile request gives no object; the login UI
                                        // comes back for another try.
                                        if (object == null) {
                                            loMain.setVisibility(View.VISIBLE);
                                            Toast.makeText(ActFBLogin.this, "Facebook profile could not be read", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        try {
                                            // A field the profile lacks, such as email, is skipped
                                            // and SignIn still runs.
                                            Log.i("test", object.optString("email"));
                                            if (!object.isNull("id"))
                                                User.getInstance().setFaceBookID(object.getString("id"));
                                            if (!object.isNull("name"))
                                                User.getInstance().setFaceBookName(object.getString("name"));
                                            if (!object.isNull("email"))
                                                User.getInstance().setEmail(object.getString("email"));
                                            if (!object.isNull("first_name"))
                                                User.getInstance().setFirstName(object.getString("first_name"));
                                            if (!object.isNull("last_name"))
                                                User.getInstance().setLastName(object.getString("last_name"));
                                            // Without a connection, the login UI comes back
                                            // instead of SignIn running.
                                            if (SAHelper.isConnectingToInternet(ActFBLogin.this))
                                                new SignIn().execute();
                                            else {
                                                loMain.setVisibility(View.VISIBLE);
                                                Toast.makeText(ActFBLogin.this, "Internet is not working", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                        // The "fields" parameter chooses what Graph returns; of these, only id,
                        // name, email, first_name and last_name are read above.
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,link,email,first_name,last_name,birthday");
                        request.setParameters(parameters);
                        request.executeAsync();


                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Concatenating with "" turns a null message into the text "null" instead
                        // of passing null to makeText.
                        Toast.makeText(ActFBLogin.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });


    }


    /**
     * Overwrites myData.txt in the download folder of external storage with the data and a line
     * break, creating the folder if needed; failures are only logged.
     */
    private void writeToSDFile(String data) {
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root.getAbsolutePath() + "/download");
        dir.mkdirs();
        File file = new File(dir, "myData.txt");
        try {
            FileOutputStream f = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(f);
            pw.println(data);
            pw.flush();
            pw.close();
            f.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing the result on is what makes the LoginButton's registered callback run after the
        // Facebook login screen closes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Uploads the user's Graph profile picture through WebHelper.UploadUserImage behind a progress
     * dialog, and finishes the screen when the result is "1".
     */
    private class UploadUserImage extends AsyncTask<Void, Void, String> {
        private ProgressDialog pd;
        private String IsVisible;

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(ActFBLogin.this, "Uploading", "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = WebHelper.UploadUserImage(ActFBLogin.this, new File("http://graph.facebook.com/" + User.getInstance().getFaceBookID() + "/picture?type=square"));
            // The reply is unwrapped the same way as the upload replies in ActAddVideo, leaving
            // bare JSON.
            String temp = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            result = result.replace(temp, "");
            temp = "<string xmlns=\"http://tempuri.org/\">";
            result = result.replace(temp, "").replace("</string>", "").replace("\r\n", "");
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    if (mJsonObject.getString("result").equals("1")) {
                        finish();
                    } else {
                        Toast.makeText(ActFBLogin.this, mJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(ActFBLogin.this, e.getMessage() + " Error Occure", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ActFBLogin.this, "Some error occure on server please try again later", Toast.LENGTH_LONG).show();
            }

            if (pd != null) {
                pd.cancel();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Shows the progress bar as soon as the task object is built, before execute.
     */
    private class SignIn extends AsyncTask<Void, Void, String> {
        public SignIn() {
            mSmoothProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Unlike the upload replies, this one is parsed as JSON directly, with no unwrapping.
            String result = WebHelper.SignIn(ActFBLogin.this);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    // On "1", "data" carries Userid, Sessionkey, Firstname, Lastname and Userlogo;
                    // the server's names replace the first and last names taken from Facebook.
                    if (mJsonObject.getString("result").equals("1")) {
                        JSONObject jsonUser = mJsonObject.getJSONObject("data");
                        User.getInstance().setUserId(jsonUser.getString("Userid"));
                        User.getInstance().setToken(jsonUser.getString("Sessionkey"));
                        User.getInstance().setFirstName(jsonUser.getString("Firstname"));
                        User.getInstance().setLastName(jsonUser.getString("Lastname"));
                        // The millisecond timestamp makes the logo URL different at each sign-in,
                        // e.g. "logo.png?12345", so an image cached under the old URL is not
                        // reused.
                        User.getInstance().setProfileImage(jsonUser.getString("Userlogo") + "?" + System.currentTimeMillis());
                        // finish does not end this method, so the save below still runs in all
                        // three cases: the return to the caller, the start of ActAddVideo, or a
                        // plain close when coming from a list.
                        if (isFromLike) {
                            Intent mIntent = new Intent();
                            setResult(RESULT_OK, mIntent);
                            finish();
                        } else if (!isfromList) {
                            Intent mIntent = new Intent(ActFBLogin.this, ActAddVideo.class);
                            startActivity(mIntent);
                        }
                        // commit writes synchronously, so the saved user exists under "user"
                        // before the screen closes.
                        mSharedPreferences.edit().putString("user", new Gson().toJson(User.getInstance(), User.class)).commit();
                        finish();

                    } else if (mJsonObject.getString("result").equals("2")) {
                        if (AccessToken.getCurrentAccessToken() != null)
                            LoginManager.getInstance().logOut();
                        Toast.makeText(ActFBLogin.this, mJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ActFBLogin.this, mJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ActFBLogin.this, e.getMessage() + " Error Occure", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ActFBLogin.this, "Some error occure on server.Sorry for inconvenience", Toast.LENGTH_LONG).show();
            }
            // A sign-in that did not close the screen shows the login UI again for another try.
            if (!isFinishing())
                loMain.setVisibility(View.VISIBLE);
            // The progress bar is hidden whatever the outcome.
            mSmoothProgressBar.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }


    @Override
    public void onBackPressed() {
        // From a like, back returns to the caller. Otherwise it opens ActNavigation on tab 0 in a
        // cleared new task; setFlags replaces any earlier flags, and NEW_TASK is added because
        // CLEAR_TASK needs it.
        if (isFromLike)
            finish();
        else {
            Intent mIntent = new Intent(this, ActNavigation.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("tab", 0);
            startActivity(mIntent);
            finish();
        }

    }
}
