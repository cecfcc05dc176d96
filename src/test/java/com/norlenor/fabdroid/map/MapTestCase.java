package com.norlenor.fabdroid.map;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.Device;
import com.norlenor.fabdroid.R;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Tests of the map screens, on a device with Google Play services ({@link Device}).
 */
@Config(shadows = {Device.PlayServices.class, Device.ClientBuilder.class, Device.FusedLocation.class})
public abstract class MapTestCase extends AppTestCase {

    /** The names in the map screen's list of places. */
    protected static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.poi_name)).getText().toString());
        }
        return names;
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
