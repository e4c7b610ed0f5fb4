package com.fenrotix.cinematography;

import android.support.v4.view.PagerAdapter;

import com.fenrotix.adapter.VideoDetailPageAdapter;
import com.fenrotix.framework.Video;

import java.util.ArrayList;

/**
 * The video detail pager opened from the lists: ActVideoDetail2's screen (arrows, swipe, title,
 * loading more, edit menu, reload after a sign-in) whose pages are FrVideoDetail fragments, each
 * with its comments, built by VideoDetailPageAdapter.
 */
public class ActVideoDetail3 extends ActVideoDetail2 {

    @Override
    protected PagerAdapter createPagerAdapter(ArrayList<Video> videos) {
        return new VideoDetailPageAdapter(getSupportFragmentManager(), videos);
    }
}
