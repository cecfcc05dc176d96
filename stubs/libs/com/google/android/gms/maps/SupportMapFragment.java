/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): a support-library Fragment showing a plain map area and handing its GoogleMap to getMapAsync callbacks. */
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Works from a layout's {@code <fragment>} tag; the map area and its
 * callbacks are MapHolder's.
 */
public class SupportMapFragment extends Fragment {

    private final MapHolder mHolder = new MapHolder();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mHolder.createView(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHolder.viewCreated();
    }

    @Override
    public void onDestroyView() {
        mHolder.destroyView();
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mHolder.getMapAsync(callback);
    }
}
