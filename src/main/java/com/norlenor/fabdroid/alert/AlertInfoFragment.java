/*
 * Builds the screen for reporting one alert in a category: it shows the user's position on a small
 * static map and as reverse-geocoded city, zip code and address, lets the user attach a photo from
 * the camera or gallery or edit the address in another screen, then posts the alert. onCreateView
 * reads the arguments, then init wires the views, starts the map and fills the address, and
 * initActionBar styles the bar. The camera, gallery, address-edit and location-settings screens
 * all report back through onActivityResult, keyed by request codes 0, 1000, 2000 and 3000.
 * mCurrentAlert collects the photo and text as they arrive, and mUpdateAddress, once set, replaces
 * the GPS fix as the alert's coordinates. Most methods catch every exception and pass it to
 * ExceptionUtils, so a failure leaves the screen partly set up instead of crashing.
 */
package com.norlenor.fabdroid.alert;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.map.MapZoomedActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.Alert;
import com.norlenor.fabdroid.bean.Category;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.Permissions;
import com.norlenor.fabdroid.utils.PlayManager;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles its own button clicks and the map-ready callback. Build it with newInstance so that
 * getBundle finds its arguments.
 */
public class AlertInfoFragment extends Fragment implements
        View.OnClickListener, OnMapReadyCallback {
    /**
     * onActivityResult treats this request code as the return from the location settings screen.
     * It reads the location again and finishes the host activity if there is still no fix.
     */
    public static final int ACTION_LOCATION_SOURCE_SETTINGS = 0;
    private View rootView;
    /**
     * hasPicture is set once a photo decodes. sending blocks a second submit while a request is in
     * flight. isPlayServicesAvailable is read once in onCreateView and gates all map work.
     */
    private boolean hasPicture, isBound, sending, isPlayServicesAvailable;
    private Alert mCurrentAlert;
    private Category mCurrentAlertCategory;
    private ImageView mCameraImageView;
    private Location mCurrentLocation;
    private TextView mAlertAddressTextView, mAlertZipCodeTextView,
            mAlertUpdateAdresse,
            mSendAlert, mAlertCityTextView;
    private EditText mAlertDescriptionEditText;
    /**
     * File URI of the camera's output file. onActivityResult falls back to it when the camera
     * returns no data intent.
     */
    private Uri mPreinsertedUri;
    private FragmentActivity mContext;
    private GoogleMap mMap;
    public static final String PARAM_CATEGORY = "ALERT_CATEGORY";

    public static final String PARAM_REDIRECT_ACTIVITY = "PARAM_REDIRECT_ACTIVITY";
    /**
     * Values returned by the address-edit screen. While one of them is non-empty,
     * getCurrentAddress leaves the matching text view alone.
     */
    private String mUpdateZipCode, mUpdateAddressString,
            mUpdateCity;
    static final String PARAM_FEATURE = "PARAM_FEATURE";
    private Feature mFeature;
    /**
     * Last geocoded address. It comes either from reverse geocoding the GPS fix or from forward
     * geocoding a typed address. sendAlert prefers its coordinates over mCurrentLocation, and map
     * taps pass it to the zoomed map.
     */
    private Address mUpdateAddress;
    /**
     * Passed on to AlertSendActivity after a successful send.
     */
    private Class redirectCAClass;
    public static final String TAG = "AlertInfoFragment";

    public AlertInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // If anything in setup throws, the method returns null, so the fragment shows no view at
        // all.
        try {
            rootView = inflater.inflate(R.layout.fragment_alert_info,
                    container, false);
            isPlayServicesAvailable = PlayManager.checkPlayServices();
            // getBundle must run before init and initActionBar, because both read
            // mCurrentAlertCategory and mFeature.
            getBundle();

            init();

            initActionBar();

            /**
             * We can't be always sure that the GPSService has started so we are doing this check
             */
            mCurrentLocation = getLocation();

        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
        return rootView;
    }

    private void initActionBar() {
        try {
            ActionBar actionBar = getActivity().getActionBar();

            // Color.parseColor throws on a string it cannot parse. That exception skips the title
            // and home-button setup below, and the bar keeps its default look.
            Helper.changeActionBarColor(Color.parseColor(mFeature.color), actionBar);

            TypefaceSpan.setActionBarBase(getActivity(), actionBar,
                    mCurrentAlertCategory.name);

            // On API 19 and up, the home icon is hidden. On older versions, it is replaced with a
            // transparent drawable, so in both cases only the up arrow shows.
            if (Build.VERSION.SDK_INT > 18) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setIcon(android.R.color.transparent);
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Needs an inflated rootView, the arguments read by getBundle, and mContext from onAttach.
     */
    public void init() {
        try {

            // A new Alert is created each time the view is built, so a photo or text from an
            // earlier view is not carried over.
            mCurrentAlert = new Alert();

            mCameraImageView = (ImageView) rootView
                    .findViewById(R.id.alert_image_camera);

            mAlertCityTextView = (TextView) rootView
                    .findViewById(R.id.alert_city);
            mAlertAddressTextView = (TextView) rootView
                    .findViewById(R.id.alert_address);
            mAlertZipCodeTextView = (TextView) rootView
                    .findViewById(R.id.alert_zipcode);
            mAlertUpdateAdresse = (TextView) rootView
                    .findViewById(R.id.alert_update_address);
            mSendAlert = (TextView) rootView.findViewById(R.id.alert_send);
            mAlertDescriptionEditText = (EditText) rootView
                    .findViewById(R.id.alert_edittext);

            TypefaceSpan.setRalewayTypeface(getActivity(), mSendAlert);
            TypefaceSpan.setRalewayTypeface(getActivity(), mAlertUpdateAdresse);

            mSendAlert.setOnClickListener(this);
            mAlertUpdateAdresse.setOnClickListener(this);
            rootView.findViewById(R.id.alert_camera).setOnClickListener(this);

            mContext.getResources().getIdentifier(mCurrentAlertCategory.banner, "drawable",
                    mContext.getPackageName());

            // initializeMap also refreshes mCurrentLocation, so the null check below sees that
            // fresh value rather than a field that onCreateView has not set yet.
            initializeMap();

            if (mCurrentLocation != null)
                getCurrentAddress(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The keys match those getBundle reads. The category and redirect class go in as Serializable
     * and the feature as Parcelable. Returns null only if building the bundle throws.
     */
    public static AlertInfoFragment newInstance(Category category, Class redirectClass, Feature feature) {
        try {
            AlertInfoFragment fragment = new AlertInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(PARAM_FEATURE, feature);
            bundle.putSerializable(PARAM_CATEGORY, category);
            bundle.putSerializable(PARAM_REDIRECT_ACTIVITY, redirectClass);
            fragment.setArguments(bundle);
            return fragment;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    public void getBundle() {
        try {
            Bundle bundle = getArguments();
            mCurrentAlertCategory = (Category) bundle
                    .getSerializable(PARAM_CATEGORY);
            redirectCAClass = (Class) bundle
                    .getSerializable(PARAM_REDIRECT_ACTIVITY);
            mFeature = bundle.getParcelable(PARAM_FEATURE);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Asks the application for its GPS service, creating it first if the static field is null. If
     * the field is still null after that, the call throws, the exception is caught, and null is
     * returned.
     */
    private Location getLocation() {
        try {

            if (FabdroidApplication.gpsService == null)
                FabdroidApplication.getTimerGpsService();

            return FabdroidApplication.gpsService.getLocation();

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Expects both mMap and mCurrentLocation to be non-null; onMapReady is its only caller. Zoom
     * level 13 frames a town-sized area, and the pin cannot be dragged.
     */
    private void centerMapOnMyLocation() {
        try {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    mCurrentLocation.getLatitude(), mCurrentLocation
                            .getLongitude()), 13));

            mMap.addMarker(new MarkerOptions()
                    .position(
                            new LatLng(mCurrentLocation.getLatitude(),
                                    mCurrentLocation.getLongitude())).draggable(false)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.pin_pink_fat)));

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The map is requested only when Play services are present, a location is known and no map
     * exists yet. getMapAsync later calls onMapReady. Without a fix, the location is read once
     * more but no map is loaded, so mMap stays null and the address-edit path skips the map
     * update.
     */
    private void initializeMap() {
        try {

            mCurrentLocation = getLocation();

            if (isPlayServicesAvailable) {
                if (mCurrentLocation != null) {
                    if (mMap == null) {

                        // The map is a nested fragment, so it is looked up through the child
                        // fragment manager. The cast requires map_alert to be a SupportMapFragment
                        // in the layout.
                        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                                .findFragmentById(R.id.map_alert);
                        mapFragment.getMapAsync(this);
                    }
                } else {
                    mCurrentLocation = getLocation();
                }
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            mMap = googleMap;
            // A tap opens the zoomed map on mUpdateAddress. That value is still null if reverse
            // geocoding has not succeeded yet.
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng arg0) {
                    try {
                        MapZoomedActivity.newInstance(getActivity() , mFeature , mUpdateAddress);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });

            // Every gesture is turned off, so the map works as a static preview; taps still reach
            // the click listener above.
            mMap.getUiSettings().setScrollGesturesEnabled(false);
            mMap.getUiSettings().setScrollGesturesEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setAllGesturesEnabled(false);
            mMap.getUiSettings().setZoomGesturesEnabled(false);

            centerMapOnMyLocation();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // Keeps the host as a FragmentActivity for the resource lookup in init. If the host is
            // not one, the cast throws and super.onAttach is skipped.
            mContext = (FragmentActivity) activity;
            super.onAttach(activity);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Reverse geocodes a single result and uses it. If the geocoder throws or returns an empty
     * list, get(0) fails, the exception is caught, and no field changes.
     */
    public void getCurrentAddress(double lat, double lng) {
        try {
            Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());

            List<Address> addresses = gcd.getFromLocation(lat, lng, 1);

            // mUpdateAddress is replaced even when the text views keep typed values. After a
            // rejected typed address, the coordinates therefore fall back to the GPS-derived
            // address.
            mUpdateAddress = addresses.get(0);

            // Each view is filled only if the user has not supplied that part. Example:
            // mUpdateCity is "Lyon" and mUpdateZipCode is empty, so the city view is kept and the
            // zip view takes the geocoder's postal code.
            if ((mUpdateCity == null) || mUpdateCity.equals("")) {
                mAlertCityTextView.setText(addresses.get(0).getLocality());
            }

            if ((mUpdateZipCode == null)
                    || mUpdateZipCode.equals("")) {
                mAlertZipCodeTextView.setText(addresses.get(0).getPostalCode());
            }

            if ((mUpdateAddressString == null)
                    || mUpdateAddressString.equals("")) {
                mAlertAddressTextView
                        .setText(addresses.get(0).getAddressLine(0));
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Used only by the gallery branch.
        Bitmap thumbnail = null;
        try {
            // resultCode is not checked here, so any return from this request reads the location
            // again.
            if (requestCode == ACTION_LOCATION_SOURCE_SETTINGS) {

                mCurrentLocation = getLocation();

                if (mCurrentLocation == null) {
                    getActivity().finish();
                } else {
                    initializeMap();

                    getCurrentAddress(mCurrentLocation.getLatitude(),
                            mCurrentLocation.getLongitude());
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == 1000) {

				/*
                 * Handles the images taken by the camera app
				 */

                Uri uri = data != null ? data.getData() : null;
                // A camera given an output URI may return no data intent. The URI is then taken in
                // this order: the intent's data, mPreinsertedUri, and finally the copy
                // createImageFile saved in preferences. That last copy still exists if the
                // fragment was recreated while the camera was open and the field came back null.
                if (uri == null && mPreinsertedUri != null) {
                    uri = mPreinsertedUri;
                }

                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                if (uri == null) {
                    String imageuri = prefs.getString("imageuri", null);
                    // If no URI was stored either, this call or the open below fails and no photo
                    // is set.
                    uri = Uri.parse(imageuri);
                }

                Log.w(TAG, "imageUri: " + uri);

                Bitmap bitmap = null;

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at a quarter of the width and height, one sixteenth of the pixels.
                    // Example: a 4000x3000 photo becomes a 1000x750 bitmap, which keeps memory use
                    // and the encoded upload small.
                    options.inSampleSize = 4;
                    AssetFileDescriptor assetFileDescriptor = getActivity()
                            .getContentResolver().openAssetFileDescriptor(uri,
                                    "r");
                    FileDescriptor fileDescriptor = assetFileDescriptor
                            .getFileDescriptor();
                    bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor,
                            null, options);
                    // If the open throws an IOException, the error is only printed. bitmap stays
                    // null, so the screen and the alert are left as they were.
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    // Handle the error
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    hasPicture = true;

                    mCameraImageView.setImageBitmap(bitmap);

                    // sendAlert posts this string as photo_base64 and will not send while it is
                    // still null.
                    mCurrentAlert.photo = Helper.encodeBitmap(bitmap);

                    rootView.findViewById(R.id.alert_text_camera)
                            .setVisibility(View.GONE);

                    Analytics.sendEvent("photo", "upload", "success");
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == 2000) {
                // Gallery picks arrive as a content URI in the data intent. A null intent throws,
                // the exception is caught, thumbnail stays null, and nothing changes.
                try {
                    final InputStream imageStream = getActivity()
                            .getContentResolver().openInputStream(
                                    data.getData());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    thumbnail = BitmapFactory.decodeStream(imageStream, null,
                            options);
                    imageStream.close();
                } catch (Exception e) {
                    new ExceptionUtils(e);
                }

                if (thumbnail != null) {
                    hasPicture = true;
                    mCameraImageView.setImageBitmap(thumbnail);
                    mCameraImageView.setAdjustViewBounds(true);

                    mCurrentAlert.photo = Helper.encodeBitmap(thumbnail);

                    rootView.findViewById(R.id.alert_text_camera)
                            .setVisibility(View.GONE);
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == 3000) {// Dans le cas de la modification de
                // l'adresse

                mUpdateCity = data.getStringExtra(AlertInfoUpdateActivity.CITY_VALUE);
                // These values are stored before geocoding. Even if the typed address is rejected,
                // later calls to getCurrentAddress skip every field that is non-empty here.
                mUpdateZipCode = data.getStringExtra(AlertInfoUpdateActivity.ZIPCODE_VALUE);
                mUpdateAddressString = data.getStringExtra(AlertInfoUpdateActivity.ADDRESS_VALUE);

                List<Address> addressList = null;

                Geocoder coder = new Geocoder(getActivity(), Locale.getDefault());

                try {
                    // May throw an IOException
                    addressList = coder.getFromLocationName(mUpdateAddressString + " " + mUpdateZipCode + " " + mUpdateCity, 1);
                } catch (Exception ex) {
                    new ExceptionUtils(ex);
                    // If the geocoder throws, handling stops, leaving the views, map and
                    // mUpdateAddress unchanged.
                    return;
                }

                // verification de l'existance de la location
                if (addressList.size() == -1 || addressList.size() <= 0) {

                    // Restores mUpdateAddress from the GPS fix. That needs mCurrentLocation; if it
                    // is null, the outer catch ends the handling.
                    StringHelper.displayLongToast(getActivity(), getString(R.string.address_not_valid));
                    getCurrentAddress(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());

                } else {
                    String toast = addressList.get(0).getLocality();
                    toast += addressList.get(0).getAddressLine(0);
                    toast += addressList.get(0).getAddressLine(0);
                    // Setting the correct address's data
                    mUpdateAddress = addressList.get(0);
                    mUpdateAddress.setLatitude(addressList.get(0).getLatitude());
                    mUpdateAddress.setLongitude(addressList.get(0).getLongitude());

                    // Activer si inmplimenting map
                    if (isPlayServicesAvailable && mMap != null) {
                        // The click listener is replaced so the zoomed map opens on the new
                        // mUpdateAddress. The map is there once onMapReady has set mMap (only
                        // with a known position); without it the typed address is still shown.
                        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                            @Override
                            public void onMapClick(LatLng arg0) {
                                MapZoomedActivity.newInstance(getActivity(), mFeature , mUpdateAddress);
                            }
                        });

                        mMap.getUiSettings().setScrollGesturesEnabled(false);
                        mMap.getUiSettings().setScrollGesturesEnabled(false);
                        mMap.getUiSettings().setZoomControlsEnabled(false);
                        mMap.getUiSettings().setAllGesturesEnabled(false);
                        mMap.getUiSettings().setZoomGesturesEnabled(false);

                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(mUpdateAddress.getLatitude(), mUpdateAddress
                                        .getLongitude()), 13));

                        // Removes the earlier GPS marker so that only the pin for the typed
                        // address shows.
                        mMap.clear();
                        mMap.addMarker(new MarkerOptions()
                                .position(
                                        new LatLng(mUpdateAddress.getLatitude(),
                                                mUpdateAddress.getLongitude())).draggable(false)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.pin_pink_fat)));
                    }

                    // The views show the strings exactly as typed, not the geocoder's formatting
                    // of them.
                    mAlertCityTextView.setText(mUpdateCity);
                    mAlertZipCodeTextView.setText(mUpdateZipCode);
                    mAlertAddressTextView.setText(mUpdateAddressString);
                }


            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.alert_camera:
                    selectImage();
                    break;
                case R.id.alert_send:

                    // sending stays true until one of the request callbacks resets it, so repeated
                    // taps post only once.
                    if (!sending) {
                        sendAlert();
                    }

                    break;

                case R.id.alert_update_address:
                    Analytics.sendEvent("button", "click", "edit address");
                    Intent updateAlertInfoIntent = new Intent(getActivity(),
                            AlertInfoUpdateActivity.class);
                    updateAlertInfoIntent.putExtra(PARAM_FEATURE, mFeature);
                    // onActivityResult handles request code 3000 by reading the city, zip code and
                    // address extras.
                    startActivityForResult(updateAlertInfoIntent, 3000);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Copies the text views into mCurrentAlert, requires a description, and picks coordinates. It
     * shows a progress dialog and only then checks for a photo; with no photo it closes the dialog
     * straight away and shows a toast.
     */
    private void sendAlert() {
        try {
            SessionManager session = new SessionManager(getActivity()
                    .getApplicationContext());

            mCurrentAlert.city = mAlertCityTextView.getText().toString();
            mCurrentAlert.address = mAlertAddressTextView.getText().toString();
            mCurrentAlert.zip_code = mAlertZipCodeTextView.getText().toString();

            mCurrentAlert.category = mCurrentAlertCategory.label;

            boolean check = true;

            if (mAlertDescriptionEditText.getText().toString().equals("")) {
                StringHelper
                        .displayShortToast(
                                getActivity(),
                                getString(R.string.alert_error_empty_field_description));
                // Only a completely empty description fails this check; text made only of spaces
                // passes.
                check = false;
            } else {
                mCurrentAlert.description = mAlertDescriptionEditText.getText()
                        .toString();
            }


            // A typed address that geocoded wins over the GPS fix. If neither exists, latitude and
            // longitude stay null and are sent as "0" below.
            if(mUpdateAddress != null) {
                mCurrentAlert.latitude = String.valueOf(mUpdateAddress.getLatitude());
                mCurrentAlert.longitude = String.valueOf(mUpdateAddress.getLongitude());
            } else if(mCurrentLocation != null){
                mCurrentAlert.latitude = String.valueOf(mCurrentLocation
                        .getLatitude());
                mCurrentAlert.longitude = String.valueOf(mCurrentLocation
                        .getLongitude());
            }


            if (check) {
                final ProgressDialog pd = new ProgressDialog(getActivity());
                pd.setIndeterminate(true);
                pd.setMessage(getActivity().getString(R.string.sending_alert));
                pd.show();

                Map<String, String> params = new HashMap<String, String>();

                // user_id is sent only for a logged-in session.
                if (session.isLoggedIn()) {
                    params.put("user_id", session.getUserId());
                }
                params.put("category", mCurrentAlert.category);
                params.put("address", mCurrentAlert.address);
                params.put("zip_code", mCurrentAlert.zip_code);
                params.put("city", mCurrentAlert.city);
                params.put("description", mCurrentAlert.description);

                params.put("photo_base64", mCurrentAlert.photo);

                if (mCurrentAlert.latitude != null) {
                    params.put("latitude", mCurrentAlert.latitude);
                } else {
                    params.put("latitude", "0");
                }

                if (mCurrentAlert.longitude != null) {
                    params.put("longitude", mCurrentAlert.longitude);
                } else {
                    params.put("longitude", "0");
                }

                params.put("feature_id", String.valueOf(mFeature.id));

                sending = true;

                String url = ConstantsSDK.URL_ALERT;

                // The request is made only with a photo. Without one, sending is cleared and the
                // user is told a picture is required.
                if (mCurrentAlert.photo != null) {
                    // The outcome comes back through the listener. Both callbacks clear sending
                    // and close the dialog before doing anything else.
                    new QueriesModifyObject(getActivity(),
                            new QueriesModifyObject.Listener() {

                                @Override
                                public void onSuccess(String result, int code) {
                                    try {
                                        sending = false;
                                        pd.dismiss();

                                        // Only HTTP 201 (Created) counts as success and opens
                                        // AlertSendActivity with the redirect class and feature.
                                        // Any other code just logs an analytics event and leaves
                                        // the user on this screen.
                                        if (code == 201) {
                                            AlertSendActivity.newInstance(
                                                    getActivity(),
                                                    redirectCAClass, mFeature);

                                            Analytics.sendEvent("alert", "send",
                                                    "success");
                                        } else {
                                            Analytics.sendEvent("popup",
                                                    "display",
                                                    "field incomplete");
                                        }
                                    } catch (Exception e) {
                                        new ExceptionUtils(e);
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    try {
                                        sending = false;
                                        pd.dismiss();

                                        StringHelper
                                                .displayShortToast(
                                                        getActivity(),
                                                        getString(R.string.alert_cannot_send_now));
                                    } catch (Exception ex) {
                                        new ExceptionUtils(ex);
                                    }
                                }
                            }).modifyObject(url,
                            1, params, null);

                } else {
                    sending = false;
                    pd.dismiss();

                    StringHelper.displayShortToast(getActivity(),
                            getString(R.string.alert_mandatory_picture));
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Creates an empty file in the public Pictures directory, named "JPEG_" plus a yyyyMMdd_HHmmss
     * stamp, an underscore, the digits createTempFile adds, and ".jpg". Its URI is saved both in
     * mPreinsertedUri and in preferences under "imageuri" for onActivityResult. Returns null on
     * failure, and the caller then does not launch the camera.
     */
    private File createImageFile() throws IOException {
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            // mkdir creates only the last directory level, so this works only when the parent
            // already exists.
            if (!storageDir.exists()) {
                storageDir.mkdir();
            }

            File image = File.createTempFile(imageFileName, /* prefix */
                    ".jpg", /* suffix */
                    storageDir /* directory */
            );

            mPreinsertedUri = Uri.fromFile(image);

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            prefs.edit().putString("imageuri", mPreinsertedUri.toString())
                    .apply();

            return image;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Offers "take picture" or "choose photo". The chosen action runs only when all four
     * permission calls return true; otherwise the tap does nothing further here.
     */
    private void selectImage() {
        try {

            Analytics.sendEvent("button", "click", "photo alert");

            final CharSequence[] items = {getString(R.string.take_picture),
                    getString(R.string.choose_photo)};

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.add_picture));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    try {
                        Boolean granted1 = Permissions.accessToPermissions(
                                getActivity(), Manifest.permission.CAMERA,
                                FabdroidApplication.REQUEST_CAMERA);
                        Boolean granted2 = Permissions.accessToPermissions(
                                getActivity(), Manifest.permission.CAMERA,
                                0);
                        Boolean granted3 = Permissions
                                .accessToPermissions(
                                        getActivity(),
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        FabdroidApplication.REQUEST_READ_EXTERNAL_STORAGE);
                        Boolean granted4 = Permissions.accessToPermissions(
                                getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                FabdroidApplication.REQUEST_WRITE_EXTERNAL_STORAGE);

                        if (granted1 && granted2 && granted3 && granted4) {
                            // The branch is chosen by comparing the tapped label with the resource
                            // strings, so the two labels must differ.
                            if (items[item].equals(getString(R.string.take_picture))) {
                                File photoFile = null;
                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());
                                Intent cameraIntent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);

                                // Goes on only if some installed app handles image capture.
                                if (cameraIntent.resolveActivity(getActivity()
                                        .getPackageManager()) != null) {
                                    try {
                                        photoFile = createImageFile();
                                    } catch (Exception e) {
                                        new ExceptionUtils(e);
                                    }

                                    if (photoFile != null) {

                                        Log.w(TAG , "photoFile not null" + photoFile.length());
                                        // "output" is the value of MediaStore.EXTRA_OUTPUT, so the
                                        // camera writes the full image to this file. That is why
                                        // the result handler reads from the file URI.
                                        cameraIntent
                                                .putExtra(
                                                "output",
                                                    Uri.fromFile(photoFile)
                                                );

                                        mPreinsertedUri = Uri.fromFile(photoFile);
                                        startActivityForResult(cameraIntent,
                                                1000);
                                    }
                                }

                            } else if (items[item].equals(getString(R.string.choose_photo))) {
                                // Opens a chooser for openable image content. onActivityResult
                                // handles the pick under request code 2000.
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                startActivityForResult(Intent.createChooser(
                                        intent, "Select Picture"), 2000);

                            }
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
}
