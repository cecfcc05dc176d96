/*
 * Shows one spot on a full-screen map with a single pin: the address passed in by newInstance, or
 * the device's current location when no address was given. onCreate asks for the map
 * asynchronously, and the centring done in that first pass has no effect because mMap is still
 * null. onMapReady stores the map, turns on its controls and runs initializeMap again; this time
 * the camera moves and the pin is placed. Errors at every step go to ExceptionUtils rather than
 * ending the activity.
 */
package com.norlenor.fabdroid.activities.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.base.BaseMapSDKActivity;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class MapZoomedActivity extends BaseMapSDKActivity {

    /**
     * Last position read from the application's GPS service, used only when no address was passed.
     */
    private Location mCurrentLocation;
    /**
     * Null until onMapReady runs, so it doubles as the flag for whether the map has arrived.
     */
    private GoogleMap mMap;
    private double mLatitude;
    private double mLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.map_zoomed);
            initActionBar();
            initializeMap();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
    /**
     * Puts the feature and address in the intent extras under the keys PARAM_FEATURE and
     * PARAM_ADDRESS, which are not declared in this class. A null address is allowed and makes the
     * map fall back to the current location.
     */
    public static void newInstance(Activity context, Feature feature, Address addresses) {
        try{
            Intent intent = new Intent(context, MapZoomedActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(PARAM_FEATURE, feature);
            bundle.putParcelable(PARAM_ADDRESS, addresses);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void initActionBar() {
        try{
            // Tints the action bar with the feature's colour string, which Color.parseColor must
            // be able to read.
            Helper.changeActionBarColor(Color.parseColor(mFeature.color), getActionBar());
            TypefaceSpan.setActionBarBase(getApplicationContext(),
                    getActionBar(), getString(R.string.title_activity_map_zoomed));
            // API 19 and above hide the home icon, while older versions set it to a transparent
            // colour; both still show the up arrow.
            if (Build.VERSION.SDK_INT > 18) {
                getActionBar().setDisplayHomeAsUpEnabled(true);
                getActionBar().setDisplayShowHomeEnabled(false);
            } else {
                getActionBar().setDisplayHomeAsUpEnabled(true);
                getActionBar().setIcon(android.R.color.transparent);
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
    /**
     * Requests the map when Play services are available and centers it on the given
     * address, or on the current location when no address was passed.
     */
    private void initializeMap() {
        try{
            if (isPlayServicesAvailable) {
                if(mAddresses != null){
                    // Only the first pass requests the map. In the second pass, from onMapReady,
                    // mMap is set, so no further callback is queued and the calls cannot loop.
                    if (mMap == null) {
                        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_zoomed))
                                .getMapAsync(this);
                    }
                    mLatitude = mAddresses.getLatitude();
                    mLongitude = mAddresses.getLongitude();
                    // Zoom level 18 is a close street-level view.
                    centerMapOnLocation(mLatitude, mLongitude, 18);
                }else{
                    // If the GPS service has no fix or throws, this is null and nothing is centred
                    // or pinned.
                    mCurrentLocation = getLocationFabDroid();
                    if (mCurrentLocation != null) {
                        if (mMap == null) {
                            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_zoomed))
                                    .getMapAsync(this);
                        }
                        centerMapOnLocation(mCurrentLocation.getLatitude(),
                                mCurrentLocation.getLongitude(),
                                18);
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
    private void centerMapOnLocation(double pos_lat, double pos_Long, int zoom) {
        try {
            // Returning early keeps the first call from onCreate harmless before the map exists.
            if (mMap == null) {
                return;
            }
            CameraUpdate center =
                    CameraUpdateFactory.newLatLng(new LatLng(pos_lat, pos_Long));
            CameraUpdate zoomBar =
                    CameraUpdateFactory.zoomTo(zoom);
            // The camera jumps to the point first and then animates the zoom, so the zoom happens
            // around the new centre.
            mMap.moveCamera(center);
            mMap.animateCamera(zoomBar);
            // Removing all markers before adding the new pin leaves exactly one pin, even when
            // centring runs more than once.
            mMap.clear();
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(pos_lat, pos_Long))
                    .draggable(false)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.pin_pink_fat)));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
    private Location getLocationFabDroid() {
        try {
            return FabdroidApplication.gpsService.getLocation();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }
    /**
     * Callback from getMapAsync. Turns on every gesture plus the zoom buttons, then centres the
     * map that has just arrived (the call from onCreate comes before it).
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try{
            mMap = googleMap;
            mMap.getUiSettings().setScrollGesturesEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.getUiSettings().setZoomGesturesEnabled(true);
            initializeMap();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
