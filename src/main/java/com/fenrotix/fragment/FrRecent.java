/*
 * Shows a paged list of videos of one kind (recent, leaderboard or mycinematograph), chosen
 * through setType before the view is built. Each onStart clears the list and loads the first page
 * through GetCinematographs. The list's load-more callback advances Pageindex and runs the same
 * task, which appends each page to the alVideos list that the adapter displays. The
 * mycinematograph kind needs a login token; without one, onStart opens the Facebook login
 * activity.
 */
package com.fenrotix.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrotix.adapter.VideoAdapter;
import com.fenrotix.cinematography.ActFBLogin;
import com.fenrotix.cinematography.R;
import com.fenrotix.framework.LoadMoreListView;
import com.fenrotix.framework.User;
import com.fenrotix.framework.Video;
import com.fenrotix.helper.SAHelper;
import com.fenrotix.helper.WebHelper;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FrRecent extends Fragment {

    public static String TYPE_mycinematograph = "mycinematograph";
    public static String TYPE_leaderboard = "leaderboard";
    public static String TYPE_Recent = "Recent";
    private View view;
    private SmoothProgressBar mSmoothProgressBar;
    private LoadMoreListView lstVideo;
    private VideoAdapter mVideoAdapter;
    private ArrayList<Video> alVideos;
    /**
     * The default "recent" selects the "Recent" title. Any value other than "recent" and the
     * leaderboard constant is titled "MyFlix".
     */
    private String Type = "recent";
    /**
     * Set to 1 on each start, then raised by Pagesize on each load-more: 1, 11, 21 and so on. The
     * task sends it to the server as it stands.
     */
    private int Pageindex;
    private int Pagesize = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup errors are only printed, so the returned view may be only partly initialised.
        try {
            view = inflater.inflate(R.layout.fragment_recent, null);
            getActivity().findViewById(R.id.fab).setVisibility(View.VISIBLE);

            mSmoothProgressBar = (SmoothProgressBar) view.findViewById(R.id.progressbar);
            lstVideo = (LoadMoreListView) view.findViewById(R.id.lstVideo);

            // The adapter holds this same list, so clearing or extending alVideos followed by
            // notifyDataSetChanged is enough to refresh the screen.
            alVideos = new ArrayList<>();
            mVideoAdapter = new VideoAdapter(getContext(), Type);
            mVideoAdapter.setAlVideos(alVideos);
            lstVideo.setAdapter(mVideoAdapter);

            if (Type.equals("recent")) {
                getActivity().setTitle("Recent");
            } else if (Type.equals(TYPE_leaderboard)) {
                getActivity().setTitle("Leaderboard");
            } else {
                getActivity().setTitle("MyFlix");
            }

            lstVideo.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (SAHelper.isConnectingToInternet(getContext())) {
                        Pageindex = Pageindex + Pagesize;
                        new GetCinematographs().execute();
                    } else {
                        mSmoothProgressBar.setVisibility(View.GONE);
                        Toast toast = Toast.makeText(getContext(), "Internet is not availabe", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            });

            if (!Type.equals(TYPE_mycinematograph)) {
                lstVideo.setOnTouchListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onStart() {
        // The list is cleared and the page reset before each fetch, so returning to the fragment
        // does not duplicate rows. super.onStart runs only after this work.
        if (Type.equals(TYPE_mycinematograph)) {
            if (User.getInstance().getToken() == null) {
                Intent mIntent = new Intent(getContext(), ActFBLogin.class);
                mIntent.putExtra("isfromList", true);
                startActivity(mIntent);
            } else {
                if (SAHelper.isConnectingToInternet(getContext())) {
                    alVideos.clear();
                    mVideoAdapter.notifyDataSetChanged();
                    Pageindex = 1;
                    new GetCinematographs().execute();
                } else {
                    mSmoothProgressBar.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(getContext(), "Internet is not availabe", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        } else {
            if (SAHelper.isConnectingToInternet(getContext())) {
                alVideos.clear();
                mVideoAdapter.notifyDataSetChanged();
                Pageindex = 1;
                new GetCinematographs().execute();
            } else {
                mSmoothProgressBar.setVisibility(View.GONE);
                Toast toast = Toast.makeText(getContext(), "Internet is not availabe", Toast.LENGTH_LONG);
                toast.show();
            }
        }
        super.onStart();
    }

    /**
     * Must be called before onCreateView, because the title and the adapter take Type there;
     * onStart and each fetch read it as well.
     */
    public void setType(String Type) {
        this.Type = Type;
    }

    public class GetCinematographs extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // The progress bar is shown only for the first page; later pages load without it.
            if (Pageindex == 1)
                mSmoothProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = WebHelper.GetCinematographs(getContext(), Type, Pageindex, Pagesize);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Log.i("result", "null");
            }
            if (result != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    if (mJsonObject.getString("result").equals("1")) {
                        Type listType = new TypeToken<ArrayList<Video>>() {
                        }.getType();
                        ArrayList<Video> tempVideos = new Gson().fromJson(mJsonObject.getJSONArray("data").toString(), listType);
                        // Each page is appended to the rows already shown, and the adapter is told
                        // the current page index.
                        alVideos.addAll(tempVideos);
                        mVideoAdapter.setPageindex(Pageindex);
                        mVideoAdapter.setAlVideos(alVideos);
                        mVideoAdapter.notifyDataSetChanged();
                    } else {
                        Toast toast = Toast.makeText(getContext(), mJsonObject.getString("message"), Toast.LENGTH_LONG);
                        toast.show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), e.getMessage() + "error occure", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getContext(), "Some error occure on server.Sorry for inconvenience.", Toast.LENGTH_LONG).show();
            }
            // Marks the load-more as finished on every outcome, failed ones included, so the list
            // can request the next page.
            lstVideo.onLoadMoreComplete();
            mSmoothProgressBar.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }
}
