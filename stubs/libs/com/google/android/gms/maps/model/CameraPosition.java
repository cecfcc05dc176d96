/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): where the map camera looks. */
package com.google.android.gms.maps.model;

/**
 * Immutable camera state: the point at the centre of the map, the zoom level (the world is 256 dp
 * wide at zoom 0 and doubles with each level), the tilt and the bearing in degrees.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        if (target == null) {
            throw new NullPointerException("null camera target");
        }
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt
                + ", bearing=" + bearing + "}";
    }
}
