package com.fenrotix.cinematography;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuPopup;
import com.shehabic.droppy.animations.DroppyFadeInAnimation;
import com.fenrotix.framework.User;
import com.fenrotix.framework.Video;
import com.fenrotix.helper.SAHelper;
import com.fenrotix.helper.WebHelper;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ActVideoDetail2 extends AppCompatActivity {
    public static final int REQUEST_EXTERNAL_STORAGE_PERMISSION = 101;
    /**
     * UPDATE_RESULT has the same value as REQUEST_EXTERNAL_STORAGE_PERMISSION. They do not clash
     * because activity results and permission results arrive through different callbacks.
     */
    public static int UPDATE_RESULT = 101, REQUEST_RELOAD = 102;
    private Video mVideo;
    private String url;
    private String Type;
    private int Pageindex = 1, Pagesize = 10, currentIndex;
    private ArrayList<Video> alVideo;
    private ViewPager pagetVideo;
    private PagerAdapter mCustomPagerAdapter;
    private SmoothProgressBar progressbar;
    private ImageView ivPrevious, ivNext;
    private CallbackManager callbackManager;
    JSONObject mJsonObject;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize facebook sdk.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.act_video_detail);
        ivPrevious = (ImageView) findViewById(R.id.ivPrevious);
        ivNext = (ImageView) findViewById(R.id.ivNext);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Initialize facebook callbackmanager.
        callbackManager = CallbackManager.Factory.create();
        ivPrevious.setVisibility(View.GONE);
        progressbar = (SmoothProgressBar) findViewById(R.id.progressbar);
        currentIndex = 0;
        if (getIntent().getExtras() != null) {
            String strVideo = getIntent().getExtras().getString("video");
            Type listType = new TypeToken<ArrayList<Video>>() {
            }.getType();
            alVideo = new Gson().fromJson(strVideo, listType);
            // Set page index of AsyncTask to be called from this page for loading new coming videos if we navigate to last position.
            Pageindex = getIntent().getExtras().getInt("Pageindex");
            Type = getIntent().getExtras().getString("Type");
            currentIndex = getIntent().getExtras().getInt("currentIndex");
        } else
            alVideo = new ArrayList<>();
        // Set video adapter to view pager (CustomPageAdapter will be responsible for showing video one by one in view pager).
        mCustomPagerAdapter = createPagerAdapter(alVideo);
        pagetVideo = (ViewPager) findViewById(R.id.ViewPage);
        pagetVideo.setAdapter(mCustomPagerAdapter);
        // The page is selected before the listener is added, so setNavigation is called once by
        // hand for the initial position.
        pagetVideo.setCurrentItem(currentIndex);
        // Set properties related with navigation and title.
        setNavigation(currentIndex);
        // Create listener to handle scrolling event.
        pagetVideo.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setNavigation(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the index here only asks for the page. onPageSelected then calls
                // setNavigation, which resyncs currentIndex and the arrow visibility.
                currentIndex++;
                pagetVideo.setCurrentItem(currentIndex);
            }
        });
        ivPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous is hidden at position 0, so this never drives the index below zero from
                // the UI.
                currentIndex--;
                pagetVideo.setCurrentItem(currentIndex);
            }
        });
        if (SAHelper.isConnectingToInternet(this)) {
            mCustomPagerAdapter.notifyDataSetChanged();
        } else
            Toast.makeText(this, "Internet is not available", Toast.LENGTH_LONG).show();
    }

    // The pages of this screen; ActVideoDetail3 shows FrVideoDetail fragments instead.
    protected PagerAdapter createPagerAdapter(ArrayList<Video> videos) {
        return new CustomPagerAdapter(this);
    }

    // Set the buttons of navigation, Previous button is hide if it is first and Hide 'Next' button if current position is last.
    public void setNavigation(int position) {
        // currentIndex is updated first because mVideo, the edit menu and onActivityResult all
        // read it.
        currentIndex = position;
        mCustomPagerAdapter.notifyDataSetChanged();
        // setNavigation needs alVideo to be non-empty and position to be a valid index. Both get()
        // calls throw otherwise.
        mVideo = alVideo.get(currentIndex);
        // The menu is rebuilt so that onCreateOptionsMenu rechecks ownership against the newly
        // selected mVideo.
        invalidateOptionsMenu();
        // Reaching the last item triggers the next fetch. Next stays hidden until
        // GetCinematographs.onPostExecute shows it again after a successful load.
        if (alVideo.size() - 1 == position) {
            // Check for network if connected then load new videos of this list.
            if (SAHelper.isConnectingToInternet(this)) {
                // Pageindex grows by Pagesize, not by 1. Starting from 1 it goes 1 → 11 → 21, and
                // doInBackground reads the value already raised here.
                Pageindex += Pagesize;
                new GetCinematographs().execute();
            } else
                Toast.makeText(this, "Internet is not available", Toast.LENGTH_LONG).show();
            ivNext.setVisibility(View.GONE);
        } else
            ivNext.setVisibility(View.VISIBLE);
        if (position == 0)
            ivPrevious.setVisibility(View.GONE);
        else
            ivPrevious.setVisibility(View.VISIBLE);

        // Set title in detail pages.
        setTitle(alVideo.get(position).getTitle());
    }

    public void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.permission_title_rationale));
            builder.setMessage(rationale);
            builder.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Permission is requested only after the user accepts the rationale; Cancel
                    // leaves it unrequested.
                    ActivityCompat.requestPermissions(ActVideoDetail2.this, new String[]{permission}, requestCode);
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
            case REQUEST_EXTERNAL_STORAGE_PERMISSION:
                // grantResults may be empty when the request is interrupted, so the length is
                // checked first. url still holds the link chosen from the download menu before the
                // permission dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    ((CustomPagerAdapter) mCustomPagerAdapter).DownloadData(Uri.parse(url));
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // If user has logged in then Menu items of edit is added here.
        if (User.getInstance().getToken() != null && mVideo != null) {

            // Check user has authority to edit this video.
            if (User.getInstance().getUserId().toLowerCase().trim().equals(mVideo.getUserGUID().toLowerCase().trim()))
                getMenuInflater().inflate(R.menu.mnuedit, menu);
        }
        // true is returned even when nothing was inflated, so the toolbar just shows no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.mnuEdit:
                if (mVideo != null) {
                    Intent mIntent = new Intent(this, ActGetVideoDetail.class);
                    mIntent.putExtra("video", new Gson().toJson(mVideo));
                    mIntent.putExtra("isEditMode", true);
                    mIntent.putExtra("currentIndex", currentIndex);
                    startActivityForResult(mIntent, UPDATE_RESULT);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // To set the new version of video in our current viewpager after the user edited it.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == UPDATE_RESULT && resultCode == RESULT_OK) {
            if (data.getExtras() != null) {
                String strVideo = data.getExtras().getString("video", null);
                mVideo = new Gson().fromJson(strVideo, Video.class);
                // Set updated video at the place of current Index from where we open edit video.
                alVideo.set(currentIndex, mVideo);
                mCustomPagerAdapter.notifyDataSetChanged();
                setTitle(mVideo.getTitle());
            }
        }

        // Called when coming back from the login page with a successful login.
        if (requestCode == REQUEST_RELOAD && resultCode == RESULT_OK) {
            // The list is emptied and refetched from row 1 in one page of its own length, so the
            // rows shown come back and currentIndex stays in them; later pages follow on from its
            // end. The pager shows no pages until onPostExecute appends data and reselects
            // currentIndex.
            Pageindex = 1;
            Pagesize = alVideo.size();
            alVideo.clear();
            // Load the videos again so that the liked status matches the logged in user.
            new GetCinematographs().execute();
            mCustomPagerAdapter.notifyDataSetChanged();
            pagetVideo.setCurrentItem(currentIndex);
        }
    }

    @Override
    protected void onResume() {
        // Refresh the pages when coming back to this screen.
        mCustomPagerAdapter.notifyDataSetChanged();
        super.onResume();
    }


    //Async task for video calling
    public class GetCinematographs extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Show progressbar only when page index is 1, not while loading further pages.
            if (Pageindex == 1)
                progressbar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = WebHelper.GetCinematographs(ActVideoDetail2.this, Type, Pageindex, Pagesize);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Log.i("result", "null");
            }

            if (result != null) {
                JSONObject mJsonObject;
                try {
                    mJsonObject = new JSONObject(result);
                    // If result is success
                    if (mJsonObject.getString("result").equals("1")) {
                        Type listType = new TypeToken<ArrayList<Video>>() {
                        }.getType();
                        ArrayList<Video> tempVideos = new Gson().fromJson(mJsonObject.getJSONArray("data").toString(), listType);
                        //Here add new videos comes from server to our ArrayList of videos for display on view pager.
                        alVideo.addAll(tempVideos);
                        mCustomPagerAdapter.notifyDataSetChanged();
                        // An empty page past the end leaves the last video shown with Next hidden,
                        // so it neither asks for more again nor lets Next step past it.
                        if (!tempVideos.isEmpty()) {
                            //Set currentIndex to view pager for current selection because when we refresh their is no selection.
                            pagetVideo.setCurrentItem(currentIndex);
                            // Set title, edit menu and arrows of current visible video, also after
                            // a reload, where the page shown is not selected again.
                            setNavigation(currentIndex);
                        }

                    }
                    // Show the error message sent by the server.
                    else {
                        Toast.makeText(ActVideoDetail2.this, mJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(ActVideoDetail2.this, e.getMessage() + "error occure", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ActVideoDetail2.this, "Some error occure on server.Sorry for inconvenience.", Toast.LENGTH_LONG).show();
            }
            progressbar.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }

    public class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;
        private LayoutInflater layoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return alVideo.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and rebuild every page on each
            // notifyDataSetChanged(). This is what lets edits, like toggles and appended pages in
            // alVideo show up. Because of it, every notify call must be followed by a valid
            // current item.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the page view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // itemView stays null if inflating throws.
            View itemView = null;
            try {
                itemView = layoutInflater.inflate(R.layout.item_video_detail, container, false);
                // The page is added first, so a field that fails to bind below leaves the rest shown.
                container.addView(itemView);
                LinearLayout loLike = (LinearLayout) itemView.findViewById(R.id.loLike);
                // Set profile pic of user.
                final ImageView userImage = (ImageView) itemView.findViewById(R.id.userImage);
                // Set created date of video.
                final TextView lblCreatedDate = (TextView) itemView.findViewById(R.id.lblCreatedDate);
                lblCreatedDate.setText("Created on " + alVideo.get(position).getCreatedDateTime());
                // Set the image of original video which we uses for like.
                final ImageView ivLike = (ImageView) itemView.findViewById(R.id.ivLike);
                // "1" means liked; any other value shows the unliked icon.
                if (alVideo.get(position).getIsLikedByUser().equals("1"))
                    ivLike.setImageResource(R.drawable.ic_like);
                else
                    ivLike.setImageResource(R.drawable.ic_unlike);
                //Like count
                final TextView lblCount = (TextView) itemView.findViewById(R.id.lblCount);
                // A user who is not logged in is shown as not having liked the video.
                if (User.getInstance().getToken() == null)
                    ivLike.setImageResource(R.drawable.ic_unlike);

                lblCount.setText(alVideo.get(position).getLikes());


                Glide.with(mContext)
                        .load(alVideo.get(position).getUserimage())
                        .placeholder(R.drawable.ic_user)
                        .error(R.drawable.ic_user)
                        .crossFade()
                        .into(userImage);

                // Display title of current visible video.
                final TextView lblTitle = (TextView) itemView.findViewById(R.id.lblTitle);
                lblTitle.setText(alVideo.get(position).getTitle());

                // Display user name who made this video.
                final TextView lblUserName = (TextView) itemView.findViewById(R.id.lblUserName);
                lblUserName.setText(alVideo.get(position).getName());
                // Image view to display image.
                ImageView ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
                // First load Background of video from the list
                Glide.with(mContext)
                        .load(alVideo.get(position).getFilename())
                        .placeholder(R.drawable.ic_background)
                        .error(R.drawable.ic_background)
                        .crossFade()
                        .into(ivImage);
                ImageView ivPlaybutton = (ImageView) itemView.findViewById(R.id.ivPlaybutton);

                // Added item click listener here for launching other activity i.e. VIDEOVIEW
                ivPlaybutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ActPlayVideo.class);
                        // The video URL is the part of the filename before the first "_" followed by ".mp4".
                        intent.putExtra("url", alVideo.get(position).getFilename().split("_")[0] + ".mp4");
                        mContext.startActivity(intent);
                    }
                });

                // Loading video Description.
                final TextView lblDescription = (TextView) itemView.findViewById(R.id.lblDescription);
                lblDescription.setText(alVideo.get(position).getDescription());

                final ImageView btnDownload = (ImageView) itemView.findViewById(R.id.btnDownload);
                DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(mContext, btnDownload);
                final DroppyMenuPopup droppyMenu = droppyBuilder.fromMenu(R.menu.mnudownload)
                        .triggerOnAnchorClick(false)
                        .setOnClick(new DroppyClickCallbackInterface() {
                            @Override
                            public void call(View v, int id) {
                                Log.d("Id:", String.valueOf(id));
                                switch (id) {
                                    case R.id.mnuMp4:
                                        // url is an activity field, not a local.
                                        // onRequestPermissionsResult reads it later to start the
                                        // download once the permission is granted.
                                        url = alVideo.get(position).getFilename().split("_")[0] + ".mp4";
                                        DownloadVideo();
                                        break;
                                    case R.id.mnuGif:
                                        url = alVideo.get(position).getFilename().split("_")[0] + ".gif";
                                        DownloadVideo();
                                        break;
                                }
                            }
                        })
                        .setOnDismissCallback(new DroppyMenuPopup.OnDismissCallback() {
                            @Override
                            public void call() {
                            }
                        })
                        .setPopupAnimation(new DroppyFadeInAnimation())
                        .setXOffset(5)
                        .setYOffset(5)
                        .build();
                btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        droppyMenu.show();
                    }
                });
                ImageView btnShare = (ImageView) itemView.findViewById(R.id.btnShare);
                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text carries the MP4 link of this page's video.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, alVideo.get(position).getFilename().split("_")[0] + ".mp4" + "\n\nhttps://goo.gl/DyPnAr");
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    }
                });

                // Download and play are only available when the GIF status is "2"; otherwise the no-video message is shown.
                final TextView txtNoVideo = (TextView) itemView.findViewById(R.id.txtNoVideo);
                // GIF status "2" is compared as a string. Any other value, including a different
                // number format, disables download and play.
                if (!alVideo.get(position).getGIFStatus().equals("2")) {
                    btnDownload.setEnabled(false);
                    txtNoVideo.setVisibility(View.VISIBLE);
                    ivPlaybutton.setVisibility(View.GONE);
                    btnDownload.setImageResource(R.drawable.ic_download_light_gray);
                } else {
                    btnDownload.setEnabled(true);
                    txtNoVideo.setVisibility(View.GONE);
                    ivPlaybutton.setVisibility(View.VISIBLE);
                    btnDownload.setImageResource(R.drawable.ic_download);
                }

                // Intilaize Tag object for managing tags.
                TagView tagGroup = (TagView) itemView.findViewById(R.id.tag_group);
                tagGroup.setOnTagClickListener(new TagView.OnTagClickListener() {
                    @Override
                    public void onTagClick(Tag tag, int i) {
                        Intent mIntent = new Intent(ActVideoDetail2.this, ActNavigation.class);
                        mIntent.putExtra("tab", 3);
                        mIntent.putExtra("tag", tag.text);
                        startActivity(mIntent);
                        // The detail screen closes after opening the navigation screen on the tag
                        // tab, so Back does not return here.
                        finish();
                    }
                });

                // Added all tags to these list for listing them.
                ArrayList<String> tags = new ArrayList<>(Arrays.asList(alVideo.get(position).getTags().split(";")));
                tagGroup.removeAll();
                for (int i = 0; i < tags.size(); i++) {
                    Tag tag = new Tag(tags.get(i));
                    tag.tagTextColor = getResources().getColor(R.color.colorTagText);
                    tag.background = getResources().getDrawable(R.drawable.shape_tag);
                    tagGroup.addTag(tag);
                }

                loLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (User.getInstance().getToken() == null) {
                            showDialogForLogin();
                        } else if (!SAHelper.isConnectingToInternet(ActVideoDetail2.this)) {
                            Toast.makeText(ActVideoDetail2.this, "Internet is not available", Toast.LENGTH_LONG).show();
                        } else {
                            // Online, the like state and count are toggled locally before the server
                            // call, and the new flag is what UserLikedVideo sends. The count must be
                            // a decimal integer string for parseInt.
                            if (alVideo.get(position).getIsLikedByUser().equals("1")) {
                                alVideo.get(position).setIsLikedByUser("0");
                                ivLike.setImageResource(R.drawable.ic_unlike);
                                alVideo.get(position).setLikes((Integer.parseInt(alVideo.get(position).getLikes()) - 1) + "");
                            } else {
                                alVideo.get(position).setIsLikedByUser("1");
                                ivLike.setImageResource(R.drawable.ic_like);
                                alVideo.get(position).setLikes((Integer.parseInt(alVideo.get(position).getLikes()) + 1) + "");
                            }
                            new UserLikedVideo().execute(alVideo.get(position));
                        }
                    }

                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            itemView.setElevation(10);
            return itemView;
        }

        //Show logion dialog
        private void showDialogForLogin() {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActVideoDetail2.this);
            builder.setMessage("Please signin in to like this video!");
            builder.setCancelable(false);
            builder.setPositiveButton("Signin", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent mIntent = new Intent(ActVideoDetail2.this, ActFBLogin.class);
                    mIntent.putExtra("isFromLike", true);
                    ((ActVideoDetail2) mContext).startActivityForResult(mIntent, REQUEST_RELOAD);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

        public class UserLikedVideo extends AsyncTask<Video, Void, String> {

            @Override
            protected String doInBackground(Video... params) {

                // params[0] is the video whose like flag was already flipped in the click handler.
                String result = WebHelper.UserLikedVideo(ActVideoDetail2.this, params[0].getID(), params[0].getIsLikedByUser());
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    Log.i("result", "null");
                }

                if (result != null) {
                    try {
                        JSONObject mJsonObject = new JSONObject(result);
                        if (mJsonObject.getString("result").equals("1")) {
                            // The pages are rebuilt from alVideo, which already holds the toggled
                            // state, so the UI does not change if the call fails.
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        Toast.makeText(ActVideoDetail2.this, e.getMessage() + "error occure", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ActVideoDetail2.this, "Some error occure on server.Sorry for inconvenience.", Toast.LENGTH_LONG).show();
                }
                super.onPostExecute(result);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        //Method for downloading data
        private void DownloadVideo() {
            // Ask for storage permission before downloading.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ((ActVideoDetail2) mContext).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mContext.getString(R.string.permission_camera),
                        REQUEST_EXTERNAL_STORAGE_PERMISSION);
            } else
                DownloadData(Uri.parse(url));
        }

        //Download gif and mp4 from server
        private long DownloadData(Uri downloadUri) {
            long downloadReference;

            // Create request for android download manager
            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);

            //Setting title of request
            request.setTitle("Video Download");
            // Set the local destination for the downloaded file to a file in ActAddVideo.FRAME_PATH
            request.setDestinationUri(Uri.fromFile(new File(ActAddVideo.FRAME_PATH, new File(downloadUri.getPath()).getName())));

            //Enqueue download and save into referenceId
            downloadReference = downloadManager.enqueue(request);
            return downloadReference;
        }
    }
}
