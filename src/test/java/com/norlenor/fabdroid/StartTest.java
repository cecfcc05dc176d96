/*
 * Drives the app's start paths, which are the splash, the permission request, the hub and the
 * drawer, against the backend replacement reset by backend(). Tests edit the backend's JSON
 * collections before launch or poll with waitFor for network answers. They then read what the app
 * kept: settings under current_settings, the session, and the User table. Started activities come
 * from Robolectric's shadow queue, where each getNextStartedActivity call consumes one intent in
 * order, so every click's intent is read before the next click.
 */
package com.norlenor.fabdroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.activities.SplashScreenActivity;
import com.norlenor.fabdroid.activities.account.AccountActivity;
import com.norlenor.fabdroid.activities.register.LoginActivity;
import com.norlenor.fabdroid.activities.register.RegisterActivity;
import com.norlenor.fabdroid.activities.settings.NotificationActivity;
import com.norlenor.fabdroid.activities.alert.AppDemoActivity;
import com.norlenor.fabdroid.activities.alert.AppDisabledActivity;
import com.norlenor.fabdroid.activities.informations.InfoActivity;
import com.norlenor.fabdroid.activities.news.NewsActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.base.activity.WebviewActivity;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.ComplexPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    /** Features of the demo client "demo" in the backend's sample data. */
    private static final int DEMO_FEATURES = 2;

    /**
     * Reads the stored settings afresh at each call, from the same preferences file and key the
     * app writes, so it gives whatever settings were stored last, such as the demo client's.
     */
    private static Settings storedSettings() {
        return ComplexPreferences.getComplexPreferences(RuntimeEnvironment.getApplication(), "mypref",
                Activity.MODE_PRIVATE).getObject("current_settings", Settings.class);
    }

    @Test
    public void theSplashStoresTheServerSettingsAndOpensTheHub() {
        backend();
        Activity splash = launchApp().get();
        // The assertions below rely on the settings being stored by the time the hub's intent has
        // been started.
        nextStarted(splash, MainActivity.class);

        // The 17 features and the flag of the eighth feature (index 7) are values of the backend's
        // sample settings and change with that data.
        assertEquals(17, storedSettings().features.size());
        assertEquals("true", storedSettings().features.get(7).display_users_alerts);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aRefusedPermissionClosesTheApp() {
        // All permissions are granted first and only CAMERA is then denied, so the request meets
        // exactly one refusal.
        grantPermissions();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Dexter asks through its own activity, built here from the intent the splash started; the
        // refusal is fed to it directly because Robolectric shows no system prompt.
        Activity dexter = Robolectric.buildActivity(DexterActivity.class,
                nextStarted(splash, DexterActivity.class)).setup().get();
        dexter.onRequestPermissionsResult(42, new String[]{android.Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The refusal brings up a dialog; pressing its positive button must finish the splash.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.afollestad.materialdialogs.R.id.md_buttonDefaultPositive).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theFirstLaunchCreatesAnAnonymousAccount() throws Exception {
        backend();
        // Counting users before launch shows the anonymous account as exactly one new user in the
        // backend's collection.
        int usersBefore = new org.json.JSONArray(BackendServer.collection("users")).length();
        Activity splash = launchApp().get();
        nextStarted(splash, MainActivity.class);
        SessionManager session = FabdroidApplication.getSession();
        // The session is set from an asynchronous network answer, so waitFor runs the main looper
        // until isLoggedIn holds.
        waitFor(session::isLoggedIn);

        assertEquals(usersBefore + 1, new org.json.JSONArray(BackendServer.collection("users")).length());
        // The session's user id must match one local User row, so the account exists both on the
        // backend and in the database.
        Cursor row = FabdroidApplication.getRepository().getWithIntParam("User", "id",
                Integer.parseInt(session.getUserId()));
        assertEquals(1, row.getCount());
        row.close();
    }

    @Test
    public void aDisabledAppShowsItsMessage() throws Exception {
        backend();
        // Only the backend's copy changes before launch: app_enabled becomes the string false and
        // the launch error message is set, which the disabled screen must show.
        JSONObject settings = new JSONObject(BackendServer.collection("settings"));
        settings.getJSONObject("general_settings").put("app_enabled", "false")
                .put("on_launch_error_message", "Maintenance en cours");
        BackendServer.put("settings", settings.toString());

        Activity splash = launchApp().get();
        // peek leaves the intent queued and get then consumes it; the second get returning null
        // shows that the hub was not started as well.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent disabled = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppDisabledActivity.class.getName(), disabled.getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
        Activity screen = Robolectric.buildActivity(AppDisabledActivity.class, disabled).setup().get();
        assertEquals("Maintenance en cours",
                ((TextView) screen.findViewById(R.id.tv_app_disabled_header)).getText().toString());
    }

    @Test
    public void aHubTileOpensItsModuleWithItsFeature() {
        Activity main = startApp().get();
        Intent news = openFromHub(main, "news");
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        // The tile's Feature travels as a parcelable extra under PARAM_FEATURE, so the module
        // receives the settings entry that opened it.
        assertEquals("news", ((Feature) news.getParcelableExtra(BaseActivity.PARAM_FEATURE)).kind);

        Intent url = openFromHub(main, "url");
        assertEquals(WebviewActivity.class.getName(), url.getComponent().getClassName());
        // Index 8 is the url feature's place in the stored sample settings, so its target_url must
        // be the WebView's path.
        assertEquals(storedSettings().features.get(8).target_url, url.getStringExtra(WebviewActivity.PATH_WV));
        Activity page = Robolectric.buildActivity(WebviewActivity.class, url).setup().get();
        assertEquals("Site de la mairie", text(page.getActionBar().getCustomView(), R.id.title_custom_bar));
        // This page keeps its bar with a custom title view, unlike the legal page below.
        assertTrue(page.getActionBar().isShowing());
    }

    @Test
    public void theDrawerShowsTheLoggedInUserAndLogsOut() throws Exception {
        startApp();
        FabdroidApplication app = (FabdroidApplication) RuntimeEnvironment.getApplication();
        // logIn stores the session and User row, and getUser fetches the user again; the wait
        // lasts until it is cached as current_user, before a new MainActivity is built and its
        // drawer is filled.
        logIn(1);
        app.getUser("1");
        waitFor(() -> ComplexPreferences.getComplexPreferences(app, "mypref", Activity.MODE_PRIVATE)
                .getObject("current_user", User.class) != null);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Marie Dupont", ((TextView) main.findViewById(R.id.menu_name)).getText().toString());
        ImageView avatar = main.findViewById(R.id.menu_avatar);
        // The avatar arrives asynchronously, so the test polls until the ImageView holds a bitmap.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);

        // Each drawer entry's intent is consumed right after its click, so each read belongs to
        // the click just made.
        main.findViewById(R.id.menu_info).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.menu_legal).performClick();
        Intent legal = shadowOf(main).getNextStartedActivity();
        assertEquals(storedSettings().general_settings.page_legal, legal.getStringExtra(WebviewActivity.PATH_WV));
        // a full-screen page hides the bar
        assertFalse(Robolectric.buildActivity(WebviewActivity.class, legal).setup().get().getActionBar().isShowing());

        main.findViewById(R.id.menu_cgu).performClick();
        assertEquals(storedSettings().general_settings.page_tos,
                shadowOf(main).getNextStartedActivity().getStringExtra(WebviewActivity.PATH_WV));
        main.findViewById(R.id.menu_rate).performClick();
        // Rating opens a market URI built from the app's package name.
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getData().toString());
        main.findViewById(R.id.layout_user_account).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.menu_notification).performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first click logs out and relabels the entry as login. The second click, now logged
        // out, opens LoginActivity, and the account area then opens registration instead of the
        // account screen.
        main.findViewById(R.id.menu_log).performClick();
        assertFalse(FabdroidApplication.getSession().isLoggedIn());
        assertEquals(main.getString(R.string.menu_login),
                ((TextView) main.findViewById(R.id.menu_log_tv)).getText().toString());
        main.findViewById(R.id.menu_log).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.layout_user_account).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDemoClientCodeOpensThatClientsHub() {
        startApp();
        // Built after startApp, so the backend and the stored settings already exist.
        Activity demo = Robolectric.buildActivity(AppDemoActivity.class).setup().get();
        EditText code = demo.findViewById(R.id.et_demo_code_client);

        // A code the backend doesn't know must leave a non-empty error text.
        code.setText("pas un code !");
        demo.findViewById(R.id.bt_demo_acceder).performClick();
        assertTrue(((TextView) demo.findViewById(R.id.tv_demo_error)).getText().length() > 0);

        // The demo code replaces the stored settings with that client's and restarts the hub, so
        // the feature count drops from 17 to DEMO_FEATURES.
        code.setText("demo");
        demo.findViewById(R.id.bt_demo_acceder).performClick();
        nextStarted(demo, MainActivity.class);
        assertEquals(DEMO_FEATURES, storedSettings().features.size());
    }
}
