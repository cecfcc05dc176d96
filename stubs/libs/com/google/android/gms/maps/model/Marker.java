/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): a pin that GoogleMap.addMarker put on a map. */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Keeps what its MarkerOptions said (position, title, snippet, icon, visibility, dragging) and the
 * later changes. remove() takes it off the map that made it; further calls are harmless.
 */
public final class Marker {

    private final List<Marker> mOwner;
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    private BitmapDescriptor mIcon;
    private boolean mVisible;
    private boolean mDraggable;
    private float mZIndex;

    /**
     * Only GoogleMap.addMarker makes markers; owner is the map's marker list, which the caller
     * adds the new marker to.
     */
    public Marker(MarkerOptions options, List<Marker> owner) {
        if (options.mPosition == null) {
            throw new IllegalArgumentException("Marker position cannot be null");
        }
        mOwner = owner;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mIcon = options.mIcon;
        mVisible = options.mVisible;
        mDraggable = options.mDraggable;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public void remove() {
        mOwner.remove(this);
    }

    /**
     * Each marker is its own identity, as the library's marker ids are unique.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return "Marker{position=" + mPosition + ", title=" + mTitle + ", snippet=" + mSnippet
                + ", icon=" + mIcon + ", visible=" + mVisible + "}";
    }
}
