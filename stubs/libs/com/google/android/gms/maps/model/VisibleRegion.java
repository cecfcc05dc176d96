/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): the four corners of the area a map shows. */
package com.google.android.gms.maps.model;

/**
 * "Far" corners are at the top of the map view and "near" ones at the bottom; latLngBounds is the
 * smallest rectangle holding all four.
 */
public final class VisibleRegion {

    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight,
                         LatLngBounds latLngBounds) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
        this.latLngBounds = latLngBounds;
    }

    @Override
    public String toString() {
        return "VisibleRegion{nearLeft=" + nearLeft + ", nearRight=" + nearRight + ", farLeft="
                + farLeft + ", farRight=" + farRight + ", latLngBounds=" + latLngBounds + "}";
    }
}
