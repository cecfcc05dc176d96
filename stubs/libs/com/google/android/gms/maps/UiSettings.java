/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): which controls and gestures a map offers. */
package com.google.android.gms.maps;

/**
 * Keeps the switches; everything starts enabled, as in the library.
 */
public final class UiSettings {

    private boolean mZoomControlsEnabled = true;
    private boolean mMyLocationButtonEnabled = true;
    private boolean mScrollGesturesEnabled = true;
    private boolean mZoomGesturesEnabled = true;
    private boolean mTiltGesturesEnabled = true;
    private boolean mRotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        mZoomGesturesEnabled = enabled;
    }

    /**
     * Scroll, zoom, tilt and rotate gestures together.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
        mZoomGesturesEnabled = enabled;
        mTiltGesturesEnabled = enabled;
        mRotateGesturesEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }

    public boolean isScrollGesturesEnabled() {
        return mScrollGesturesEnabled;
    }

    public boolean isZoomGesturesEnabled() {
        return mZoomGesturesEnabled;
    }

    public boolean isTiltGesturesEnabled() {
        return mTiltGesturesEnabled;
    }

    public boolean isRotateGesturesEnabled() {
        return mRotateGesturesEnabled;
    }
}
