/*
 * Callback types; the marker listener receives the tapped marker's latitude and longitude.
 */
package com.norlenor.fabdroid.utils.helper;

public class CustomInterfaces {

    public interface OnCustomMarkerClickListener {
        public void onInterfaceCalled(Double Lat, Double Long);
    }
}
