/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): what a polygon should look like before GoogleMap.addPolygon draws it. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder whose setters return this. Defaults follow the library: 10 px opaque black outline,
 * transparent fill, visible, not geodesic.
 */
public final class PolygonOptions {

    final List<LatLng> mPoints = new ArrayList<LatLng>();
    final List<List<LatLng>> mHoles = new ArrayList<List<LatLng>>();
    float mStrokeWidth = 10f;
    int mStrokeColor = 0xff000000;
    int mFillColor = 0x00000000;
    float mZIndex;
    boolean mVisible = true;
    boolean mGeodesic;

    public PolygonOptions() {
    }

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            mPoints.add(point);
        }
        return this;
    }

    public PolygonOptions addHole(Iterable<LatLng> points) {
        List<LatLng> hole = new ArrayList<LatLng>();
        for (LatLng point : points) {
            hole.add(point);
        }
        mHoles.add(hole);
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public PolygonOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }

    public PolygonOptions geodesic(boolean geodesic) {
        mGeodesic = geodesic;
        return this;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public boolean isGeodesic() {
        return mGeodesic;
    }
}
