/*
 * Shows one event on a detail screen. onCreate sets the layout. getBundle takes the Event, its
 * category and a Feature from the launching intent. init finds the views and reveals only the
 * header actions the Feature enables, setClickAction sends their clicks to this activity, and
 * fillFields writes the address, dates, phone, title, body, image and map. The calls depend on
 * that order: init reads mFeature, setClickAction uses the views init found, and fillFields needs
 * both the event and the views. getPushEvent can instead load the event by id from stored
 * preferences and refill the screen, while getDuration and processFinish show a walking or driving
 * travel time to the event.
 */
package com.norlenor.fabdroid.base.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Event;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.GetDirectionDuration;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.DateHelper;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONObject;

/**
 * Abstract, so a subclass must supply onClick for the views wired in setClickAction. This activity
 * is also the callback for the map and for the travel-time task. Each method here catches any
 * exception and hands it to ExceptionUtils, so a failure stops that method partway without
 * reaching the caller.
 */
public abstract class BaseEvent extends BaseActivity implements View.OnClickListener, GetDirectionDuration.AsyncResponse, OnMapReadyCallback {
    public static final String TAG = "BaseEvent";
    /**
     * Intent extra key for the serialized Event read by getBundle; the category and the Feature
     * use the literal keys "category" and "PARAM_FEATURE".
     */
    public static final String PARAM_EVENT = "EVENT";

    /**
     * Event on screen, set by getBundle or replaced by the response in getPushEvent, and read by
     * fillFields, the map helpers and getDuration.
     */
    protected Event mCurrentEvent;
    /**
     * Device position used as the route start by getDuration, which does nothing while this is
     * null.
     */
    protected Location mCurrentLocation;
    /**
     * Optional category from the intent; when present, fillFields passes it through Helper.ucFirst
     * and shows it as the action bar title.
     */
    private String mCategory;

    private TextView mAddressTextView;
    protected TextView mPhoneTextView;
    protected TextView mTimeTextView;
    private TextView mBodyTextView;
    private ImageView mHeaderImageView;
    private TextView mHeaderEventTitle;
    private TextView mHeaderEventDateDay;
    private TextView mHeaderEventDateMonth;
    private TextView mHeaderEventTime;

    private TextView mCalendarDescStart;
    private TextView mCalendarDescEnd;
    private ImageView mPictoCalendar;

    private View mCallView;
    private View mShareView;
    private View mLocationView;
    private View mCalendarView;
    private View mFavoriteView;

    private ImageView mPictoLocation;


    /**
     * Holds the IS_PUSH preference read by getPushEvent; null means no push event was waiting.
     */
    protected String is_push;

    // For google api drivecar duration
    private boolean driving;
    /**
     * Route ends saved by getDuration so processFinish can repeat the same request in driving
     * mode.
     */
    LatLng mSource;
    LatLng mDestination;

    // google map
    private GoogleMap mMap;

    /**
     * Formatted day, month, year and time parts of the start and end dates, filled by fillFields
     * and left null when that date is missing.
     */
    private CharSequence dayNumberStart;
    private CharSequence monthStart;
    private CharSequence yearStart;
    private CharSequence hourStart;
    private CharSequence dayNumberEnd;
    private CharSequence monthEnd;
    private CharSequence yearEnd;
    private CharSequence hourEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The layout must be set here before the findViewById calls in init can find anything.
            setContentView(R.layout.activity_event_item);

        } catch (Exception e) {

            new ExceptionUtils(e);
        }
    }

    protected void getBundle() {
        try {
            // With no extras nothing is read, so mCurrentEvent and mFeature keep their earlier
            // values, and init fails on mFeature if it is still null.
            if (getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                mCurrentEvent = (Event) bundle.getSerializable(PARAM_EVENT);
                mCategory = bundle.getString("category");
                mFeature = (Feature) bundle.getParcelable("PARAM_FEATURE");
            }
        } catch (Exception e) {

            new ExceptionUtils(e);
        }
    }

    protected void init() {
        try{
            mCallView = findViewById(R.id.layout_event_call);
            mShareView = findViewById(R.id.layout_event_share);
            mLocationView = findViewById(R.id.layout_event_location);
            mCalendarView = findViewById(R.id.layout_event_calendar);
            mFavoriteView = findViewById(R.id.layout_event_favorite);
            // These views are only ever made visible here, never hidden, so an action the Feature
            // disables keeps the visibility the layout gives it.
            if (mFeature.header_action_call) {
                mCallView.setVisibility(View.VISIBLE);
            }
            if(mFeature.header_action_map) {
                mLocationView.setVisibility(View.VISIBLE);
            }
            if(mFeature.header_action_favorite) {
                mFavoriteView.setVisibility(View.VISIBLE);
            }
            if(mFeature.header_action_calendar) {
                mCalendarView.setVisibility(View.VISIBLE);
            }
            if(mFeature.header_action_share) {
                mShareView.setVisibility(View.VISIBLE);
            }
            boolean email = mFeature.header_action_email;
            boolean vCard = mFeature.header_action_vcard;
            boolean map = mFeature.header_action_floor_plan;

            // Every view found from here on is later used by noPhone, setClickAction and
            // fillFields, so those must run after init.
            mPictoLocation = (ImageView) findViewById(R.id.picto_location); //map icon
            mPhoneTextView = (TextView) findViewById(R.id.phone);
            mAddressTextView = (TextView) findViewById(R.id.address);
            mTimeTextView = (TextView) findViewById(R.id.time_walk);
            mBodyTextView = (TextView) findViewById(R.id.body_post);
            mHeaderImageView = (ImageView) findViewById(R.id.header_imageView);
            mHeaderEventTitle = (TextView) findViewById(R.id.header_event_title);
            mHeaderEventDateDay = (TextView) findViewById(R.id.header_event_date_day);
            mHeaderEventTime = (TextView) findViewById(R.id.header_event_time_text);
            mHeaderEventDateMonth = (TextView) findViewById(R.id.header_event_date_month);
            mPictoCalendar = (ImageView) findViewById(R.id.picto_calendar);
            mCalendarDescStart = (TextView) findViewById(R.id.calendar_description_start_tv);
            mCalendarDescEnd = (TextView) findViewById(R.id.calendar_description_end_tv);

            ScrollView mScrollView = (ScrollView) findViewById(R.id.scroll_event_item);
            // Scrolls to the top so the screen opens at the header.
            mScrollView.fullScroll(View.FOCUS_UP);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    protected void setClickAction() {
        try {
            // A null view throws here, and the catch then leaves every later listener unset.
            mCallView.setOnClickListener(this);
            mShareView.setOnClickListener(this);
            mLocationView.setOnClickListener(this);
            mCalendarView.setOnClickListener(this);
            mFavoriteView.setOnClickListener(this);
            mPhoneTextView.setOnClickListener(this);
            mAddressTextView.setOnClickListener(this);

        } catch (Exception e) {

            new ExceptionUtils(e);
        }
    }

    // Fill the fields view
    protected void fillFields() {

        try{

            if(mCategory != null){
                TypefaceSpan.setActionBarBase(getApplicationContext(), _actionBar, Helper.ucFirst(mCategory));
            }

            // Address
            if (mCurrentEvent.address == null && mCurrentEvent.zip_code == null && mCurrentEvent.city == null) {
                // Runs only when all three parts are null; if any part is non-null but empty, the
                // location views stay visible with an empty or partial address.
                noLocation();
            } else {
                // Non-empty parts are joined as address, a line break, zip, a space, then city:
                // address "A", zip "Z" and city "C" give "A", a new line, then "Z C"; a city alone
                // gives just "C".
                String address = "";
                if (mCurrentEvent.address != null && !mCurrentEvent.address.isEmpty()) {
                    address = mCurrentEvent.address + "\n";
                }
                if (mCurrentEvent.zip_code != null && !mCurrentEvent.zip_code.isEmpty()) {
                    address = address + mCurrentEvent.zip_code + " ";
                }
                if (mCurrentEvent.city != null && !mCurrentEvent.city.isEmpty()){
                    address = address + mCurrentEvent.city;
                }
                mAddressTextView.setText(address);
            }

            // Calendar
            String DescStart = "";
            String DescEnd = "";
            if(mCurrentEvent.start_date != null) {
                // The time is formatted as HH:mm with the colon handed to Helper.replaceBy along
                // with "h", and the day and hour pass through DateHelper, giving text shaped like
                // "Date de début : day month year, hour".
                dayNumberStart = DateFormat.format("dd", mCurrentEvent.start_date);
                monthStart = android.text.format.DateFormat.format("MMMM", mCurrentEvent.start_date);
                yearStart = DateFormat.format("yyyy", mCurrentEvent.start_date);
                hourStart = Helper.replaceBy(String.valueOf(android.text.format.DateFormat.format("HH:mm", mCurrentEvent.start_date)),":","h");
                DescStart = DescStart + "Date de début : ";
                DescStart = DescStart + DateHelper.oneByFirst(String.valueOf(dayNumberStart)) + " " + monthStart + " " + yearStart;
                DescStart = DescStart + ", "; DescStart = DescStart + DateHelper.removeZeroFromHour((String) hourStart);
            }
            if(mCurrentEvent.end_date != null) {
                dayNumberEnd = DateFormat.format("dd", mCurrentEvent.end_date);
                monthEnd = android.text.format.DateFormat.format("MMMM", mCurrentEvent.end_date);
                yearEnd = DateFormat.format("yyyy", mCurrentEvent.end_date);
                hourEnd = Helper.replaceBy(String.valueOf(android.text.format.DateFormat.format("HH:mm", mCurrentEvent.end_date)),":","h");
                DescEnd = DescEnd + "Date de fin : ";
                DescEnd = DescEnd + DateHelper.oneByFirst(String.valueOf(dayNumberEnd)) + " " + monthEnd + " " + yearEnd;
                DescEnd = DescEnd + ", "; DescEnd = DescEnd + DateHelper.removeZeroFromHour((String) hourEnd);
            }

            // If either date exists, both lines are written, the missing one as an empty string;
            // only when both are missing are the calendar picto and the start line hidden.
            if (!DescStart.isEmpty() || !DescEnd.isEmpty()){
                mCalendarDescStart.setText(DescStart);
                mCalendarDescEnd.setText(DescEnd);
            } else {
                mPictoCalendar.setVisibility(View.GONE);
                mCalendarDescStart.setVisibility(View.GONE);
            }

            // start_date is only formatted here when it is set. Any exception jumps to the catch
            // and skips phone, title, body, image and map.
            if (mCurrentEvent.start_date != null) {
                // The header badge gets the MMM month and the two-digit day, and the header time
                // text gets the full date through Helper.parseDate.
                mHeaderEventDateMonth.setText(DateFormat.format("MMM", mCurrentEvent.start_date).toString());
                mHeaderEventDateDay.setText(DateFormat.format("dd", mCurrentEvent.start_date));
                mHeaderEventTime.setText(Helper.parseDate(mCurrentEvent.start_date,"dd MMMM yyyy"));
            }

            // Phone
            if (mCurrentEvent.phone != null && !mCurrentEvent.phone.isEmpty()) {
                mPhoneTextView.setText(mCurrentEvent.phone);
            } else {
                noPhone();
            }

            // Title
            mHeaderEventTitle.setText(Html.fromHtml(mCurrentEvent.name));

            // Body
            mBodyTextView.setText(Html.fromHtml(mCurrentEvent.description));

            // Image
            if (mCurrentEvent.photo != null && !mCurrentEvent.photo.isEmpty()) {
                // The photo value is joined after BuildConfigData.getBASE_URL(); if loading fails
                // the header falls back to the no_bg drawable, and the other callbacks do nothing.
                ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL() + mCurrentEvent.photo, mHeaderImageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        try{
                            mHeaderImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_bg));
                        } catch (Exception e){
                            new ExceptionUtils(e);
                        }
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }

            // Links
            Linkify.addLinks(mBodyTextView, Linkify.ALL);

            // Map
            initializeMap();
            // On the first pass mMap is still null because getMapAsync answers later in
            // onMapReady, so centring happens there. A later call, such as the one from
            // getPushEvent, finds mMap set and centres here, adding another marker.
            if (isLocated() && mMap != null) {
                centerMapOnLocation();
            }

        }catch (Exception e){
            new ExceptionUtils(e);
        }

    }

    /**
     * Requests the map only while mMap is null, so once per activity; an event at 0,0 gets its
     * location views hidden instead. When the inherited isPlayServicesAvailable is false, nothing
     * happens.
     */
    private void initializeMap() {
        try {
            if (isPlayServicesAvailable) {
                if (!isLocated()) {
                    noLocation();
                } else {
                    if (mMap == null) {
                        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
                    }
                }
            }
        }catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before centring because centerMapOnLocation reads mMap, and because fillFields
        // checks for a non-null mMap to centre at once.
        mMap = googleMap;
        if (isLocated()) {
            centerMapOnLocation();
        }
    }

    /**
     * Hides the phone row and the call action, overriding any visibility init gave the call view.
     * It then gives the location picto new layout params between separator and separator3 with a
     * small right margin; these replace whatever rules the layout had set on it.
     */
    protected void noPhone() {
        try{
            findViewById(R.id.picto_phone).setVisibility(View.GONE);
            mPhoneTextView.setVisibility(View.GONE);
            findViewById(R.id.separator2).setVisibility(View.GONE);
            findViewById(R.id.layout_event_call).setVisibility(View.GONE);
            findViewById(R.id.divider_call).setVisibility(View.GONE);

            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.BELOW, R.id.separator);
            relativeParams.addRule(RelativeLayout.ABOVE, R.id.separator3);
            relativeParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.padding_small), 0);
            mPictoLocation.setLayoutParams(relativeParams);
        }catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    /**
     * Hides the map, walk time, address and location action, then pads infos_text by
     * padding_normal on the left and right and zero on the top and bottom.
     */
    protected void noLocation() {
        try{
            findViewById(R.id.frame_layout_map).setVisibility(View.GONE);
            findViewById(R.id.picto_walk).setVisibility(View.GONE);
            findViewById(R.id.time_walk).setVisibility(View.GONE);
            findViewById(R.id.separator4).setVisibility(View.GONE);
            findViewById(R.id.picto_location).setVisibility(View.GONE);
            findViewById(R.id.address).setVisibility(View.GONE);
            findViewById(R.id.layout_event_location).setVisibility(View.GONE);
            findViewById(R.id.divider_calendar).setVisibility(View.GONE);
            findViewById(R.id.infos_text).setPadding(Math.round(getResources().getDimension(R.dimen.padding_normal)), 0, Math.round(getResources().getDimension(R.dimen.padding_normal)), 0);
        }catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    protected boolean isLocated() {
        try{
            // Only exactly 0,0 counts as no location: latitude 0 with longitude 5 is located. Any
            // exception, such as a null event, also gives false.
            if (mCurrentEvent.getLatitude() == 0 && mCurrentEvent.getLongitude() == 0) {
                return false;
            }
            return true;
        }catch (Exception e){
            new ExceptionUtils(e);
            return false;
        }
    }

    private void centerMapOnLocation() {
        try{
            if (mCurrentEvent != null) {
                mMap.getUiSettings().setZoomControlsEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                // Uses zoom level 13 on the event point and one pin_blue marker; each call adds a
                // further marker without removing earlier ones.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentEvent.getLatitude(), mCurrentEvent.getLongitude()),13));
                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(mCurrentEvent.getLatitude(), mCurrentEvent.getLongitude()))
                        .draggable(false)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_blue)));
            }
        }catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    protected void getDuration () {
        try{
            if (mCurrentLocation!= null && mCurrentEvent != null) {
                mSource = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                mDestination = new LatLng(mCurrentEvent.getLatitude(), mCurrentEvent.getLongitude());
                // The first request goes out with a null mode, and the result comes back to
                // processFinish through this activity as the AsyncResponse.
                new GetDirectionDuration(this, mSource, mDestination, null).execute();
            }
        }catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    protected void showMap(Event event) {

        try{
            Intent map = new Intent(Intent.ACTION_VIEW);
            // Latitude 1.5 and longitude 2.5 give "geo:1.5,2.5?q=1.5,2.5(Label+Name)", a pin query
            // with a fixed label.
            map.setData(Uri.parse("geo:" + event.getLatitude() + "," + event.getLongitude() + "?q="+event.getLatitude()+","+event.getLongitude()+"(Label+Name)"));
            // Start an activity only if the intent resolves
            if (map.resolveActivity(getPackageManager()) != null) {
                startActivity(map);
            }

        }catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    public void getPushEvent () {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            is_push = preferences.getString("IS_PUSH", null);
            String id = preferences.getString("IS_PUSH_ID", null);

            SharedPreferences.Editor editor = preferences.edit();
            if (is_push != null) {
                // The stored id is joined to ConstantsSDK.URL_EVENTS by Helper.concatUrl;
                // IS_PUSH_ID can still be null even when IS_PUSH is set.
                String url = Helper.concatUrl(ConstantsSDK.URL_EVENTS,id);
                new QueriesGetObject(this, new QueriesGetObject.Listener() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        mCurrentEvent = new Event();
                        // The empty Event is replaced at once by Gson's parse of the response, and
                        // fillFields then redraws the whole screen, including another map
                        // centring.
                        mCurrentEvent = new Gson().fromJson(object.toString(), Event.class);
                        fillFields();
                    }
                    @Override
                    public void onError(Exception e) {

                    }
                }).getJSONObject(url);
                // The keys are removed as soon as the request is issued, not when it succeeds, so
                // a fetch that fails is not repeated on the next call.
                editor.remove("IS_PUSH");
                editor.remove("IS_PUSH_ID");
                editor.apply();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void processFinish(int result) {

        try{
            String transportMode;
            transportMode = getString(R.string.walking);

            // A first result of 4000 is above 3600, so driving is set and a driving request
            // starts, while this pass still shows the walking label with 4000. When the driving
            // result arrives, driving is true, so the car icon and driving label take over. The
            // flag never resets, so there is only one driving retry, and a first result of 3600 or
            // less stays walking.
            if (result > 3600 && !driving) {
                driving = true;
                new GetDirectionDuration(this, mSource, mDestination, "driving").execute();
            } else if (driving) {
                Drawable dr = getResources().getDrawable(R.drawable.picto_car);
                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                mTimeTextView.setCompoundDrawables(dr, null, null, null);
                transportMode = getString(R.string.driving);
            }

            // set text to tv traject
            mTimeTextView.setText(transportMode + " " + Helper.getTime(result));
        }catch (Exception e){
            new ExceptionUtils(e);
        }

    }
}
