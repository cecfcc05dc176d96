/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): what MapFragment and SupportMapFragment share, the map area and the getMapAsync callbacks. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is a FrameLayout filled with a flat land colour. The GoogleMap is made with the view;
 * each getMapAsync callback is posted to the main looper once the view exists (at once if it
 * already does) and is called once.
 */
final class MapHolder {

    private static final int MAP_COLOR = 0xFFE8E4D8;

    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<OnMapReadyCallback>();
    private GoogleMap mMap;
    private boolean mViewCreated;

    View createView(Context context) {
        FrameLayout mapView = new FrameLayout(context);
        mapView.setBackgroundColor(MAP_COLOR);
        mMap = new GoogleMap(mapView);
        return mapView;
    }

    void viewCreated() {
        mViewCreated = true;
        deliverMap();
    }

    void destroyView() {
        mMap = null;
        mViewCreated = false;
    }

    void getMapAsync(OnMapReadyCallback callback) {
        mPendingCallbacks.add(callback);
        deliverMap();
    }

    private void deliverMap() {
        if (mMap == null || !mViewCreated) {
            return;
        }
        final GoogleMap map = mMap;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (final OnMapReadyCallback callback : mPendingCallbacks) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        }
        mPendingCallbacks.clear();
    }
}
