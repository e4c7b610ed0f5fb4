/*
 * Runs a frame-masking screen: a drawing view built from the frame image named in the launching
 * intent fills a container, and buttons act on it. Save keeps a snapshot that Reset can restore,
 * Reset all reloads the original frame, the seek bar sets stroke width by rebuilding the view from
 * its current drawing, and a toggle swaps the drawing view for a zoomable PhotoView preview. Next
 * writes the drawing as a PNG and hands the video path, the original frame path and the new file's
 * path to ActGetVideoDetail. Back and Up relaunch TrimmerActivity with the video path, while an
 * arrow slides the button panel open or shut.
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
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ActFrame extends AppCompatActivity {
    private RelativeLayout loButtonContainer;
    private LinearLayout loButton2;
    /**
     * Tracks whether the button panel is open; onCreate sets it true and togalButtonLayout flips
     * it only when an animation ends, so it decides which animation the next tap plays.
     */
    private boolean isOpen;
    private Button btnSave, btnNext, btnResetAll, btnReset;
    private ImageView ivImage, ivTogal;
    private Uri currentVideoUri;
    private GridView mGridView;
    private ArrayList<String> mBitmaps;
    private long TotalDuration;
    private LinearLayout mLinearLayout;
    /**
     * Stays null when the intent carries no frame path; every handler except Reset checks for that
     * before use.
     */
    private MyView mTouchView;
    private SeekBar mSeekBar;
    private TextView lblSeekBar;
    private Toolbar toolbar;
    private String videopath;
    /**
     * Snapshot taken by Save; null until the first Save, which can only run once the drawing view
     * exists, so Reset needs no separate check of the view.
     */
    private Bitmap lastSaveBitmap;
    private String path;
    private ProgressDialog pd;
    private RelativeLayout loSeekBar;
    private ToggleButton togalZoom;
    private PhotoView photo_view;
    /**
     * Copy of the drawing taken on each seek-bar change and fed straight back into recreate;
     * replaced on every change.
     */
    Bitmap tempbitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_masking);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        loButton2 = (LinearLayout) findViewById(R.id.loButton2);
        lblSeekBar = (TextView) findViewById(R.id.lblSeekBar);
        photo_view = (PhotoView) findViewById(R.id.photo_view);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLinearLayout = (LinearLayout) findViewById(R.id.loContainer);
        loButtonContainer = (RelativeLayout) findViewById(R.id.loButtonContainer);
        togalZoom = (ToggleButton) findViewById(R.id.togalZoom);
        loSeekBar = (RelativeLayout) findViewById(R.id.loSeekBar);
        // Start in the open state so the first arrow tap runs the closing animation.
        isOpen = true;

        if (getIntent().getExtras() != null) {
            // Both extras are null when absent; videopath is passed on unchanged to whichever
            // screen comes next.
            path = getIntent().getExtras().getString("EXTRA_FRAME_PATH", null);
            videopath = getIntent().getExtras().getString("EXTRA_VIDEO_PATH", null);
            // The drawing view is built only when a frame path arrives (the controls below do
            // nothing without it), and is sized from the container's layout params, height first,
            // then width.
            if (path != null) {
                mTouchView = new MyView(this, path,
                        mLinearLayout.getLayoutParams().height,
                        mLinearLayout.getLayoutParams().width);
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
                togalButtonLayout();
            }
        });

        btnResetAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTouchView == null) return;
                // setProgress runs the seek-bar listener when the value changes, so the width
                // becomes 50 and the view is rebuilt from its drawing; the recreate from path that
                // follows then replaces that drawing with the original frame.
                mSeekBar.setProgress(50);
                mTouchView.recreate(path, mLinearLayout.getLayoutParams().height, mLinearLayout.getLayoutParams().width);
                mTouchView.invalidate();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTouchView == null) return;
                // Only the most recent Save is kept; each press overwrites the previous snapshot.
                lastSaveBitmap = mTouchView.getCopyBitmap();
            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until Save has run; otherwise restores the view from the last
                // snapshot, sized to the container, leaving out any stroke made since then.
                if (lastSaveBitmap != null) {
                    mTouchView.recreate(lastSaveBitmap, mLinearLayout.getLayoutParams().height, mLinearLayout.getLayoutParams().width);
                    mTouchView.invalidate();
                }
            }
        });


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTouchView != null) {
                    // The dialog is shown and cancelled within this same click handler, around the
                    // write to disk.
                    pd = ProgressDialog.show(ActFrame.this, "Please Wait...", "Getting Image");
                    Bitmap mBitmap = mTouchView.getBitmap();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

                    // Always written to Image-masked.png, so each Next overwrites the previous
                    // result; on a write failure this is null and the null goes into the extra.
                    String maskedImagePath = SaveImage(mBitmap, "masked");
                    Intent mIntent = new Intent(ActFrame.this, ActGetVideoDetail.class);
                    mIntent.putExtra("EXTRA_VIDEO_PATH", videopath);
                    mIntent.putExtra("EXTRA_IMAGE_PATH", path);
                    mIntent.putExtra("EXTRA_FRAME_PATH", maskedImagePath);

                    // setFlags replaces any flags already on the intent; REORDER_TO_FRONT brings
                    // an ActGetVideoDetail already in this task forward instead of stacking a new
                    // one, and finish then removes this screen.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    pd.cancel();
                    startActivity(mIntent);
                    finish();

                } else {
                    // Reached only when no frame path came in, since mTouchView is built whenever
                    // one does.
                    new AlertDialog.Builder(ActFrame.this)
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


        // Range 0..100; 0 is mapped to a width of 1 below, so the stroke is never zero wide.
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
                if (mTouchView == null) return;
                tempbitmap = mTouchView.getCopyBitmap();

                // Example: dragging to 0 sets width 1 and label "1"; dragging to 37 sets width 37
                // and label "37".
                if (progress == 0) {
                    mTouchView.mPaint.setStrokeWidth(1);
                    lblSeekBar.setText("1");
                } else {
                    mTouchView.mPaint.setStrokeWidth(progress);
                    lblSeekBar.setText(progress + "");
                }
                // Rebuild the view from the current drawing so the new stroke width applies
                mTouchView.recreate(tempbitmap, mLinearLayout.getLayoutParams().height, mLinearLayout.getLayoutParams().width);
                mTouchView.invalidate();


            }
        });


        togalZoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mTouchView == null) return;

                // Checked means edit mode: the editing controls and the drawing view show and the
                // preview leaves the layout.
                if (isChecked) {
                    btnResetAll.setVisibility(View.VISIBLE);
                    btnReset.setVisibility(View.VISIBLE);
                    btnSave.setVisibility(View.VISIBLE);
                    loSeekBar.setVisibility(View.VISIBLE);
                    photo_view.setVisibility(View.GONE);
                    mTouchView.setVisibility(View.VISIBLE);


                } else {
                    // Unchecked hides the controls with INVISIBLE, so they keep their space, while
                    // the drawing view goes GONE.
                    btnResetAll.setVisibility(View.INVISIBLE);
                    btnReset.setVisibility(View.INVISIBLE);
                    btnSave.setVisibility(View.INVISIBLE);
                    loSeekBar.setVisibility(View.INVISIBLE);
                    photo_view.setVisibility(View.VISIBLE);
                    mTouchView.setVisibility(View.GONE);

                    // The preview gets a fresh copy at each switch, so it shows the strokes made
                    // up to this moment.
                    photo_view.setImageBitmap(mTouchView.getCopyBitmap());
                }


            }
        });


    }

    /**
     * Reads a file from app-private storage by name, joins its lines, Base64-decodes the text and
     * decodes the bytes as an image. Returns null if the file is missing or cannot be read;
     * BitmapFactory also gives null for bytes that are not an image, and malformed Base64 makes
     * decode throw IllegalArgumentException, which is not caught here.
     */
    private Bitmap readFromFile(String Path) {
        try {
            InputStream inputStream = openFileInput(Path);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    // readLine strips line terminators, so Base64 text wrapped over several lines
                    // joins back into one string.
                    stringBuilder.append(receiveString);
                }

                inputStream.close();

                byte[] decodedString = Base64.decode(stringBuilder.toString(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                return decodedByte;

            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return null;
    }


    /**
     * Writes the bitmap as PNG to Image-<name>.png under ActAddVideo.FRAME_PATH, creating the
     * directory if needed and deleting an older file first; PNG is lossless, so the quality 100 is
     * ignored. Returns that path, e.g. name "masked" gives FRAME_PATH + "/Image-masked.png", or
     * null if any exception occurs.
     */
    private String SaveImage(Bitmap finalBitmap, String name) {

        File myDir = new File(ActAddVideo.FRAME_PATH);
        myDir.mkdirs();
        String fname = "Image-" + name + ".png";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        String savedPath = null;
        // The resource closes the stream also when writing fails; closing it twice does no harm.
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // Set only after compress and flush succeed, so a failure leaves the null return.
            savedPath = ActAddVideo.FRAME_PATH + "/" + fname;
        } catch (Exception e) {
            Log.e("error", e.getMessage());
            e.printStackTrace();
        }
        return savedPath;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar's Up arrow is handled; every item still goes on to the superclass.
        switch (menuItem.getItemId()) {

            case android.R.id.home:
                onBack();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; onBack then launches the trimmer screen with the
        // video path.
        super.onBackPressed();
        onBack();
    }

    /**
     * Brings TrimmerActivity forward if it is already in this task, or starts it, passing
     * videopath, which is null when the intent had no extras.
     */
    private void onBack() {
        Intent homeIntent = new Intent(ActFrame.this, TrimmerActivity.class);
        homeIntent.putExtra("EXTRA_VIDEO_PATH", videopath);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(homeIntent);
    }

    public LinearLayout getLoButton2() {
        return loButton2;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Changes only the flag, with no animation, so the next arrow tap picks its direction from the
     * new value.
     */
    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void togalButtonLayout() {

        // Closed: the panel is made visible before the slide-up starts, so it is seen while the
        // container moves.
        if (!isOpen) {

            Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_to_top);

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
            // The animation runs on the outer container, not on loButton2 itself.
            loButtonContainer.startAnimation(mAnimation);
        } else {

            // Open: the panel stays visible during the slide and goes GONE only when it ends;
            // until then isOpen is still true, so a second tap mid-slide starts the closing
            // animation again.
            Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_to_close);

            mAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    loButton2.setVisibility(View.GONE);
                    isOpen = false;
                    ivTogal.setImageResource(R.drawable.ic_up_arrow);

                }
            });
            loButtonContainer.startAnimation(mAnimation);
        }

    }

}
