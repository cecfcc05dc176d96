/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): a line that GoogleMap.addPolyline drew. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its points and look; remove() takes it off the map that drew it.
 */
public final class Polyline {

    private final List<Polyline> mOwner;
    private final List<LatLng> mPoints;
    private final float mWidth;
    private final int mColor;
    private final boolean mGeodesic;
    private float mZIndex;
    private boolean mVisible;
    private boolean mClickable;

    /**
     * Only GoogleMap.addPolyline makes polylines; owner is the map's polyline list, which the
     * caller adds the new polyline to.
     */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        mOwner = owner;
        mPoints = new ArrayList<LatLng>(options.mPoints);
        mWidth = options.mWidth;
        mColor = options.mColor;
        mGeodesic = options.mGeodesic;
        mZIndex = options.mZIndex;
        mVisible = options.mVisible;
        mClickable = options.mClickable;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    public void remove() {
        mOwner.remove(this);
    }

    @Override
    public String toString() {
        return "Polyline{points=" + mPoints + ", width=" + mWidth + ", color=#"
                + Integer.toHexString(mColor) + ", geodesic=" + mGeodesic + ", visible=" + mVisible
                + "}";
    }
}
