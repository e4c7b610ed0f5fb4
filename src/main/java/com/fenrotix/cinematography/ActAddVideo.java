/*
 * Lets the user record or pick a video and passes its file path to TrimmerActivity, or, when
 * started with a "video" extra, shows that video's thumbnail with a play button and a Done button
 * instead of the pick buttons. Camera and gallery clicks first check a permission; if it is
 * missing, requestPermission asks for it, and onRequestPermissionsResult runs the same action
 * again once it is granted. Camera capture and gallery pick both report back under
 * REQUEST_VIDEO_TRIMMER, and onActivityResult accepts only paths containing ".mp4". Two AsyncTask
 * inner classes chain uploads: UploadVideo stores the server's returned names on mVideo and then
 * starts UploadFrame, which stores the masked file and thumbnail name and switches the screen to
 * the preview layout. mVideo is the state shared by the play-button click and both tasks.
 */
package com.fenrotix.cinematography;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.fenrotix.framework.Video;
import com.fenrotix.helper.SAHelper;
import com.fenrotix.helper.WebHelper;
import com.fenrotix.videotriming.utils.FileUtils;

import java.io.File;

import org.json.JSONObject;

public class ActAddVideo extends AppCompatActivity {
    static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";
    static final String EXTRA_FRAME_PATH = "EXTRA_FRAME_PATH";
    /**
     * Key under which the chosen video's filesystem path is handed to TrimmerActivity.
     */
    static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    private Toolbar toolbar;
    private Button btnCamera;
    private Button btnGallery;
    private LinearLayout loButton;
    private FrameLayout loVideo;
    private ImageView ivImage;
    private ImageView ivPlaybutton;
    private Button btnDone;
    /**
     * Assigned only from the "video" extra in onCreate, so it stays null when the screen opens
     * without extras; the play-button click reads it and both upload tasks write the server's
     * names into it.
     */
    private Video mVideo;
    /**
     * The permission codes keep results apart in onRequestPermissionsResult, and
     * REQUEST_VIDEO_TRIMMER is shared by the camera capture and the gallery pick in
     * onActivityResult.
     */
    public static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    public static final int REQUEST_VIDEO_TRIMMER = 102;
    public static final int REQUEST_CAMERA_PERMISSION = 103;
    private static final int REQUEST_VIDEO_FRAME = 104;
    private static final int REQUEST_MASK_FRAME = 105;
    private static final int REQUEST_DETAIL_OF_VIDEO = 106;
    public static final String FRAME_PATH = Environment.getExternalStorageDirectory().toString() + "/saved_images";
    private String ImagePath;
    /**
     * Path resolved from the returned Uri by FileUtils.getPath, then checked for ".mp4" before it
     * is sent to the trimmer.
     */
    private String VideoPath;
    private TextView lblTitle;
    private TextView lblDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addvideo);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btnCamera = (Button) findViewById(R.id.btnCamera);
        loVideo = (FrameLayout) findViewById(R.id.loVideo);
        loButton = (LinearLayout) findViewById(R.id.loButton);
        ivPlaybutton = (ImageView) findViewById(R.id.ivPlaybutton);
        ivImage = (ImageView) findViewById(R.id.ivImage);
        btnDone = (Button) findViewById(R.id.btnDone);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureVideo();
            }
        });
        btnGallery = (Button) findViewById(R.id.btnGallery);
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivPlaybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays only once a masked file name has been set by UploadFrame. The URL is the
                // thumbnail filename up to its first underscore plus ".mp4": "abc_1.jpg" becomes
                // "abc.mp4", and a name with no underscore keeps its whole text, so "abc.jpg"
                // becomes "abc.jpg.mp4".
                if (mVideo.getMaskedVideoFile() != null) {
                    Intent mIntent = new Intent(ActAddVideo.this, ActPlayVideo.class);
                    mIntent.putExtra("url", mVideo.getFilename().split("_")[0] + ".mp4");
                    startActivity(mIntent);
                }
            }
        });
        // Any extras at all select preview mode. The video is parsed from the "video" JSON string
        // with Gson, and its filename is loaded into ivImage, with ic_background shown while
        // loading and on error.
        if (getIntent().getExtras() != null) {
            String videoJson = getIntent().getExtras().getString("video");
            mVideo = new Gson().fromJson(videoJson, Video.class);
            Log.i("Tell", "Before");
            Glide.with(this)
                    .load(mVideo.getFilename())
                    .placeholder(R.drawable.ic_background)
                    .error(R.drawable.ic_background)
                    .crossFade()
                    .into(ivImage);

            Log.i("Tell", "After");
            // Preview mode swaps the camera and gallery buttons for the video frame and Done,
            // which simply finishes.
            loVideo.setVisibility(View.VISIBLE);
            loButton.setVisibility(View.GONE);
            btnDone.setVisibility(View.VISIBLE);
        } else
            loButton.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the camera only when CAMERA is already granted; otherwise the answer to the request
     * comes back under REQUEST_CAMERA_PERMISSION, and the camera opens from there on a grant.
     */
    private void captureVideo() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(android.Manifest.permission.CAMERA, getString(R.string.permission_camera), REQUEST_CAMERA_PERMISSION);
        } else {
            openVideoCapture();
        }
    }

    /**
     * Same pattern as captureVideo, gated on READ_EXTERNAL_STORAGE, and re-entered from
     * onRequestPermissionsResult after a grant.
     */
    private void pickFromGallery() {
        if (ActivityCompat.checkSelfPermission(ActAddVideo.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_read_storage_rationale), REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            // GET_CONTENT with CATEGORY_OPENABLE limits the chooser to video content that can be
            // opened as a stream; the chosen Uri returns under REQUEST_VIDEO_TRIMMER, the same
            // code a camera capture uses.
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_video)), REQUEST_VIDEO_TRIMMER);
        }
    }

    /**
     * When the system says a rationale should be shown, a dialog explains why and asks for the
     * permission only on OK; Cancel drops the request, so no result callback arrives. Otherwise
     * the system prompt opens directly.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.permission_title_rationale));
            builder.setMessage(rationale);
            builder.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(ActAddVideo.this, new String[]{permission}, requestCode);
                }
            });
            builder.setNegativeButton(getString(R.string.label_cancel), null);
            builder.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_READ_ACCESS_PERMISSION:
                // An empty grantResults array counts as a denial, and a denial does nothing, so
                // the user must tap the button again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    pickFromGallery();
                break;
            case REQUEST_CAMERA_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    openVideoCapture();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void openVideoCapture() {
        // The recorded video's Uri comes back in the result data, so onActivityResult handles it
        // exactly like a gallery pick.
        Intent videoCapture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(videoCapture, REQUEST_VIDEO_TRIMMER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results are ignored, so data is read only when the result is
        // RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_VIDEO_TRIMMER:
                    final Uri selectedUri = data.getData();
                    if (selectedUri != null) {
                        Intent mIntent = new Intent(ActAddVideo.this, TrimmerActivity.class);
                        VideoPath = FileUtils.getPath(this, selectedUri);
                        // The test ignores case and finds ".mp4" anywhere in the path, so
                        // "/x/Clip.MP4" passes. On success this screen finishes, so leaving the
                        // trimmer does not return here.
                        if (VideoPath.toLowerCase().lastIndexOf(".mp4") != -1) {
                            mIntent.putExtra(ActAddVideo.EXTRA_VIDEO_PATH, VideoPath);
                            startActivity(mIntent);
                            finish();
                        } else {
                            Toast.makeText(this, ".Mp4 file are supported", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.can_not_retrieve_selected_video, Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back goes to ActNavigation rather than the previous screen. REORDER_TO_FRONT brings an
        // existing ActNavigation forward instead of stacking a new one, and this screen then
        // closes.
        Intent mIntent = new Intent(this, ActNavigation.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(mIntent);
        finish();
    }

    /**
     * Uploads the file at mVideo's video Uri off the main thread behind a progress dialog, and on
     * success hands on to UploadFrame.
     */
    private class UploadVideo extends AsyncTask<Void, Void, String> {

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(ActAddVideo.this, "Video uploading", "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                // The reply is unwrapped by removing the XML declaration, the string element's
                // tags and CRLF pairs, which leaves the JSON inside. Any exception, including one
                // from a null reply, turns the result into null.
                result = WebHelper.UploadVideo(ActAddVideo.this, new File(mVideo.getVideoUri()));
                String temp = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
                result = result.replace(temp, "");
                temp = "<string xmlns=\"http://tempuri.org/\">";
                result = result.replace(temp, "").replace("</string>", "").replace("\r\n", "");
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    // A "result" of "1" means success. "data" is pipe-separated;
                    // "v.mp4|orig.mp4|2048" gives video file name v.mp4, original name orig.mp4
                    // and size 2048. A missing key or fewer than three fields throws, and the
                    // catch shows the error.
                    if (mJsonObject.getString("result").equals("1")) {
                        mVideo.setVideoFileName(mJsonObject.getString("data").split("\\|")[0]);
                        mVideo.setOrg_Video_Name(mJsonObject.getString("data").split("\\|")[1]);
                        mVideo.setOrg_Video_Size(mJsonObject.getString("data").split("\\|")[2]);
                        // The frame upload starts only while a connection exists. This dialog is
                        // closed below in every case, and UploadFrame shows its own.
                        if (SAHelper.isConnectingToInternet(ActAddVideo.this))
                            new UploadFrame().execute();
                        else
                            Toast.makeText(ActAddVideo.this, "Internet is not available", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ActAddVideo.this, mJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(ActAddVideo.this, e.getMessage() + " Error Occure", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ActAddVideo.this, "Some error occure on server please try again later", Toast.LENGTH_LONG).show();
            }

            // The dialog is closed on every path, including errors, so the screen never stays
            // blocked.
            if (pd != null) {
                pd.cancel();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Sends mVideo's frame to WebHelper.UploadFrame with "0" as its last argument, and on success
     * shows the preview layout with the returned thumbnail.
     */
    private class UploadFrame extends AsyncTask<Void, Void, String> {

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(ActAddVideo.this, "Frame uploading", "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The reply is unwrapped the same way as in UploadVideo.
            String result = WebHelper.UploadFrame(ActAddVideo.this, mVideo, "0");
            String temp = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            result = result.replace(temp, "");
            temp = "<string xmlns=\"http://tempuri.org/\">";
            result = result.replace(temp, "").replace("</string>", "").replace("\r\n", "");
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    if (mJsonObject.getString("result").equals("1")) {
                        // "data" holds two pipe-separated fields, the masked video file name and
                        // then the thumbnail filename, e.g. "m.mp4|t.jpg". Setting the masked name
                        // is what lets the play button start playback.
                        mVideo.setMaskedVideoFile(mJsonObject.getString("data").split("\\|")[0]);
                        mVideo.setFilename(mJsonObject.getString("data").split("\\|")[1]);
                        // Picasso shows the new thumbnail, or ic_no_video when it cannot be
                        // loaded.
                        Picasso.with(ActAddVideo.this).load(mVideo.getFilename()).error(R.drawable.ic_no_video).into(ivImage);
                        loVideo.setVisibility(View.VISIBLE);
                        loButton.setVisibility(View.GONE);
                        btnDone.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(ActAddVideo.this, mJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(ActAddVideo.this, e.getMessage() + " Error Occure", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ActAddVideo.this, "Some error occure on server please try again later", Toast.LENGTH_LONG).show();
            }

            if (pd != null) {
                pd.cancel();
            }
            super.onPostExecute(result);
        }
    }

}
