/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): makes BitmapDescriptors. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null, null, 0f);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(0, image, null, 0f);
    }

    /**
     * An image file given by its absolute path.
     */
    public static BitmapDescriptor fromPath(String absolutePath) {
        return new BitmapDescriptor(0, null, absolutePath, 0f);
    }

    /**
     * The default pin tinted with a hue in [0, 360).
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0f || hue >= 360f) {
            throw new IllegalArgumentException("Hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor(0, null, null, hue);
    }
}
