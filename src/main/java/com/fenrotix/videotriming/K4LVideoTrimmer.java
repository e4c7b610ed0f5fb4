/*
 * Ties a VideoView, a RangeSeekBarView and two labels together around shared millisecond state:
 * mDuration from the file's metadata, and mStartPosition and mEndPosition from the seek bar's
 * percentages. While playing, mProgressUpdate reposts itself every 100 ms on the main looper,
 * feeds the progress listeners and stops at the range end. Save copies the range and paths into a
 * TrimTask. Its static trim rebuilds the MP4 with mp4parser, snaps the start back to a key frame
 * and stores it in mTrimmedStartPosition before the result callback runs. setVideoURI must come
 * before playing or saving, and setDestinationPath before saving.
 */
package com.fenrotix.videotriming;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.fenrotix.cinematography.R;
import com.fenrotix.videotriming.interfaces.OnK4LVideoListener;
import com.fenrotix.videotriming.interfaces.OnProgressVideoListener;
import com.fenrotix.videotriming.interfaces.OnRangeSeekBarListener;
import com.fenrotix.videotriming.interfaces.OnTrimVideoListener;
import com.fenrotix.videotriming.view.RangeSeekBarView;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Trimmer view: plays the video, takes the range [start, end] from a RangeSeekBarView and on save
 * cuts that range of the MP4 into a new file under the destination path, off the UI thread. It
 * reports playback to OnProgressVideoListener, preparation to OnK4LVideoListener and the trim to
 * OnTrimVideoListener.
 */
public class K4LVideoTrimmer extends FrameLayout {
    private VideoView mVideoView;
    private RangeSeekBarView mRangeSeekBarView;
    private TextView mTextTimeSelection;
    private TextView mTextTime;
    private ProgressBar mPlayProgress;
    private Uri mSrc;
    private String mDestinationPath;
    /**
     * Video length in ms; it is 0 when the metadata cannot be read, and then every thumb position
     * maps to 0.
     */
    private int mDuration;
    /**
     * Range bounds in ms, between 0 and mDuration; playback, the label and the trim all read them.
     */
    private int mStartPosition;
    private int mEndPosition;
    /**
     * Written by TrimTask on its worker thread and read in getResult; AsyncTask makes the
     * doInBackground writes visible in onPostExecute.
     */
    private int mTrimmedStartPosition;
    private OnTrimVideoListener mOnTrimVideoListener;
    private OnK4LVideoListener mOnK4LVideoListener;
    /**
     * Holds the built-in listener that updates the time label and the progress bar.
     */
    private final List<OnProgressVideoListener> mProgressListeners = new ArrayList<>();
    /**
     * Bound to the main looper, so mProgressUpdate runs on the UI thread where the VideoView may
     * be touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressUpdate = new Runnable() {
        @Override
        public void run() {
            // The loop ends once playback is paused, and a later tap posts it again.
            if (!mVideoView.isPlaying()) {
                return;
            }
            int time = mVideoView.getCurrentPosition();
            // Playback stays inside the range: at its end it stops and goes back to the start.
            if (time >= mEndPosition) {
                mVideoView.pause();
                mVideoView.seekTo(mStartPosition);
                time = mStartPosition;
            } else {
                // Reposts only while inside the range, so the loop ends at the range end.
                mHandler.postDelayed(this, 100);
            }
            for (OnProgressVideoListener listener : mProgressListeners) {
                // The scale is a percentage of the whole video, e.g. 15000 of 60000 ms gives 25; a
                // zero duration gives 0 instead of a NaN or infinite value.
                listener.updateProgress(time, mDuration, mDuration == 0 ? 0 : time * 100f / mDuration);
            }
        }
    };

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_time_line, this, true);
        mVideoView = (VideoView) findViewById(R.id.video_loader);
        mRangeSeekBarView = (RangeSeekBarView) findViewById(R.id.timeLineBar);
        mTextTimeSelection = (TextView) findViewById(R.id.textTimeSelection);
        mTextTime = (TextView) findViewById(R.id.textTime);
        mPlayProgress = (ProgressBar) findViewById(R.id.playProgress);

        mProgressListeners.add(new OnProgressVideoListener() {
            @Override
            public void updateProgress(int time, int max, float scale) {
                mTextTime.setText(stringForTime(time));
                // The cast truncates, so 25.9 shows as 25.
                mPlayProgress.setProgress((int) scale);
            }
        });
        mRangeSeekBarView.addOnRangeSeekBarListener(new OnRangeSeekBarListener() {
            @Override
            public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {
                // The bar's first values are handled like a drag, so the range matches the thumbs
                // from the start.
                onSeekThumbs(index, value);
            }

            @Override
            public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
                onSeekThumbs(index, value);
            }

            @Override
            public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
                mVideoView.pause();
            }

            @Override
            public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
                // Releasing either thumb, even the end one, puts the preview back at the range
                // start.
                mVideoView.seekTo(mStartPosition);
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Shows the range start as soon as the player is ready, before any playback.
                mVideoView.seekTo(mStartPosition);
                if (mOnK4LVideoListener != null) {
                    mOnK4LVideoListener.onVideoPrepared();
                }
            }
        });
        // A tap on the video plays or pauses it.
        mVideoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                    } else {
                        // Outside [start, end), for example after the loop stopped at the end,
                        // play resumes from the range start.
                        if (mVideoView.getCurrentPosition() < mStartPosition || mVideoView.getCurrentPosition() >= mEndPosition) {
                            mVideoView.seekTo(mStartPosition);
                        }
                        mVideoView.start();
                        mHandler.post(mProgressUpdate);
                    }
                }
                return true;
            }
        });
        findViewById(R.id.btCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is released before the listener closes the screen.
                mVideoView.stopPlayback();
                if (mOnTrimVideoListener != null) {
                    mOnTrimVideoListener.cancelAction();
                }
            }
        });
        findViewById(R.id.btSave).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoView.pause();
                if (mOnTrimVideoListener != null) {
                    mOnTrimVideoListener.onTrimStarted();
                }
                // The task copies the range and paths into its fields here on the UI thread, so
                // thumbs moved during the cut do not change it.
                new TrimTask().execute();
            }
        });
    }

    /**
     * The duration is read from the file's metadata, and the range starts as the whole video.
     */
    public void setVideoURI(Uri videoURI) {
        // Kept for TrimTask; both it and this method read the Uri through getPath as a file path.
        mSrc = videoURI;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoURI.getPath());
            // The value is text in ms, e.g. "60000"; a null or non-numeric value lands in the
            // catch and leaves the duration 0.
            mDuration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
            mDuration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mStartPosition = 0;
        mEndPosition = mDuration;
        // The label shows the whole video until a thumb moves.
        setTimeSelection();
        mVideoView.setVideoURI(videoURI);
        mVideoView.requestFocus();
    }

    public void setDestinationPath(String destinationPath) {
        mDestinationPath = destinationPath;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        mOnTrimVideoListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        mOnK4LVideoListener = listener;
    }

    /**
     * Where the last trimmed clip starts in the source, in milliseconds: the key frame at or
     * before the chosen start.
     */
    public int getTrimmedStartPosition() {
        return mTrimmedStartPosition;
    }

    private void onSeekThumbs(int index, float value) {
        if (index == RangeSeekBarView.START) {
            // The value is a percentage of the duration: 25 of 60000 ms gives 15000 ms.
            mStartPosition = (int) (mDuration * value / 100L);
            // Only the start thumb moves the preview.
            mVideoView.seekTo(mStartPosition);
        } else {
            mEndPosition = (int) (mDuration * value / 100L);
        }
        setTimeSelection();
    }

    private void setTimeSelection() {
        mTextTimeSelection.setText(String.format(Locale.US, "%s - %s", stringForTime(mStartPosition), stringForTime(mEndPosition)));
    }

    private static String stringForTime(int timeMs) {
        // Whole seconds only, and minutes are not capped: 125400 ms shows "02:05", 3665000 ms
        // shows "61:05".
        int seconds = timeMs / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Cuts the range into "Trim-(time).mp4" and hands its Uri to getResult, or the failure's
     * message to onError.
     */
    private class TrimTask extends AsyncTask<Void, Void, String> {
        private final File src = new File(mSrc.getPath());
        /**
         * The name holds the creation time in ms, so each save gets its own file name.
         */
        private final File dst = new File(mDestinationPath, "Trim-" + System.currentTimeMillis() + ".mp4");
        private final long start = mStartPosition;
        private final long end = mEndPosition;

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The snapped start, not the chosen one, is kept for getResult.
                mTrimmedStartPosition = (int) trim(src, dst, start, end);
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                // onError always gets text, since toString is used when the exception has no
                // message.
                return e.getMessage() == null ? e.toString() : e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            if (mOnTrimVideoListener != null) {
                if (error == null) {
                    // Reached only on success, with a file Uri that TrimmerActivity reads through
                    // getPath.
                    mOnTrimVideoListener.getResult(Uri.fromFile(dst));
                } else {
                    mOnTrimVideoListener.onError(error);
                }
            }
        }
    }

    /**
     * Copies the samples of every track from startMs to endMs into dst. A video track can only be
     * cut on a sync sample (key frame), so the start moves back to the last one at or before it.
     * Returns that start in milliseconds.
     */
    static long trim(File src, File dst, long startMs, long endMs) throws IOException {
        Movie movie = MovieCreator.build(src.getAbsolutePath());
        List<Track> tracks = movie.getTracks();
        // The original tracks stay in the local list while the movie is emptied, so only the
        // cropped tracks reach the output.
        movie.setTracks(new LinkedList<Track>());
        double start = startMs / 1000.0;
        double end = endMs / 1000.0;
        // The first track that lists sync samples sets one start for every track, so all tracks
        // begin at the same time.
        for (Track track : tracks) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                start = syncTimeBefore(track, start);
                break;
            }
        }
        for (Track track : tracks) {
            long[] durations = track.getSampleDurations();
            double timescale = track.getTrackMetaData().getTimescale();
            double time = 0;
            long from = -1;
            // If end lies past the last sample, to stays at the sample count and the track runs to
            // its end.
            long to = durations.length;
            for (int i = 0; i < durations.length; i++) {
                // from is the first sample starting at or after start, to the first starting at or
                // after end, so the cut is [from, to): with 1 s samples, start 2.0 and end 5.0
                // give from 2 and to 5, i.e. samples 2 to 4.
                if (from == -1 && time >= start) {
                    from = i;
                }
                if (time >= end) {
                    to = i;
                    break;
                }
                time += durations[i] / timescale;
            }
            // A track with no samples in the range is dropped rather than added empty.
            if (from != -1 && from < to) {
                movie.addTrack(new CroppedTrack(track, from, to));
            }
        }
        // When no track keeps a sample, e.g. a start beyond the last sample, an error is raised
        // instead of writing an empty file.
        if (movie.getTracks().isEmpty()) {
            throw new IOException("Nothing to trim in the chosen range");
        }
        Container out = new DefaultMp4Builder().build(movie);
        // The output file is created only after the movie was built, so a failed parse or build
        // leaves no file behind.
        dst.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(dst);
        try {
            out.writeContainer(fos.getChannel());
        } finally {
            fos.close();
        }
        // Seconds back to ms, e.g. a key frame at 2.002 s returns 2002.
        return Math.round(start * 1000);
    }

    /**
     * Adds up the sample durations and notes the start time of each sync sample reached, stopping
     * once past start, so it returns the last key frame at or before start, or 0. It needs the
     * sync numbers in ascending order. Example: 1/30 s samples with key frames 1 and 31 and a
     * start of 1.5 s give 1.0 s.
     */
    private static double syncTimeBefore(Track track, double start) {
        long[] sync = track.getSyncSamples();
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        double time = 0;
        double result = 0;
        int s = 0;
        // Sync samples are numbered from 1.
        for (int i = 0; i < durations.length && time <= start; i++) {
            if (s < sync.length && sync[s] == i + 1) {
                result = time;
                s++;
            }
            time += durations[i] / timescale;
        }
        return result;
    }
}
