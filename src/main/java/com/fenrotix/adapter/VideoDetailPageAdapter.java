/*
 * Supplies a pager with one FrVideoDetail page per Video, passing each video to its fragment as a
 * JSON string.
 */
package com.fenrotix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.google.gson.Gson;
import com.fenrotix.fragment.FrVideoDetail;
import com.fenrotix.framework.Video;

import java.util.ArrayList;

public class VideoDetailPageAdapter extends FragmentStatePagerAdapter {

	public VideoDetailPageAdapter(FragmentManager fm, ArrayList<Video> alVideo) {
		super(fm);	
		this.alVideo = alVideo;
	}
	private ArrayList<Video> alVideo;

	public ArrayList<Video> getAlVideo() {
		return alVideo;
	}

	public void setAlVideo(ArrayList<Video> alVideo) {
		this.alVideo = alVideo;
	}

	@Override
	public Fragment getItem(int position) {
		Log.i("position",""+position);
		// A new fragment is built on each request, with the Video handed over as JSON rather than
		// as an object.
		return FrVideoDetail.newInstance(new Gson().toJson(alVideo.get(position)));
	}

	@Override
	public int getCount() {
		return alVideo.size();
	}

	@Override
	public int getItemPosition(Object object) {
	    // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
	    // list swapped in through setAlVideo is shown.
	    return POSITION_NONE;
	}

}
