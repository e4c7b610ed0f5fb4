/*
 * Runs a paged video search screen. The search button, or a "tag" argument at creation, clears the
 * list and starts GetCinematographs at index 1. Each load-more request from the list starts
 * another task with the index advanced by the page size. The task reads the query on the UI thread
 * and calls WebHelper for a tag or text search in the background. It then parses the JSON reply
 * with Gson and appends the videos to alVideos, which backs VideoAdapter. Pageindex, isFromTag and
 * alVideos are shared by the fragment's listeners and every task it starts.
 */
package com.fenrotix.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrotix.adapter.VideoAdapter;
import com.fenrotix.cinematography.R;
import com.fenrotix.framework.LoadMoreListView;
import com.fenrotix.framework.Video;
import com.fenrotix.helper.SAHelper;
import com.fenrotix.helper.WebHelper;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FrSearch extends Fragment {
    private LoadMoreListView lstVideo;
    private VideoAdapter mVideoAdapter;
    private View view;
    private ArrayList<Video> alVideos;
    private TextInputEditText txtSearch;
    private Button btnSearch;
    /**
     * Pagesize is the number of items asked for per request. Pageindex is the offset passed to
     * WebHelper: it is set to 1 for a new search and raised by Pagesize for each further page.
     */
    private int Pagesize=10, Pageindex;
    private SmoothProgressBar mSmoothProgressBar;
    /**
     * Set only when the fragment starts from a "tag" argument and never cleared here, so from then
     * on every request, including later button searches, goes to the tag call.
     */
    private boolean isFromTag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception while building the view is printed and swallowed, and whatever view was
        // inflated, possibly null, is still returned.
        try
        {
            view = inflater.inflate(R.layout.fragment_search, null);
            getActivity().findViewById(R.id.fab).setVisibility(View.VISIBLE);
            getActivity().setTitle("Search");
            mSmoothProgressBar = (SmoothProgressBar) view.findViewById(R.id.progressbar);
            lstVideo = (LoadMoreListView) view.findViewById(R.id.lstVideo);
            alVideos = new ArrayList<>();
            mVideoAdapter = new VideoAdapter(getContext(), "recent");
            mVideoAdapter.setAlVideos(alVideos);
            lstVideo.setAdapter(mVideoAdapter);
            btnSearch = (Button) view.findViewById(R.id.btnSearch);
            txtSearch = (TextInputEditText) view.findViewById(R.id.txtSearch);
            // The list stays hidden until a reply with result "1" arrives and onPostExecute shows
            // it.
            lstVideo.setVisibility(View.GONE);
            lstVideo.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (SAHelper.isConnectingToInternet(getContext())) {
                        // Example: after a fresh search at 1, successive loads request 11, 21 and
                        // 31, with 10 items each.
                        Pageindex = Pageindex + Pagesize;
                        new GetCinematographs().execute();
                    } else {
                        mSmoothProgressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "Internet is not availabe", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SAHelper.isConnectingToInternet(getContext())) {
                        // Clear the old results and reset the index before starting, so a new
                        // query does not append to the previous one.
                        alVideos.clear();
                        mVideoAdapter.notifyDataSetChanged();
                        Pageindex = 1;
                        new GetCinematographs().execute();
                    } else {
                        mSmoothProgressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "Internet is not availabe", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
            // Any argument bundle is taken as a tag launch: its "tag" string fills the search box
            // and a tag search starts at once.
            if(getArguments()!=null)
            {
                txtSearch.setText(getArguments().getString("tag"));
                if (SAHelper.isConnectingToInternet(getContext())) {
                    alVideos.clear();
                    mVideoAdapter.notifyDataSetChanged();
                    Pageindex = 1;
                    isFromTag=true;
                    new GetCinematographs().execute();
                } else {
                    mSmoothProgressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "Internet is not availabe", Toast.LENGTH_LONG)
                            .show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    public class GetCinematographs extends AsyncTask<Void, Void, String> {

        private String searchtext;

        @Override
        protected void onPreExecute() {
            // The progress bar is shown only for a first page. Reading the text here, on the UI
            // thread, fixes the query for this task even if the box changes while the request
            // runs.
            if (Pageindex == 1)
                mSmoothProgressBar.setVisibility(View.VISIBLE);
            searchtext = txtSearch.getText().toString();
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            String result;
            if(isFromTag)
                result = WebHelper.GetCinematographForTag(getContext(), searchtext, Pageindex, Pagesize);
            else
                result = WebHelper.GetCinematographForSearch(getContext(), searchtext, Pageindex, Pagesize);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null)
                Log.i("result", "null");
            if (result != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    // A reply counts as a success only when its "result" field is the string "1".
                    // Then its "data" array is mapped to Video objects and appended; otherwise its
                    // "message" is shown.
                    if (mJsonObject.getString("result").equals("1")) {
                        Type listType = new TypeToken<ArrayList<Video>>() {
                        }.getType();
                        ArrayList<Video> tempVideos = new Gson().fromJson(mJsonObject.getJSONArray("data").toString(), listType);
                        alVideos.addAll(tempVideos);
                        mVideoAdapter.setAlVideos(alVideos);
                        mVideoAdapter.notifyDataSetChanged();
                        lstVideo.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getContext(), mJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(getContext(), e.getMessage() + "error occure", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getContext(), "Some error occure on server.Sorry for inconvenience.", Toast.LENGTH_LONG).show();
            }
            // Signal completion and hide the bar after success and after each handled error, so
            // the list can ask for the next page again.
            lstVideo.onLoadMoreComplete();
            mSmoothProgressBar.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }
}
