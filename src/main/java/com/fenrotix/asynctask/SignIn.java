/*
 * Signs the user in through WebHelper.SignIn on a background thread, then parses the JSON reply on
 * the main thread. A result of "1" stores the user id and token in the User singleton; other
 * outcomes show a toast or print the stack trace.
 */
package com.fenrotix.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenrotix.framework.User;
import com.fenrotix.helper.WebHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SignIn extends AsyncTask<Void, Void, String> {
    private Context mContext;
    private OnTaskCompleted listener;

    public SignIn(Context mContext, OnTaskCompleted listener) {
        this.mContext = mContext;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = WebHelper.SignIn(mContext);
        return result;
    }

    @Override
    protected void onPostExecute(String result) {

        if (result != null) {
            try {
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.getString("result").equals("1")) {
                    // The data field holds the id and token joined by a pipe, so "42|abc" gives
                    // user id 42 and token abc; the pipe is escaped because split takes a regex.
                    User.getInstance().setUserId(mJsonObject.getString("data").split("\\|")[0]);
                    User.getInstance().setToken(mJsonObject.getString("data").split("\\|")[1]);
                } else {
                    Toast.makeText(mContext, mJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mContext, "Some error occure on server.Sorry for inconvenience", Toast.LENGTH_LONG).show();
        }
        // Reached after success, a server message, a JSON error or a null reply alike, so the
        // listener cannot assume a token was stored.
        listener.onTaskCompleted();
        super.onPostExecute(result);
    }
}
