package com.norlenor.fabdroid.map;

import android.app.Activity;
import android.content.Intent;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.Device;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.base.activity.BaseMapActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Tests of the map screens, on a device with Google Play services ({@link Device}). The app's
 * static GPS service and map filter are dropped after each test.
 */
@Config(shadows = {Device.PlayServices.class, Device.ClientBuilder.class, Device.FusedLocation.class})
public abstract class MapTestCase extends AppTestCase {

    @After
    public void dropMapStatics() {
        FabdroidApplication.gpsService = null;
        FabdroidApplication.mServiceBound = false;
        BaseMapActivity.CATEGORY_FILTER_ID = null;
    }

    /** From the app's start, the hub tile of that kind opened on a device at that position. */
    protected static <T extends Activity> T openMap(String kind, Class<T> screen, double latitude, double longitude) {
        return openMap(startApp().get(), kind, screen, latitude, longitude);
    }

    /** The hub tile of that kind opened from the hub on a device at that position. */
    protected static <T extends Activity> T openMap(Activity main, String kind, Class<T> screen, double latitude, double longitude) {
        Intent intent = openFromHub(main, kind);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Device.runsGpsService();
        Device.at(latitude, longitude);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
