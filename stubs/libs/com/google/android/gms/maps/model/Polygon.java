/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): a polygon that GoogleMap.addPolygon drew. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its outline, holes and look; remove() takes it off the map that drew it.
 */
public final class Polygon {

    private final List<Polygon> mOwner;
    private final List<LatLng> mPoints;
    private final List<List<LatLng>> mHoles;
    private final float mStrokeWidth;
    private final int mStrokeColor;
    private final int mFillColor;
    private float mZIndex;
    private boolean mVisible;
    private boolean mClickable;

    /**
     * Only GoogleMap.addPolygon makes polygons; owner is the map's polygon list, which the caller
     * adds the new polygon to.
     */
    public Polygon(PolygonOptions options, List<Polygon> owner) {
        mOwner = owner;
        mPoints = new ArrayList<LatLng>(options.mPoints);
        mHoles = new ArrayList<List<LatLng>>(options.mHoles);
        mStrokeWidth = options.mStrokeWidth;
        mStrokeColor = options.mStrokeColor;
        mFillColor = options.mFillColor;
        mZIndex = options.mZIndex;
        mVisible = options.mVisible;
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
        return "Polygon{points=" + mPoints + ", holes=" + mHoles.size() + ", strokeWidth="
                + mStrokeWidth + ", strokeColor=#" + Integer.toHexString(mStrokeColor)
                + ", fillColor=#" + Integer.toHexString(mFillColor) + ", visible=" + mVisible + "}";
    }
}
