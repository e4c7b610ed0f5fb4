/*
 * Builds a VideoView with a MediaController anchored to it, points it at the URL taken from the
 * intent and calls start right away, so playback begins as soon as the view can play.
 */
package com.fenrotix.cinematography;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the "url" extra full screen, with the standard media controls.
 */
public class ActPlayVideo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_play_video);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // Uri.parse needs a non-null string, so any caller must put the "url" extra.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.requestFocus();
        videoView.start();
    }
}
