package com.norlenor.fabdroid;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.activities.SplashScreenActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.DataSync;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.karumi.dexter.Dexter;

import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseApp;
import com.norlenor.fabdroid.base.activity.BaseDirectoryActivity;
import com.norlenor.fabdroid.base.activity.BaseMapActivity;
import com.norlenor.fabdroid.database.DbAdapter;
import com.norlenor.fabdroid.queries.QueriesGetList;
import com.norlenor.fabdroid.syncadapter.DataSyncService;
import com.norlenor.fabdroid.view.TabListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.joda.time.DateTimeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. Robolectric builds a new Application for every test but keeps the
 * classes, so the app's process-wide singletons and static state (and the test device's) are
 * dropped after each test, here only (a fixed Joda clock too). The backend replacement
 * (stubs/backend) answers the app's hosts (pom.xml: jdk.net.hosts.file).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @After
    public void dropSingletons() throws Exception {
        setStatic(DbAdapter.class, "mInstance", null);
        setStatic(BaseApp.class, "repository", null);
        BuildConfigData.setSETTINGS(null);
        ConstantsSDK.ACCESS_URL_DEMO = null;
        setStatic(Dexter.class, "instance", null);
        setStatic(QueriesGetList.class, "requestQueue", null);
        setStatic(ComplexPreferences.class, "complexPreferences", null);
        ImageLoader.getInstance().destroy();
        FabdroidApplication.gpsService = null;
        FabdroidApplication.mServiceBound = false;
        BaseMapActivity.CATEGORY_FILTER_ID = null;
        BaseDirectoryActivity.mSearchView = null;
        TabListener.tabTag = null;
        setStatic(DataSyncService.class, "sSyncAdapter", null);
        DateTimeUtils.setCurrentMillisSystem();
        Device.forgetAddresses();
    }

    /** The backend replacement, started once and back to its sample data. */
    protected static void backend() {
        BackendServer.start();
        BackendServer.reset();
    }

    /** The launcher intent, with the device's permissions granted, to the end of the splash delay. */
    protected static ActivityController<SplashScreenActivity> launchApp() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
        grantPermissions();
        ContentResolver.setMasterSyncAutomatically(true);
        ActivityController<SplashScreenActivity> splash =
                Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return splash;
    }

    /** From the launcher to the hub, against the backend replacement's settings. */
    protected static ActivityController<MainActivity> startApp() {
        backend();
        Activity splash = launchApp().get();
        Intent main = nextStarted(splash, MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** From the launcher to the hub, with the backend's settings for the feature of that kind changed first. */
    protected static ActivityController<MainActivity> startAppWithFeature(String kind, Change change) throws Exception {
        backend();
        JSONObject settings = new JSONObject(BackendServer.collection("settings"));
        JSONArray features = settings.getJSONArray("features");
        for (int i = 0; i < features.length(); i++) {
            if (features.getJSONObject(i).getString("kind").equals(kind)) change.apply(features.getJSONObject(i));
        }
        BackendServer.put("settings", settings.toString());
        return Robolectric.buildActivity(MainActivity.class, nextStarted(launchApp().get(), MainActivity.class)).setup();
    }

    /** A test's change to a JSON object the backend holds. */
    protected interface Change {
        void apply(JSONObject json) throws Exception;
    }

    /** Taps the hub tile of that kind and gives the intent it starts. */
    protected static Intent openFromHub(Activity main, String kind) {
        GridView hub = (GridView) main.getFragmentManager().findFragmentById(R.id.content_frame).getView();
        for (int i = 0; i < hub.getAdapter().getCount(); i++) {
            if (kind.equals(((Feature) hub.getAdapter().getItem(i)).kind)) {
                hub.performItemClick(null, i, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no hub tile of kind " + kind);
    }

    /** The text of that TextView of the screen. */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of that TextView of a row or a screen's part. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits for the activity to start one of that class, and gives its intent. */
    protected static Intent nextStarted(Activity from, Class<? extends Activity> type) {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            while (next != null && !next.getComponent().getClassName().equals(type.getName())) {
                next = shadowOf(from).getNextStartedActivity();
            }
            started[0] = next;
            return next != null;
        });
        return started[0];
    }

    /**
     * Logs that sample user in with what the app's login keeps of it (LoginActivity.loginProcess):
     * the session, the User row and the user's CV rows. It first waits for the anonymous account
     * that the first launch asks for (it stores a User row), which would otherwise replace the session.
     */
    protected static User logIn(int id) throws Exception {
        waitFor(() -> {
            Cursor rows = FabdroidApplication.getRepository().getAll("User");
            int count = rows.getCount();
            rows.close();
            return count > 0;
        });
        User user = (User) Helper.parseObjectFromJSONObject(backendUser(id), new User(), SingletonDate.getDateYearFormat());
        FabdroidApplication.getSession().createLoginSession(user.getEmail(), String.valueOf(id), user.getAvatar(), false);
        FabdroidApplication.getDatabaseAdapter().insertOrReplace("User", null, user.getContentValues());
        DataSync.syncUserData(user);
        return user;
    }

    /** The sample user of that id as the backend holds it now. */
    protected static JSONObject backendUser(int id) throws Exception {
        JSONArray users = new JSONArray(BackendServer.collection("users"));
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getInt("id") == id) return users.getJSONObject(i);
        }
        throw new AssertionError("no sample user " + id);
    }

    /** The row view at that position, after a layout pass of the list (with no change animations, so a changed row is rebound in place). */
    protected static View row(RecyclerView list, int position) {
        list.setItemAnimator(null);
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Runs the main looper (network answers arrive on other threads) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
