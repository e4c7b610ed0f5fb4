/*
 * Sign-in screen: the button checks that the email field holds a well-formed address and that the
 * password is not empty. If any network reports connected, it then runs LoggedInUser behind a
 * progress dialog. The task reads its result as a "|"-separated code and message, and may clear
 * the userid and token kept in the "storage" preferences.
 */
package com.fenrotix.cinematography;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ActLogin extends Activity {

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private Button email_sign_in_button;
    private String username;
    private String password;
    private SharedPreferences mSharedPreferences;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_signin);
        // Set up the login form.
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        email_sign_in_button = (Button) findViewById(R.id.email_sign_in_button);
        // These private preferences are where the userid and token live that LoggedInUser may
        // remove.
        mSharedPreferences = getSharedPreferences("storage",MODE_PRIVATE);
        email_sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check runs even after one fails, so an empty email and an empty password
                // give two toasts in a row.
                boolean isValid = true;
                if (mEmailView.getText().toString().length() > 0) {
                    if (!Patterns.EMAIL_ADDRESS.matcher(mEmailView.getText().toString())
                            .matches()) {
                        isValid = false;
                        Toast.makeText(ActLogin.this, "Please Enter username properly",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    isValid = false;
                    Toast.makeText(ActLogin.this, "Please Enter Username", Toast.LENGTH_LONG)
                            .show();
                }
                if (mPasswordView.getText().toString().length() <= 0) {
                    isValid = false;
                    Toast.makeText(ActLogin.this, "Please Enter Password", Toast.LENGTH_LONG)
                            .show();
                }
                if (isValid) {
                    if (isConnectingToInternet(ActLogin.this)) {
                        new LoggedInUser().execute();
                    } else {
                        Toast.makeText(ActLogin.this, "Please Check your internet",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Returns true at the first network whose state is CONNECTED, whatever its type; no
     * connectivity service or no network list gives false.
     */
    public static boolean isConnectingToInternet(Context _context){
        ConnectivityManager connectivity = (ConnectivityManager)
                _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
        }
        return false;
    }
    private class LoggedInUser extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // pd is a field, so onPostExecute can close the same dialog that is shown here.
            pd = ProgressDialog.show(ActLogin.this, "Loading", "Please Wait");
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result skips parsing and only closes the dialog.
            if (result != null) {
                Log.i("result", result);
                // Code "101" does nothing, and "100" shows the text after the bar, so "100|Wrong
                // password" shows "Wrong password"; any other code clears the saved session.
                if (!result.split("\\|")[0].equals("101")) {
                    if (result.split("\\|")[0].equals("100")) {
                        Toast.makeText(ActLogin.this, result.split("\\|")[1].trim(), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // Each commit writes the change to disk synchronously on the main thread
                        // before the next line runs.
                        mSharedPreferences.edit().remove("userid").commit();
                        mSharedPreferences.edit().remove("token").commit();
                    }
                }

            }
            pd.cancel();
            super.onPostExecute(result);
        }
    }
}
