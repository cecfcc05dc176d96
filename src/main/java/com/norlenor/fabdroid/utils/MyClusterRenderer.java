/*
 * Customises Google Maps cluster rendering so that each single ItemCluster marker shows the item's
 * own title, snippet and bitmap icon and cannot be dragged. ClusterManager calls these hooks as it
 * creates markers; groups drawn as clusters keep the default look.
 */
package com.norlenor.fabdroid.utils;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.norlenor.fabdroid.bean.ItemCluster;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class MyClusterRenderer extends DefaultClusterRenderer<ItemCluster> {
    public static final String TAG = "MyClusterRenderer";

    public MyClusterRenderer(Context context, GoogleMap map, ClusterManager<ItemCluster> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(ItemCluster item, MarkerOptions markerOptions) {
        try {
            // super runs first so that the options set below replace the defaults it applies.
            super.onBeforeClusterItemRendered(item, markerOptions);

            markerOptions.title(item.title);
            markerOptions.snippet(item.snippet);
            markerOptions.draggable(false);
            // If this throws, for example because item.bitmap is missing, the catch leaves the
            // marker with the options set so far.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.bitmap));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    protected void onClusterItemRendered(ItemCluster clusterItem, Marker marker) {
        try {
            super.onClusterItemRendered(clusterItem, marker);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
