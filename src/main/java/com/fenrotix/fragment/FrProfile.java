/*
 * Shows and edits the signed-in user's profile and uploads a new profile picture. onStart starts
 * FetchUserDetails, which fills the text fields and the time zone spinner and keeps the parsed
 * list in alTimezones. The update button validates the fields, copies them into the User singleton
 * and runs SaveUserDetails. That task stores User as JSON under "user" in the "Setting"
 * preferences and, on success, starts UploadUserImage if USERIMAGEPATH is set. USERIMAGEPATH is
 * filled from onActivityResult after the user picks a gallery image or takes a photo from the menu
 * anchored on the avatar.
 */
package com.fenrotix.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuPopup;
import com.shehabic.droppy.animations.DroppyFadeInAnimation;
import com.fenrotix.adapter.TimezoneAdapter;
import com.fenrotix.cinematography.R;
import com.fenrotix.framework.Timezone;
import com.fenrotix.framework.User;
import com.fenrotix.helper.SAHelper;
import com.fenrotix.helper.WebHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FrProfile extends Fragment {

    /**
     * Request codes that tie each startActivityForResult and requestPermissions call to its branch
     * in onActivityResult or onRequestPermissionsResult.
     */
    private static final int REQUEST_IMAGE_GALLERY = 101;
    private static final int REQUEST_CAMERA = 102;
    private static final int REQUEST_IMAGE_GALLERY_PERMISSION = 201;
    private static final int REQUEST_IMAGE_CAMERA_PERMISSION = 202;
    private View view;
    private SmoothProgressBar mSmoothProgressBar;
    private TextInputEditText txtFname, txtLname, txtEmail, txtMobile, txtChannel;
    private Button btnUpdate;
    private Spinner spinTimezone;
    private TimezoneAdapter mTimezoneAdapter;
    /**
     * Null until FetchUserDetails parses a successful response; getIndex and the update button
     * read it.
     */
    ArrayList<Timezone> alTimezones;
    private DroppyMenuPopup droppyMenu;
    private CircleImageView ivUser;
    /**
     * Local path of the picture to upload. Empty means no new picture was chosen, and
     * SaveUserDetails then skips UploadUserImage.
     */
    private String USERIMAGEPATH = "";
    /** File the camera writes to; it becomes USERIMAGEPATH only once a capture comes back. */
    private String cameraImagePath = "";
    private SharedPreferences mSharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against a container.
        view = inflater.inflate(R.layout.fr_profile, null);
        getActivity().setTitle("Profile");
        // The host activity's floating button is hidden while the profile is shown.
        getActivity().findViewById(R.id.fab).setVisibility(View.GONE);

        mSharedPreferences = getContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);

        mSmoothProgressBar = (SmoothProgressBar) view.findViewById(R.id.progressbar);
        txtFname = (TextInputEditText) view.findViewById(R.id.txtFname);
        txtLname = (TextInputEditText) view.findViewById(R.id.txtLname);
        txtEmail = (TextInputEditText) view.findViewById(R.id.txtEmail);
        txtMobile = (TextInputEditText) view.findViewById(R.id.txtMobile);
        txtChannel = (TextInputEditText) view.findViewById(R.id.txtChannel);
        btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
        spinTimezone = (Spinner) view.findViewById(R.id.spinTimezone);
        mTimezoneAdapter = new TimezoneAdapter(getContext());

        ivUser = (CircleImageView) view.findViewById(R.id.ivUser);
        // The avatar starts from the profile image URL held by User, with the default user icon
        // while loading and on failure.
        Glide.with(getActivity())
                .load(User.getInstance().getProfileImage())
                .placeholder(R.drawable.ic_user)
                .error(R.drawable.ic_user)
                .crossFade()
                .into(ivUser);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text fields are read into User only when a connection is reported and every
                // field passes isValid; otherwise User keeps its old values and nothing is sent.
                if (SAHelper.isConnectingToInternet(getContext())) {
                    if (isValid()) {
                        User.getInstance().setFirstName(txtFname.getText().toString().trim());
                        User.getInstance().setLastName(txtLname.getText().toString().trim());
                        User.getInstance().setMobileNumber(txtMobile.getText().toString().trim());
                        User.getInstance().setChannelName(txtChannel.getText().toString().trim());
                        User.getInstance().setEmail(txtEmail.getText().toString().trim());
                        // The spinner position indexes alTimezones because the same list was
                        // handed to the adapter in FetchUserDetails. Without the list (the fetch
                        // failed) the time zone stays as User holds it.
                        if (alTimezones != null)
                            User.getInstance().setTimeZone(alTimezones.get(spinTimezone.getSelectedItemPosition()).getId());

                        // The User fields are set before this task starts; the save call receives
                        // only a context.
                        if (SAHelper.isConnectingToInternet(getContext())) {
                            new SaveUserDetails().execute();
                        } else {
                            mSmoothProgressBar.setVisibility(View.GONE);
                            Toast toast = Toast.makeText(getContext(), "Internet is not availabe", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                } else {
                    mSmoothProgressBar.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(getContext(), "Internet is not availabe", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        // The popup is anchored on the avatar. Its items route to pickFromGallery or captureImage
        // by menu id, and other ids are ignored.
        droppyMenu = new DroppyMenuPopup.Builder(getContext(), ivUser)
                .fromMenu(R.menu.mnu_pic_choose)
                .triggerOnAnchorClick(false)   // shown manually from the image click listener
                .setOnClick(new DroppyClickCallbackInterface() {
                    @Override
                    public void call(View v, int id) {
                        Log.d("Id:", String.valueOf(id));
                        switch (id) {
                            case R.id.mnuGallery:
                                pickFromGallery();
                                break;
                            case R.id.mnuCamera:
                                captureImage();
                                break;
                            default:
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

        ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                droppyMenu.show();
            }
        });
        return view;
    }

    /**
     * Both camera and storage permission are needed, because the capture is written to external
     * storage.
     */
    private void captureImage() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openCameraCapture();
        } else {
            // Asks for CAMERA; requestPermission always adds WRITE_EXTERNAL_STORAGE as the second
            // entry.
            requestPermission(Manifest.permission.CAMERA, getString(R.string.permission_camera), REQUEST_IMAGE_CAMERA_PERMISSION);
        }
    }

    private void openCameraCapture() {
        // Every capture targets the same file name, so each photo replaces the previous one on
        // disk.
        cameraImagePath = Environment.getExternalStorageDirectory() + "/Camera_Example.png";

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes through a content URI that the manifest's FileProvider grants it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(cameraImagePath)));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void pickFromGallery() {
        // Only the storage permission is checked here. Once it is granted,
        // onRequestPermissionsResult calls this method again and it then opens the picker.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_read_storage_rationale), REQUEST_IMAGE_GALLERY_PERMISSION);
        } else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.label_select_video)), REQUEST_IMAGE_GALLERY);
        }
    }

    /**
     * If the system says a rationale should be shown, a dialog explains it and the permission
     * request starts only after OK; Cancel drops the request. The requested array is always
     * {permission, WRITE_EXTERNAL_STORAGE}, so for the gallery the storage permission appears
     * twice. Results come back to onRequestPermissionsResult with requestCode.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.permission_title_rationale));
            builder.setMessage(rationale);
            builder.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(new String[]{permission, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                }
            });
            builder.setNegativeButton(getString(R.string.label_cancel), null);
            builder.show();
        } else {
            requestPermissions(new String[]{permission, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception in either branch, such as a null cursor or a failed file write, ends in a
        // generic toast. super is still called afterwards.
        try {
            if (requestCode == REQUEST_IMAGE_GALLERY) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    Uri selectedImage = data.getData();
                    // The picked content URI is turned into a file path through the DATA column,
                    // because the upload task needs a File.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    try {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        USERIMAGEPATH = cursor.getString(columnIndex);
                    } finally {
                        // The cursor is closed in finally, so it is released even when reading the
                        // path throws.
                        cursor.close();
                    }
                    ivUser.setImageBitmap(BitmapFactory.decodeFile(USERIMAGEPATH));
                }
            }
            if (requestCode == REQUEST_CAMERA) {
                // When the camera returns a thumbnail in the "data" extra, the old file is deleted
                // and the bitmap is written there as PNG. The avatar then shows the same bitmap.
                if (resultCode == Activity.RESULT_OK && null != data && data.hasExtra("data")) {
                    File file = new File(cameraImagePath);
                    if (file.exists()) file.delete();

                    Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                    ivUser.setImageBitmap(imageBitmap);
                    FileOutputStream out = new FileOutputStream(file);
                    imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                }
                // Without a "data" bitmap the camera wrote the file itself. A cancelled capture,
                // or one whose bitmap cannot be written, leaves the earlier choice in place.
                if (resultCode == Activity.RESULT_OK && new File(cameraImagePath).exists())
                    USERIMAGEPATH = cameraImagePath;
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_LONG);
            toast.show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_IMAGE_GALLERY_PERMISSION:
                // For the gallery only the first result is checked; both array entries name the
                // storage permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery();
                }
                break;
            case REQUEST_IMAGE_CAMERA_PERMISSION:
                // For the camera, index 0 is CAMERA and index 1 is WRITE_EXTERNAL_STORAGE,
                // matching the order built in requestPermission. Both must be granted before the
                // capture opens.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    openCameraCapture();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The profile is reloaded every time the fragment starts. This overwrites any unsaved
        // edits in the fields.
        if (SAHelper.isConnectingToInternet(getContext())) {
            new FetchUserDetails().execute();
        } else {
            mSmoothProgressBar.setVisibility(View.GONE);
            Toast toast = Toast.makeText(getContext(), "Internet is not availabe", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Loads the user's details by user id on a background thread, then fills the form on the main
     * thread.
     */
    public class FetchUserDetails extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            mSmoothProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = WebHelper.FetchUserDetails(getContext(), User.getInstance().getUserId());
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result is treated as a server failure. The progress bar is hidden on every
            // path at the end.
            if (result != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    // A "result" value of "1" marks success; any other value shows the server's
                    // "message".
                    if (mJsonObject.getString("result").equals("1")) {
                        // The user record is the first row of data.Table.
                        JSONObject jsonUser = mJsonObject.getJSONObject("data").getJSONArray("Table").getJSONObject(0);
                        txtFname.setText(jsonUser.getString("FirstName"));
                        txtLname.setText(jsonUser.getString("LastName"));
                        // isNull guards the optional fields, because getString on a JSON null
                        // would show the text "null".
                        txtMobile.setText(jsonUser.isNull("MobileNo") ? "" : jsonUser.getString("MobileNo"));
                        txtEmail.setText(jsonUser.getString("Email"));
                        txtChannel.setText(jsonUser.isNull("ChannelName") ? "" : jsonUser.getString("ChannelName"));

                        // Timezonelist arrives as a string holding a JSON array. The TypeToken
                        // keeps the element type, so Gson builds Timezone objects and not maps.
                        String timezone = jsonUser.getString("Timezonelist");
                        Type listType = new TypeToken<ArrayList<Timezone>>() {
                        }.getType();
                        alTimezones = new Gson().fromJson(timezone, listType);

                        // The adapter gets the list before it is attached, and the selection is
                        // set last, because setSelection needs the adapter's items in place.
                        mTimezoneAdapter.setAlTimezones(alTimezones);
                        spinTimezone.setAdapter(mTimezoneAdapter);
                        spinTimezone.setSelection(getIndex(jsonUser.getString("TimeZone")));
                    } else {
                        Toast toast = Toast.makeText(getContext(), mJsonObject.getString("message"), Toast.LENGTH_LONG);
                        toast.show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), e.getMessage() + "error occure", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getContext(), "Some error occure on server.Sorry for inconvenience.", Toast.LENGTH_LONG).show();
            }
            mSmoothProgressBar.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }

    /**
     * Sends the profile and, on success, chains the image upload.
     */
    public class SaveUserDetails extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            mSmoothProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = WebHelper.SaveUserDetails(getContext());
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    // User is written to preferences whenever the response parses as JSON, before
                    // "result" is checked. The stored copy therefore holds the edited values even
                    // when the server reports failure.
                    mSharedPreferences.edit().putString("user", new Gson().toJson(User.getInstance(), User.class)).commit();

                    if (mJsonObject.getString("result").equals("1")) {
                        // The upload starts only after a successful save and only when a picture
                        // was chosen during this fragment's life.
                        if (USERIMAGEPATH.length() > 0) {
                            new UploadUserImage().execute();
                        }
                        Toast toast = Toast.makeText(getContext(), mJsonObject.getString("message"), Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(getContext(), mJsonObject.getString("message"), Toast.LENGTH_LONG);
                        toast.show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), e.getMessage() + "error occure", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getContext(), "Some error occure on server.Sorry for inconvenience.", Toast.LENGTH_LONG).show();
            }
            mSmoothProgressBar.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }

    /**
     * Uploads the file at USERIMAGEPATH behind a modal progress dialog and stores the returned
     * image URL in User.
     */
    private class UploadUserImage extends AsyncTask<Void, Void, String> {

        private String IsVisible;
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(getActivity(), "Uploading", "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String result = WebHelper.UploadUserImage(getActivity(), new File(USERIMAGEPATH));

            String temp = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            result = result.replace(temp, "");
            temp = "<string xmlns=\"http://tempuri.org/\">";
            result = result.replace(temp, "");
            result = result.replace("</string>", "");
            result = result.replace("\r\n", "");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    final JSONObject mJsonObject = new JSONObject(result);

                    if (mJsonObject.getString("result").equals("1")) {
                        // The current time in milliseconds is appended as a query string, so the
                        // stored URL changes with every upload and an image loader does not match
                        // it to an earlier cached copy.
                        User.getInstance().setProfileImage(mJsonObject.getString("data") + "?" + System.currentTimeMillis());

                        // The new image URL is saved to preferences together with the rest of
                        // User.
                        mSharedPreferences.edit().putString("user", new Gson().toJson(User.getInstance(), User.class)).commit();
                    } else {
                        Toast.makeText(getActivity(), mJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage() + " Error Occure", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), "Some error occure on server please try again later", Toast.LENGTH_LONG).show();
            }
            // The dialog is closed on success, failure and exceptions alike.
            if (pd != null)
                pd.cancel();
            super.onPostExecute(result);
        }
    }

    /**
     * Linear search of alTimezones for the entry whose id equals id. If nothing matches, it
     * returns 0, so the spinner falls back to the first time zone. It needs alTimezones to be set.
     */
    private int getIndex(String id) {
        for (int i = 0; i < alTimezones.size(); i++) {
            if (alTimezones.get(i).getId().equals(id)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Checks every field and does not stop at the first failure, so each invalid field shows its
     * own error at once. The email format is tested only when the email is non-empty, so the email
     * field gets at most one message.
     */
    public boolean isValid() {
        boolean isValid = true;
        if (txtFname.getText().toString().trim().length() <= 0) {
            txtFname.setError("Please Enter First Name");
            isValid = false;
        }

        if (txtLname.getText().toString().trim().length() <= 0) {
            txtLname.setError("Please Enter Last Name");
            isValid = false;
        }

        if (txtMobile.getText().toString().trim().length() <= 0) {
            txtMobile.setError("Please Enter Mobile");
            isValid = false;
        }

        if (txtEmail.getText().toString().trim().length() <= 0) {
            txtEmail.setError("Please Enter Email");
            isValid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText().toString().trim()).matches()) {
            txtEmail.setError("Please Enter Valid Email");
            isValid = false;
        }

        if (txtChannel.getText().toString().trim().length() <= 0) {
            txtChannel.setError("Please Enter Channel Name");
            isValid = false;
        }
        return isValid;
    }
}
