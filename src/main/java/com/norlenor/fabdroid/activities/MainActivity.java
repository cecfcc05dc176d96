/*
 * Runs the app's home screen: on first creation it adds MainFragment to the content frame, then
 * wires up a side drawer whose entries lead to info, rating, login or logout, legal pages,
 * notification settings and the user account. Flavor and general settings decide which logo shows
 * and whether the account entries appear. Each resume refreshes the shown values and registers for
 * push messages when Play Services is present. Every method hands any exception to ExceptionUtils
 * instead of letting it propagate, so a failure silently stops the rest of that method.
 */
package com.norlenor.fabdroid.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenor.fabdroid.BuildConfig;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.account.AccountActivity;
import com.norlenor.fabdroid.activities.informations.InfoActivity;
import com.norlenor.fabdroid.activities.register.LoginActivity;
import com.norlenor.fabdroid.activities.register.MainRegisterActivity;
import com.norlenor.fabdroid.activities.register.RegisterActivity;
import com.norlenor.fabdroid.activities.settings.NotificationActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseMainActivity;
import com.norlenor.fabdroid.base.activity.WebviewActivity;
import com.norlenor.fabdroid.bean.SettingsGeneral;
import com.norlenor.fabdroid.fragments.MainFragment;
import com.norlenor.fabdroid.gcm.GCMregister;
import com.norlenor.fabdroid.utils.ActivityUtilsKt;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.ImageHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * The drawer fields, _session, _settingsGeneral, mDrawerToggle and isPlayServicesAvailable are not
 * declared here and come from BaseMainActivity.
 */
public class MainActivity extends BaseMainActivity implements View.OnClickListener {

    /**
     * Used as the log tag when Play Services is missing.
     */
    public static final String TAG = "MainActivity";

    /**
     * The caller gets no signal if the start fails, because the exception is handed to
     * ExceptionUtils.
     */
    public static void newInstance(Activity activity) {
        try {
            activity.startActivity(new Intent(activity, MainActivity.class));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Window features must be requested before any content is set, so this comes ahead of
            // super.onCreate and setContentView.
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            super.onCreate(savedInstanceState);
            setTransparentActionBArForHome();
            setContentView(R.layout.activity_main);
            // On recreation the fragment manager restores the existing MainFragment, so adding it
            // again would stack a duplicate.
            if (savedInstanceState == null)
                getFragmentManager().beginTransaction().addToBackStack(MainFragment.class.getSimpleName()).add(R.id.content_frame, new MainFragment()).commit();
            // init fills the drawer view fields before initDrawer is called.
            init();
            initDrawer();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void init() {
        try {
            // Every later lookup goes through mDrawerLayout, so a missing layout makes the outer
            // catch skip the rest of init.
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mLogTextView = (TextView) mDrawerLayout.findViewById(R.id.menu_log_tv);
            mMenuName = mDrawerLayout.findViewById(R.id.menu_name);
            drawerMenu = mDrawerLayout.findViewById(R.id.drawer_menu);
            mMenuAvatar = mDrawerLayout.findViewById(R.id.menu_avatar);
            menuLogo = mDrawerLayout.findViewById(R.id.menu_logo);

            // Only these flavors replace the logo; in this build FLAVOR is "saint_martin", so the
            // next branch applies.
            if (BuildConfig.FLAVOR.equals("bouillante") || BuildConfig.FLAVOR.equals("stanne")) {
                ((ImageView) menuLogo).setImageDrawable(getResources().getDrawable(R.drawable.logo_ksi_menu));
            }

            if (BuildConfig.FLAVOR.equals("saint_martin")) {
                ((ImageView) menuLogo).setImageDrawable(getResources().getDrawable(R.drawable.logo_martin_menu));
            }

            mDrawerLayout.findViewById(R.id.menu_cgu).setOnClickListener(this);
            mDrawerLayout.findViewById(R.id.menu_log).setOnClickListener(this);
            mDrawerLayout.findViewById(R.id.menu_info).setOnClickListener(this);
            mDrawerLayout.findViewById(R.id.menu_rate).setOnClickListener(this);
            mDrawerLayout.findViewById(R.id.menu_legal).setOnClickListener(this);
            mDrawerLayout.findViewById(R.id.menu_logo).setOnClickListener(this);
            mDrawerLayout.findViewById(R.id.menu_notification).setOnClickListener(this);
            mDrawerLayout.findViewById(R.id.layout_user_account).setOnClickListener(this);


            // Visibility is reset to visible on each run so the result always matches the current
            // setting.
            mDrawerLayout.findViewById(R.id.layout_user_account).setVisibility(View.VISIBLE);
            mDrawerLayout.findViewById(R.id.menu_notification).setVisibility(View.VISIBLE);
            mDrawerLayout.findViewById(R.id.menu_log).setVisibility(View.VISIBLE);

            SettingsGeneral general_settings = BuildConfigData.getSETTINGS().general_settings;
            // Only the exact string "true" hides the entries; null, empty or "TRUE" keep them
            // visible.
            if (Helper.isNotEmptyString(general_settings.hide_user_profile) && general_settings.hide_user_profile.equals("true")) {
                mDrawerLayout.findViewById(R.id.layout_user_account).setVisibility(View.GONE);
                mDrawerLayout.findViewById(R.id.menu_notification).setVisibility(View.GONE);
                mDrawerLayout.findViewById(R.id.menu_log).setVisibility(View.GONE);
            }


            // A separate try, so a failure here still lets the logo alpha and menu setup run.
            try {
                // The bottom margin is set to the navigation bar height; layout params that are
                // not MarginLayoutParams throw here and are caught.
                ViewGroup.MarginLayoutParams mlp = ((ViewGroup.MarginLayoutParams) (findViewById(R.id.drawer_menu)).getLayoutParams());
                mlp.bottomMargin = ActivityUtilsKt.getNavigationBarHeight(this);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            ImageHelper.setAlpha((ImageView) mDrawerLayout.findViewById(R.id.menu_logo), 200.0F);

            initMenu();
            initBgColorMenu();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Runs on every resume, including returns from the login or account screens.
            updateValues(FabdroidApplication.getRepository(), FabdroidApplication.getDatabaseAdapter());
            // Registration is attempted again on every resume.
            registerForNotification();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            getMenuInflater().inflate(R.menu.main, menu);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        // Returns true even when inflation failed, so the menu is still shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Logged for every options item, before knowing which handler takes it.
            Analytics.sendEvent("button", "click", "menu");
            // Let the drawer toggle handle the click first, then the default handling.
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }

            // Falls through to false when neither handles the item or an exception occurs.
            if (super.onOptionsItemSelected(item)) {
                return true;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        try {
            // Ids not listed here are ignored; menu_info and menu_logo both open InfoActivity and
            // copy the database, and only menu_info logs an event.
            switch (view.getId()) {
                case R.id.menu_info:
                    Analytics.sendEvent("button", "click", "contact vendor");
                    InfoActivity.newInstance(this);
                    FabdroidApplication app = (FabdroidApplication) getApplication();
                    // startActivity returns before InfoActivity runs, so the copy happens while it
                    // is launching.
                    app.copyDb();

                    break;
                case R.id.menu_rate:
                    // The store scheme is tried first; with no app to handle it,
                    // ActivityNotFoundException falls back to the web URL, and a failure there
                    // reaches the outer catch.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        Analytics.sendEvent("button", "click", "rate app");
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    break;
                case R.id.menu_log:
                    // Acts as a toggle: logs out a signed-in user, otherwise opens login with this
                    // class name.
                    if (_session.isLoggedIn()) {
                        logout();
                    } else {
                        Analytics.sendEvent("button", "click", "login");
                        LoginActivity.newInstance(this, MainActivity.class.getName());
                    }
                    break;

                case R.id.menu_logo:
                    InfoActivity.newInstance(this);
                    FabdroidApplication appf = (FabdroidApplication) getApplication();
                    appf.copyDb();
                    break;

                case R.id.menu_legal:
                    // Opens the legal page URL from the general settings in the webview activity,
                    // with the flag set to true.
                    WebviewActivity.newInstance(this, _settingsGeneral.page_legal, true, getString(R.string.title_activity_legal));
                    break;

                case R.id.menu_cgu:
                    WebviewActivity.newInstance(this, _settingsGeneral.page_tos, true, getString(R.string.title_activity_cgu));
                    break;

                case R.id.menu_notification:
                    if (_session.isLoggedIn()) {
                        NotificationActivity.newInstance(this);
                    } else {
                        // Guests get the register overlay instead of the notification settings.
                        displayOverlay(MainRegisterActivity.class);
                    }
                    break;

                case R.id.layout_user_account:
                    if (_session.isLoggedIn()) {
                        AccountActivity.newInstance(this);
                        Analytics.sendEvent("button", "click", "profile");
                    } else {
                        // Guests go to registration with this class name, while signed-in users
                        // get their account screen.
                        RegisterActivity.newInstance(this, MainActivity.class.getName());
                        Analytics.sendEvent("button", "click", "create account");
                    }
                    break;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Keeps the drawer toggle in step with the new configuration.
            mDrawerToggle.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
            // Sync the toggle state after onRestoreInstanceState has occurred.
            mDrawerToggle.syncState();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @TargetApi(16)
    @Override
    public void onBackPressed() {
        try {
            // MainFragment was put on the back stack in onCreate, so default handling would pop it
            // and leave an empty frame; finishing closes the screen instead.
            finish();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void registerForNotification() {
        try {
            // The GCMregister instance is not kept; it gets the sender id string and the
            // "fabgroupprefs" preference name.
            if (isPlayServicesAvailable) {
                new GCMregister(getApplicationContext(), this, getResources().getString(R.string.sender_id), "fabgroupprefs");
            } else {
                Log.i(TAG, "No valid Google Play Services APK found.");
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
