/*
 * Lets a signed-in user change their profile picture and shows their name, avatar and account
 * buttons on screen. selectImage opens a dialog that starts the camera (request 1000) or a content
 * picker (request 2000). onActivityResult decodes the returned image at reduced size, saves it
 * through storeImage, shows it sharp in the avatar view and blurred behind the account layout,
 * then patchUser sends it base64-encoded to the users endpoint. On success the server's avatar
 * path and email go into the session and the local database. The user field must be filled by
 * getCurrentUser before displayCurrentUser, storeImage or patchUser read it; onActivityResult
 * calls getCurrentUser itself when the field is null.
 */
package com.norlenor.fabdroid.base.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.database.DbAdapter;
import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.utils.CacheStore;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.Permissions;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.ImageHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BaseAccountActivity extends BaseActivity {

    /**
     * Loads remote avatars into views in updatePicture; this class never assigns it, so a subclass
     * must set it before displayCurrentUser runs.
     */
    protected CacheStore cache;

    public final static String TAG = BaseAccountActivity.class.getSimpleName();
    /**
     * Profile being shown and edited; loaded by getCurrentUser and updated in place by patchUser's
     * success callback.
     */
    protected User user;
    /**
     * File URI the camera is told to write to, kept so request 1000 can still find the photo when
     * the result intent carries no data.
     */
    protected Uri mPreinsertedUri;
    /**
     * dbAdapter is written by patchUser's success callback and repository is read by
     * getCurrentUser; neither is assigned in this class.
     */
    protected DbAdapter dbAdapter;
    protected Repository repository;

    protected TextView mProfileFormation;
    protected TextView mProfileExperience;
    protected TextView mProfileSkills;
    protected TextView mProfileUsername;
    protected TextView mProfileInformationSkill;
    protected ImageView mAvatarImagView;
    protected TextView profile_information_mandat;
    protected TextView syndical_histories;
    protected TextView regional_mandates;
    protected TextView designated_mandates;
    protected TextView federal_mandates;
    protected TextView elected_mandates;
    protected LinearLayout ll_buttons_all;
    protected View mLayoutAccount;

    /**
     * Encodes the bitmap as PNG into the user's picture bytes, then saves it through
     * Helper.storeImage under the package name joined directly to filename, with no separator in
     * between. Returns Helper's result, or an empty string if any step throws, including when user
     * is null.
     */
    protected String storeImage(Bitmap imageData, String filename) {
        try {
            String iconsStoragePath = getApplication().getPackageName() + filename;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the bytes.
            imageData.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] picture = bos.toByteArray();
            user.setPicture(picture);

            return Helper.storeImage(this, imageData, iconsStoragePath);
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
        return "";
    }

    /* Dialog to pick the profile image from the camera or the gallery */

    protected void selectImage() {

        try {
            // onClick compares the tapped label text against these strings rather than relying on
            // the index.
            final CharSequence[] items = {getString(R.string.take_picture), getString(R.string.choose_photo)};
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseAccountActivity.this);
            builder.setTitle(getString(R.string.change_picture_profile));
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {

                    try {
                        StrictMode.VmPolicy.Builder builder1 = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder1.build());
                        // The choice is acted on only when all three checks return true. Otherwise
                        // this tap does nothing and the user has to pick again.
                        Boolean permisosOKCamera = Permissions.accessToPermissions(BaseAccountActivity.this, Manifest.permission.CAMERA, FabdroidApplication.REQUEST_CAMERA);
                        Boolean permisosOKRead = Permissions.accessToPermissions(BaseAccountActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, FabdroidApplication.REQUEST_READ_EXTERNAL_STORAGE);
                        Boolean permisosOKWrite = Permissions.accessToPermissions(BaseAccountActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, FabdroidApplication.REQUEST_WRITE_EXTERNAL_STORAGE);

                        if (permisosOKCamera && permisosOKRead && permisosOKWrite){

                            if (items[item].equals(getString(R.string.take_picture))) {

                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // When no installed app can handle image capture, the tap does
                                // nothing.
                                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                    File imageFile = null;

                                    try {
                                        imageFile = createImageFile();
                                    } catch (Exception ex) {
                                        new ExceptionUtils(ex);
                                    }
                                    // createImageFile returns null on failure, and then no camera
                                    // is started.
                                    if (imageFile != null) {
                                        takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                                        // Set again here, after createImageFile has already set it
                                        // and saved it to preferences, so onActivityResult can
                                        // recover the target file.
                                        mPreinsertedUri = Uri.fromFile(imageFile);
                                        // Request code 1000 sends the result to the camera branch
                                        // of onActivityResult.
                                        startActivityForResult(takePictureIntent, 1000);
                                    }
                                }

                            } else if (items[item].equals(getString(R.string.choose_photo))) {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                // Request code 2000 sends the result to the gallery branch, which
                                // reads the chosen image from the result intent's data URI.
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2000);
                            }
                        }


                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
            builder.show();
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }


    /* Create temporary empty image file named with the current timestamp */

    private File createImageFile() throws IOException {
        try {
            // The name prefix is JPEG_ followed by year, month and day, an underscore, then hour,
            // minute and second, then a trailing underscore. createTempFile adds a unique suffix,
            // so two shots taken in the same second still get separate files.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // mkdir creates only the last folder level and its result is not checked; if the
            // folder is still missing, createTempFile throws and the method returns null.
            if (!storageDir.exists()){
                storageDir.mkdir();
            }
            File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
            mPreinsertedUri = Uri.fromFile(imageFile);
            // The URI is also saved under "imageuri" because the activity can be recreated while
            // the camera app is in front, which loses the field. onActivityResult falls back to
            // this stored value.
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putString("imageuri", mPreinsertedUri.toString())
                    .apply();
            return imageFile;
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
        // Reached only after an exception, so callers must handle null.
        return null;
    }

    /**
     * Downloads the image at the base URL plus avatarPath on a background thread, because network
     * access is not allowed on the main thread. On SDK 16 and up it blurs the image, then posts a
     * drawable back to the UI thread to become the account layout's background. A failure at any
     * step is passed to ExceptionUtils and leaves the background unchanged.
     */
    private void setAvatarBg(final String avatarPath) {

        try {
            new Thread(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    try {
                        Bitmap srcBitmap = null;
                        InputStream avatarStream = new URL(BuildConfigData.getBASE_URL()+avatarPath).openConnection().getInputStream();
                        try {
                            srcBitmap = BitmapFactory.decodeStream(avatarStream);
                        } finally {
                            avatarStream.close();
                        }
                        srcBitmap = (Build.VERSION.SDK_INT >= 16) ? Helper.blurBitmap(srcBitmap,_context) : srcBitmap ;
                        final Drawable draw = new BitmapDrawable(getResources(), srcBitmap);
                        // Views may only be changed on the UI thread, so the drawable is applied
                        // through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The cast requires _context to be an Activity; anything else
                                    // throws and is logged.
                                    ImageHelper.setBlurDrawableBg(draw, R.id.layout_account, (Activity) _context);
                                } catch (Exception ex) {
                                    new ExceptionUtils(ex);
                                }
                            }
                        });
                    } catch (Exception ex) {
                        new ExceptionUtils(ex);
                    }
                }
            }).start();
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    /* Update profile photo */

    private void updatePicture(ImageView avatarView, int placeholder, String url) {
        // Shows the cached or downloaded avatar, with the placeholder while it loads, and starts
        // the blurred background download at the same time.
        try {
            cache.display(BuildConfigData.getBASE_URL() + url, avatarView, placeholder);
            setAvatarBg(url);
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    /**
     * Hides the skills button row unless the stored settings list a feature of kind job_offers.
     * Hides the mandate row unless the flavor_fo string is saint_martin. i counts the hidden rows,
     * and when both are hidden (i == 2) the ll_buttons_all container is hidden too. If
     * "current_settings" is missing from "mypref", reading features throws and no visibility is
     * changed.
     */
    protected void displayItem(String kind) {
        try {
            ComplexPreferences  _preferences = ComplexPreferences.getComplexPreferences(this, "mypref",
                Context.MODE_PRIVATE);
            _settings = _preferences.getObject("current_settings", Settings.class);
            List<Feature> features = _settings.features;
            Boolean hasJobOffers = false;
            int i = 0;
            // The loop goes on after a match, so duplicate job_offers entries change nothing.
            for (Feature f : features){
                if (f.kind.equals("job_offers")){
                    hasJobOffers = true;
                }
            }
            if (!hasJobOffers) {
                findViewById(R.id.table_buttons_skill).setVisibility(View.GONE);
                // Both branches give sub_layout_account full width and wrap-content height once a
                // row is hidden.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                findViewById(R.id.sub_layout_account).setLayoutParams(lp);
                i++;
            }
            if (!getString(R.string.flavor_fo).equals("saint_martin")){
                findViewById(R.id.table_buttons_mandat).setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                findViewById(R.id.sub_layout_account).setLayoutParams(lp);
                i++;
            }
            if (i == 2){
                ll_buttons_all.setVisibility(View.GONE);
            } else {
                ll_buttons_all.setVisibility(View.VISIBLE);
            }
            }
        catch (Exception ex){
            new ExceptionUtils(ex);
        }
        }

    protected void getCurrentUser()  {
        try {
            // Looks the user up by the session's id. On failure user keeps its previous value,
            // which may be null.
            user = User.getUserByIdFromDb(repository, String.valueOf(_session.getUserId()));
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void displayCurrentUser() {
        try {
            // When user is null only a warning is logged and the views keep their current content.
            if (user != null) {

                updatePicture(mAvatarImagView, R.drawable.avatar_small, user.getAvatar());
                // A null first or last name prints as "null" through string concatenation.
                mProfileUsername.setText(user.getFirstname() + " " + user.getLastname());
            } else {
                Log.w(TAG, "user is null");
            }
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Cancelled or failed results are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // user is needed below for the file name and the upload URL, and it may be unset
                // here, for example after the activity was recreated.
                if (user == null){
                    getCurrentUser();
                }
                if (requestCode == 1000) {

                    // Camera apps given EXTRA_OUTPUT often return no data. The URI then comes from
                    // the field, and failing that from the "imageuri" preference that
                    // createImageFile wrote.
                    Uri uri = intent != null ? intent.getData() : null;
                    if (uri == null && mPreinsertedUri != null) {
                        uri = mPreinsertedUri;
                    }
                    if (uri == null) {
                        String preinsertedUriStr = PreferenceManager.getDefaultSharedPreferences(this)
                                .getString("imageuri", null);
                        // If the preference is missing too, Uri.parse throws on null and the outer
                        // catch ends all handling of this result.
                        uri = Uri.parse(preinsertedUriStr);
                    }

                    Bitmap bitmap = null;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 4 decodes each side at a quarter, so a 4000x3000 photo
                        // becomes 1000x750, about one sixteenth of the pixels.
                        options.inSampleSize = 4;

                        AssetFileDescriptor fileDescriptor = null;
                        fileDescriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
                        try {
                            bitmap = BitmapFactory.decodeFileDescriptor(
                                    fileDescriptor.getFileDescriptor(), null, options);
                        } finally {
                            fileDescriptor.close();
                        }
                    } catch (Exception ex) {
                        new ExceptionUtils(ex);
                    }

                    // A failed decode leaves bitmap null, and then nothing is saved, shown or
                    // uploaded.
                    if (bitmap != null) {
                        // The name is built from the user id, for example profile_42.jpg;
                        // patchUser's success callback deletes a file of this name from Helper's
                        // storage path.
                        String filename = "profile_" + user.getId() + ".jpg";
                        storeImage(bitmap, filename);
                        mAvatarImagView.setImageBitmap(bitmap);
                        // Blurring is used only from API 16; on older devices the sharp image is
                        // used as the background.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            Bitmap blurredBitmap = Helper.blurBitmap(bitmap, this);
                            mLayoutAccount.setBackground(new BitmapDrawable(getResources(), blurredBitmap));
                        } else {
                            mLayoutAccount.setBackground(new BitmapDrawable(getResources(), bitmap));
                        }
                        // Uploads the reduced bitmap, not the original file, encoded by
                        // Helper.encodeBitmap as the avatar_base64 field.
                        patchUser("avatar_base64", Helper.encodeBitmap(bitmap), bitmap);
                    }
                } else if (requestCode == 2000){

                    Bitmap bitmap = null;
                    try {
                        // The chosen image's content URI comes from the result intent's data.
                        InputStream inputStream = getContentResolver().openInputStream(intent.getData());
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        inputStream.close();
                    } catch (Exception ex) {
                        new ExceptionUtils(ex);
                    }

                    if (bitmap != null) {
                        String filename = "profile_" + user.getId() + ".jpg";
                        storeImage(bitmap, filename);
                        mAvatarImagView.setImageBitmap(bitmap);
                        // This branch blurs only from API 17, one level above the camera branch.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            Bitmap blurredBitmap = Helper.blurBitmap(bitmap, this);
                            mLayoutAccount.setBackground(new BitmapDrawable(getResources(), blurredBitmap));
                        } else {
                            mLayoutAccount.setBackground(new BitmapDrawable(getResources(), bitmap));
                        }
                        patchUser("avatar_base64", Helper.encodeBitmap(bitmap), bitmap);
                    }
                }

            } catch (Exception ex) {
                new ExceptionUtils(ex);
            }
        }
    }

    /**
     * Sends one field to URL_USERS joined with the user id, through QueriesModifyObject with type
     * 2 and no further argument. On success the reply JSON must contain avatar and email, which
     * update user, the session and the User row, and the local picture file is deleted. On error
     * only a warning is logged, and the bitmap already on screen stays in place.
     */
    private void patchUser(String fieldName, String value, final Bitmap bitmap) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put(fieldName, value);
            String url = Helper.concatUrl(ConstantsSDK.URL_USERS, String.valueOf(user.getId()));
            QueriesModifyObject.Listener listener = new QueriesModifyObject.Listener() {
                @Override
                public void onSuccess(String message, int code) {
                    try {
                        if (bitmap != null) {
                            // Sets again the bitmap that onActivityResult already showed.
                            mAvatarImagView.setImageBitmap(bitmap);
                            String filename = "profile_" + user.getId() + ".jpg";
                            Helper.deleteFileFromStorage(Helper.getStoragePath(_context), filename);
                        }

                        JSONObject jsonObject = new JSONObject(message);
                        // JSONObject.get throws if a key is absent, which skips every update after
                        // it.
                        user.setAvatar(jsonObject.get("avatar").toString());
                        _session.updateUser(jsonObject.get("email").toString(), jsonObject.get("avatar").toString(), false);
                        // insertOrReplace adds the row if it is missing, then updateUserByIdInDb
                        // writes the same user by id.
                        dbAdapter.insertOrReplace("User", null, user.getContentValues());
                        User.updateUserByIdInDb(dbAdapter, user);
                    } catch (Exception ex) {
                        new ExceptionUtils(ex);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    try {
                        Log.w(TAG, "onError post img");
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

            };
            QueriesModifyObject request = new QueriesModifyObject(this, listener);
            request.modifyObject(url, 2, params, null);
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }
}
