/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): an image that GoogleMap.addGroundOverlay laid on the map. */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Keeps its image, bounds and visibility; remove() takes it off the map.
 */
public final class GroundOverlay {

    private final List<GroundOverlay> mOwner;
    private final BitmapDescriptor mImage;
    private final LatLngBounds mBounds;
    private final float mBearing;
    private final float mZIndex;
    private boolean mVisible;

    /**
     * Only GoogleMap.addGroundOverlay makes overlays; owner is the map's overlay list, which the
     * caller adds the new overlay to.
     */
    public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> owner) {
        if (options.mImage == null) {
            throw new IllegalArgumentException("Options doesn't have an image set.");
        }
        if (options.mBounds == null) {
            throw new IllegalArgumentException("Options doesn't specify a position.");
        }
        mOwner = owner;
        mImage = options.mImage;
        mBounds = options.mBounds;
        mBearing = options.mBearing;
        mZIndex = options.mZIndex;
        mVisible = options.mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void remove() {
        mOwner.remove(this);
    }

    @Override
    public String toString() {
        return "GroundOverlay{image=" + mImage + ", bounds=" + mBounds + ", bearing=" + mBearing
                + ", zIndex=" + mZIndex + ", visible=" + mVisible + "}";
    }
}
