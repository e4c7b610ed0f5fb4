/*
 * Collects a title, tags, description and public/private choice for a video and sends them to the
 * server through WebHelper. In edit mode, set by the "isEditMode" extra, it fills the form from a
 * JSON "video" extra, saves with UpdateUserVideoDetail and returns the updated video as a
 * RESULT_OK "video" extra. Otherwise it builds a new Video from the frame, video and image path
 * extras and chains two tasks: UploadVideo, then, on success, UploadFrame, which opens ActAddVideo
 * with the finished video. Every step shares mVideo and fills it further. Leaving by cancel, up or
 * back returns the unchanged video in edit mode and goes back to ActFrame otherwise.
 */
package com.fenrotix.cinematography;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenrotix.framework.Video;
import com.fenrotix.helper.SAHelper;
import com.fenrotix.helper.WebHelper;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ActGetVideoDetail extends AppCompatActivity {
    private TextInputEditText txtTitle,txtTag,txtDescription;
    private Button btnCancel,btnCreate;
    private TextView ivUserName;
    private SwitchCompat switchPublicPrivate;
    /**
     * The video being edited or created: set in onCreate for edit mode or on a valid create click,
     * then filled in by the upload tasks' results.
     */
    private Video mVideo;
    /**
     * Chooses update or create for the create button and decides what back, up and cancel do;
     * stays false when the activity has no extras.
     */
    private boolean isEditMode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_video_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtTitle = (TextInputEditText) findViewById(R.id.txtTitle);
        txtTag = (TextInputEditText) findViewById(R.id.txtTag);
        txtDescription = (TextInputEditText) findViewById(R.id.txtDescription);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        switchPublicPrivate= (SwitchCompat) findViewById(R.id.switchPublicPrivate);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode, cancel still returns RESULT_OK with the video as it came, without
                // edits that were not saved, so the caller always gets a video back.
                if (isEditMode) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("video", getIntent().getExtras().getString("video"));
                    setResult(RESULT_OK, mIntent);
                    finish();
                } else {
                    onBack();
                }
            }
        });
        btnCreate = (Button) findViewById(R.id.btnCreate);
        // Without extras the activity stays in create mode, but the create path and onBack still
        // read extras, so a create launch needs the path extras.
        if (getIntent().getExtras() != null) {
            isEditMode = getIntent().getExtras().getBoolean("isEditMode", false);
            if (isEditMode) {
                btnCreate.setText("Update");
                // Edit mode expects the video as JSON in the "video" extra; if it is absent,
                // mVideo stays null and the form stays empty.
                String strVideo = getIntent().getExtras().getString("video", null);
                if (strVideo != null) {
                    mVideo = new Gson().fromJson(strVideo, Video.class);
                    txtTitle.setText(mVideo.getTitle());
                    txtTag.setText(mVideo.getTags());
                    txtDescription.setText(mVideo.getDescription());
                    // Visibility is the string "1" for public; any other value leaves the switch
                    // off.
                    if(mVideo.getIsVisible().equals("1")) {
                        switchPublicPrivate.setChecked(true);
                    }else{
                        switchPublicPrivate.setChecked(false);
                    }
                }
            }
        }

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Editing writes the form back into the existing mVideo without the empty-field
                // checks of create mode, so a blank title or description is sent as is.
                if (isEditMode) {
                    mVideo.setTitle(txtTitle.getText().toString().trim());
                    // Lowercasing before deDup makes tags that differ only in case count as
                    // duplicates, so "A;a" becomes "a".
                    String strTag = deDup(txtTag.getText().toString().trim().toLowerCase());
                    mVideo.setTags(strTag);
                    mVideo.setDescription(txtDescription.getText().toString().trim());
                    mVideo.setIsVisible(switchPublicPrivate.isChecked() ? "1" : "0");
                    if (SAHelper.isConnectingToInternet(ActGetVideoDetail.this)) {
                        // The argument order must match UpdateUserVideoDetail.doInBackground:
                        // GUID, title, description, tags, visibility.
                        new UpdateUserVideoDetail().execute(mVideo.getFileGUID(), mVideo.getTitle(),
                                mVideo.getDescription(), mVideo.getTags(),
                                mVideo.getIsVisible()
                        );
                    } else {
                        Toast.makeText(ActGetVideoDetail.this, "Internet is not availabe", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Both fields are checked before deciding, so each empty one gets its own
                    // error mark at the same time.
                    boolean isValid = true;
                    if (txtTitle.getText().toString().trim().length() <= 0) {
                        isValid = false;
                        txtTitle.setError("Please enter title");
                    }

                    if (txtDescription.getText().toString().trim().length() <= 0) {
                        isValid = false;
                        txtDescription.setError("Please enter description");
                    }
                    if(isValid) {
                        // A fresh Video holds only the form text and the local paths from the
                        // extras; server file names are added later by UploadVideo and
                        // UploadFrame.
                        mVideo = new Video();
                        mVideo.setTitle(txtTitle.getText().toString().trim());
                        String strTag = deDup(txtTag.getText().toString().trim().toLowerCase());
                        mVideo.setTags(strTag);
                        mVideo.setDescription(txtDescription.getText().toString().trim());
                        mVideo.setMaskedImage(getIntent().getExtras().getString("EXTRA_FRAME_PATH"));
                        mVideo.setVideoUri(getIntent().getExtras().getString("EXTRA_VIDEO_PATH"));
                        mVideo.setImageUri(getIntent().getExtras().getString("EXTRA_IMAGE_PATH"));
                        if (SAHelper.isConnectingToInternet(ActGetVideoDetail.this)) {
                            new UploadVideo().execute();
                        } else {
                            Toast.makeText(ActGetVideoDetail.this, "Internet is not available", Toast.LENGTH_LONG).show();
                        }
                    }


                }
            }
        });
    }

    // Removes duplicate ";"-separated tags, keeping their first-seen order
    public String deDup(String tags){
        // Example: "a;b;a" splits to [a, b, a], the set keeps [a, b], its toString "[a, b]" loses
        // the brackets and ", " becomes ";", giving "a;b". An empty input gives the set [""],
        // whose text "[]" strips to an empty string.
        LinkedHashSet<String> lhs = new LinkedHashSet<String>( Arrays.asList(tags.split(";")));
        return lhs.toString().replaceAll( "(^\\[|\\]$)", "" ).replace(", ", ";");
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves the same as back and cancel.
                if (isEditMode) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("video", getIntent().getExtras().getString("video"));
                    setResult(RESULT_OK, mIntent);
                    finish();
                } else {
                    onBack();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    private void onBack(){
        // REORDER_TO_FRONT brings an ActFrame already in the task forward instead of stacking a
        // new one; the frame and video paths are passed back with it.
        Intent homeIntent = new Intent(this, ActFrame.class);
        homeIntent.putExtra("EXTRA_FRAME_PATH",getIntent().getExtras().getString("EXTRA_FRAME_PATH"));
        homeIntent.putExtra("EXTRA_VIDEO_PATH", getIntent().getExtras().getString("EXTRA_VIDEO_PATH"));
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(homeIntent);
        finish();
    }
    @Override
    public void onBackPressed() {
        if (isEditMode) {
            Intent mIntent = new Intent();
            mIntent.putExtra("video", getIntent().getExtras().getString("video"));
            setResult(RESULT_OK, mIntent);
            finish();
        } else {
            onBack();
        }
    }

    /**
     * Second step of a new upload: sends mVideo with the visibility flag to WebHelper.UploadFrame
     * and, on a "1" result, records the returned names and hands the video on to ActAddVideo.
     */
    private class UploadFrame extends AsyncTask<Void, Void, String> {
        private ProgressDialog pd;
        private String IsVisible;

        @Override
        protected void onPreExecute() {
            this.pd = ProgressDialog.show(ActGetVideoDetail.this, "Uploading Frame",
                    "Please Wait...");
            // onPreExecute runs on the main thread, so the switch is read here and kept for
            // doInBackground.
            IsVisible=switchPublicPrivate.isChecked() ? "1" : "0";
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            String result = WebHelper.UploadFrame(ActGetVideoDetail.this, mVideo,IsVisible);
            // A failed upload gives null, which onPostExecute reports.
            if (result == null)
                return null;
            // The reply is JSON wrapped in an XML declaration and a namespaced string element;
            // removing the declaration, the wrapper tags and CRLFs leaves the bare JSON for
            // onPostExecute.
            String temp = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            result = result.replace(temp, "");
            temp = "<string xmlns=\"http://tempuri.org/\">";
            result = result.replace(temp, "").replace("</string>", "").replace("\r\n", "");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.cancel();
            }
            if (result != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    if (mJsonObject.getString("result").equals("1")) {
                        // data holds "|"-separated names, first the masked video file and then the
                        // file name; a reply with no "|" throws here and ends in the catch toast.
                        mVideo.setMaskedVideoFile(mJsonObject.getString("data").split("\\|")[0]);
                        mVideo.setFilename(mJsonObject.getString("data").split("\\|")[1]);
                        Intent mIntent = new Intent(ActGetVideoDetail.this, ActAddVideo.class);
                        // With CLEAR_TOP, an ActAddVideo already in the task has the activities
                        // above it cleared; the video travels as JSON in the "video" extra.
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.putExtra("video", new Gson().toJson(mVideo));
                        ActGetVideoDetail.this.startActivity(mIntent);
                        finish();
                    } else {
                        Toast.makeText(ActGetVideoDetail.this, mJsonObject.getString("message"),
                                Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // Failures from parsing, a missing key or a short data field land here and
                    // show the exception message.
                    Toast.makeText(ActGetVideoDetail.this, e.getMessage() + " Error Occure",
                            Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(ActGetVideoDetail.this,
                        "Some error occure on server please try again later", Toast.LENGTH_LONG)
                        .show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * First step of a new upload: sends the file at mVideo's video path and, on a "1" result,
     * starts UploadFrame.
     */
    private class UploadVideo extends AsyncTask<Void, Void, String> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            this.pd = ProgressDialog.show(ActGetVideoDetail.this, "Uploading Video",
                    "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result;
            try {
                // A null reply makes replace throw, and the catch turns that, like any upload
                // error, into a null result.
                result = WebHelper.UploadVideo(ActGetVideoDetail.this,
                        new File(mVideo.getVideoUri()));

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
                    if (mJsonObject.getString("result").equals("1")) {
                        // data holds three "|"-separated fields: stored file name, original name
                        // and original size, so "x.mp4|clip.mp4|1024" sets them in that order.
                        mVideo.setVideoFileName(mJsonObject.getString("data").split("\\|")[0]);
                        mVideo.setOrg_Video_Name(mJsonObject.getString("data").split("\\|")[1]);
                        mVideo.setOrg_Video_Size(mJsonObject.getString("data").split("\\|")[2]);
                        if (SAHelper.isConnectingToInternet(ActGetVideoDetail.this)) {
                            new UploadFrame().execute();
                        } else {
                            Toast.makeText(ActGetVideoDetail.this, "Internet is not available",
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ActGetVideoDetail.this, mJsonObject.getString("message"),
                                Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(ActGetVideoDetail.this, e.getMessage() + " Error Occure",
                            Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(ActGetVideoDetail.this,
                        "Some error occure on server please try again later", Toast.LENGTH_LONG)
                        .show();
            }
            // execute runs UploadFrame's onPreExecute at once, so its dialog is already showing
            // when this one closes.
            if (pd != null) {
                pd.cancel();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Saves edits to an existing video; no progress dialog is shown while it runs.
     */
    public class UpdateUserVideoDetail extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // params follow the order passed at the update click: GUID, title, description, tags,
            // visibility.
            String result = WebHelper.UpdateUserVideoDetail(ActGetVideoDetail.this, params[0],
                    params[1], params[2], params[3], params[4]);
            return result;
        }

        protected void onPostExecute(String result) {
            if (result == null) {
                Log.i("result", "null");
            }
            if (result != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    // On success the edited mVideo, not the original extra, goes back to the
                    // caller as JSON.
                    if (mJsonObject.getString("result").equals("1")) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("video", new Gson().toJson(mVideo));
                        setResult(RESULT_OK, mIntent);
                        finish();
                    } else {
                        Toast.makeText(ActGetVideoDetail.this, mJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(ActGetVideoDetail.this, e.getMessage() + "error occure", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ActGetVideoDetail.this,
                        "Some error occure on server.Sorry for inconvenience GetCinematographs",
                        Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }

}
