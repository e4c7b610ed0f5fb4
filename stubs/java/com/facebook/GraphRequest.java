/*
 * A small stand-in for Facebook's GraphRequest (com.facebook), written for this app's calls: the "me"
 * request answers from a profile file instead of Facebook's Graph API. The file is the one named by the
 * system property "facebook.profile", else stubs/facebook/profile.json, read from the working directory.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the main thread with the profile's fields that the "fields" parameter asks for (id and
     * name without it); email only when the login asked for the "email" permission.
     */
    public void executeAsync() {
        final JSONObject me = new JSONObject();
        String path = System.getProperty("facebook.profile", "stubs/facebook/profile.json");
        try {
            Scanner scanner = new Scanner(new File(path), "UTF-8");
            JSONObject profile = new JSONObject(scanner.useDelimiter("\\A").next());
            scanner.close();
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                field = field.trim();
                if (profile.has(field) && (!field.equals("email") || accessToken.hasPermission("email")))
                    me.put(field, profile.get(field));
            }
        } catch (IOException e) {
            throw new FacebookException("cannot read the profile " + path, e);
        } catch (JSONException e) {
            throw new FacebookException("bad profile " + path, e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
