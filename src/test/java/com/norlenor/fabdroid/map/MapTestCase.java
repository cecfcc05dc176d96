package com.norlenor.fabdroid.map;

import android.app.Activity;
import android.content.Intent;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.Device;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Tests of the map screens, on a device with Google Play services ({@link Device}).
 */
@Config(shadows = {Device.PlayServices.class, Device.ClientBuilder.class, Device.FusedLocation.class})
public abstract class MapTestCase extends AppTestCase {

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
