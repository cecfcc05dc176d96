/*
 * Shows a Google Map fragment with clustered points and keeps a Play Services location client
 * alongside it. Whichever of onMapReady and onConnected completes second centres the camera and
 * builds the cluster manager. Subclasses then add points through addMarkers and override
 * initAdapter, which camera moves and updateMap trigger to reload data. Clicking a marker's info
 * window opens a detail screen through a reflective newInstance call and saves the marker position
 * to the "MAP" preferences. onResume reads that position back to recentre, and onDestroy clears
 * it. constructUri builds the API query for the visible bounds.
 */
package com.norlenor.fabdroid.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.GeolocableBean;
import com.norlenor.fabdroid.bean.ItemCluster;
import com.norlenor.fabdroid.bean.POIBase;
import com.norlenor.fabdroid.utils.MyClusterRenderer;
import com.norlenor.fabdroid.utils.Permissions;
import com.norlenor.fabdroid.utils.PlayManager;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.ImageHelper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the Play Services connection and location callbacks and the map-ready callback
 * itself, so buildGoogleApiClient, requestLocationUpdates and getMapAsync all pass this.
 */
public class BaseMapSDKActivity extends FragmentActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {
    protected static final String LATITUDE = "LATITUDE", LONGITUDE = "LONGITUDE";
    private static final String TAG = "BaseFragmentActivity";
    public static final String PARAM_FEATURE = "PARAM_FEATURE";
    /**
     * 20 seconds between location updates; UPDATE_INTERVAL multiplies it into 20000 ms.
     */
    public static final int UPDATE_INTERVAL_IN_SECONDS = 20;
    private static final long UPDATE_INTERVAL = 1000 * UPDATE_INTERVAL_IN_SECONDS;
    /**
     * The fastest interval also works out to 20000 ms, so updates are not delivered faster than
     * the regular interval.
     */
    private static final int FASTEST_INTERVAL_IN_SECONDS = 20;
    private static final long FASTEST_INTERVAL = 1000 * FASTEST_INTERVAL_IN_SECONDS;
    /**
     * CONNECTION_FAILURE_RESOLUTION_REQUEST is the request code passed to startResolutionForResult
     * in onConnectionFailed.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000, MILLISECONDS_PER_SECOND = 1000;
    /**
     * Read from the launching intent under PARAM_FEATURE. Its color string tints the action bar,
     * the filter button and the pins, and the feature is handed to the detail screen on marker
     * click.
     */
    protected Feature mFeature;
    //Google Map
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Coordinates of the previous location fix, boxed so that null means no fix yet.
     * onLocationChanged needs both set before it calls updateMap.
     */
    private Double lastLatitude, lastLongitude;
    public static String PARAM_ADDRESS;
    protected TextView mFilterBtn;
    /**
     * Each dialog is kept so that an earlier one can be dismissed before a new one is shown, and
     * so onDestroy can dismiss it.
     */
    private AlertDialog dialog;
    private AlertDialog zoneDialog;
    protected boolean isPlayServicesAvailable;
    protected ListView mListView;
    protected View hiddenPanel;
    protected ProgressBar mProgressBar, mProgressBarFilter;
    VisibleRegion mVisibleRegion;
    /**
     * Last device position, set when centerMapOnMyLocation gets a fix.
     */
    protected LatLng mLocation;
    /**
     * Corners of the screen refreshed on each camera change. oldTarget is the previous camera
     * centre and stays null until the first change. lastPosition, set by onResume, takes priority
     * when centring.
     */
    protected LatLng northEast, southWest, oldTarget, lastPosition;
    public GoogleMap mMap;
    /**
     * Filled by getTownLimit through reflection, so these names must stay "m" + key + "LatLng" for
     * the keys used there.
     */
    private LatLng mSouthWestLatLng, mNorthWestLatLng, mNorthEastLatLng, mSouthEastLatLng, mTownHallLatLng;
    /**
     * -1 sits below any real zoom, so any zoom of 2 or more differs by at least 3 and fires the
     * first refresh in onCameraChange.
     */
    private float previousZoomLevel = -1;
    /**
     * Null until setMapOptions runs. addMarkers relies on it being set.
     */
    protected ClusterManager<ItemCluster> mClusterManager;
    protected SharedPreferences sharedPref;
    protected SharedPreferences.Editor editor;
    /**
     * settings is the private "MAP" file holding the LATITUDE and LONGITUDE of the last clicked
     * marker; editor writes to it.
     */
    protected SharedPreferences settings;
    /**
     * Reflection results shared between the runnables posted by addMarkers. They are copied into
     * finals before the click listener uses them.
     */
    private Method mMethod;
    private Object mInstance;
    /**
     * Drawable id of the pin for the item being processed. It is overwritten for each item in the
     * addMarkers loop.
     */
    private int mResource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // One outer try, so a failure at any step goes to ExceptionUtils and leaves the screen
        // with whatever was set before the throw.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_base_map);
            getBundle();
            new PlayManager(this);
            // isPlayServicesAvailable gates initializeMap below, so it must be set before that
            // call.
            isPlayServicesAvailable = PlayManager.checkPlayServices();
            mListView = (ListView) findViewById(R.id.listview_map);
            mFilterBtn = (TextView) findViewById(R.id.button_filter);
            hiddenPanel = findViewById(R.id.panel_filter);
            mProgressBar = (ProgressBar) findViewById(R.id.progressbar_listview);
            mProgressBarFilter = (ProgressBar) findViewById(R.id.pb_filter);
            if(getString(R.string.flavor_entrel).equals("saint_martin")) {
                // INVISIBLE rather than GONE, so the button still takes its place below the map as
                // set by resizeFragment.
                mFilterBtn.setVisibility(View.INVISIBLE);
            }

            // The map arrives later through onMapReady, so mMap is still null for the rest of
            // onCreate.
            initializeMap(R.id.map);
            getBundle();
            // When offline, no client is built. onStart only reconnects an existing client, so no
            // location arrives for the life of this activity.
            if (isOnline()) {
                buildGoogleApiClient();
            } else {
                StringHelper.displayLongToast(this, getString(R.string.no_connexion));
            }
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            settings = getSharedPreferences("MAP", MODE_PRIVATE);
            editor = settings.edit();

            // A malformed color makes parseColor throw. The exception is caught here, leaving the
            // default action bar and filter background.
            if (mFeature != null) {
                try {
                    Helper.changeActionBarColor(Color.parseColor(mFeature.color), getActionBar());
                    addFilterBg();
                } catch (Exception e) {
                    new ExceptionUtils(e);
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Second half of the startup handshake with onConnected. Centring and cluster setup run here
     * only if the client is already connected and mClusterManager is still null; otherwise
     * onConnected does them once the client connects.
     */
    @Override public void onMapReady(GoogleMap googleMap) {
        try {
            mMap = googleMap;
            if (mMap == null) {
                StringHelper.displayShortToast(this, getString(R.string.unable_create_map));
            } else {
                // Enabling the my-location layer needs the location permission at runtime. A
                // SecurityException ends up in the catch below.
                mMap.setMyLocationEnabled(true);
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && mClusterManager == null) {
                    centerMapOnMyLocation();
                    setMapOptions();
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * callerClass is cast to Activity both for the Intent and for startActivity, so anything else
     * raises a ClassCastException that goes to ExceptionUtils and nothing starts. The feature
     * travels as a Parcelable under PARAM_FEATURE, the key getBundle reads.
     */
    public static void newInstance(Object callerClass, Class<?> receverActivity, Feature feature) {
        try {
            Intent i = new Intent((Activity) callerClass, receverActivity);
            Bundle b = new Bundle();
            b.putParcelable(PARAM_FEATURE, feature);
            i.putExtras(b);
            ((Activity) callerClass).startActivity(i);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public static final String PARAM_COLOR = "PARAM_COLOR", PARAM_LOG = "PARAM_LOG", PARAM_LOGMSG = "PARAM_LOGMSG";

    /**
     * Without extras, mFeature and mAddresses keep their current values, which are null on a fresh
     * create.
     */
    private void getBundle() {
        try {
            if (getIntent().getExtras() != null) {
                Bundle b = getIntent().getExtras();
                mFeature = b.getParcelable(PARAM_FEATURE);
                mAddresses = b.getParcelable(PARAM_ADDRESS);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The up arrow this shows reaches onOptionsItemSelected as android.R.id.home, which goes back.
     */
    public void showUpHideIcon() {
        try {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    /**
     * Rebuilds the cluster items from list on a background thread, then clusters them on the main
     * thread. setMapOptions must have run first so mClusterManager exists. Only POIBase entries
     * become items. toActivity must declare newInstance(Activity, POIBase, Feature) itself and
     * have a no-argument constructor. fromActivity's class name picks the pin family.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void addMarkers(final List<? extends GeolocableBean> list, final Activity fromActivity, final Class<?> toActivity) {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {

                        // Cleared first, so repeated calls replace the markers instead of adding
                        // to them.
                        mClusterManager.clearItems();

                        for (GeolocableBean geolocableBean : list) {
                            ItemCluster offsetItem = new ItemCluster(geolocableBean.getLatitude(), geolocableBean.getLongitude());
                            if (geolocableBean instanceof POIBase) {
                                offsetItem.title = ((POIBase) geolocableBean).name;
                                offsetItem.snippet = ((POIBase) geolocableBean).address;
                                // For this flavor, every POI gets the red default pin whatever its
                                // category.
                                if (getString(R.string.flavor_fo).equals("saint_martin")) {
                                    mResource = getResources().getIdentifier("map_pin_red_default", "drawable", getPackageName());

                                } else if (fromActivity.getLocalClassName().contains("Emergency")) {

                                    // Emergency screens are recognised by class name. An empty
                                    // category gives the blue default; otherwise the pin is
                                    // pin_<category>. getIdentifier returns 0 for a missing
                                    // drawable, which selects the purple default, so "fire" looks
                                    // up pin_fire and falls back when it is absent.
                                    if (((POIBase) geolocableBean).emergencies_category == null ||
                                            ((POIBase) geolocableBean).emergencies_category.isEmpty()) {
                                        mResource = getResources().getIdentifier("map_pin_blue_default", "drawable", getPackageName());

                                    } else {
                                        if (getResources().getIdentifier("pin_" + ((POIBase) geolocableBean).emergencies_category, "drawable", getPackageName()) != 0) {
                                            mResource = getResources().getIdentifier("pin_" + ((POIBase) geolocableBean).emergencies_category, "drawable", getPackageName());
                                        } else {
                                            mResource = getResources().getIdentifier("map_pin_purple_default", "drawable", getPackageName());
                                        }
                                    }
                                } else {
                                    // Other screens use map_category the same way, but both an
                                    // empty and an unknown category give the purple default.
                                    if (((POIBase) geolocableBean).map_category == null ||
                                            ((POIBase) geolocableBean).map_category.isEmpty()) {

                                        mResource = getResources().getIdentifier("map_pin_purple_default", "drawable", getPackageName());

                                    } else {
                                        if (getResources().getIdentifier("pin_" + ((POIBase) geolocableBean).map_category, "drawable", getPackageName()) != 0) {
                                            mResource = getResources().getIdentifier("pin_" + ((POIBase) geolocableBean).map_category, "drawable", getPackageName());

                                        } else {
                                            mResource = getResources().getIdentifier("map_pin_purple_default", "drawable", getPackageName());

                                        }
                                    }
                                }
                                // Map listeners are set on the main thread, so this setup is
                                // posted there once per POI. Each post replaces the previous
                                // OnInfoWindowClickListener with an equivalent one bound to the
                                // same list.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        try {
                                            try {
                                                // getDeclaredMethod finds only methods declared on
                                                // toActivity itself, not inherited ones. If the
                                                // lookup fails, mMethod keeps whatever it held
                                                // before.
                                                mMethod = toActivity.getDeclaredMethod("newInstance", Activity.class, POIBase.class, Feature.class);
                                                mMethod.setAccessible(true);
                                            } catch (Exception e) {
                                                new ExceptionUtils(e);
                                            }

                                            try {
                                                // Class.newInstance needs an accessible no-argument
                                                // constructor. On failure mInstance keeps its
                                                // earlier value.
                                                mInstance = toActivity.newInstance();
                                            } catch (Exception e) {
                                                new ExceptionUtils(e);
                                            }
                                            // Copied to finals so the listener uses this post's
                                            // values even if a later post overwrites the fields.
                                            final Method method = mMethod;
                                            final Object instance = mInstance;

                                            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                                @TargetApi(Build.VERSION_CODES.KITKAT)
                                                @Override
                                                public void onInfoWindowClick(Marker marker) {
                                                    // Markers are matched to POIs by title against name.
                                                    // Every POI sharing that name triggers a call, and a
                                                    // title with no match triggers none. The clicked
                                                    // position is saved in every case, so onResume can
                                                    // recentre on it when the user returns.
                                                    for (GeolocableBean poiBase : list) {
                                                        if (marker.getTitle().equals(((POIBase) poiBase).name)) {
                                                            try {
                                                                method.invoke(instance, fromActivity, poiBase, mFeature);
                                                            } catch (Exception e) {
                                                                new ExceptionUtils(e);
                                                            }
                                                        }
                                                    }
                                                    saveValues(marker.getPosition().latitude, marker.getPosition().longitude);
                                                }
                                            });
                                        } catch (Exception e) {
                                            new ExceptionUtils(e);
                                        }
                                    }
                                });
                                // the build flavor is fixed at compile time; these flavors tint the pins with the feature color
                                if ("saint_martin".equals("bouillante") || "saint_martin".equals("saint_martin")) {
                                    // The decoded pin is recoloured with mFeature.color, so
                                    // mFeature must be non-null here. Otherwise the exception
                                    // leaves the whole loop and no further items are added.
                                    offsetItem.bitmap = ImageHelper.replaceColorForSpecificPixel(BaseMapSDKActivity.this, BitmapFactory.decodeResource(getResources(), mResource), mFeature.color);
                                } else {
                                    offsetItem.bitmap = BitmapFactory.decodeResource(getResources(), mResource);
                                }
                                // Items are only added on this background thread. Rendering waits
                                // for cluster() in onPostExecute.
                                mClusterManager.addItem(offsetItem);
                            }
                        }

                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                    return null;

                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    try {
                        // cluster() runs on the main thread after every item is in, so the markers
                        // are drawn once.
                        mClusterManager.cluster();
                        mMap.notify();
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            }.execute();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Returns true for every item, so no selection falls through to the default handling.
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return true;
    }

    /**
     * Runs only with Play Services present and no map yet. getMapAsync answers later through
     * onMapReady. The fragment is sized to half the space below the action bar: a 1920 screen with
     * a 168 action bar gives (1920 - 168) / 2 = 876.
     */
    private void initializeMap(int mapId) {
        try {
            if (isPlayServicesAvailable && mMap == null) {
                Fragment mapFragment = getSupportFragmentManager().findFragmentById(mapId);
                SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(mapId);
                mapFrag.getMapAsync(this);
                resizeFragment(mapFragment, ViewGroup.LayoutParams.MATCH_PARENT, (Helper.getScreenHeight(this) - Helper.getActionABrHeight(this)) / 2);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Gives the map the requested size with a negative bottom margin of half the filter button.
     * The button sits centred just below the map and overlaps its lower edge by half its height.
     * Layout changes only happen when the fragment already has a view. Returns frag, or null if
     * something threw.
     */
    protected android.support.v4.app.Fragment resizeFragment(android.support.v4.app.Fragment frag, int width, int height) {
        if (frag != null) {
            try {
                View extView = frag.getView();
                RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(width, height);
                // The minus applies to the int before the division, so a 61 px button gives -61 /
                // 2 = -30.
                parm.setMargins(0, 0, 0, -(int) getResources().getDimension(R.dimen.btn_filter_size) / 2);

                if (extView != null) {
                    extView.setLayoutParams(parm);
                    extView.requestLayout();
                    RelativeLayout.LayoutParams parm2 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.btn_filter_size),
                            (int) getResources().getDimension(R.dimen.btn_filter_size));
                    parm2.addRule(RelativeLayout.CENTER_HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT);
                    parm2.addRule(RelativeLayout.BELOW, extView.getId());

                    mFilterBtn.setLayoutParams(parm2);
                }

            } catch (Exception e) {
                new ExceptionUtils(e);
                return null;
            }
        }
        return frag;
    }

    /**
     * Creates the cluster manager and routes marker clicks and info windows through it. Each call
     * builds a new manager, dropping any items the previous one held, so addMarkers must run after
     * it.
     */
    public void setMapOptions() {
        try {
            mClusterManager = new ClusterManager<ItemCluster>(this, mMap);
            mClusterManager.setRenderer(new MyClusterRenderer(this, mMap, mClusterManager));
            mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<ItemCluster>() {
                @Override
                public boolean onClusterClick(final Cluster<ItemCluster> tpCluster) {
                    try {
                        // Zooms one level in, centred on the cluster. Returning true stops the
                        // default click handling.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(tpCluster.getPosition(), mMap.getCameraPosition().zoom + 1));
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                    return true;
                }
            });
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
            mMap.setOnMarkerClickListener(mClusterManager);
            // On the first camera change it only records the bounds and calls initAdapter once,
            // for the initial load. Later changes refresh when the centre moved more than a
            // quarter of getRadius or the zoom changed by 3 or more.
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                public void onCameraChange(final CameraPosition arg0) {
                    try {
                        if (oldTarget != null) {
                            float newZoom = arg0.zoom;
                            double distanceBetweetOldCenterAndNewCenter = Helper.getDistanceFromLatLonInKm(oldTarget.latitude, oldTarget.longitude, arg0.target.latitude, arg0.target.longitude);
                            // With a radius of 4 km the threshold is 1 km: a 1.2 km pan refreshes,
                            // a 0.5 km pan does not. previousZoomLevel changes only on a refresh,
                            // so steps 13, 12, 11, 10 add up and refresh at 10. If getRadius
                            // returns 0, any movement refreshes.
                            if ((distanceBetweetOldCenterAndNewCenter > (getRadius() * 0.25) || Math.abs(previousZoomLevel - newZoom) >= 3)) {
                                previousZoomLevel = newZoom;
                                updateMap(new LatLng(oldTarget.latitude, oldTarget.longitude), arg0.target.latitude, arg0.target.longitude, true);
                            }
                        }

                        LatLngBounds curScreen = mMap.getProjection()
                                .getVisibleRegion().latLngBounds;
                        southWest = curScreen.southwest;
                        northEast = curScreen.northeast;
                        if (oldTarget == null) {
                            initAdapter();
                        }
                        oldTarget = arg0.target;
                        // This listener takes the map's only camera-change slot, so forwarding is
                        // what lets the cluster manager re-cluster on zoom.
                        mClusterManager.onCameraChange(arg0);

                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    protected void centerMapOnMyLocation() {
        try {
            final Location currentLocation = getLocation();
            // The corners go in ring order NW, NE, SE, SW. isPointInPolygon closes the ring by
            // pairing the first vertex with the last.
            List<LatLng> polygonLatLng = new ArrayList<>();
            polygonLatLng.add(mNorthWestLatLng);
            polygonLatLng.add(mNorthEastLatLng);
            polygonLatLng.add(mSouthEastLatLng);
            polygonLatLng.add(mSouthWestLatLng);
            if (currentLocation != null) {
                mLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                // A position restored by onResume wins over the device location and the town
                // limits.
                if (lastPosition != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPosition, 13));
                } else if (mNorthWestLatLng != null && mSouthEastLatLng != null && mNorthEastLatLng != null && mSouthWestLatLng != null &&
                        !isPointInPolygon(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), (ArrayList<LatLng>) polygonLatLng)) {
                    // Reached only when getTownLimit set all four corners and the fix lies outside
                    // them. The null checks short-circuit first, so unset corners never reach
                    // isPointInPolygon.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mTownHallLatLng, 13));
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle("Attention").setMessage("Vous n'êtes pas dans la zone couverte par l'application, vous allez donc être positionné au niveau de votre mairie")
                            .setNeutralButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                    // Any zone dialog still showing is dismissed before the new one replaces it,
                    // so only one is visible.
                    if (zoneDialog != null && zoneDialog.isShowing()) {
                        zoneDialog.dismiss();
                    }
                    zoneDialog = alert.create();
                    zoneDialog.show();
                } else {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLocation, 13));
                }
            } else {
                // With no fix yet, the GPS check may prompt the user to turn location on.
                checkForGPS();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Check for GPS
     */
    public boolean checkForGPS() {
        // Returns whether the GPS provider is enabled and prompts when it is not. Any failure
        // returns false without prompting.
        boolean gpsEnabled;
        try {
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsEnabled) {
                showAlertNoGPGS();
            }
            return gpsEnabled;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return false;
    }

    /**
     * Alert No GPS
     */
    void showAlertNoGPGS() {
        // Dismisses any earlier GPS dialog before building a new one. Yes opens the system
        // location settings with request code 0; No or cancelling the dialog finishes the
        // activity.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.active_geoloc))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            try {
                                dialog.dismiss();
                                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            try {
                                finish();
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            try {
                                finish();
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    });

            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * false means the filter panel is hidden; showHidenPanel flips it.
     */
    protected boolean mIsvisible = false;

    /**
     * Toggles the panel through its height as well as its visibility. Hidden means INVISIBLE with
     * height 0; shown means VISIBLE at the full height from Helper.getHeightScreen. gridview_map
     * is resized in its own try, so a panel without it still toggles. mIsvisible flips only if the
     * outer steps finished.
     */
    protected void showHidenPanel() {
        try {
            if (mIsvisible) {
                hiddenPanel.setVisibility(View.INVISIBLE);
                mListView.setEnabled(true);
                ViewGroup.LayoutParams params = hiddenPanel.getLayoutParams();
                params.height = 0;
                hiddenPanel.setLayoutParams(params);
                try {
                    ViewGroup.LayoutParams params2 = hiddenPanel.findViewById(R.id.gridview_map).getLayoutParams();
                    params2.height = 0;
                    hiddenPanel.findViewById(R.id.gridview_map).setLayoutParams(params2);
                } catch (Exception e) {
                    new ExceptionUtils(e);
                }
            } else {
                hiddenPanel.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = hiddenPanel.getLayoutParams();
                params.height = Helper.getHeightScreen(this);
                hiddenPanel.setLayoutParams(params);
                try {
                    ViewGroup.LayoutParams params2 = hiddenPanel.findViewById(R.id.gridview_map).getLayoutParams();
                    params2.height = Helper.getHeightScreen(this);
                    hiddenPanel.findViewById(R.id.gridview_map).setLayoutParams(params2);
                } catch (Exception e) {
                    new ExceptionUtils(e);
                }
                mListView.setEnabled(true);
            }
            mIsvisible = !mIsvisible;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Request code 0 for the fine-location permission request made through Permissions.
     */
    private static final int REQUEST_FINE_LOCATION = 0;
    LocationRequest mLocationRequest;

    @Override
    public void onConnected(Bundle bundle) {
        try {
            if (Permissions.accessToPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_FINE_LOCATION)) {
                mLocationRequest = LocationRequest.create();
                mLocationRequest.setInterval(UPDATE_INTERVAL);
                mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

                // The cluster manager and camera listener are set up only after centring has
                // started, once mMap exists; otherwise onMapReady does it.
                if (mMap != null) {
                    centerMapOnMyLocation();
                    setMapOptions();
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        try {
            // Suspension is only logged. The client reconnects on its own or at the next onStart.
            Log.e(TAG, "play service onConnectionSuspended");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        try {
            // A resolvable failure is handed to Play Services with request code 9000. An
            // unresolvable one is dropped, leaving the client disconnected.
            if (result.hasResolution()) {
                result.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    protected void onStart() {
        // Only an existing client is reconnected, and it is rebuilt first. onCreate builds the
        // client without connecting, so this is where the first connection starts.
        try {
            super.onStart();
            if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
                buildGoogleApiClient();
                mGoogleApiClient.connect();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Empty hook that subclasses override to load their list and markers. It is called on the
     * first camera change and from updateMap when refreshListview is true.
     */
    public void initAdapter() {
    }

    /**
     * Stored as floats, which keep about seven significant digits, so 45.123456789 is stored as
     * about 45.12346. commit writes synchronously, so the values are on disk before the detail
     * screen takes over.
     */
    public void saveValues(double latitude, double longitude) {
        try {
            editor.putFloat(LATITUDE, Double.valueOf(latitude).floatValue());
            editor.putFloat(LONGITUDE, Double.valueOf(longitude).floatValue());
            editor.commit();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    protected void onDestroy() {
        // Dismisses both dialogs and disconnects the client. It then removes the saved
        // coordinates, so the next launch centres on the device instead of an old marker.
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (zoneDialog != null) {
                zoneDialog.dismiss();
                zoneDialog = null;
            }
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            editor.remove(LATITUDE);
            editor.remove(LONGITUDE);
            editor.commit();
            lastPosition = null;
            super.onDestroy();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive offline or while disconnected are dropped without updating
        // lastLatitude and lastLongitude. The first accepted fix is only recorded. Later ones call
        // updateMap from the previous fix to the new one, with no list refresh.
        try {
            if (isOnline()) {
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    if (location != null && lastLatitude != null && lastLongitude != null) {
                        updateMap(new LatLng(lastLatitude, lastLongitude), location.getLatitude(), location.getLongitude(), false);
                        Log.d("onLocationChanged", "true");
                    }
                    if (location != null) {
                        lastLatitude = location.getLatitude();
                        lastLongitude = location.getLongitude();
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Check If is Online
     */
    public boolean isOnline() {
        // True only when an active network exists and reports connected. No network and any
        // failure both give false.
        boolean online = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                online = true;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return online;
    }

    /**
     * Address read from the launching intent by getBundle.
     */
    protected Address mAddresses;

    /**
     * Refreshes mVisibleRegion. When the client is connected and refreshListview is true, it calls
     * initAdapter. A null client or map throws into the catch, so no refresh happens.
     */
    public void updateMap(LatLng oldLatLn, double newLat, double newLng, boolean refreshListview) {
        try {
            Location old = new Location("");
            old.setLatitude(oldLatLn.latitude);
            old.setLongitude(oldLatLn.longitude);
            mVisibleRegion = getVisibleRegion(mMap);
            double radius = getRadius();
            double distanceBetweetOldCenterAndNewCenter = Helper.getDistanceFromLatLonInKm(old.getLatitude(), old.getLongitude(), newLat, newLng);
            if (mGoogleApiClient.isConnected()) {
                List<LatLng> polygonLatLng = new ArrayList<>();
                polygonLatLng.add(mVisibleRegion.latLngBounds.northeast);
                polygonLatLng.add(mVisibleRegion.latLngBounds.southwest);
                polygonLatLng.add(mVisibleRegion.latLngBounds.northeast);
                polygonLatLng.add(mVisibleRegion.latLngBounds.southwest);
                if (refreshListview) {
                    initAdapter();
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * When connected with a known location, it reads the saved marker position, defaulting to the
     * device location. If the keys were cleared, the defaults still produce a lastPosition equal
     * to the device location. lastPosition stays set until onDestroy, so later centring reuses it.
     */
    protected void onResume() {
        try {
            super.onResume();
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && settings != null && getLocation() != null) {
                float mLatitude = settings.getFloat(LATITUDE, Double.valueOf(getLocation().getLatitude()).floatValue());
                float mlongitude = settings.getFloat(LONGITUDE, Double.valueOf(getLocation().getLongitude()).floatValue());

                // A saved latitude or longitude of exactly 0 counts as no saved position.
                if (mLatitude != 0 && mlongitude != 0) {
                    lastPosition = new LatLng(mLatitude, mlongitude);
                }
                centerMapOnMyLocation();
            }
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Ray-casting test with longitude as x and latitude as y, counting polygon edges that lie
     * above the point. For the square NW(1,0), NE(1,1), SE(0,1), SW(0,0) and the point (0.5,0.5),
     * only the NW-NE edge counts, so the count is 1 and the point is inside. For (2,0.5) nothing
     * counts, so it is outside.
     */
    public boolean isPointInPolygon(LatLng tap, ArrayList<LatLng> vertices) {
        try {
            if (tap == null) {
                return false;
            }
            int intersectCount = 0;
            // Starting the neighbour at the last vertex closes the ring. An empty list throws on
            // get(-1), and the catch returns false.
            LatLng mNeighbour = vertices.get(vertices.size() - 1);

            double pX = tap.longitude;
            double pY = tap.latitude;
            for (LatLng mCurrent : vertices) {
                double mCurrentX = mCurrent.longitude;
                double mNeighbourX = mNeighbour.longitude;
                double mCurrentY = mCurrent.latitude;
                double mNeighbourY = mNeighbour.latitude;
                double diff = mCurrentX - mNeighbourX;
                double absDiff = Math.abs(diff);
                // An edge crossing the antimeridian is unwrapped towards the point's side. With
                // longitudes 179 and -179 and a positive point, -179 becomes 181 and diff becomes
                // -2 instead of 358.
                if (absDiff > 180) {
                    if (pX > 0) {
                        while (mCurrentX < 0) {
                            mCurrentX += 360;
                        }
                        while (mNeighbourX < 0) {
                            mNeighbourX += 360;
                        }
                        diff = mCurrentX - mNeighbourX;
                    } else {
                        while (mCurrentX > 0) {
                            mCurrentX -= 360;
                        }
                        while (mNeighbourX > 0) {
                            mNeighbourX -= 360;
                        }
                        diff = mCurrentX - mNeighbourX;
                    }
                }
                // An edge counts when the point's longitude lies between its endpoints and the
                // point is south of the edge at that longitude. The interval is half-open, so a
                // shared vertex counts once. Edges with equal longitudes fail the first test, so
                // the division by a diff of 0 is never evaluated.
                if (((mNeighbourX <= pX && pX < mCurrentX) || (mNeighbourX >= pX && pX > mCurrentX)) && (pY < ((pX - mNeighbourX) * ((mCurrentY - mNeighbourY) / diff)
                        + mNeighbourY))) {
                    intersectCount++;
                }
                mNeighbour = mCurrent;
            }
            // An odd number of crossings means inside.
            return (intersectCount % 2 != 0);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return false;
    }

    public VisibleRegion getVisibleRegion(GoogleMap map) {
        // Null when the map is null or the projection call throws. Callers then fail inside their
        // own try.
        VisibleRegion visibleRegion = null;
        try {
            visibleRegion = map.getProjection().getVisibleRegion();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return visibleRegion;
    }

    public double getRadius() {
        // Measures, with Helper's distance function, from the centre of the visible bounds to the
        // point on the north edge at the centre's longitude. That is half the visible height. Also
        // stores mVisibleRegion as a side effect. Returns 0 when the map is not available.
        try {
            this.mVisibleRegion = getVisibleRegion(mMap);
            return Helper.getDistanceFromLatLonInKm(this.mVisibleRegion.latLngBounds
                    .getCenter().latitude, this.mVisibleRegion.latLngBounds
                    .getCenter().longitude, this.mVisibleRegion.latLngBounds.northeast.latitude,
                    this.mVisibleRegion.latLngBounds.getCenter().longitude);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void getTownLimit(String townHall, String northEast, String northWest, String southEast, String southWest) {
        try {
            HashMap<String, String> townLimitHashMap = new HashMap<>();
            townLimitHashMap.put("TownHall", townHall);
            townLimitHashMap.put("NorthEast", northEast);
            townLimitHashMap.put("NorthWest", northWest);
            townLimitHashMap.put("SouthEast", southEast);
            townLimitHashMap.put("SouthWest", southWest);
            for (Map.Entry<String, String> entry : townLimitHashMap.entrySet()) {
                if (entry != null) {
                    if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                        String[] mEntrySplit = entry.getValue().split("\\,");
                        try {
                            Field field = BaseMapSDKActivity.class.getDeclaredField("m" + entry.getKey() + "LatLng");
                            field.setAccessible(true);
                            if (mEntrySplit[0] != null) {
                                field.set(this, new LatLng(Double.valueOf(mEntrySplit[0]), Double.valueOf(mEntrySplit[1])));
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Inflates layout with no parent and appends it to panel_filter. With no parent, the root's
     * layout_ attributes are not applied, and the child gets RelativeLayout's default wrap_content
     * size.
     */
    protected void addPanelFilter(int layout) {
        try {
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.panel_filter);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewChild = inflater.inflate(layout, null);
            rl.addView(viewChild);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void addFilterBg() {
        try {
            StateListDrawable stateListDrawable;
            // The Context getDrawable(int) method exists from API 21. ContextCompat loads the same
            // selector on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                stateListDrawable = (StateListDrawable) getDrawable(R.drawable.selector_map_filter);
            } else {
                stateListDrawable = (StateListDrawable) ContextCompat.getDrawable(this, R.drawable.selector_map_filter);
            }

            GradientDrawable drawableB_1 = (GradientDrawable) getResources().getDrawable(R.drawable.filter_button_on);
            GradientDrawable drawableB_2 = (GradientDrawable) getResources().getDrawable(R.drawable.filter_button_off);
            // the build flavor is fixed at compile time; these flavors tint the filter button bitmap
            if ("saint_martin".equals("bouillante") || "saint_martin".equals("saint_martin")) {
                if (mFeature != null) {
                    // Recolours btn_map_filter off the main thread. A failure returns null, and
                    // setBackground(null) then clears the button background.
                    new AsyncTask<Void, Void, BitmapDrawable>() {
                        @Override
                        protected BitmapDrawable doInBackground(Void... voids) {
                            try {
                                return new BitmapDrawable(getResources(), ImageHelper.replaceColorForSpecificPixel(BaseMapSDKActivity.this,
                                        ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_map_filter)).getBitmap(), mFeature.color));
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(BitmapDrawable bitmap) {
                            try {
                                mFilterBtn.setBackground(bitmap);
                                mFilterBtn.notify();
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    }.execute();
                }
            } else {
                if (mFeature != null) {
                    float[] hsv = new float[3];
                    Color.colorToHSV(Color.parseColor(mFeature.color), hsv);
                    // Scaling the HSV value by 0.8 darkens the color for the pressed look, so a
                    // value of 0.9 becomes 0.72.
                    hsv[2] *= 0.8f;
                    int mDarker = Color.HSVToColor(hsv);
                    drawableB_1.setColor(Color.parseColor(mFeature.color));
                    drawableB_2.setColor(mDarker);
                    // A StateListDrawable uses the first state that matches. Pressed and focused
                    // are added before the empty set, which matches any state.
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                            drawableB_2);
                    stateListDrawable.addState(new int[]{android.R.attr.state_focused},
                            drawableB_2);
                    stateListDrawable.addState(new int[]{},
                            drawableB_1);
                    mFilterBtn.setBackground(stateListDrawable);
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    /**
     * Get Current Location
     */
    public Location getLocation() {
        // Null when Play Services has no last location or the call throws, for example when the
        // client was never built.
        Location location = null;
        try {
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return location;
    }

    /**
     * Google Play Connection
     */
    protected synchronized void buildGoogleApiClient() {
        try {
            // Registers this activity for connection, failure and location callbacks but does not
            // connect. onStart does the connecting.
            mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    void drawOnMap() {
        // Draws a red 5 px line from the north-east to the south-west corner of the last stored
        // mVisibleRegion. getRadius or updateMap must have set that region, or the exception is
        // caught before anything is drawn.
        try {
            Log.w(TAG, "1: " + mVisibleRegion.latLngBounds.northeast.latitude);
            Log.w(TAG, "2: " + mVisibleRegion.latLngBounds.southwest.latitude);
            if (mMap != null) {
                mMap.addPolyline(new PolylineOptions()
                        .add(mVisibleRegion.latLngBounds.northeast,
                                mVisibleRegion.latLngBounds.southwest)
                        .width(5).color(Color.RED));
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    protected String constructUri(String categoryTag, String categoryName, double southWestLatitude, double southWestLongitude,
                                  double northEastLatitude, double northEastLongitude) {
        try {
            String uri = BuildConfigData.getBASE_URL_API() + "maps";

            if (categoryTag != null) {
                uri += "?category=" + categoryTag;
            }

            if (categoryTag.equals("map") && categoryName != null) {
                uri += "&map_category=" + categoryName;
            }

            if (categoryTag.equals("emergencies") && categoryName != null) {
                uri += "&emergencies_category=" + categoryName;
            }
            // A value of 0 is treated as absent, so a real coordinate of exactly 0 is also left
            // out of the query.
            if (southWestLatitude != 0) {
                uri += "&south_west_point_latitude=" + String.valueOf(southWestLatitude);

            }
            if (southWestLongitude != 0) {
                uri += "&south_west_point_longitude=" + String.valueOf(southWestLongitude);
            }
            if (northEastLatitude != 0) {
                uri += "&north_east_point_latitude=" + String.valueOf(northEastLatitude);
            }
            if (northEastLongitude != 0) {
                uri += "&north_east_point_longitude=" + String.valueOf(northEastLongitude);
            }

            Log.w(TAG, "uri: " + uri.toString());
            return uri;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";

    }

    protected String constructUri(Integer categoryId, double southWestLatitude, double southWestLongitude,
                                  double northEastLatitude, double northEastLongitude) {
        try {
            String uri = BuildConfigData.getBASE_URL_API() + "maps";

            if (categoryId != null) {
                uri += "?category=" + categoryId;
            } else {
                uri += "?";
            }

            if (southWestLatitude != 0) {
                uri += "&south_west_point_latitude=" + String.valueOf(southWestLatitude);

            }
            if (southWestLongitude != 0) {
                uri += "&south_west_point_longitude=" + String.valueOf(southWestLongitude);
            }
            if (northEastLatitude != 0) {
                uri += "&north_east_point_latitude=" + String.valueOf(northEastLatitude);
            }
            if (northEastLongitude != 0) {
                uri += "&north_east_point_longitude=" + String.valueOf(northEastLongitude);
            }

            Log.w(TAG, "uri: " + uri.toString());
            return uri;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }

    protected String constructUri(double southWestLatitude, double southWestLongitude, double northEastLatitude,
                                  double northEastLongitude) {
        try {
            String uri = BuildConfigData.getBASE_URL_API() + "maps";

            uri += "?";

            if (southWestLatitude != 0) {
                uri += "south_west_point_latitude=" + String.valueOf(southWestLatitude) + "&";

            }
            if (southWestLongitude != 0) {
                uri += "south_west_point_longitude=" + String.valueOf(southWestLongitude) + "&";
            }
            if (northEastLatitude != 0) {
                uri += "north_east_point_latitude=" + String.valueOf(northEastLatitude) + "&";
            }
            if (northEastLongitude != 0) {
                uri += "north_east_point_longitude=" + String.valueOf(northEastLongitude);
            }

            Log.w(TAG, "uri: " + uri.toString());
            return uri;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }

    protected void changeActionBarColor(String hex) {
        // parseColor accepts #RRGGBB or #AARRGGBB. A bad string, or an activity without an action
        // bar, throws into the catch and leaves the bar unchanged.
        try {
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(hex)));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
