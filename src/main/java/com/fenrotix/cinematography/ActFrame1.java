/*
 * Runs a frame-masking screen on a TouchView: the frame named in the intent is loaded into the
 * view inside a container, and buttons save, restore or reload the drawing. Save also marks the
 * view as saved, and Next proceeds only when that mark is set, writing the view's bitmap as a PNG
 * and sending the video path, the original frame path and the new file path to ActGetVideoDetail.
 * The seek bar sets the view's radious field directly, without rebuilding the view. Back and Up
 * relaunch TrimmerActivity with the video path, and an arrow slides the button panel in or out.
 */
package com.fenrotix.cinematography;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrotix.videotriming.view.TouchView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ActFrame1 extends AppCompatActivity {
    private RelativeLayout loButtonContainer;
    private LinearLayout loButton2;
    /**
     * Never set in onCreate, so it starts false and the first arrow tap runs the opening branch.
     */
    private boolean isOpen;
    private Button btnSave, btnNext, btnResetAll,btnReset;
    private ImageView ivImage, ivTogal;
    private Uri currentVideoUri;
    private GridView mGridView;
    private ArrayList<String> mBitmaps;
    private long TotalDuration;
    private LinearLayout mLinearLayout;
    private TouchView mTouchView;
    private SeekBar mSeekBar;
    private TextView lblSeekBar;
    private Toolbar toolbar;
    private String videopath;
    /**
     * Last snapshot from Save; it can be non-null only once the view exists.
     */
    private Bitmap lastSaveBitmap;
    private String path;
    private ProgressDialog pd;
    int height;
    int width;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_masking);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        loButton2=(LinearLayout)findViewById(R.id.loButton2);
        lblSeekBar=(TextView)findViewById(R.id.lblSeekBar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLinearLayout = (LinearLayout) findViewById(R.id.loContainer);
        loButtonContainer = (RelativeLayout) findViewById(R.id.loButtonContainer);

        if (getIntent().getExtras()!=null){
            // Missing extras leave both paths null.
            path = getIntent().getExtras().getString("EXTRA_FRAME_PATH", null);
            videopath = getIntent().getExtras().getString("EXTRA_VIDEO_PATH", null);
            // The drawing view is built only when a frame path arrives, so mTouchView can stay
            // null, and the controls below then do nothing.
            if (path!=null){
                // Sized from the container's layout params, height before width, the same order
                // recreate gets below.
                mTouchView = new TouchView(this,path,mLinearLayout.getLayoutParams().height,mLinearLayout.getLayoutParams().width);
                mLinearLayout.addView(mTouchView);

            }
        }

        btnSave = (Button) findViewById(R.id.btnSave);
        btnReset = (Button) findViewById(R.id.btnReset);
        btnResetAll = (Button) findViewById(R.id.btnResetAll);

        btnNext = (Button) findViewById(R.id.btnNext);
        ivTogal = (ImageView) findViewById(R.id.ivTogal);


        ivTogal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isOpen changes only when an animation ends, so a tap during a slide repeats the
                // same direction.
                if (!isOpen){

                    Animation mAnimation = AnimationUtils.loadAnimation(ActFrame1.this, R.anim.slide_to_top);

                    // Made visible before the slide-up so the panel is seen as the container
                    // moves.
                    loButton2.setVisibility(View.VISIBLE);

                    mAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            loButton2.setVisibility(View.VISIBLE);
                            isOpen = true;
                            ivTogal.setImageResource(R.drawable.ic_down_arrow);

                        }
                    });
                    // Animates the outer container; loButton2 itself only changes visibility.
                    loButtonContainer.startAnimation(mAnimation);
                }else {

                    Animation mAnimation = AnimationUtils.loadAnimation(ActFrame1.this, R.anim.slide_to_close);

                    mAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // Hidden only after the closing slide finishes, so it stays on screen
                            // during it.
                            loButton2.setVisibility(View.GONE);
                            isOpen = false;
                            ivTogal.setImageResource(R.drawable.ic_up_arrow);

                        }
                    });
                    loButtonContainer.startAnimation(mAnimation);
                }
            }
        });

        btnResetAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTouchView==null) return;
                // Reloads the original frame from path; the radious value set by the seek bar is
                // not changed here.
                mTouchView.recreate(path,mLinearLayout.getLayoutParams().height,mLinearLayout.getLayoutParams().width);
                mTouchView.invalidate();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTouchView==null) return;
                // This flag is what Next checks, so at least one Save is needed before moving on.
                mTouchView.isSaved = true;
                lastSaveBitmap = mTouchView.getCopyBitmap();

            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing before the first Save; lastSaveBitmap is set only when mTouchView
                // exists, so the view is non-null here too.
                if (lastSaveBitmap!=null){
                    mTouchView.recreate(lastSaveBitmap,mLinearLayout.getLayoutParams().height,mLinearLayout.getLayoutParams().width);
                    mTouchView.invalidate();
                }

            }
        });




        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both a drawing view and a prior Save are required; otherwise the alert asking to
                // save is shown.
                if (mTouchView!=null&&mTouchView.isSaved) {
                    pd = ProgressDialog.show(ActFrame1.this, "Please Wait...", "Getting Image");
                    Bitmap mBitmap = mTouchView.getBitmap();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

                    // Fixed name, so each run overwrites Image-masked.png; null on a write
                    // failure, passed on as is.
                    String maskedImagePath = SaveImage(mBitmap, "masked");
                    Intent mIntent = new Intent(ActFrame1.this, ActGetVideoDetail.class);
                    mIntent.putExtra("EXTRA_VIDEO_PATH", videopath);
                    mIntent.putExtra("EXTRA_IMAGE_PATH", path);
                    mIntent.putExtra("EXTRA_FRAME_PATH", maskedImagePath);

                    // setFlags replaces earlier flags; an ActGetVideoDetail already in the task is
                    // moved forward, and this screen is finished.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    pd.cancel();
                    startActivity(mIntent);
                    finish();

                } else {
                    new AlertDialog.Builder(ActFrame1.this)
                            .setTitle("Save Picture")
                            .setMessage("Please save image")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });

        // Range 0..100 with 0 mapped to 1: progress 0 gives radious 1 and label "1", progress 25
        // gives radious 25 and label "25".
        mSeekBar.setMax(100);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mTouchView==null) return;

                if (progress==0){
                    mTouchView.radious = 1;
                    lblSeekBar.setText("1");
                }else {
                    mTouchView.radious = progress;
                    lblSeekBar.setText(progress+"");
                }
                // Move the brush preview off-screen
                mTouchView.X=-100;
                mTouchView.Y=-100;


            }
        });




    }

    /**
     * Reads lines of Base64 text from an app-private file, joins them, decodes them and returns
     * the bitmap; returns null when the file is missing or unreadable.
     */
    private Bitmap readFromFile(String Path) {
        try {
            InputStream inputStream = openFileInput(Path);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine drops line breaks, so wrapped Base64 becomes one string.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();

                byte [] decodedString = Base64.decode(stringBuilder.toString(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                return decodedByte;

            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return null;
    }


    /**
     * Saves as PNG to Image-<name>.png in ActAddVideo.FRAME_PATH after creating folders and
     * removing an old file; returns that path, or null when any exception occurs.
     */
    private String SaveImage(Bitmap finalBitmap,String name) {

        File myDir = new File(ActAddVideo.FRAME_PATH);
        myDir.mkdirs();
        String fname = "Image-" + name + ".png";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        String savedPath=null;
        // The resource closes the stream also when writing fails; closing it twice does no harm.
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // Assigned only after compress and flush succeed.
            savedPath=ActAddVideo.FRAME_PATH+"/"+fname;
        } catch (Exception e) {
            Log.e("error", e.getMessage());
            e.printStackTrace();
        }
        return savedPath;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only Up is handled; the call still reaches the superclass.
        switch (menuItem.getItemId()) {

            case android.R.id.home:
                onBack();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then onBack launches TrimmerActivity.
        super.onBackPressed();
        onBack();
    }

    /**
     * Passes videopath, possibly null, and reorders a TrimmerActivity already in the task to the
     * front rather than creating another.
     */
    private void onBack() {
        Intent homeIntent = new Intent(ActFrame1.this, TrimmerActivity.class);
        homeIntent.putExtra("EXTRA_VIDEO_PATH",videopath);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(homeIntent);
    }

}
