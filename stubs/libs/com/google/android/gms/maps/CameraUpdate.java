/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): a camera move made by CameraUpdateFactory, applied by GoogleMap.moveCamera/animateCamera. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A new target, a new zoom, or both; what it leaves out keeps the camera's current value.
 */
public final class CameraUpdate {

    private final LatLng mTarget;
    private final float mZoom;

    /**
     * target null keeps the current target; zoom NaN keeps the current zoom.
     */
    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(mTarget != null ? mTarget : current.target,
                Float.isNaN(mZoom) ? current.zoom : mZoom, current.tilt, current.bearing);
    }
}
