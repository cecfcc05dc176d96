/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): a framework Fragment showing a plain map area and handing its GoogleMap to getMapAsync callbacks. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Works from a layout's {@code <fragment>} tag or from newInstance(). The view is a FrameLayout
 * filled with a flat land colour. The GoogleMap is made with the view; each getMapAsync callback
 * is posted to the main looper once the view exists (at once if it already does) and is called
 * once.
 */
public class MapFragment extends Fragment {

    private static final int MAP_COLOR = 0xFFE8E4D8;

    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<OnMapReadyCallback>();
    private GoogleMap mMap;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        mapView.setBackgroundColor(MAP_COLOR);
        mMap = new GoogleMap(mapView);
        return mapView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliverMap();
    }

    @Override
    public void onDestroyView() {
        mMap = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mPendingCallbacks.add(callback);
        deliverMap();
    }

    private void deliverMap() {
        if (mMap == null || getView() == null) {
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
