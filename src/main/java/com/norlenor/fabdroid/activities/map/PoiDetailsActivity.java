/*
 * Shows one point of interest with call, route and share actions, plus a travel-time line.
 * newInstance packs the POI, the feature and the caller's class name into extras, and getBundle
 * reads them back in onCreate before init and map setup. When a last known location exists,
 * onCreate starts a duration lookup from that location to the POI. processFinish receives the
 * result; when walking takes more than an hour, it asks once more for a driving time and labels
 * the line with a car icon.
 */
package com.norlenor.fabdroid.activities.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.base.activity.BasePoiActivity;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.POIBase;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.GetDirectionDuration;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class PoiDetailsActivity extends BasePoiActivity implements View.OnClickListener,
        GetDirectionDuration.AsyncResponse
{
    public static final String TAG = "PoiDetailsActivity";
    public static final String PARAM_POI = "PARAM_POI";
    public static final String PARAM_FEATURE = "PARAM_FEATURE";


    private Location mCurrentLocation;

    /**
     * Source and destination are kept so processFinish can send the same trip again with the
     * driving mode.
     */
    private LatLng source;
    private LatLng destination;
    /**
     * Becomes true once the driving request is sent, so a second result is labelled as driving and
     * no third request is made.
     */
    private boolean driving;


    public static void newInstance(Activity activity, POIBase mItem, Feature mFeature) {
        try{
            Intent intent = new Intent(activity, PoiDetailsActivity.class);
            Bundle bunble = new Bundle();
            bunble.putSerializable(PARAM_POI, mItem);
            bunble.putParcelable(PARAM_FEATURE, mFeature);
            // The caller's local class name is stored under "Activity", and getBundle reads it
            // into callingActivity.
            bunble.putString("Activity", activity.getLocalClassName());
            intent.putExtras(bunble);
            activity.startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.sub_layout_poi);
            if ("saint_martin".equals("bouillante")
                    || "saint_martin".equals("saint_martin")){
                setTransparentActionBAr();
                _actionBar.setTitle("");
            }else if ("saint_martin".equals("chateauroux")){
                initActionBar();
            }else {
                hideActionBar();
            }
            inflateInfosLayout(this, R.id.infos_text, R.layout.poi_infos);
            initContext(this);


            getBundle();
            init();
            initializeMap();


            mCurrentLocation = ((FabdroidApplication) getApplication()).getLastKnownLocation();
            if(mCurrentLocation != null){
                source = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                destination = new LatLng(mCurrentPoiBase.getLatitude(), mCurrentPoiBase.getLongitude());
                // A null mode is sent for the first request, and the result arrives in
                // processFinish labelled as walking.
                new GetDirectionDuration(this, source, destination, null).execute();
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onClick(View view) {
        try{
            switch (view.getId()){
                case R.id.phone:
                case R.id.action_call:
                    Analytics.sendEvent("button", "click", "call");
                    // The phone field and the call action run the same branch, logging an
                    // analytics event and then dialling the POI's number.
                    Helper.callNumber(this, mCurrentPoiBase.phone);
                    break;
                case R.id.action_route:
                    Analytics.sendEvent("button", "click", "itinerary");
                    // The route opens only when the POI has coordinates.
                    if(isLocated()){
                        // The end point needs only latitude and longitude, so the Location is
                        // built with an empty provider name.
                        Location endLocation = new Location("");
                        endLocation.setLatitude(mCurrentPoiBase.getLatitude());
                        endLocation.setLongitude(mCurrentPoiBase.getLongitude());
                        Helper.openMapForDirection(this, mCurrentLocation, endLocation);
                    }
                    break;
                case R.id.action_share:
                    Analytics.sendEvent("button", "click", "share");
                    share();
                    break;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    protected boolean isLocated() {
        try{
            // A POI whose latitude and longitude are both exactly 0.0 counts as having no
            // position. Any exception also yields false.
            return !(mCurrentPoiBase.getLatitude() == 0.0
                    && mCurrentPoiBase.getLongitude() == 0.0);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return false;
    }

    public void getBundle() {
        try {
            // Without extras nothing is assigned, and the POI and feature keep their previous
            // values.
            if (getIntent().getExtras() != null) {
                Bundle bunble = getIntent().getExtras();
                mCurrentPoiBase = (POIBase) bunble.getSerializable(PARAM_POI);
                callingActivity = bunble.getString("Activity");
                mFeature = bunble.getParcelable(PARAM_FEATURE);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onStart(){
        try{
            super.onStart();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onStop(){
        try{
            super.onStop();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void processFinish(int output) {
        try{
            // Example: a first result of 5400 exceeds 3600 while driving is false, so the driving
            // request is sent and the walking time is still shown for now. A second result of 1200
            // comes in with driving true, so the text changes to the driving label with the car
            // icon.
            String string = getString(R.string.walking);
            // Over an hour on foot: ask again for the driving duration
            if(output > 3600 && !driving) {
                driving = true;
                new GetDirectionDuration(PoiDetailsActivity.this, source, destination, "driving").execute();
            } else if(driving) {
                Drawable img = getResources().getDrawable( R.drawable.picto_car);
                // setCompoundDrawables needs explicit bounds, so the icon is given its natural
                // size.
                img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                mTimeTextView.setCompoundDrawables( img, null, null, null);
                mTimeTextView.setPadding(0, 5, 0, 5);
                string = getString(R.string.driving);
            }
            mTimeTextView.setText(string + " " + Helper.getTime(output));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
