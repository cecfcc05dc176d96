/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): the map's camera seen on its view, giving the visible region. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Snapshot taken by GoogleMap.getProjection(). Web Mercator: at zoom z the whole world is a square
 * of 256 dp * 2^z; the camera target sits at the centre of the view. Tilt and bearing are taken
 * as 0, so the visible region is a rectangle.
 */
public final class Projection {

    private final CameraPosition mCamera;
    private final int mWidthPx;
    private final int mHeightPx;
    private final float mDensity;

    Projection(CameraPosition camera, int widthPx, int heightPx, float density) {
        mCamera = camera;
        mWidthPx = widthPx;
        mHeightPx = heightPx;
        mDensity = density;
    }

    public VisibleRegion getVisibleRegion() {
        double worldPx = 256.0 * mDensity * Math.pow(2.0, mCamera.zoom);
        double sinLat = Math.sin(Math.toRadians(mCamera.target.latitude));
        double centreX = (mCamera.target.longitude + 180.0) / 360.0 * worldPx;
        double centreY = (0.5 - Math.log((1.0 + sinLat) / (1.0 - sinLat)) / (4.0 * Math.PI)) * worldPx;

        double top = Math.max(0.0, centreY - mHeightPx / 2.0);
        double bottom = Math.min(worldPx, centreY + mHeightPx / 2.0);
        double north = latitudeAt(top, worldPx);
        double south = latitudeAt(bottom, worldPx);

        double west;
        double east;
        if (mWidthPx >= worldPx) {
            // The view is wider than the world: every longitude is visible.
            west = -180.0;
            east = Math.nextDown(180.0);
        } else {
            west = (centreX - mWidthPx / 2.0) / worldPx * 360.0 - 180.0;
            east = (centreX + mWidthPx / 2.0) / worldPx * 360.0 - 180.0;
        }

        LatLng farLeft = new LatLng(north, west);
        LatLng farRight = new LatLng(north, east);
        LatLng nearLeft = new LatLng(south, west);
        LatLng nearRight = new LatLng(south, east);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(nearLeft, farRight));
    }

    private static double latitudeAt(double y, double worldPx) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / worldPx))));
    }
}
