/*
 * Lets a logged-in user write a discussion message or comment, optionally with a photo from the
 * camera or gallery, and post it. Arguments read in onCreate choose the mode: TYPE 2 hides the
 * photo buttons and uses a comment hint, while other values hide the host's write button instead.
 * Picking a photo saves the typed text to preferences and opens a chooser dialog. onActivityResult
 * then restores the text and decodes the returned image into imageBitmap. The send menu item
 * builds a parameter map from the target id, text, optional bitmap and user id, and posts it with
 * QueriesModifyObject. The host activity must implement OnFragmentInteractionListener to hear the
 * outcome.
 */
package com.norlenor.fabdroid.fragments.discussions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.DiscussionMessage;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class DiscussionMsgFragment extends Fragment implements  View.OnClickListener{
    public static final String TAG = "DiscussionMsgFragment";
    /**
     * Photo to send. onActivityResult sets it and deleteImg clears it. sendMessage checks it for
     * the empty-message rule and for photo_base64.
     */
    private Bitmap imageBitmap;
    private EditText textEdit;
    private DiscussionMessage discussion;
    private OnFragmentInteractionListener mListener;
    private ImageView imgView;
    /**
     * Set by createImageFile, then replaced in onActivityResult by the name taken from the result
     * URI. It is the key used to store and reload the camera image.
     */
    private String imageFileName;
    /**
     * File URI handed to the camera as EXTRA_OUTPUT. It is the fallback when the result Intent
     * carries no data.
     */
    private Uri mPreinsertedUri;
    private String loggedUserId;
    /**
     * Topic id, sent only when no discussion message was passed.
     */
    private int mDiscussionId;
    /**
     * Defaults to 1. When arguments exist, getBundle overwrites it with getInt, which gives 0 if
     * msg_type is absent; 2 selects comment mode.
     */
    private int TYPE = 1;

    private Feature mFeature;
    private SharedPreferences preferences;
    /**
     * Preference key under which unsent text is kept during a trip to the camera or gallery.
     */
    private static final String TEXT_SAISI = "TEXT_SAISI";

    /**
     * The caller supplies the whole Bundle, so it must use the keys read in getBundle: msg_type,
     * msg, discussion_topic_id and PARAM_FEATURE.
     */
    public static DiscussionMsgFragment newInstance(Bundle args) {
        try {
            DiscussionMsgFragment fragment = new DiscussionMsgFragment();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    public DiscussionMsgFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            getBundle();
            // These preferences hold only the draft text; the camera file URI goes to the default
            // preferences instead.
            preferences = getActivity().getSharedPreferences("mypref", getActivity().MODE_PRIVATE);
            FabdroidApplication application = ( FabdroidApplication ) getActivity().getApplication();
            // Read once here; sendMessage sends this value as user_id.
            loggedUserId = application.getSession().getUserId();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void getBundle() {
        try {
            if (getArguments() != null) {
                TYPE = getArguments().getInt("msg_type");
                discussion = getArguments().getParcelable("msg");
                mDiscussionId = getArguments().getInt("discussion_topic_id");
                mFeature = getArguments().getParcelable("PARAM_FEATURE");
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.discussion_write_message, container, false);
            textEdit = (EditText) view.findViewById(R.id.msg_write_txt);
            imgView = (ImageView) view.findViewById(R.id.msg_write_img);
            view.findViewById(R.id.msg_write_add_img).setOnClickListener(this);
            view.findViewById(R.id.msg_write_delete_img).setOnClickListener(this);

            // Comment mode shows no photo controls and uses a comment hint. Otherwise the
            // activity's own write button is hidden while this editor is shown.
            if (TYPE == 2) {
                view.findViewById(R.id.msg_write_add_img).setVisibility(View.GONE);
                view.findViewById(R.id.msg_write_delete_img).setVisibility(View.GONE);
                textEdit.setHint(getActivity().getResources().getString(R.string.comment_write));
            } else {
                getActivity().findViewById(R.id.btn_write_msg).setVisibility(View.GONE);
            }
            return view;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.menu_send_msg, menu);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    @Override
    public void onClick(View view) {
        try {
            Log.w(TAG, "on click, handle img");
            switch (view.getId()) {
                case R.id.msg_write_add_img:
                    String textUnSaisi = textEdit.getText().toString();
                    // commit writes synchronously, so the text is stored before the picker
                    // activity starts; onActivityResult puts it back.
                    preferences.edit().putString(TEXT_SAISI, textUnSaisi).commit();
                    selectImage();
                    break;
                case R.id.msg_write_delete_img:
                    deleteImg();
                    break;

                default:
                    Log.w(TAG, "Dont know this id ");
                    break;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Handle item selection
            switch (item.getItemId()) {
                case R.id.send_msg:
                    sendMessage();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
            return false;
        }
    }

    void deleteImg() {
        try {
            // Clearing the bitmap also removes the photo from the next send. With empty text,
            // sendMessage will then refuse to post.
            imageBitmap = null;
            imgView.setImageBitmap(null);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void sendMessage() {
        try {
            // Logged-out users get only a toast and nothing is sent.
            if (FabdroidApplication.getSession().isLoggedIn()) {
                // A message needs text or a photo; if both are missing, the method stops here.
                if (textEdit.getText().toString().isEmpty() && imageBitmap == null) {
                    StringHelper.displayShortToast(getActivity(), getString(R.string.msg_empty));
                    return;
                }
                String url = ConstantsSDK.URL_DISCUSSIONS_POST;
                Map<String, String> params = new HashMap<String, String>();
                // Target choice: with no discussion, discussion_topic_id is sent; with a
                // discussion and TYPE other than 2, discussion_post_id is sent; with TYPE 2, the
                // id moves into the path, e.g. id 42 gives URL_DISCUSSIONS_POST +
                // "/42/discussion_comments".
                if (discussion != null) {
                    if (TYPE != 2 || discussion == null) {
                        params.put("discussion_post_id", "" + discussion.id);
                    } else {
                        url += "/" + discussion.id + "/discussion_comments";
                    }
                } else {
                    params.put("discussion_topic_id", String.valueOf(mDiscussionId));
                }

                if (imageBitmap != null) {
                    Log.w(TAG, "putting bitmap in paramas");
                    params.put("photo_base64", Helper.encodeBitmap(imageBitmap));
                }

                // user_id and message are always set; message may be empty when a photo is
                // attached.
                params.put("user_id", loggedUserId);
                params.put("message", textEdit.getText().toString());

                QueriesModifyObject query = new QueriesModifyObject(getActivity(),
                        new QueriesModifyObject.Listener() {

                            @Override
                            public void onError(Exception e) {
                                try {
                                    Log.w(TAG, "error query: " + e.toString());
                                    // 0 tells the listener the send failed.
                                    mListener.onFragmentInteraction(0);
                                } catch (Exception e2) {
                                    new ExceptionUtils(e2);
                                }
                            }

                            @Override
                            public void onSuccess(String response, int status) {
                                try {
                                    Log.w(TAG, "success query: " + response.toString());
                                    JSONObject json = null;
                                    try {
                                        json = new JSONObject(response);
                                    } catch (JSONException e) {
                                        Log.e(TAG, e.getMessage());
                                        // A body that is not a JSON object is treated as a
                                        // failure, the same as onError.
                                        mListener.onFragmentInteraction(0);
                                        return;
                                    }
                                    DiscussionMessage message = (DiscussionMessage) Helper.parseObjectFromJSONObject(json, new DiscussionMessage(), SingletonDate.getDatetimeFormat());
                                    FabdroidApplication application = ( FabdroidApplication ) getActivity().getApplication();
                                    // The parsed message is stored in the local repository before
                                    // the listener receives it.
                                    application.getRepository().insertObject(message);
                                    mListener.onFragmentInteraction(message);
                                    closeKeyboard(getActivity());
                                } catch (Exception e) {
                                    new ExceptionUtils(e);
                                }
                            }
                        });
                // A null mFeature throws here and the outer catch passes it to ExceptionUtils, so
                // nothing is sent.
                query.modifyObject(url, 1, params, mFeature.id);
            } else {
                StringHelper.displayLongToast(getActivity(), getString(R.string.discussion_comment));
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    public void closeKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the edit field's window token, so textEdit must already be inflated.
            imm.hideSoftInputFromWindow(textEdit.getWindowToken(), 0);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            super.onAttach(activity);
            // A host that does not implement the interface throws ClassCastException here, and the
            // catch leaves mListener null.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onDetach() {
        try {
            // The host is notified with "msg" before detaching, while mListener is still set.
            mListener.onFragmentInteraction("msg");
            super.onDetach();
            mListener = null;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Lets the user take a photo with the camera or pick one from the gallery.
     */
    void selectImage() {
        try {
            // The click handler compares labels, so the two strings must differ.
            final CharSequence[] items = {getString(R.string.take_picture), getString(R.string.choose_photo)};

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.change_picture_profile));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (items[which].equals(getString(R.string.take_picture))) {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Ensure that there's a camera activity to handle the intent
                            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                // Create the File where the photo should go
                                File photoFile = null;
                                photoFile = createImageFile();
                                // Continue only if the File was successfully created
                                if (photoFile != null) {
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(photoFile));
                                    // Kept so onActivityResult can find the photo, since a capture
                                    // with EXTRA_OUTPUT may return no data Intent.
                                    mPreinsertedUri = Uri.fromFile(photoFile);
                                    // Request code 1000 marks a camera result in onActivityResult.
                                    startActivityForResult(takePictureIntent, 1000);
                                }
                            }

                        } else if (items[which].equals(getString(R.string.choose_photo))) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            // Request code 2000 marks a gallery pick in onActivityResult.
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2000);
                        }
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });

            builder.show();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private File createImageFile() throws IOException {
        try {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // The pattern yields a 15-character stamp, so the prefix is JPEG_, the stamp and an
            // underscore. createTempFile then adds a generated number and .jpg, which keeps names
            // unique.
            imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);

            // Only the final directory level is created. If it cannot be made, createTempFile
            // fails and the catch returns null.
            if (!storageDir.exists())
                storageDir.mkdir();

            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            mPreinsertedUri = Uri.fromFile(image);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Also saved to the default preferences as a last fallback for onActivityResult,
            // because the field is not kept if the fragment instance is re-created.
            sp.edit().putString("imageuri", mPreinsertedUri.toString()).apply();

            return image;
        } catch (Exception e) {
            new ExceptionUtils(e);
            // A null return makes selectImage skip the camera launch.
            return null;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The draft is restored on every result, cancelled ones included, and then the key is
            // cleared; putString with null removes it.
            if (preferences.getString(TEXT_SAISI, null) != null) {
                textEdit.setText(preferences.getString(TEXT_SAISI, null).toString());
                preferences.edit().putString(TEXT_SAISI, null).commit();
            }

            Activity activity = getActivity();
            if (resultCode == activity.RESULT_OK) {
                if (requestCode == 1000) {
                    // URI priority: first the result Intent's data, then mPreinsertedUri, then the
                    // stored preference string.
                    Uri imgUri = null;
                    if (data != null)
                        imgUri = data.getData();

                    if (imgUri == null && mPreinsertedUri != null)
                        imgUri = mPreinsertedUri;

                    if (imgUri == null) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        String strUri = sp.getString("imageuri", null);
                        // If no URI was ever stored, Uri.parse receives null and throws, and the
                        // outer catch ends the handling.
                        imgUri = Uri.parse(strUri);
                    }

                    if (imgUri != null)
                        imageFileName = Helper.getFileNameByUri(getActivity(), imgUri);

                    try {
                        BitmapFactory.Options o = new BitmapFactory.Options();
                        // inSampleSize 4 decodes at a quarter of the width and height, e.g. a
                        // 4000×3000 photo becomes 1000×750, using about a sixteenth of the memory.
                        o.inSampleSize = 4;
                        AssetFileDescriptor afd = getActivity().getContentResolver().openAssetFileDescriptor(imgUri, "r");
                        imageBitmap = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, o);
                        afd.close();
                    } catch (Exception e) {
                        // A failed open or decode leaves imageBitmap as it was.
                        new ExceptionUtils(e);
                    }

                    if (imageBitmap != null) {
                        // The camera bitmap is written to app storage under imageFileName, and the
                        // displayed image is read back from there.
                        Helper.storeImage(getActivity(), imageBitmap, imageFileName);
                        imgView.setImageBitmap(Helper.loadImageFromStorage(Helper.getStoragePath(getActivity()), imageFileName));
                    }
                } else if (requestCode == 2000) {
                    try {
                        // data is used directly here, so a null result Intent throws
                        // NullPointerException, which the outer catch handles.
                        InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        imageBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Gallery images are shown from memory without being stored.
                    if (imageBitmap != null)
                        imgView.setImageBitmap(imageBitmap);
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Payloads sent by this fragment are a DiscussionMessage after a successful send, Integer
         * 0 on failure, and the String "msg" on detach. The host tells them apart by type.
         */
        void onFragmentInteraction(Object object);
    }

}
