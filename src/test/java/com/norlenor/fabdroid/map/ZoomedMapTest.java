/*
 * Checks that the zoomed map opened for an address pins that address. The alert tile's feature and
 * a device position are set up, and the activity is started through its factory. The map
 * fragment's async callback then hands over the GoogleMap, whose single marker and camera must sit
 * on the address at zoom 18.
 */
package com.norlenor.fabdroid.map;

import android.app.Activity;
import android.location.Address;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.norlenor.fabdroid.Device;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.map.MapZoomedActivity;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Feature;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** MapZoomedActivity, opened by the alert form with the alert's address. */
public class ZoomedMapTest extends MapTestCase {

    @Test
    public void theAlertsAddressIsPinnedOnTheZoomedMap() {
        Activity main = startApp().get();
        // Only the feature extra of the alert tile's intent is used; the alert screen itself is
        // never built.
        Feature alerts = openFromHub(main, "alert").getParcelableExtra(BaseActivity.PARAM_FEATURE);
        Device.runsGpsService();
        Device.at(45.165, 5.765);
        Address address = new Address(Locale.FRANCE);
        address.setLatitude(45.1668);
        address.setLongitude(5.7712);
        MapZoomedActivity.newInstance(main, alerts, address);
        MapZoomedActivity zoomed = Robolectric.buildActivity(MapZoomedActivity.class,
                nextStarted(main, MapZoomedActivity.class)).setup().get();
        // The one-element array lets the getMapAsync lambda store the map, since a lambda can only
        // capture an effectively final local.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) zoomed.getSupportFragmentManager().findFragmentById(R.id.map_zoomed)).getMapAsync(m -> map[0] = m);

        // The callback and the marker both arrive later, so both are polled in one condition.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 1);
        assertEquals(new LatLng(45.1668, 5.7712), map[0].getMarkers().get(0).getPosition());
        assertEquals(new LatLng(45.1668, 5.7712), map[0].getCameraPosition().target);
        assertEquals(18f, map[0].getCameraPosition().zoom, 0f);
    }
}
