/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): an image for a marker or an overlay. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Remembers where the image comes from (a drawable resource, a bitmap, an image file, or the
 * default pin with a hue). Made by BitmapDescriptorFactory only.
 */
public final class BitmapDescriptor {

    private final int mResourceId;
    private final Bitmap mBitmap;
    private final String mPath;
    private final float mHue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, String path, float hue) {
        mResourceId = resourceId;
        mBitmap = bitmap;
        mPath = path;
        mHue = hue;
    }

    @Override
    public String toString() {
        if (mPath != null) {
            return "BitmapDescriptor{path=" + mPath + "}";
        }
        if (mResourceId != 0) {
            return "BitmapDescriptor{resource=0x" + Integer.toHexString(mResourceId) + "}";
        }
        if (mBitmap != null) {
            return "BitmapDescriptor{bitmap=" + mBitmap.getWidth() + "x" + mBitmap.getHeight() + "}";
        }
        return "BitmapDescriptor{defaultMarker hue=" + mHue + "}";
    }
}
