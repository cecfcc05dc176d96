/*
 * Shows the detail screen of one point of interest. init fills the header, contact, address and
 * description views from mCurrentPoiBase and wires the call, route and share actions.
 * initializeMap swaps a MapFragment into the layout and waits for the map frame's first layout
 * pass, which resizes the frame to the information block and requests the map asynchronously.
 * onMapReady stores the map, turns off its controls and gestures, and has centerMapOnMyLocation
 * pin and zoom on the point. mCurrentPoiBase, mFeature and callingActivity must be set before
 * these run. Every method catches its own exceptions and hands them to ExceptionUtils without
 * rethrowing.
 */
package com.norlenor.fabdroid.base.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.POIBase;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.ImageHelper;
import com.norlenor.fabdroid.utils.helper.SetDrawableBg;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Subclasses supply a layout containing the view ids looked up here and implement onClick, which
 * receives the action button taps. They also decide when init and initializeMap are called.
 */
public abstract class BasePoiActivity extends BaseActivity implements
        View.OnClickListener, OnMapReadyCallback {

    /**
     * TAG
     */
    public static final String TAG = "BasePoiActivity";

    /**
     * The map
     */
    private GoogleMap mMap;
    /**
     * The poi base details, to get bars, restaurant, shop etc
     */
    protected POIBase mCurrentPoiBase;
    /**
     * The last known location
     */
    private Location mCurrentLocation;
    /**
     * The calling activity class name
     */
    protected String callingActivity;
    /**
     * The feature
     */
    protected Feature mFeature;
    /**
     * The layout to call the poi
     */
    private LinearLayout mLayoutCall;
    /**
     * The header view, to edit color or picture in background
     */
    private RelativeLayout mHeaderView;
    /**
     * Button call
     */
    private TextView mPhone;
    /**
     * LinearLayout address
     */
    private LinearLayout mAddress;
    /**
     * Walking time
     */
    protected TextView mTimeTextView;
    /**
     * The poi name
     */
    private TextView mNameTitle;
    /**
     * the logo into the poi detail page
     */
    private ImageView mHeaderLogo;
    /**
     * The poi address
     */
    private TextView mAddressStreet, mAddressZipCodeCity, mAddressTitle;
    /*
     * The picto location
     */
    private ImageView mPictoLocation;
    /*
     * The frame map
     */
    private View frameMap;
    /**
     * The map fragment
     */
    private MapFragment mapFrag;
    /**
     * The poi picture
     */
    private ImageView mPoiLogoImageView;

    /**
     * This method set the postion of the map and the information
     */
    private ViewTreeObserver.OnGlobalLayoutListener mapViewListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Runs on the map frame's layout pass. It removes itself first, so the map is requested
        // and the frame resized only once, even though later layout passes would fire it again.
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            try {
                Log.w(TAG, "mapViewListener ok");
                frameMap.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
                ((MapFragment) getFragmentManager()
                        .findFragmentById(mapFrag.getId()))
                        .getMapAsync(BasePoiActivity.this);
                // The frame is sized in a second one-shot listener on infos_text, because that
                // view's height is only known after it has been laid out.
                final View infosText = findViewById(R.id.infos_text);
                infosText.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                try {
                                    // Width keeps the frame's current width and height copies the
                                    // info block. For example, a 300 px wide frame beside a 180 px
                                    // tall text block becomes 300 by 180, anchored to the right
                                    // edge and to the text's bottom.
                                    RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                                            frameMap.getWidth(),
                                            infosText.getHeight());
                                    llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    llp.addRule(RelativeLayout.ALIGN_BOTTOM,
                                            infosText.getId());
                                    frameMap.setLayoutParams(llp);
                                    // Setting new layout params triggers another layout pass, so
                                    // without this removal the listener would resize the frame
                                    // again on every pass.
                                    infosText.getViewTreeObserver()
                                            .removeGlobalOnLayoutListener(this);
                                } catch (Exception e) {
                                    new ExceptionUtils(e);
                                }
                            }
                        });
                // Check google's play service is installed and up to date on
                // device
                if (GooglePlayServicesUtil
                        .isGooglePlayServicesAvailable(BasePoiActivity.this) == ConnectionResult.SUCCESS) {
                    // Until onMapReady has stored the map, mMap is null and this call returns
                    // without placing anything. onMapReady makes the same call once the map
                    // exists.
                    centerMapOnMyLocation();
                }
            } catch (Exception e) {
                new ExceptionUtils(e);
            }

        }
    };

    /**
     * Initialize UI
     */
    protected void init() {
        // Requires the detail layout to be set and mCurrentPoiBase to be non-null. One catch wraps
        // the whole method, so any exception, such as a missing view or a null photo field, skips
        // all remaining setup.
        try {
            mPictoLocation = (ImageView) findViewById(R.id.picto_location);

            mHeaderView = (RelativeLayout) findViewById(R.id.header);
            mPhone = (TextView) findViewById(R.id.phone);
            mAddress = (LinearLayout) findViewById(R.id.address);
            mAddressStreet = (TextView) findViewById(R.id.mAddressStreet);
            mAddressZipCodeCity = (TextView) findViewById(R.id.mAddressZipCodeCity);
            mNameTitle = (TextView) findViewById(R.id.header_name);
            mHeaderLogo = (ImageView) findViewById(R.id.header_logo);
            mTimeTextView = (TextView) findViewById(R.id.time_walk);
            mAddressTitle = (TextView) findViewById(R.id.header_add);
            mPoiLogoImageView = (ImageView) findViewById(R.id.header_imageView);

            // All three action buttons go to this activity's onClick, which the subclass
            // implements.
            findViewById(R.id.action_call).setOnClickListener(this);
            findViewById(R.id.action_route).setOnClickListener(this);
            findViewById(R.id.action_share).setOnClickListener(this);

            ((TextView) findViewById(R.id.poi_schedule))
                    .setText(mCurrentPoiBase.website);
            ((TextView) findViewById(R.id.poi_schedule))
                    .setText(((TextView) findViewById(R.id.poi_schedule))
                            .getText()
                            + "\n\n"
                            + mCurrentPoiBase.email);
            // The schedule view builds up website, email and, when present, the description, each
            // separated by a blank line. It re-reads its own text before each append.
            if (mCurrentPoiBase.description != null) {
                ((TextView) findViewById(R.id.poi_schedule))
                        .setText(((TextView) findViewById(R.id.poi_schedule))
                                .getText()
                                + "\n\n"
                                + Html.fromHtml(mCurrentPoiBase.description));
            }

            ((ImageView) findViewById(R.id.header_bg))
                    .setImageResource(R.drawable.header_map_bg);

            // Phone
            if (mCurrentPoiBase.phone != null
                    && !mCurrentPoiBase.phone.isEmpty()) {
                // Only a non-null, non-empty phone shows the number and makes a tap dial it
                // through Helper.callNumber. Otherwise noPhone hides the call controls.
                mPhone.setText(mCurrentPoiBase.phone);
                mPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Helper.callNumber(getApplicationContext(),
                                    mCurrentPoiBase.phone);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
            } else {
                noPhone();
            }

            mNameTitle.setText(mCurrentPoiBase.name);

            // Address
            mAddressStreet
                    .setText(mCurrentPoiBase.address);
            // Zip code and city are joined by one space, e.g. 75001 and Paris give "75001 Paris".
            mAddressZipCodeCity.setText(mCurrentPoiBase.zip_code + " "
                    + mCurrentPoiBase.city);
            mAddressTitle.setText(mCurrentPoiBase.address);
            // The route tap is only wired when street, zip code and city are all non-empty, so an
            // incomplete address leaves the block without a click action.
            if (Helper.isNotEmptyString(mCurrentPoiBase.address)
                    && Helper.isNotEmptyString(mCurrentPoiBase.zip_code)
                    && Helper.isNotEmptyString(mCurrentPoiBase.city)) {
                mAddress.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Analytics
                                    .sendEvent("button", "click", "itinerary");

                            // Routing also needs coordinates. A point at exactly 0,0 counts as
                            // unlocated, and the tap then only sends the analytics event.
                            if (isLocated()) {
                                Location endPoint = new Location("");
                                endPoint.setLatitude(mCurrentPoiBase.getLatitude());
                                endPoint.setLongitude(mCurrentPoiBase
                                        .getLongitude());

                                // The start point is re-read from the application on every tap, so
                                // routing uses the latest last known location rather than one
                                // stored when the screen opened.
                                mCurrentLocation = ((FabdroidApplication) getApplicationContext())
                                        .getLastKnownLocation();
                                Helper.openMapForDirection(
                                        _context, mCurrentLocation,
                                        endPoint);
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }

                    }
                });
            }

            // An emergencies category takes priority over the map category. For example,
            // emergencies_category "pharmacy" yields drawable poi_pharmacy, while a null or empty
            // value falls back to map_category.
            String categoryToHandle = (mCurrentPoiBase.emergencies_category != null && !mCurrentPoiBase.emergencies_category.isEmpty()) ? mCurrentPoiBase.emergencies_category
                    : mCurrentPoiBase.map_category;
            //Picto POIs
            String nameIcon = "poi_" + categoryToHandle;
            // getIdentifier returns 0 when no drawable has that name, so an unknown category
            // leaves the header logo without an image.
            int resIconId = getResources().getIdentifier(nameIcon, "drawable",
                    getPackageName());
            mHeaderLogo.setImageResource(resIconId);

            // Image de fond de la barre de titre
            if (mCurrentPoiBase.cover != null && !mCurrentPoiBase.cover.equals("")) {
                // SetDrawableBg fetches the cover from the configured base URL for the header
                // view. A null or empty cover leaves the static header_bg image set above.
                new SetDrawableBg(BuildConfigData.getBASE_URL() + mCurrentPoiBase.cover, mHeaderView).execute();
            }


            // Display poi picture
            if (!mCurrentPoiBase.photo.isEmpty()) {

                // Load picture by lib
                ImageLoader.getInstance().displayImage(
                        BuildConfigData.getBASE_URL() + mCurrentPoiBase.photo,
                        mPoiLogoImageView, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri,
                                                         View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                // With these literals the condition holds, so a failed load fills
                                // the picture area with the feature color. Color.parseColor throws
                                // IllegalArgumentException on a malformed color string.
                                if ("saint_martin".equals("bouillante") || "saint_martin".equals("saint_martin")) {
                                    mPoiLogoImageView.setBackgroundColor(Color
                                            .parseColor(mFeature.color));
                                }
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                                           View view) {

                            }
                        });
            } else if ("saint_martin".equals("bouillante") || "saint_martin".equals("saint_martin")) {
                // An empty photo path gets the same feature-color fill without any image request.
                // A null photo throws at the isEmpty check instead and ends init.
                mPoiLogoImageView.setBackgroundColor(Color
                        .parseColor(mFeature.color));
            }

            // This replaces the dialing listener set above, so taps on the number reach onClick
            // like the action buttons.
            mPhone.setOnClickListener(this);
        } catch (

                Exception e) {
            new ExceptionUtils(e);
        }

    }

    /**
     * Create a sharing intent
     */
    protected void share() {
        try {
            // A playstore_url containing "replace" is dropped, and the text then ends with the app
            // name. Otherwise the URL is appended after a colon and a space.
            String shareUrl = ": " + _settingsGeneral.playstore_url;
            shareUrl = shareUrl.contains("replace") ? "" : shareUrl;
            String shareText = mCurrentPoiBase.name
                    + " à "
                    + mCurrentPoiBase.address
                    + " pour en savoir plus téléchargez l'application "
                    + Helper.getAppName(this) + shareUrl;
            // Helper.share receives the chooser title, the point's name as subject and the
            // composed text.
            Helper.share(BasePoiActivity.this, "open chooser text",
                    mCurrentPoiBase.name, shareText);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    /**
     * This method set the layout when there is no phone number
     */
    protected void noPhone() {
        try {
            // Re-anchors the location picto between separator and separator3, replacing its layout
            // rules from the XML.
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            llp.addRule(RelativeLayout.BELOW, R.id.separator);
            llp.addRule(RelativeLayout.ABOVE, R.id.separator3);
            mPictoLocation.setLayoutParams(llp);
            // The call button, the number, its separator and the first action divider are set to
            // GONE, so they take up no space.
            findViewById(R.id.action_call).setVisibility(View.GONE);
            mPhone.setVisibility(View.GONE);
            findViewById(R.id.separator2).setVisibility(View.GONE);
            findViewById(R.id.actions_divider_1).setVisibility(View.GONE);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    // Google maps part
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // Storing the map first lets centerMapOnMyLocation, here and from the layout listener,
            // actually place the pin.
            mMap = googleMap;
            // Remove zoom button on map
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            // With gestures and buttons off, the map acts as a static preview of the point.
            mMap.getUiSettings().setAllGesturesEnabled(false);
            centerMapOnMyLocation();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Each call puts a new MapFragment in place of whatever sits in R.id.map. The frame listener
     * is only attached if frame_layout_map exists and its observer is alive; otherwise the map is
     * never requested.
     */
    protected void initializeMap() {
        try {
            frameMap = findViewById(R.id.frame_layout_map);

            /*
             * Instance map fragment and replace in UI place
             */
            mapFrag = MapFragment.newInstance();

            // commit schedules the transaction rather than running it at once. mapViewListener
            // looks the fragment up again by id instead of using mapFrag directly.
            getFragmentManager().beginTransaction()
                    .replace(R.id.map, mapFrag).commit();
            // Check if frame map is built to add listener
            if (frameMap != null && frameMap.getViewTreeObserver().isAlive()) {
                frameMap.getViewTreeObserver().addOnGlobalLayoutListener(
                        mapViewListener);
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    /**
     * This method places the poi marker and centers the map on the poi
     */
    private void centerMapOnMyLocation() {
        // Needs both the map and the point, so calls made before onMapReady or without a point
        // return silently. Each call that gets through adds one marker and animates the camera.
        try {
            if (mMap != null && mCurrentPoiBase != null) {

                // With these literals this branch is taken: the pin is decoded and recolored in
                // the background, then placed from onPostExecute.
                if ("saint_martin".equals("bouillante") || "saint_martin".equals("saint_martin")) {
                    // Recolor the pin with the feature color off the UI thread
                    new AsyncTask<Void, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            try {
                                Bitmap bitmap = null;
                                // A non-empty map_category picks the purple pin, otherwise the
                                // dark blue one. Either way the bitmap is then recolored with
                                // mFeature.color.
                                if (mCurrentPoiBase.map_category != null
                                        && !mCurrentPoiBase.map_category
                                        .equals("")) {
                                    bitmap = BitmapFactory
                                            .decodeResource(getResources(),
                                                    R.drawable.pin_purple);
                                } else {
                                    bitmap = BitmapFactory
                                            .decodeResource(getResources(),
                                                    R.drawable.pin_dark_blue);
                                }

                                if (bitmap != null) {
                                    return ImageHelper
                                            .replaceColorForSpecificPixel(
                                                    BasePoiActivity.this,
                                                    bitmap, mFeature.color);
                                }
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }

                            // Returning null after a failed decode or recolor makes onPostExecute
                            // skip the marker entirely.
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            // onPostExecute runs on the UI thread, where GoogleMap expects
                            // addMarker and animateCamera to be called.
                            if (bitmap != null) {
                                // Zoom 13 centers on the point's own coordinates, not on the
                                // device location.
                                try {
                                    // Place marker
                                    mMap.addMarker(new MarkerOptions()
                                            .position(
                                                    new LatLng(
                                                            mCurrentPoiBase
                                                                    .getLatitude(),
                                                            mCurrentPoiBase
                                                                    .getLongitude()))
                                            .draggable(false)
                                            .icon(BitmapDescriptorFactory
                                                    .fromBitmap(bitmap)));
                                    // Update camera
                                    mMap.animateCamera(CameraUpdateFactory
                                            .newLatLngZoom(
                                                    new LatLng(
                                                            mCurrentPoiBase
                                                                    .getLatitude(),
                                                            mCurrentPoiBase
                                                                    .getLongitude()),
                                                    13.0f));
                                } catch (Exception e) {
                                    new ExceptionUtils(e);
                                }

                            }
                        }
                    }.execute();
                }

                else {
                    // Same pin choice as the background path, but the drawables are used as they
                    // are, with no recolor.
                    BitmapDescriptor iconBitmap;
                    if (mCurrentPoiBase.map_category != null
                            && !mCurrentPoiBase.map_category.equals("")) {
                        iconBitmap = BitmapDescriptorFactory
                                .fromResource(R.drawable.pin_purple);
                    } else {
                        iconBitmap = BitmapDescriptorFactory
                                .fromResource(R.drawable.pin_dark_blue);
                    }
                    // Place marker
                    mMap.addMarker(new MarkerOptions().position(new LatLng(
                                    mCurrentPoiBase.getLatitude(),
                                    mCurrentPoiBase.getLongitude())).draggable(false)
                                    .icon(iconBitmap));

                    // Update camera
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                    mCurrentPoiBase.getLatitude(), mCurrentPoiBase.getLongitude()),
                            13.0f));
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The default back action runs first; then the event is sent and Helper.finishGoTo
            // opens the caller. A null or unknown callingActivity makes Class.forName throw, and
            // the catch absorbs it after the default back action has already run.
            super.onBackPressed();
            // Send analytics
            Analytics
                    .sendEvent("button", "click", "back");
            // Go to previous activity

            if (mFeature != null) {
                // When a feature is set, it is handed to finishGoTo along with the caller's class.
                Helper.finishGoTo(this, Class.forName(callingActivity),
                        mFeature);
            } else {
                Helper.finishGoTo(this, Class.forName(callingActivity));
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Return true if correctly located
     *
     * @return {@link Boolean} true if correctly located
     */
    protected boolean isLocated() {
        try {
            // The check uses OR, so only a point at exactly 0,0 counts as unlocated. For example,
            // latitude 0 with longitude 2.35 still returns true.
            if (mCurrentPoiBase.getLatitude() != 0 || mCurrentPoiBase.getLongitude() != 0) {

                return true;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        // Reached both for 0,0 and when reading the coordinates throws, such as with a null
        // mCurrentPoiBase.
        return false;
    }
}
