/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): what a marker should look like before GoogleMap.addMarker makes it. */
package com.google.android.gms.maps.model;

/**
 * Builder whose setters return this. Defaults follow the library: visible, opaque, anchored at the
 * bottom centre of its image, info window anchored at the top centre.
 */
public final class MarkerOptions {

    /**
     * Holds the values for a new marker in package-private fields that the Marker constructor
     * reads directly; that constructor copies only position, title, snippet, icon, visibility and
     * dragging, so flat, alpha, anchors and rotation affect nothing here, unlike the library,
     * which draws the marker with them.
     */
    LatLng mPosition;
    String mTitle;
    String mSnippet;
    BitmapDescriptor mIcon;
    boolean mDraggable;
    boolean mVisible = true;
    boolean mFlat;
    float mAlpha = 1f;
    float mAnchorU = 0.5f;
    float mAnchorV = 1f;
    float mInfoWindowAnchorU = 0.5f;
    float mInfoWindowAnchorV = 0f;
    float mRotation;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        mFlat = flat;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        mAlpha = alpha;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }

    public MarkerOptions infoWindowAnchor(float u, float v) {
        mInfoWindowAnchorU = u;
        mInfoWindowAnchorV = v;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        mRotation = rotation;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public boolean isFlat() {
        return mFlat;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }

    public float getInfoWindowAnchorU() {
        return mInfoWindowAnchorU;
    }

    public float getInfoWindowAnchorV() {
        return mInfoWindowAnchorV;
    }

    public float getRotation() {
        return mRotation;
    }
}
