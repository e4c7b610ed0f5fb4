/*
 * Registers itself with the K4LVideoTrimmer view as both listeners, then loads the source file in
 * onCreate and sets FRAME_PATH as the place for the trimmed clip. The trimmer calls onTrimStarted
 * when Save is pressed, then getResult or onError once its background cut ends. The progress
 * dialog pd is opened in onTrimStarted and dismissed by either callback. getResult reads a still
 * from the source file at the start the cut really used, and passes its path and the clip's path
 * on to ActFrame.
 */
package com.fenrotix.cinematography;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.fenrotix.videotriming.K4LVideoTrimmer;
import com.fenrotix.videotriming.interfaces.OnK4LVideoListener;
import com.fenrotix.videotriming.interfaces.OnTrimVideoListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Trims the video at EXTRA_VIDEO_PATH, saves the source's frame where the trimmed video starts as a
 * PNG and opens ActFrame with that frame and the trimmed video.
 */
public class TrimmerActivity extends AppCompatActivity implements OnTrimVideoListener, OnK4LVideoListener {
    private K4LVideoTrimmer mVideoTrimmer;
    private ProgressDialog pd;
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);
        mVideoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        mVideoTrimmer.setOnTrimVideoListener(this);
        mVideoTrimmer.setOnK4LVideoListener(this);
        // The trimmed clip and the frame PNG both go into this one directory.
        mVideoTrimmer.setDestinationPath(ActAddVideo.FRAME_PATH);
        videoPath = getIntent().getStringExtra(ActAddVideo.EXTRA_VIDEO_PATH);
        // Without the extra, no video is loaded into the trimmer.
        if (videoPath != null) {
            mVideoTrimmer.setVideoURI(Uri.fromFile(new File(videoPath)));
        }
    }

    @Override
    public void onTrimStarted() {
        pd = ProgressDialog.show(this, null, getString(R.string.trimmer_progress));
    }

    /**
     * Called on the UI thread with the trimmed file.
     */
    @Override
    public void getResult(Uri uri) {
        if (pd != null) {
            pd.cancel();
        }
        // The trimmer's start, not the one the user chose, because the cut moves back to a key
        // frame; the still comes from videoPath, the untrimmed source.
        String framePath = saveFrame(mVideoTrimmer.getTrimmedStartPosition());
        if (framePath == null) {
            onError(getString(R.string.trimmer_no_frame));
            return;
        }
        Intent mIntent = new Intent(this, ActFrame.class);
        mIntent.putExtra(ActAddVideo.EXTRA_FRAME_PATH, framePath);
        mIntent.putExtra(ActAddVideo.EXTRA_VIDEO_PATH, uri.getPath());
        startActivity(mIntent);
    }

    /**
     * Writes the source's frame at startMs to FRAME_PATH/Image-frame.png; null when there is none.
     */
    private String saveFrame(int startMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // getFrameAtTime takes microseconds, so a start of 2500 ms becomes 2500000;
            // OPTION_CLOSEST_SYNC picks the nearest key frame.
            Bitmap frame = retriever.getFrameAtTime(startMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return null;
            }
            // The file name is fixed, so each trim overwrites the previous frame.
            File file = new File(ActAddVideo.FRAME_PATH, "Image-frame.png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cancelAction() {
        // Cancel leaves the screen without trimming.
        finish();
    }

    @Override
    public void onError(final String message) {
        if (pd != null) {
            pd.cancel();
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onVideoPrepared() {
        Log.i("Trimmer", "Video prepared");
    }
}
