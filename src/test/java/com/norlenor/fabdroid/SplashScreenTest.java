/*
 * Tests the splash screen's fallback when the backend replacement is down, and the hub that
 * MainActivity builds from the settings bundled with the app. The first test launches through
 * launchApp and polls with waitFor. The second sets the settings directly and skips the splash.
 */
package com.norlenor.fabdroid;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.activities.SplashScreenActivity;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.utils.helper.FileHelper;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.fabdroid.bean.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends AppTestCase {

    @Test
    public void withNoServerTheSplashFallsBackToTheBundledSettingsAndShowsItsError() {
        // With the backend stopped the settings request fails, so the splash has to load the
        // bundled file, whose version field is expected to read bundled.
        BackendServer.stop();
        ActivityController<SplashScreenActivity> splash = launchApp();
        waitFor(() -> BuildConfigData.getSETTINGS() != null);

        assertEquals("bundled", BuildConfigData.getSETTINGS().version);
        // The error appears as a fragment tagged fragment_alert, and no activity is started, so
        // the app stays on the splash.
        waitFor(() -> splash.get().getFragmentManager().findFragmentByTag("fragment_alert") != null);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void mainActivityOpensTheHubOfTheBundledSettings() {
        // Parses the bundled settings into a Settings bean, so MainActivity finds settings without
        // the splash or a network call.
        BuildConfigData.setSETTINGS((Settings) Helper.parseObjectFromJSONObject(
                FileHelper.getSettings(RuntimeEnvironment.getApplication()), new Settings(),
                SingletonDate.getDateFormat()));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs posted fragment work before the hub is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        GridView hub = findHub(main);
        assertNotNull(hub);
        assertEquals(4, hub.getAdapter().getCount());
        // measure(0, 0) means UNSPECIFIED on both axes; the layout then gives the grid a box, so
        // it creates child views and getChildAt(0) is not null.
        hub.measure(0, 0);
        hub.layout(0, 0, 1080, 4000);
        TextView title = hub.getChildAt(0).findViewById(R.id.hub_title);
        assertEquals("Actualités", title.getText().toString());
    }

    /**
     * The hub is the root view of the fragment placed in content_frame.
     */
    static GridView findHub(Activity main) {
        return (GridView) main.getFragmentManager().findFragmentById(R.id.content_frame).getView();
    }
}
