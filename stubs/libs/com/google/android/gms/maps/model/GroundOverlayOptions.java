/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): an image to lay on the map before GoogleMap.addGroundOverlay places it. */
package com.google.android.gms.maps.model;

/**
 * Builder whose setters return this; visible by default.
 */
public final class GroundOverlayOptions {

    BitmapDescriptor mImage;
    LatLngBounds mBounds;
    float mBearing;
    float mZIndex;
    boolean mVisible = true;

    public GroundOverlayOptions() {
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        mImage = image;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        mBounds = bounds;
        return this;
    }

    public GroundOverlayOptions bearing(float bearing) {
        mBearing = bearing;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public GroundOverlayOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }
}
