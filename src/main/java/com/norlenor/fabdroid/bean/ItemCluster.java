package com.norlenor.fabdroid.bean;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One marker of the map's ClusterManager. BaseMapSDKActivity fills title and snippet from the
 * POI, CustomMarkerAsyncTask draws bitmap (the tinted pin), and MyClusterRenderer puts the three on
 * the marker.
 */
public class ItemCluster implements ClusterItem {

    private final LatLng mPosition;
    public String title;
    public String snippet;
    public Bitmap bitmap;

    public ItemCluster(double lat, double lng) {
        mPosition = new LatLng(lat, lng);
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }
}
