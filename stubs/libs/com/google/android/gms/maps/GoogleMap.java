/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): the map of a map fragment, keeping its shapes, camera and listeners in memory. */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Nothing is drawn: the map keeps what was added to it, its camera and its listeners. Camera
 * updates are applied at once (an animation jumps to its end) and the camera-change listener is
 * told afterwards from the main looper, as the library does once the camera has settled. The
 * projection is computed from the camera and the size of the fragment's view (the screen size
 * while that view has not been laid out). Map types, my-location drawing and real taps are not
 * there; the perform* methods stand for a user's taps.
 */
public final class GoogleMap {

    /**
     * Zoom range of the library's normal map.
     */
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /**
     * Latitude at which the Web Mercator square ends.
     */
    private static final double MAX_LATITUDE = 85.05112878;

    private final View mView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private final List<Polygon> mPolygons = new ArrayList<Polygon>();
    private final List<GroundOverlay> mGroundOverlays = new ArrayList<GroundOverlay>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private boolean mMyLocationEnabled;

    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnPolygonClickListener mOnPolygonClickListener;
    private OnPolylineClickListener mOnPolylineClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    /**
     * mapView is the view the map fragment shows; its size and context serve the map.
     */
    GoogleMap(View mapView) {
        mView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, mPolylines);
        mPolylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, mPolygons);
        mPolygons.add(polygon);
        return polygon;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options, mGroundOverlays);
        mGroundOverlays.add(overlay);
        return overlay;
    }

    /**
     * Removes every marker, polyline, polygon and ground overlay.
     */
    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
        mPolygons.clear();
        mGroundOverlays.clear();
    }

    /**
     * Not in the library: the markers now on the map, in the order they were added (hidden ones
     * included), so that a caller can see what a screen put on the map.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(mMarkers));
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.applyTo(mCameraPosition));
    }

    public void animateCamera(CameraUpdate update) {
        setCamera(update.applyTo(mCameraPosition));
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Projection getProjection() {
        int width = mView.getWidth();
        int height = mView.getHeight();
        DisplayMetrics metrics = mView.getResources().getDisplayMetrics();
        if (width <= 0 || height <= 0) {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        return new Projection(mCameraPosition, width, height, metrics.density);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * As in the library, needs the fine or coarse location permission, else throws
     * SecurityException.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && mView.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mView.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        mOnPolygonClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        mOnPolylineClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /**
     * Not in the library: a user's tap on a point of the map. The map-click listener gets it.
     */
    public void performMapClick(LatLng point) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(point);
        }
    }

    /**
     * Not in the library: a user's tap on a marker of this map. The marker-click listener gets it;
     * when there is none or it returns false, the camera moves to the marker as the library does.
     */
    public void performMarkerClick(Marker marker) {
        if (!mMarkers.contains(marker)) {
            return;
        }
        if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    /**
     * Not in the library: a user's tap on the info window of a marker of this map. The
     * info-window-click listener gets it.
     */
    public void performInfoWindowClick(Marker marker) {
        if (mMarkers.contains(marker) && mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    private void setCamera(CameraPosition position) {
        double latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, position.target.latitude));
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        final CameraPosition settled = new CameraPosition(
                new LatLng(latitude, position.target.longitude), zoom, position.tilt, position.bearing);
        mCameraPosition = settled;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(settled);
                }
            }
        });
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /**
         * Returns true when the click is consumed, so the map does not do its default move.
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
