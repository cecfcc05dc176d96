/*
 * Gates app start-up behind runtime permissions or a four-digit PIN, picking the path by comparing
 * a fixed flavor string with "amif" and "smartcci". Each path ends in doProgramAfterPinSuccess,
 * which can enable Bluetooth and start beacon scanning, creates a sync account if none exists, and
 * checks the device-wide auto-sync switch. The flow then goes through goToMain, which waits
 * SPLASH_TIME_OUT, to getNewSettings. That method downloads the settings JSON, adds per-feature
 * and per-category details to a Settings object, stores it globally and in preferences, and opens
 * the disabled, demo or main screen. Static selection lists in FabdroidApplication are rebuilt as
 * a side effect. Every step catches its own exceptions, hands them to ExceptionUtils and does not
 * rethrow them.
 */
package com.norlenor.fabdroid.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.alert.AppDemoActivity;
import com.norlenor.fabdroid.activities.alert.AppDisabledActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.bean.SettingsGeneral;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.AlertDialogFragment;
import com.norlenor.fabdroid.utils.AmifBeaconsService;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.DataSync;
import com.norlenor.fabdroid.utils.MyBroadcastReceiverForBeacons;
import com.norlenor.fabdroid.utils.helper.FileHelper;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that stays on screen until the settings request succeeds, then finishes itself so the
 * next screen replaces it.
 */
public class SplashScreenActivity extends Activity {

    /**
     * Log tag, used when the sync account is created.
     */
    public static final String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * Delay in milliseconds that goToMain waits before fetching settings. It is static and not
     * final, so it is shared by every instance of this activity.
     */
    private static int SPLASH_TIME_OUT = 5000;
    /**
     * Assigned only on the PIN path in onCreate. On the other paths it stays null.
     */
    private PinLockView pinLockView;
    /**
     * PIN entry container. It is hidden on every path except the PIN path, and hidden again once
     * the correct PIN is entered.
     */
    private RelativeLayout wrapperPinCode;
    /**
     * Loading container. It is shown when a path goes on to doProgramAfterPinSuccess.
     */
    private RelativeLayout wrapperSplashLoading;
    /**
     * Compared with the completed PIN by exact string equality. Its four characters match the
     * length passed to setPinLength, so a full entry can match.
     */
    private String pinCode = "4363";

    /**
     * Starts this activity from another activity with a plain intent and no flags, so it opens on
     * top of the caller's task. A failing start is reported and swallowed.
     */
    public static void newInstance(Activity activity) {
        try {
            Intent intent = new Intent(activity, SplashScreenActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Exceptions are passed to ExceptionUtils and not rethrown, so the caller always
            // carries on. The rest of the class follows the same pattern.
            new ExceptionUtils(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash_screen);
            // Both wrappers are looked up before the branch because every branch toggles their
            // visibility.
            this.wrapperPinCode = (RelativeLayout) findViewById(R.id.wrapperPinCode);
            this.wrapperSplashLoading = (RelativeLayout) findViewById(R.id.wrapperSplashLoading);

            // Beacon path: asks for Bluetooth and location permissions, since
            // doProgramAfterPinSuccess enables Bluetooth and starts an LE scan under the same
            // condition.
            if ("saint_martin".equals("amif")) {
                wrapperPinCode.setVisibility(View.GONE);
                wrapperSplashLoading.setVisibility(View.VISIBLE);
                // Runtime permission prompts exist only from API 23. On older devices permissions
                // are granted at install, so the flow continues directly.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // onSameThread makes Dexter deliver the callbacks on the calling main thread,
                    // which the dialog and finish() calls inside them rely on.
                    Dexter.withActivity(this)
                            .withPermissions(
                                    Manifest.permission.BLUETOOTH,
                                    Manifest.permission.BLUETOOTH_ADMIN,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            )
                            .withListener(new MultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    try {
                                        // All-or-nothing check. A single denied permission shows
                                        // the dialog, and pressing OK finishes the activity
                                        // without continuing start-up.
                                        if (report.areAllPermissionsGranted()) {
                                            doProgramAfterPinSuccess();
                                        } else {
                                            (new MaterialDialog.Builder(SplashScreenActivity.this))
                                                    .title("Permissions requises")
                                                    .content("Ces permissions sont nécessaires pour pouvoir utiliser correctement l'application")
                                                    .positiveText(android.R.string.ok)
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                                            try {
                                                                finish();
                                                            } catch (Exception e) {
                                                                new ExceptionUtils(e);
                                                            }
                                                        }
                                                    }).build().show();
                                        }

                                    } catch (Exception e) {
                                        new ExceptionUtils(e);
                                    }
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                    try {
                                        // Continues the request without showing a rationale, so
                                        // the system prompt is shown for the permissions still
                                        // pending.
                                        token.continuePermissionRequest();
                                    } catch (Exception e) {
                                        new ExceptionUtils(e);
                                    }
                                }
                            }).onSameThread().check();
                } else {
                    doProgramAfterPinSuccess();
                }
            } else if ("saint_martin".equals("smartcci")) {
                wrapperPinCode.setVisibility(View.VISIBLE);
                wrapperSplashLoading.setVisibility(View.GONE);

                this.pinLockView = (PinLockView) findViewById(R.id.pin_lock_view);
                pinLockView.setVisibility(View.VISIBLE);
                // With length 4, onComplete fires once the fourth digit is entered.
                pinLockView.setPinLength(4);
                this.pinLockView.setPinLockListener(new PinLockListener() {
                    @Override
                    public void onComplete(String pin) {
                        try {
                            // A wrong PIN does nothing: the PIN view stays visible and the user
                            // can enter another one.
                            if (pinCode.equals(pin)) {
                                // The containers are swapped before continuing, so the loading
                                // view shows during the rest of start-up.
                                wrapperPinCode.setVisibility(View.GONE);
                                wrapperSplashLoading.setVisibility(View.VISIBLE);
                                doProgramAfterPinSuccess();
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }

                    // No feedback is given while the PIN is cleared or partly entered.
                    @Override
                    public void onEmpty() {

                    }

                    @Override
                    public void onPinChange(int pinLength, String intermediatePin) {

                    }
                });
            } else {
                // Default path: same flow as the beacon path, but it requests camera, storage and
                // location permissions instead.
                wrapperPinCode.setVisibility(View.GONE);
                wrapperSplashLoading.setVisibility(View.VISIBLE);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Dexter.withActivity(this)
                            .withPermissions(
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            )
                            .withListener(new MultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    try {
                                        if (report.areAllPermissionsGranted()) {
                                            doProgramAfterPinSuccess();
                                        } else {
                                            (new MaterialDialog.Builder(SplashScreenActivity.this))
                                                    .title("Permissions requises")
                                                    .content("Ces permissions sont nécessaires pour pouvoir utiliser correctement l'application")
                                                    .positiveText(android.R.string.ok)
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                                            try {
                                                                finish();
                                                            } catch (Exception e) {
                                                                new ExceptionUtils(e);
                                                            }
                                                        }
                                                    }).build().show();
                                        }

                                    } catch (Exception e) {
                                        new ExceptionUtils(e);
                                    }
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                    try {
                                        token.continuePermissionRequest();
                                    } catch (Exception e) {
                                        new ExceptionUtils(e);
                                    }
                                }
                            }).onSameThread().check();
                } else {
                    // Below API 23 start-up continues immediately, as on the beacon path.
                    doProgramAfterPinSuccess();
                }
            }


        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Shared continuation, reached after all permissions are granted, after a correct PIN, or
     * directly before API 23. It optionally starts beacon scanning, makes sure a sync account
     * exists, then either asks about master sync or goes straight to goToMain.
     */
    public void doProgramAfterPinSuccess() {
        try {
            if ("saint_martin".equals("amif")) {
                BluetoothAdapter mBluetoothAdapter;
                // getDefaultAdapter returns null on a device without Bluetooth. enable() would
                // then throw, and the outer catch would skip the account and sync steps below.
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // enable() switches the adapter on without showing a user prompt.
                mBluetoothAdapter.enable();

                Intent beaconsIntent = new Intent(this, AmifBeaconsService.class);
                startService(beaconsIntent);

                // startScan with a PendingIntent exists only from API 26, so older devices rely
                // only on the service started above.
                if (Build.VERSION.SDK_INT >= 26) {
                    // Get Bluetooth Manager using Service
                    BluetoothManager manager = (BluetoothManager) getApplicationContext()
                            .getSystemService(Context.BLUETOOTH_SERVICE);
                    // Get BluetoothAdapter from manager
                    BluetoothAdapter adapter = manager.getAdapter();
                    // Get LE Scanner from Bluetooth Adapter
                    BluetoothLeScanner scanner = null;

                    // Low-power mode trades scan latency for battery, because the scan keeps
                    // running after this activity finishes.
                    ScanSettings settings = new ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                            .build();
                    // Scan results are delivered to the beacons broadcast receiver
                    Intent beaconsScanningIntent = new Intent(this, MyBroadcastReceiverForBeacons.class);
                    // Boolean extra that the receiver can read to recognise broadcasts that come
                    // from this scan.
                    beaconsScanningIntent.putExtra("o-scan", true);
                    // Request code 0 with FLAG_UPDATE_CURRENT makes repeated launches reuse one
                    // PendingIntent and refresh its extras instead of creating a second one.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, beaconsScanningIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // An empty filter list means no filtering, so every advertisement seen is
                    // delivered.
                    List<ScanFilter> filters = new ArrayList<>();
                    scanner = adapter.getBluetoothLeScanner();
                    scanner.startScan(filters, settings, pendingIntent);

                }
            }

            Intent launchIntent = getIntent();
            String act = launchIntent.getAction();
            Uri uriData = launchIntent.getData();
            // The cast assumes the manifest declares FabdroidApplication as the application class;
            // otherwise it throws and the outer catch stops start-up here.
            FabdroidApplication fabdroidApplication = (FabdroidApplication) getApplication();
            // The account is created only once, so later launches skip the sync registration.
            if (!fabdroidApplication.isThereAnAccount(this)) { // create account and enable client server sync
                this.createDummyAccount();
            }

            // Master sync is the device-wide auto-sync switch. When it is off, the dialog lets the
            // user turn it on or run a one-off sync, and both choices continue to goToMain.
            boolean masterSync = ContentResolver.getMasterSyncAutomatically();
            if (!masterSync) {// if master sync is disabled give a chance to activate it
                this.alertSyncDisabled();
            } else {
                this.goToMain();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    /**
     * Loads the settings JSON stored by FileHelper and writes it into the "mypref" preferences
     * under "current_settings", the key getNewSettings also uses.
     */
    public void getSettings() {
        try {
            ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(this, "mypref",
                    MODE_PRIVATE);
            JSONObject json = FileHelper.getSettings(this);

            FileHelper.updateSettings(json, complexPreferences, "current_settings");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Posts the settings fetch with a delay of SPLASH_TIME_OUT, 5000 ms. A Handler created without
     * a looper binds to the current thread, here the main thread, so the request also starts on
     * it.
     */
    void goToMain() {
        try {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        getNewSettings(SplashScreenActivity.this);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            }, SPLASH_TIME_OUT);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Fetches remote settings. On success it parses them, rebuilds the static lists, adds feature
     * and category details, stores the result, optionally creates an automatic account, opens the
     * next screen and finishes. On error it falls back to the settings file and shows an alert,
     * leaving this activity open.
     */
    public void getNewSettings(final Activity activity) {
        try {
            final ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(this, "mypref",
                    MODE_PRIVATE);

            QueriesGetObject queriesGetObject = new QueriesGetObject(this, new QueriesGetObject.Listener() {
                @Override
                public void onSuccess(JSONObject isSuccess) {
                    try {
                        // Builds the Settings object from the whole response. The blocks below
                        // then set more fields directly from the raw JSON, indexing the parsed
                        // lists by their JSON array positions.
                        Settings settings = (Settings) Helper.parseObjectFromJSONObject(isSuccess, new Settings(),
                                SingletonDate.getDateFormat());

                        try {
                            // The list is rebuilt in place: cleared, then a prompt string as the
                            // first entry, then each key of the "pos_in_company_list" object; the
                            // values are ignored. For example, {"A":1,"B":2} gives [prompt, A, B]
                            // in the object's key order. If the key is missing, only the prompt
                            // remains.
                            FabdroidApplication.pos_in_company_list.clear();
                            FabdroidApplication.pos_in_company_list
                                    .add(getString(R.string.inscription_fonction_entreprise));
                            Iterator<?> keys = isSuccess.getJSONObject("pos_in_company_list").keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                FabdroidApplication.pos_in_company_list.add(key);
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                        try {
                            // Same rebuild for the "in_charge_of_list" keys, with its own prompt
                            // first. Each list has its own try, so a failure in one leaves the
                            // others untouched.
                            FabdroidApplication.in_charge_of_list.clear();
                            FabdroidApplication.in_charge_of_list
                                    .add(getString(R.string.inscription_en_charge));
                            Iterator<?> keys = isSuccess.getJSONObject("in_charge_of_list").keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                FabdroidApplication.in_charge_of_list.add(key);
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                        try {
                            // Same rebuild for the "expertise_list" keys.
                            FabdroidApplication.expertise_list.clear();
                            FabdroidApplication.expertise_list
                                    .add(getString(R.string.inscription_expertise));
                            Iterator<?> keys = isSuccess.getJSONObject("expertise_list").keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                FabdroidApplication.expertise_list.add(key);
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }

                        try {
                            // The "area" flag is set to the string "true" only when the
                            // required-fields array contains "area". Otherwise it keeps the value
                            // from the parse. A missing key is printed and skipped.
                            JSONObject general_settings = isSuccess.getJSONObject("general_settings");
                            JSONArray user_additional_required_fields = general_settings
                                    .getJSONArray("user_additional_required_fields");
                            for (int i = 0; i < user_additional_required_fields.length(); i++) {
                                if (user_additional_required_fields.getString(i).equals("area")) {
                                    settings.general_settings.user_additional_required_fields_area = "true";
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Feature i in the JSON array is assumed to match
                            // settings.features.get(i). If the parsed list is shorter, get(i)
                            // throws IndexOutOfBoundsException. The catch around this loop then
                            // ends the loop, but the settings are still stored below.
                            JSONArray featuresArray = isSuccess.getJSONArray("features");
                            for (int i = 0; i < featuresArray.length(); i++) {
                                JSONObject obj = featuresArray.getJSONObject(i);
                                // A feature without a "settings" object makes getJSONObject throw,
                                // which also ends the whole feature loop.
                                JSONObject settings_details = obj.getJSONObject("settings");

                                try {
                                    // The string fields are copied only when the settings object
                                    // has entries. A missing key throws a JSONException that is
                                    // ignored, so the field keeps its parsed value.
                                    if (settings_details.length() != 0)
                                        settings.features.get(i).display_users_alerts = settings_details
                                                .get("display_users_alerts").toString();
                                } catch (JSONException e) {
                                }
                                try {
                                    if (settings_details.length() != 0)
                                        settings.features.get(i).displayed_floor_plan_id = settings_details
                                                .get("displayed_floor_plan_id").toString();
                                } catch (JSONException e) {
                                }
                                try {
                                    if (settings_details.length() != 0)
                                        settings.features.get(i).navbar_action_title = settings_details
                                                .get("navbar_action_title").toString();
                                } catch (JSONException e) {
                                }
                                try {
                                    if (settings_details.length() != 0)
                                        settings.features.get(i).navbar_action_url = settings_details
                                                .get("navbar_action_url").toString();
                                } catch (JSONException e) {
                                }
                                // Boolean.valueOf returns true only for "true", ignoring case. So
                                // "TRUE" sets the flag, while "false" or "yes" leaves the parsed
                                // value unchanged. An empty settings object forces the flag to
                                // false.
                                try {
                                    if (settings_details.length() != 0) {
                                        if (Boolean.valueOf(settings_details.get("hub_button_title_display").toString()))
                                            settings.features.get(i).hub_button_title_display = true;
                                    } else
                                        settings.features.get(i).hub_button_title_display = false;
                                } catch (JSONException e) {
                                }
                                try {
                                    if (settings_details.length() != 0) {
                                        if (Boolean.valueOf(settings_details.get("auto_open_when_single").toString()))
                                            settings.features.get(i).auto_open_when_single = true;
                                    } else
                                        settings.features.get(i).auto_open_when_single = false;
                                } catch (JSONException e) {
                                }
                                try {
                                    if (settings_details.length() != 0) {
                                        if (Boolean.valueOf(settings_details.get("favorite_enabled").toString()))
                                            settings.features.get(i).favorite_enabled = true;
                                    } else
                                        settings.features.get(i).favorite_enabled = false;
                                } catch (JSONException e) {
                                }
                                // Each recognised action string turns on one of nine flags.
                                // Unknown strings are ignored and repeated strings are harmless.
                                // For example, ["map","share"] sets header_action_map and
                                // header_action_share. An empty settings object clears all nine
                                // flags, and a missing "header_actions" key leaves them as parsed.
                                try {
                                    if (settings_details.length() != 0) {
                                        JSONArray array = settings_details.getJSONArray("header_actions");
                                        for (int k = 0; k < array.length(); k++) {
                                            String header_action = array.getString(k);
                                            if (header_action.equals("map"))
                                                settings.features.get(i).header_action_map = true;

                                            if (header_action.equals("floor_plan"))
                                                settings.features.get(i).header_action_floor_plan = true;

                                            if (header_action.equals("email"))
                                                settings.features.get(i).header_action_email = true;

                                            if (header_action.equals("vcard"))
                                                settings.features.get(i).header_action_vcard = true;

                                            if (header_action.equals("call"))
                                                settings.features.get(i).header_action_call = true;

                                            if (header_action.equals("website"))
                                                settings.features.get(i).header_action_website = true;

                                            if (header_action.equals("favorite"))
                                                settings.features.get(i).header_action_favorite = true;

                                            if (header_action.equals("share"))
                                                settings.features.get(i).header_action_share = true;

                                            if (header_action.equals("calendar"))
                                                settings.features.get(i).header_action_calendar = true;
                                        }
                                    } else {
                                        settings.features.get(i).header_action_map = false;
                                        settings.features.get(i).header_action_floor_plan = false;
                                        settings.features.get(i).header_action_email = false;
                                        settings.features.get(i).header_action_vcard = false;
                                        settings.features.get(i).header_action_call = false;
                                        settings.features.get(i).header_action_favorite = false;
                                        settings.features.get(i).header_action_share = false;
                                        settings.features.get(i).header_action_calendar = false;
                                        settings.features.get(i).header_action_website = false;
                                    }
                                } catch (JSONException e) {
                                }
                                // getJSONObject throws rather than returning null when "icon" is
                                // missing. That exception ends the feature loop through the
                                // surrounding catch.
                                JSONObject featureIcon = obj.getJSONObject("icon");
                                if (featureIcon != null) {
                                    settings.features.get(i).isIcon = true;
                                    try {
                                        // Integer.parseInt throws NumberFormatException, not
                                        // JSONException, for a non-numeric id. That escapes these
                                        // inner catches and ends the feature loop.
                                        settings.features.get(i).icon_id = Integer.parseInt(featureIcon.get("id").toString());
                                    } catch (JSONException e) {
                                    }
                                    try {
                                        settings.features.get(i).icon_name = featureIcon.get("name").toString();
                                    } catch (JSONException e) {
                                    }
                                    try {
                                        settings.features.get(i).icon_small = featureIcon.get("small").toString();
                                    } catch (JSONException e) {
                                    }
                                    try {
                                        settings.features.get(i).icon_medium = featureIcon.get("medium").toString();
                                    } catch (JSONException e) {
                                    }
                                    try {
                                        settings.features.get(i).icon_large = featureIcon.get("large").toString();
                                    } catch (JSONException e) {
                                    }
                                    try {
                                        settings.features.get(i).icon_updated_at = featureIcon.get("updated_at").toString();
                                    } catch (JSONException e) {
                                    }
                                } else {
                                    settings.features.get(i).isIcon = false;
                                }
                                // Categories are matched by index j with the parsed feature's
                                // category list, just as features are matched by i.
                                JSONArray categoriesArray = obj.getJSONArray("categories");
                                JSONObject icon;
                                for (int j = 0; j < categoriesArray.length(); j++) {
                                    JSONObject cat = categoriesArray.getJSONObject(j);
                                    try {
                                        // A category without an icon object is marked isIcon =
                                        // false, and continue skips copying its icon fields.
                                        icon = cat.getJSONObject("icon");
                                        settings.features.get(i).categories.get(j).isIcon = true;
                                    } catch (JSONException e) {
                                        settings.features.get(i).categories.get(j).isIcon = false;
                                        continue;
                                    }
                                    try {
                                        // A non-numeric category icon id ends the feature loop in
                                        // the same way as a non-numeric feature icon id.
                                        settings.features.get(i).categories.get(j).icon_id = Integer
                                                .parseInt(icon.get("id").toString());
                                    } catch (JSONException e) {
                                    }
                                    try {
                                        settings.features.get(i).categories.get(j).icon_name = icon.get("name")
                                                .toString();
                                    } catch (JSONException e) {
                                    }
                                    try {
                                        settings.features.get(i).categories.get(j).icon_small = icon.get("small")
                                                .toString();
                                    } catch (JSONException e) {
                                    }
                                    try {
                                        settings.features.get(i).categories.get(j).icon_medium = icon.get("medium")
                                                .toString();
                                    } catch (JSONException e) {
                                    }
                                    try {
                                        settings.features.get(i).categories.get(j).icon_large = icon.get("large")
                                                .toString();
                                    } catch (JSONException e) {
                                    }
                                    try {
                                        settings.features.get(i).categories.get(j).icon_updated_at = icon
                                                .get("updated_at").toString();
                                    } catch (JSONException e) {
                                    }

                                }

                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                        // The settings are published globally and persisted before any routing, so
                        // the next screen and later launches read the updated values.
                        BuildConfigData.setSETTINGS(settings);
                        Helper.updateComplexPref(complexPreferences, "current_settings", settings);

                        SettingsGeneral general_settings = BuildConfigData.getSETTINGS().general_settings;
                        // app_enabled is turned into a string, so a boolean false becomes "false"
                        // and the disabled screen is opened below.
                        String app_enabled = String.valueOf(general_settings.app_enabled);
                        String generate_user_at_first_launch = general_settings.generate_user_at_first_launch;
                        // Only a "true" value (ignoring case) creates the automatic account, and
                        // only when no user is logged in. The request runs asynchronously, so the
                        // routing below does not wait for it.
                        if (Boolean.valueOf(generate_user_at_first_launch)) {
                            if (!FabdroidApplication.getSession().isLoggedIn()) {
                                createAutoAccount();
                            }
                        }
                        if (Helper.isNotEmptyString(app_enabled) && app_enabled.equals("false")) {
                            appDisabled();
                        } else {
                            // app demo
                            String app_demo_predefined_flavor = "saint_martin";
                            // The fixed flavor string is compared with the flavor_demo resource.
                            // When they are equal, the demo screen is opened instead of the main
                            // screen.
                            if (app_demo_predefined_flavor.equals(getString(R.string.flavor_demo))) {
                                appDemo();
                            } else {
                                // launch app
                                MainActivity.newInstance(activity);
                            }
                        }
                        // Runs after the next screen has been started on every success route, so
                        // back navigation does not return to the splash.
                        finish();
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

                @Override
                public void onError(Exception isFailure) {
                    try {
                        new ExceptionUtils(isFailure);
                        Log.d("Get settings", "Nothing has changed");
                        BuildConfigData.setSETTINGS((Settings) Helper
                                .parseObjectFromJSONObject(
                                        FileHelper.getSettings(SplashScreenActivity.this.getApplicationContext()),
                                        new Settings(), SingletonDate.getDateFormat()));

                        SplashScreenActivity.getAlertDialogFragment(activity);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

            });
            String endurl = ConstantsSDK.URL_SETTINGS;
            queriesGetObject.getJSONObject(endurl);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    /**
     * Shows AlertDialogFragment, created with argument 1, under the tag "fragment_alert" using the
     * given activity's fragment manager.
     */
    public static void getAlertDialogFragment(Activity activity) {
        try {
            DialogFragment df = AlertDialogFragment.newInstance(1);
            df.show(activity.getFragmentManager(), "fragment_alert");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Requests a generated user from URL_USERS_RANDOM with request code 1 and no extra arguments.
     * On success it opens a login session from the response's email and id, parses a User, runs
     * the three DataSync calls with that user and stores the user row. On failure it shows a toast
     * and sends an analytics event.
     */
    public void createAutoAccount() {

        try {
            String endurl = ConstantsSDK.URL_USERS_RANDOM;

            QueriesModifyObject queriesModifyObject = new QueriesModifyObject(this, new QueriesModifyObject.Listener() {

                @Override
                public void onSuccess(String isSuccess, int requestCode) {
                    try {
                        // If the response lacks "email" or "id", get throws before the session is
                        // created, and nothing is stored.
                        JSONObject jObject = new JSONObject(isSuccess);
                        FabdroidApplication.getSession().createLoginSession(jObject.get("email").toString(),
                                jObject.get("id").toString(), false);
                        User user = (User) Helper.parseObjectFromJSONObject(jObject, new User(),
                                SingletonDate.getDateFormat());
                        // The content values are taken from the parsed user before the sync calls.
                        // Then insertOrReplace writes them into the "User" table, overwriting a
                        // row that matches.
                        ContentValues values = user.getContentValues();
                        // Sync infos
                        DataSync.syncUserSkills(user);
                        DataSync.syncUserTraining(user);
                        DataSync.syncUserExperiences(user);

                        FabdroidApplication.getDatabaseAdapter().insertOrReplace("User", null, values);

                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }

                }

                @Override
                public void onError(Exception isFailure) {
                    try {
                        StringHelper.displayShortToast(FabdroidApplication.getContext(), getString(R.string.error_message));
                        // Logs a failed sign-up event. The user stays logged out, so a later
                        // launch with the same settings tries again.
                        Analytics.sendEvent("sign up", "sign up", "failed");
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }

                }
            });

            queriesModifyObject.modifyObject(endurl, 1, null, null);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    void appDisabled() {
        try {
            // The error message comes from the global settings just stored. A null message makes
            // toString throw, which is caught, and no disabled screen opens before finish().
            AppDisabledActivity.newInstance(this,
                    BuildConfigData.getSETTINGS().general_settings.on_launch_error_message.toString());
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    void appDemo() {
        try {
            // Opens the demo screen. The caller finishes this activity afterwards.
            AppDemoActivity.newInstance(this);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is
            // present.
            getMenuInflater().inflate(R.menu.splash_screen, menu);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        // Always returns true so the menu is shown, even if inflation failed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();

            // noinspection SimplifiableIfStatement
            if (id == R.id.action_settings) {
                // The settings item is consumed without any action. Other items fall through to
                // the default handling.
                return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            new ExceptionUtils(e);
            return false;
        }
    }

    /**
     * Registers an account whose type is the package name. If adding it throws, it returns before
     * any sync registration. It then marks the account syncable for the fixed authority, enables
     * automatic sync and schedules a periodic sync.
     */
    void createDummyAccount() {

        try {
            // create dummy account
            AccountManager accountManager = AccountManager.get(this);
            Log.w(TAG, "package: " + getPackageName());
            Account account = new Account("Fabgroup", getPackageName());
            try {
                // addAccountExplicitly returns false instead of throwing when the account already
                // exists, so the sync setup below still runs in that case.
                accountManager.addAccountExplicitly(account, "fabdroid", null);

            } catch (Exception e1) {
                new ExceptionUtils(e1);
                return;
            }

            // enable client server sync
            ContentResolver.setIsSyncable(account, "com.norlenor.keysi.saint_martin", 1);

            ContentResolver.setSyncAutomatically(account, "com.norlenor.keysi.saint_martin", true);

            long freq = 2; // 2 hours
            // The period is in seconds: 2 * 60 * 60 = 7200, or two hours. It uses an empty extras
            // Bundle.
            ContentResolver.addPeriodicSync(account, "com.norlenor.keysi.saint_martin", new Bundle(), freq * 60 * 60);

            Intent intent = new Intent();
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, "Fabgroup");
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, getPackageName());
            if ("Fabgroup".equals(getPackageName())) {
                intent.putExtra(AccountManager.KEY_AUTHTOKEN, "authTokenType");
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Asks the user about the device-wide auto-sync switch. OK turns it on, while Cancel runs a
     * one-off sync with the current settings. Both buttons then call goToMain, so start-up
     * continues either way.
     */
    void alertSyncDisabled() {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.syncDisabled);
            builder.setPositiveButton("ok", new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    try {
                        // Changes the device-wide switch, which affects every account on the
                        // device, not just this app.
                        ContentResolver.setMasterSyncAutomatically(true);
                        goToMain();
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    try {
                        // Without master sync, this one-off sync is the only data refresh before
                        // the main flow.
                        syncData();
                        goToMain();
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }

                }
            });

            builder.show();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Runs a single database sync after DataSync is initialised with the application. The flag is
     * true when a user id is stored and false otherwise, and the id is passed in both cases.
     * Nothing runs without a session.
     */
    private void syncData() {
        try {
            SessionManager session = FabdroidApplication.getSession();

            if (session != null) {
                String user_id = session.getUserId();
                if (user_id != null) {
                    DataSync.get().init(getApplication());
                    DataSync.synchronizeDb(true, user_id);
                } else {
                    DataSync.get().init(getApplication());
                    DataSync.synchronizeDb(false, user_id);
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    @Override
    public void onBackPressed() {
        try {
            // Back ends the whole process instead of finishing the activity, so the delayed
            // settings fetch and any pending request are dropped with it.
            System.exit(0);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }



}
