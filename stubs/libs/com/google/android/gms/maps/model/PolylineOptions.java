/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): what a line should look like before GoogleMap.addPolyline draws it. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builder whose setters return this. Defaults follow the library: 10 px wide, opaque black,
 * visible, not clickable, not geodesic.
 */
public final class PolylineOptions {

    final List<LatLng> mPoints = new ArrayList<LatLng>();
    float mWidth = 10f;
    int mColor = 0xff000000;
    float mZIndex;
    boolean mVisible = true;
    boolean mClickable;
    boolean mGeodesic;

    public PolylineOptions() {
    }

    public PolylineOptions add(LatLng... points) {
        Collections.addAll(mPoints, points);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            mPoints.add(point);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }

    public PolylineOptions clickable(boolean clickable) {
        mClickable = clickable;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        mGeodesic = geodesic;
        return this;
    }

    public float getWidth() {
        return mWidth;
    }

    public int getColor() {
        return mColor;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public boolean isClickable() {
        return mClickable;
    }

    public boolean isGeodesic() {
        return mGeodesic;
    }
}
