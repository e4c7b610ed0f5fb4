/*
 * Shows one video's details and its comment thread in a fragment. The video arrives as a JSON
 * string argument and is parsed in onCreate. onCreateView then builds a header view with the
 * thumbnail, likes, tags, download, share and comment box, and starts loading comments in the
 * background. Four AsyncTask subclasses call WebHelper off the main thread and update shared
 * fields in onPostExecute: the comment list, the adapter, the header view and the comment being
 * edited. Adding, editing, deleting, reporting and liking each need a login token; without one, a
 * sign-in dialog starts the login activity for a result. Downloads go through the platform
 * DownloadManager once storage write permission is granted.
 */
package com.fenrotix.fragment;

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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuPopup;
import com.shehabic.droppy.animations.DroppyFadeInAnimation;
import com.fenrotix.cinematography.ActAddVideo;
import com.fenrotix.cinematography.ActFBLogin;
import com.fenrotix.cinematography.ActNavigation;
import com.fenrotix.cinematography.ActPlayVideo;
import com.fenrotix.cinematography.ActVideoDetail3;
import com.fenrotix.cinematography.R;
import com.fenrotix.framework.Comment;
import com.fenrotix.framework.User;
import com.fenrotix.framework.Video;
import com.fenrotix.helper.SAHelper;
import com.fenrotix.helper.WebHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects to be hosted by ActVideoDetail3, because both sign-in dialogs cast the context to that
 * activity. It must be created through newInstance so that the "video" argument exists.
 */
public class FrVideoDetail extends Fragment {

    /**
     * Request code matched in onRequestPermissionsResult to resume a pending download after the
     * user grants storage write permission.
     */
    public static final int REQUEST_EXTERNAL_STORAGE_PERMISSION = 101;
    /**
     * Root inflated from fr_comments and returned by onCreateView; the list and fallback container
     * are looked up inside it.
     */
    private View mainContainer;

    private ListView lstComment;
    /**
     * Holds the header view by itself when there are no comments or the load reports failure, so
     * the video details still show without a list.
     */
    private LinearLayout loContainer;
    /**
     * The fragment's reference to the comment list. GetVideoComments replaces it with a freshly
     * parsed list on each successful load and, when that list is non-empty, hands it to the
     * adapter.
     */
    private ArrayList<Comment> alComment;
    private CommetAdapter mCommetAdapter;
    private TextView lblCommentCount;
    private String strVideo;
    private Video mVideo;
    /**
     * Header view with the video details and comment box, inflated once and then moved between the
     * list header and loContainer. A view can have only one parent, which is why every move
     * removes it from both places first.
     */
    private View itemView;
    private Button btnAddComment;
    private EditText txtComment;
    /**
     * Comment currently being edited. Null means the next send inserts a new comment. It is set
     * from the row menu's update entry, and cleared by Cancel or by any non-null server reply to a
     * send.
     */
    private Comment UpdateComment;
    /**
     * Last chosen download URL. It is kept in a field because the permission grant arrives
     * asynchronously, and the callback needs it to start the download then.
     */
    private String url;
    private Button btnCancel;

    /**
     * Request code for the login activity started by the fragment-level sign-in dialog. The
     * adapter's dialog passes ActVideoDetail3.REQUEST_RELOAD instead.
     */
    public static int REQUEST_RELOAD = 102;

    /**
     * Stores the JSON under the "video" key of the arguments bundle, which the framework keeps
     * across fragment recreation; onCreate reads it back.
     */
    public static FrVideoDetail newInstance(String strVideo) {

        FrVideoDetail fragment = new FrVideoDetail();
        Bundle args = new Bundle();
        args.putString("video", strVideo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to null when the key is absent. In that case mVideo is not parsed and keeps its
        // default.
        this.strVideo = getArguments().getString("video", null);
        if (strVideo != null) {
            // Gson maps the JSON fields by name onto a Video instance.
            this.mVideo = new Gson().fromJson(strVideo, Video.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainContainer = inflater.inflate(R.layout.fr_comments, container, false);

        loContainer = (LinearLayout) mainContainer.findViewById(R.id.loContainer);

        // Inflated with no parent, so it stays detached until GetVideoComments places it as a list
        // header or inside loContainer.
        itemView = inflater.inflate(R.layout.item_video_detail, null);

        alComment = new ArrayList<>();

        lstComment = (ListView) mainContainer.findViewById(R.id.lstComment);

        // The adapter starts on the empty list, so the ListView has a valid adapter while the
        // first load is in flight.
        mCommetAdapter = new CommetAdapter();
        mCommetAdapter.setAlComments(alComment);
        lstComment.setAdapter(mCommetAdapter);
        // The fetch starts before the header views are wired, but onPostExecute runs on the main
        // thread. It therefore cannot run until this method returns, and the header is filled in
        // by then.
        if (SAHelper.isConnectingToInternet(getContext())) {
            new GetVideoComments().execute();
        } else {
            Toast.makeText(getContext(), "Internet is not available", Toast.LENGTH_LONG).show();
        }
        btnCancel = (Button) itemView.findViewById(R.id.btnCancel);
        // Cancel stays hidden until the row menu puts the box into edit mode.
        btnCancel.setVisibility(View.GONE);
        lblCommentCount = (TextView) itemView.findViewById(R.id.lblCommentCount);
        final LinearLayout loLike = (LinearLayout) itemView.findViewById(R.id.loLike);
        ImageView userImage = (ImageView) itemView.findViewById(R.id.userImage);
        TextView lblCreatedDate = (TextView) itemView.findViewById(R.id.lblCreatedDate);
        TextView lblTitle = (TextView) itemView.findViewById(R.id.lblTitle);
        final TextView lblCount = (TextView) itemView.findViewById(R.id.lblCount);
        TextView lblUserName = (TextView) itemView.findViewById(R.id.lblUserName);
        ImageView ivImage = (ImageView) itemView.findViewById(R.id.ivImage);

        lblCreatedDate.setText("Created on " + SAHelper.getUtcTOLocalTime(mVideo.getCreatedDateTime()));
        final ImageView ivLike = (ImageView) itemView.findViewById(R.id.ivLike);
        ImageView ivPlaybutton = (ImageView) itemView.findViewById(R.id.ivPlaybutton);

        final TextView lblDescription = (TextView) itemView.findViewById(R.id.lblDescription);
        final ImageView btnDownload = (ImageView) itemView.findViewById(R.id.btnDownload);
        ImageView btnShare = (ImageView) itemView.findViewById(R.id.btnShare);
        TextView txtNoVideo = (TextView) itemView.findViewById(R.id.txtNoVideo);
        TagView tagGroup = (TagView) itemView.findViewById(R.id.tag_group);

        btnAddComment = (Button) itemView.findViewById(R.id.btnAddComment);
        txtComment = (EditText) itemView.findViewById(R.id.txtComment);

        // Leaves edit mode. Clearing UpdateComment makes the next send an insert again, and the
        // button label goes back to match.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtComment.setText("");
                UpdateComment = null;
                btnCancel.setVisibility(View.GONE);
                btnAddComment.setText("Add Comment");
            }
        });

        // The like flag is a string. Only "1" shows the liked icon; any other value shows unliked.
        if (mVideo.getIsLikedByUser().equals("1")) {
            ivLike.setImageResource(R.drawable.ic_like);
        } else {
            ivLike.setImageResource(R.drawable.ic_unlike);
        }
        // Overrides the flag: without a login token the icon always shows unliked, whatever the
        // server said.
        if (User.getInstance().getToken() == null) {
            ivLike.setImageResource(R.drawable.ic_unlike);
        }
        // Likes is held as a String and shown as is; the like toggle later parses it as an int.
        lblCount.setText(mVideo.getLikes());

        // Glide loads the uploader's avatar, with ic_user as both placeholder and error image.
        Glide.with(getContext()).load(mVideo.getUserimage())
                .placeholder(R.drawable.ic_user)
                .error(R.drawable.ic_user)
                .crossFade()
                .into(userImage);

        lblTitle.setText(mVideo.getTitle());
        lblUserName.setText(mVideo.getName());

        // The filename field is loaded as the thumbnail image URL.
        Glide.with(getContext()).load(mVideo.getFilename())
                .placeholder(R.drawable.ic_background)
                .error(R.drawable.ic_background)
                .crossFade()
                .into(ivImage);

        ivPlaybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActPlayVideo.class);
                // The video URL is the part of the filename before the first "_", plus ".mp4". For
                // example, "abc_thumb.jpg" gives "abc.mp4". With no underscore the whole name is
                // kept, so "abc.jpg" gives "abc.jpg.mp4".
                intent.putExtra("url", mVideo.getFilename().split("_")[0] + ".mp4");
                getActivity().startActivity(intent);
            }
        });

        btnAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.getInstance().getToken() == null) {
                    showDialogForLogin();
                } else {
                    String comment = txtComment.getText().toString().trim();
                    // The box is cleared before validation, so a whitespace-only attempt also
                    // leaves it empty.
                    txtComment.setText("");
                    // The text was already trimmed, so whitespace-only input counts as empty and
                    // only shows a toast.
                    if (comment.trim().length() <= 0) {
                        Toast.makeText(getContext(), "Please Enter Comment", Toast.LENGTH_LONG).show();
                    } else {
                        if (SAHelper.isConnectingToInternet(getContext())) {
                            // In edit mode the trimmed text is written into the edited comment just
                            // before the send, so InsertUpdateUserVideoComment reads it from
                            // UpdateComment.
                            if (UpdateComment != null) {
                                UpdateComment.setComments(comment);
                            }
                            // params[0] is used only for inserts; an update reads the text already
                            // written into UpdateComment.
                            new InsertUpdateUserVideoComment().execute(comment);
                            // Cancel hides at once. The Update label and UpdateComment are reset
                            // only in onPostExecute, and only when a reply arrives.
                            btnCancel.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(getContext(), "Internet is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        lblDescription.setText(mVideo.getDescription());

        // The popup is anchored to the download icon. triggerOnAnchorClick(false) stops it opening
        // on its own, so it opens only through the explicit show() in the click listener below,
        // which the button's enabled state governs.
        DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(getContext(), btnDownload);
        final DroppyMenuPopup droppyMenu = droppyBuilder.fromMenu(R.menu.mnudownload)
                .triggerOnAnchorClick(false)
                .setOnClick(new DroppyClickCallbackInterface() {
                    @Override
                    public void call(View v, int id) {
                        Log.d("Id:", String.valueOf(id));
                        // Both entries derive url with the same prefix rule as playback and differ
                        // only in extension. For example, "abc_1.png" gives "abc.gif" for the GIF
                        // entry.
                        switch (id) {
                            case R.id.mnuMp4:
                                url = mVideo.getFilename().split("_")[0] + ".mp4";
                                DownloadVideo();
                                break;
                            case R.id.mnuGif:
                                url = mVideo.getFilename().split("_")[0] + ".gif";
                                DownloadVideo();
                                break;
                        }
                    }
                })
                .setOnDismissCallback(new DroppyMenuPopup.OnDismissCallback() {
                    @Override
                    public void call() {
                        //This is called when the popup is dismissed.
                    }
                })
                .setPopupAnimation(new DroppyFadeInAnimation())
                .setXOffset(5).setYOffset(5)
                .build();

        // This listener fires only while the button is enabled, which the GIFStatus check below
        // decides.
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //This will show the popup.
                droppyMenu.show();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the derived mp4 URL, a blank line, then a fixed app link,
                // sent as a plain-text ACTION_SEND intent.
                sendIntent.putExtra(Intent.EXTRA_TEXT, mVideo.getFilename().split("_")[0] + ".mp4" + "\n\n" +"https://share.example/app");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        // Only GIFStatus "2" enables download and play. Any other value shows the no-video label,
        // hides play and greys the download icon.
        if (!mVideo.getGIFStatus().equals("2")) {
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

        // A tag click opens the navigation activity on tab 3 with the tag's text, then finishes
        // the current activity.
        tagGroup.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int i) {
                Intent mIntent = new Intent(getContext(), ActNavigation.class);
                mIntent.putExtra("tab", 3);
                mIntent.putExtra("tag",tag.text);
                startActivity(mIntent);
                getActivity().finish();
            }
        });


        // Tags are split on ";", so "a;b" gives two tags. An empty string yields one empty tag,
        // and trailing separators add nothing.
        ArrayList<String> tags = new ArrayList<>(Arrays.asList(mVideo.getTags().split(";")));
        // Clears existing tags first, so the loop below leaves exactly the parsed set.
        tagGroup.removeAll();
        for (int i = 0; i < tags.size(); i++) {
            Tag tag = new Tag(tags.get(i));
            tag.tagTextColor = getResources().getColor(R.color.colorTagText);
            tag.background = getResources().getDrawable(R.drawable.shape_tag);
            tagGroup.addTag(tag);
        }

        // Like toggle, gated on the login token and then on connectivity.
        loLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.getInstance().getToken() == null) {
                    showDialogForLogin();
                } else if (!SAHelper.isConnectingToInternet(getActivity())) {
                    Toast.makeText(getActivity(), "Internet is not available", Toast.LENGTH_LONG).show();
                } else {
                    // Online, the like state and count change locally before the request is sent, and
                    // UserLikedVideo sends the already toggled flag. The count must parse as an
                    // int: "5" becomes "4" on unlike and "6" on like.
                    if (mVideo.getIsLikedByUser().equals("1")) {
                        mVideo.setIsLikedByUser("0");
                        ivLike.setImageResource(R.drawable.ic_unlike);
                        mVideo.setLikes("" + (Integer.parseInt(mVideo.getLikes()) - 1));
                    } else {
                        mVideo.setIsLikedByUser("1");
                        ivLike.setImageResource(R.drawable.ic_like);
                        mVideo.setLikes("" + (Integer.parseInt(mVideo.getLikes()) + 1));
                    }

                    lblCount.setText("" + mVideo.getLikes());

                    // The whole Video is passed, so the task reads the already toggled flag from
                    // it.
                    new UserLikedVideo().execute(mVideo);
                }
            }
        });
        return mainContainer;
    }

    /**
     * Non-cancelable dialog; its message mentions liking even when it is raised by commenting.
     * Signin starts ActFBLogin with isFromLike set, and the result goes to the host activity, not
     * to this fragment.
     */
    private void showDialogForLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Please signin in to like this video!");
        builder.setCancelable(false);
        builder.setPositiveButton("Signin", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent mIntent = new Intent(getContext(), ActFBLogin.class);
                mIntent.putExtra("isFromLike", true);
                ((ActVideoDetail3) getContext()).startActivityForResult(mIntent, REQUEST_RELOAD);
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

    /**
     * Only the first grant is checked, because only one permission is ever requested. On a grant,
     * the download resumes with the stored url; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DownloadData(Uri.parse(url));
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Downloads at once if write permission is held. Otherwise it asks, and
     * onRequestPermissionsResult finishes the job later.
     */
    private void DownloadVideo() {
        int result = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getContext().getString(R.string.permission_write_external_storage), REQUEST_EXTERNAL_STORAGE_PERMISSION);
        } else {
            DownloadData(Uri.parse(url));
        }
    }

    /**
     * When the platform says a rationale is due, a dialog explains it first. OK then triggers the
     * request, and Cancel drops it. The fragment's requestPermissions routes the answer back to
     * this fragment's onRequestPermissionsResult.
     */
    public void requestPermission(final String permission, String rationale, final int requestCode) {
        if (shouldShowRequestPermissionRationale(permission)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.permission_title_rationale));
            builder.setMessage(rationale);
            builder.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(new String[]{permission}, requestCode);
                }
            });
            builder.setNegativeButton(getString(R.string.label_cancel), null);
            builder.show();
        } else {
            requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /**
     * Enqueues the URL with the system DownloadManager and returns its download id; the callers
     * shown ignore the id.
     */
    private long DownloadData(Uri uri) {

        long downloadReference;

        // Create request for android download manager
        DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //Setting title of request
        request.setTitle("Video Download");

        // The destination is ActAddVideo.FRAME_PATH plus the last segment of the URL path, so
        // ".../abc.mp4" is saved as FRAME_PATH/abc.mp4.
        request.setDestinationUri(Uri.fromFile(new File(ActAddVideo.FRAME_PATH, new File(uri.getPath()).getName())));

        //Enqueue download and save into downloadReference
        downloadReference = downloadManager.enqueue(request);

        return downloadReference;
    }

    /**
     * Supplies comment rows. The detail header is added separately with addHeaderView, so
     * positions here count comments only.
     */
    private class CommetAdapter extends BaseAdapter {
        private ArrayList<Comment> alComments;

        /**
         * Only swaps the reference; callers must call notifyDataSetChanged afterward, as
         * GetVideoComments does.
         */
        public void setAlComments(ArrayList<Comment> alComments) {
            this.alComments = alComments;
        }

        public ArrayList<Comment> getAlComments() {
            return alComments;
        }

        @Override
        public int getCount() {
            return alComments.size();
        }

        @Override
        public Object getItem(int position) {
            return alComments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the id; there are no stable ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_comment, null);
            ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
            ImageView ivReport = (ImageView) view.findViewById(R.id.ivReport);
            final TextView lblUsername = (TextView) view.findViewById(R.id.lblUsername);
            TextView lblComment = (TextView) view.findViewById(R.id.lblComment);
            TextView lblTime = (TextView) view.findViewById(R.id.lblTime);
            final ImageView menuPopup = (ImageView) view.findViewById(R.id.menuPopup);

            // A report flag of "1" shows the reported marker on the row.
            if (alComments.get(position).getIsReportAbused().equals("1")) {
                ivReport.setVisibility(View.VISIBLE);
            } else {
                ivReport.setVisibility(View.GONE);
            }

            // Binding and menu wiring sit in a try block; an exception prints its trace and the
            // partly filled row is still returned.
            try {
                // Serializes the whole comment list to the log each time a row is bound.
                Log.i("result", new Gson().toJson(alComments));
                lblUsername.setText(alComments.get(position).getUserName());

                Glide.with(getContext()).load(alComments.get(position).getUserPhoto())
                        .placeholder(R.drawable.ic_user)
                        .error(R.drawable.ic_user)
                        .crossFade()
                        .into(ivImage);

                lblComment.setText(alComments.get(position).getComments());
                lblTime.setText(SAHelper.getUtcTOLocalTime(alComments.get(position).getCreatedDateTime()));

                // The overflow menu appears only when a login token exists.
                if (User.getInstance().getToken() == null) {
                    menuPopup.setVisibility(View.GONE);
                } else {
                    menuPopup.setVisibility(View.VISIBLE);
                }
                menuPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(getContext(), menuPopup);
                        popup.getMenuInflater().inflate(R.menu.mnu_popup, popup.getMenu());

                        // Only the comment's creator, matched by comparing createdBy with the
                        // current user id, sees delete and update.
                        if (alComments.get(position).getCreatedBy().equals(User.getInstance().getUserId())) {
                            popup.getMenu().findItem(R.id.mnuDeleteComment).setVisible(true);
                            popup.getMenu().findItem(R.id.mnuUpdateComment).setVisible(true);
                        } else {
                            popup.getMenu().findItem(R.id.mnuDeleteComment).setVisible(false);
                            popup.getMenu().findItem(R.id.mnuUpdateComment).setVisible(false);
                        }
                        // Report is hidden once a comment is flagged, so the same user is not
                        // offered it twice.
                        if (alComments.get(position).getIsReportAbused().equals("1")) {
                            popup.getMenu().findItem(R.id.mnuReportComment).setVisible(false);
                        } else {
                            popup.getMenu().findItem(R.id.mnuReportComment).setVisible(true);
                        }


                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Each action checks the token again and shows the sign-in dialog
                                // instead when it is missing.
                                switch (item.getItemId()) {
                                    case R.id.mnuUpdateComment:
                                        if (User.getInstance().getToken() == null) {
                                            showDialogForLogin();
                                            break;
                                        }
                                        // Enters edit mode: copies the text into the header's box,
                                        // remembers the comment, shows Cancel and relabels the
                                        // send button.
                                        txtComment.setText(alComment.get(position).getComments());
                                        UpdateComment = alComment.get(position);
                                        btnCancel.setVisibility(View.VISIBLE);
                                        btnAddComment.setText("Update");
                                        // Position 0 is the header, where the comment box lives.
                                        lstComment.smoothScrollToPosition(0);
                                        break;
                                    case R.id.mnuReportComment:
                                        if (User.getInstance().getToken() == null) {
                                            showDialogForLogin();
                                            break;
                                        }
                                        showDialogForReport(position);
                                        break;
                                    case R.id.mnuDeleteComment:
                                        if (User.getInstance().getToken() == null) {
                                            showDialogForLogin();
                                            break;
                                        }
                                        showDialogForDelete(position);
                                        break;
                                }
                                return true;
                            }
                        });
                        popup.show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * The row is removed only after the server answers; the comment at the position given here
         * is the one removed then.
         */
        private void showDialogForDelete(final int position) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Do You really want to delete this comment?");
            builder.setCancelable(false);
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    CommetAdapter.this.notifyDataSetChanged();
                    // Position is passed, but the task's constructor captures the comment object
                    // at once.
                    new UpdateUserVideoCommentStatus(position, "deleted").execute();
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

        /**
         * Marks the comment reported locally before the request, so the marker shows and the menu
         * hides Report immediately. The flag stays set whatever the server replies.
         */
        private void showDialogForReport(final int position) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Report");
            builder.setCancelable(false);
            builder.setPositiveButton("Report", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    alComments.get(position).setIsReportAbused("1");
                    CommetAdapter.this.notifyDataSetChanged();
                    new UpdateUserVideoCommentStatus(position, "report abused").execute();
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

        /**
         * Same dialog as the fragment's, except the login result uses
         * ActVideoDetail3.REQUEST_RELOAD.
         */
        private void showDialogForLogin() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Please signin in to like this video!");
            builder.setCancelable(false);
            builder.setPositiveButton("Signin", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent mIntent = new Intent(getContext(), ActFBLogin.class);
                    mIntent.putExtra("isFromLike", true);
                    ((ActVideoDetail3) getContext()).startActivityForResult(mIntent, ActVideoDetail3.REQUEST_RELOAD);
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

        /**
         * Sends a status string, "deleted" or "report abused", for one comment's ID.
         */
        private class UpdateUserVideoCommentStatus extends AsyncTask<String, Void, String> {
            private Comment mComment;
            private String status;
            private int position;

            UpdateUserVideoCommentStatus(int position, String status) {
                // The comment is captured when the task is created; a completed delete removes that
                // comment, wherever the list has moved it.
                mComment = alComments.get(position);
                this.status = status;
                this.position = position;
            }

            @Override
            protected String doInBackground(String... params) {
                // Runs on a worker thread; only the ID and status are sent, not the text.
                String result = WebHelper.UpdateUserVideoCommentStatus(getContext(), mComment.getID(), status);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // A null result is treated as a failed call and only shows a generic toast.
                if (result != null) {
                    try {
                        if (status.equals("deleted")) {
                            // Removes by object, not by index, so rows that shifted during the
                            // request do not cause the wrong comment to go.
                            alComments.remove(mComment);
                            CommetAdapter.this.notifyDataSetChanged();
                        }
                        // The count is refreshed for both statuses, though only a delete changes
                        // the size.
                        lblCommentCount.setText(alComments.size() + " Comments");
                        JSONObject mJsonObject = new JSONObject(result);
                        // Both branches show the server's message; the result code only chooses
                        // between identical toasts.
                        if (mJsonObject.getString("result").equals("1")) {
                            Toast.makeText(getContext(), mJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), mJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getContext(), e.getMessage() + "error occure", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Some error occure on server.Sorry for inconvenience.", Toast.LENGTH_LONG).show();
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * With no comment in edit, inserts with a null comment ID for the current video. Otherwise
     * sends the edited comment's ID, video ID and the text written into it just before execute.
     */
    private class InsertUpdateUserVideoComment extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String result;
            if (UpdateComment == null) {
                result = WebHelper.InsertUpdateUserVideoComment(getContext(), null, mVideo.getID(), params[0]);
            } else {
                result = WebHelper.InsertUpdateUserVideoComment(getContext(), UpdateComment.getID(), UpdateComment.getVideoID(), UpdateComment.getComments());
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                // Edit mode ends on any reply, even a failure. With a null reply, UpdateComment
                // and the Update label stay, so the next send is again an update.
                UpdateComment = null;
                btnAddComment.setText("Add Comment");
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    // On success the whole list is reloaded from the server instead of being
                    // patched locally.
                    if (mJsonObject.getString("result").equals("1")) {

                        if (SAHelper.isConnectingToInternet(getContext())) {
                            new GetVideoComments().execute();
                        } else {
                            Toast.makeText(getContext(), "Internet is not available", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getContext(), mJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), e.getMessage() + "error occure", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getContext(), "Some error occure on server.Sorry for inconvenience.", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the video's comments and chooses the layout: header above the list when comments
     * exist, or header alone in loContainer otherwise.
     */
    private class GetVideoComments extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result = WebHelper.GetVideoComments(getContext(), mVideo.getID());
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    if (mJsonObject.getString("result").equals("1")) {

                        // The anonymous TypeToken subclass keeps the generic ArrayList<Comment>
                        // type, which Gson needs to build Comment elements.
                        Type listType = new TypeToken<ArrayList<Comment>>() {
                        }.getType();
                        alComment = new Gson().fromJson(mJsonObject.getJSONArray("data").toString(), listType);
                        // For example, three comments show "3 Comments"; zero shows "0 Comments".
                        lblCommentCount.setText(alComment.size() + " Comments");
                        if (alComment.size() > 0) {
                            mCommetAdapter.setAlComments(alComment);
                            mCommetAdapter.notifyDataSetChanged();
                            lstComment.setVisibility(View.VISIBLE);
                            // Removing before adding keeps repeated loads from stacking a second
                            // copy of the header.
                            lstComment.removeHeaderView(itemView);
                            lstComment.addHeaderView(itemView);
                            // Detaches the header from loContainer, where an earlier empty load
                            // may have put it, before the list owns it.
                            loContainer.removeAllViews();
                            loContainer.setVisibility(View.GONE);
                        } else {
                            // Empty list: the list is hidden and the header moves into loContainer
                            // so the details stay visible.
                            lstComment.setVisibility(View.GONE);
                            lstComment.removeHeaderView(itemView);
                            loContainer.removeAllViews();
                            loContainer.addView(itemView);
                            loContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A non-"1" result keeps the previous list and counts it, then shows the
                        // same fallback layout as an empty list.
                        lblCommentCount.setText(alComment.size() + " Comments");
                        lstComment.setVisibility(View.GONE);
                        lstComment.removeHeaderView(itemView);
                        loContainer.removeAllViews();
                        loContainer.addView(itemView);
                        loContainer.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), e.getMessage() + "error occure", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getContext(), "Some error occure on server.Sorry for inconvenience.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the video ID and the already toggled like flag. The local icon and count are never
     * rolled back, whatever the reply.
     */
    public class UserLikedVideo extends AsyncTask<Video, Void, String> {

        @Override
        protected String doInBackground(Video... params) {
            String result = WebHelper.UserLikedVideo(getContext(), params[0].getID(), params[0].getIsLikedByUser());
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null reply is logged here and also reported by the toast below.
            if (result == null) {
                Log.i("result", "null");
            }
            if (result != null) {
                try {
                    // A reply that parses shows nothing; only a parse failure or a null reply
                    // shows a toast.
                    JSONObject mJsonObject = new JSONObject(result);
                    mJsonObject.getString("result").equals("1");
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage() + "error occure", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getContext(), "Some error occure on server.Sorry for inconvenience.", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }
}
