/*
 * Application subclass that boots the app and holds process-wide state. On creation it sets up
 * crash reporting and preferences, runs BaseApp's init steps, configures BuildConfigData, and
 * fetches the user if the session holds a user id. One static ServiceConnection binds to
 * GPSService and fills the static gpsService and mServiceBound, which getLastKnownLocation and
 * onTerminate later read. Settings go from a bundled asset into BuildConfigData and complex
 * preferences, and are then replaced by the server copy or, on error, by a locally stored file. It
 * also holds fixed tables of event beacons and the timed messages linked to them.
 */
package com.norlenor.fabdroid.app;

import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseApp;
import com.norlenor.fabdroid.bean.BeaconsAmif;
import com.norlenor.fabdroid.bean.BeaconsMessageAmif;
import com.norlenor.fabdroid.bean.Category;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.gms.GPSService;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.FileHelper;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.pixplicity.easyprefs.library.Prefs;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Almost every method catches its exceptions and passes them to ExceptionUtils instead of
 * rethrowing. A failure therefore reaches the caller as null, false, an empty string or no effect
 * at all.
 */
public class FabdroidApplication extends BaseApp {

    public static final String TAG = FabdroidApplication.class.getSimpleName();

    /**
     * Four distinct values from 0 to 3, so a caller that passes them as request codes can tell the
     * results apart.
     */
    public static final int REQUEST_FINE_LOCATION = 0;
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 2;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 3;

    /**
     * Keys for beaconsAmifHashMap, which beacon messages also use to name their beacon.
     */
    public static final int ID_BEACON_FIRST = 1;
    public static final int ID_BEACON_SECOND = 2;
    public static final int ID_BEACON_THIRD = 3;
    public static final int ID_BEACON_FOUR = 4;

    /**
     * Four beacons keyed by the ID_BEACON constants, each key equal to the first constructor
     * argument. All four share the same second and third arguments and differ in the fourth.
     * Double-brace initialisation makes this an anonymous HashMap subclass, and as a static
     * mutable map it is shared by the whole process.
     */
    public static HashMap<Integer, BeaconsAmif> beaconsAmifHashMap = new HashMap<Integer, BeaconsAmif>(){{
        put(ID_BEACON_FIRST,new BeaconsAmif(1,"5774acf9a70b4a4cb7067091acb4011e" ,"0000" ,"0001" , "E8:B8:C9:04:80:C7"));
        put(ID_BEACON_SECOND,new BeaconsAmif(2,"5774acf9a70b4a4cb7067091acb4011e" ,"0000" ,"0002" , "E3:4C:B1:A5:FF:E0"));
        put(ID_BEACON_THIRD,new BeaconsAmif(3,"5774acf9a70b4a4cb7067091acb4011e" ,"0000" ,"0003" , "C3:8B:4B:9D:1B:91"));
        put(ID_BEACON_FOUR,new BeaconsAmif(4,"5774acf9a70b4a4cb7067091acb4011e" ,"0000" ,"0004" , "C6:5D:B1:B9:AF:1D"));
    }};

    /**
     * Timed messages keyed 0 to 29, each key equal to the message's first constructor argument.
     * The second argument is a beacon id from beaconsAmifHashMap, and the two DateTime values
     * bound the display window. Keys 0 and 1 span several days on the first and fourth beacons.
     * Keys 2 to 29 come in pairs with the same text and window, the even key on the second beacon
     * and the odd key on the third. Most pair windows last ten minutes, for example 8:50 to 9:00
     * for keys 2 and 3. Joda DateTime built without a zone uses the device's default zone.
     */
    public static HashMap<Integer, BeaconsMessageAmif> beaconsMessageAmifHashMap =
            new HashMap<Integer, BeaconsMessageAmif>(){{

                //0
                put(0,new BeaconsMessageAmif(0,ID_BEACON_FIRST,
                        "Bienvenue au Salon des Maires d’Ile-de-France !",
                        new DateTime(2018, 4, 10, 0, 0),
                        new DateTime(2018, 4, 13, 0, 0)
                ));
                //1
                put(1,new BeaconsMessageAmif(1,ID_BEACON_FOUR,"Merci de votre visite.",
                        new DateTime(2018, 4, 10, 0, 0),
                        new DateTime(2018, 4, 13, 0, 0)
                ));
                //2
                put(2,new BeaconsMessageAmif(2,ID_BEACON_SECOND,
                        "Visite inaugurale Départ de l’accueil du Hall A.",
                        new DateTime(2018, 4, 10, 8, 50),
                        new DateTime(2018, 4, 10, 9, 0)
                ));
                //3
                put(3,new BeaconsMessageAmif(3,ID_BEACON_THIRD,
                        "Visite inaugurale Départ de l’accueil du Hall A.",
                        new DateTime(2018, 4, 10, 8, 50),
                        new DateTime(2018, 4, 10, 9, 0)
                ));
                //4
                put(4,new BeaconsMessageAmif(4,ID_BEACON_SECOND,
                        "Salle 1- Hall A / Discours inauguraux",
                        new DateTime(2018, 4, 10, 10, 50),
                        new DateTime(2018, 4, 10, 11, 0)
                ));
                //5
                put(5,new BeaconsMessageAmif(5,ID_BEACON_THIRD,
                        "Salle 1- Hall A / Discours inauguraux",
                        new DateTime(2018, 4, 10, 10, 50),
                        new DateTime(2018, 4, 10, 11, 0)
                ));
                //6
                put(6,new BeaconsMessageAmif(6,ID_BEACON_SECOND,
                        "Salle 1- Hall A / Conférence : Évolution du rôle et des compétences du Maire : un statut à redéfinir ?",
                        new DateTime(2018, 4, 10, 14, 20),
                        new DateTime(2018, 4, 10, 14, 30)
                ));
                //7
                put(7,new BeaconsMessageAmif(7,ID_BEACON_THIRD,
                        "Salle 1- Hall A / Conférence : Évolution du rôle et des compétences du Maire : un statut à redéfinir ?",
                        new DateTime(2018, 4, 10, 14, 20),
                        new DateTime(2018, 4, 10, 14, 30)
                ));
                //8
                put(8,new BeaconsMessageAmif(8,ID_BEACON_SECOND,
                        "Salle 1- Hall A / Remise de prix Label Régional 2017 des Villes et Villages Fleuris",
                        new DateTime(2018, 4, 10, 16, 5),
                        new DateTime(2018, 4, 10, 16, 15)
                ));
                //9
                put(9,new BeaconsMessageAmif(9,ID_BEACON_THIRD,
                        "Salle 1- Hall A / Remise de prix Label Régional 2017 des Villes et Villages Fleuris",
                        new DateTime(2018, 4, 10, 16, 5),
                        new DateTime(2018, 4, 10, 16, 15)
                ));
                //10
                put(10,new BeaconsMessageAmif(10,ID_BEACON_SECOND,
                        "Salle 1- Hall A / Conférence : La loi de finances 2018 et ses conséquences sur le budget communal",
                        new DateTime(2018, 4, 11, 9, 20),
                        new DateTime(2018, 4, 11, 9, 30)
                ));
                //11
                put(11,new BeaconsMessageAmif(11,ID_BEACON_THIRD,
                        "Salle 1- Hall A / Conférence : La loi de finances 2018 et ses conséquences sur le budget communal",
                        new DateTime(2018, 4, 11, 9, 20),
                        new DateTime(2018, 4, 11, 9, 30)
                ));
                //12
                put(12,new BeaconsMessageAmif(12,ID_BEACON_SECOND,
                        "Salle 2- Hall B / Conférence : Quelles politiques municipales pour la jeunesse ?",
                        new DateTime(2018, 4, 11, 10, 50),
                        new DateTime(2018, 4, 11, 11, 0)
                ));
                //13
                put(13,new BeaconsMessageAmif(13,ID_BEACON_THIRD,
                        "Salle 2- Hall B / Conférence : Quelles politiques municipales pour la jeunesse ?",
                        new DateTime(2018, 4, 11, 10, 50),
                        new DateTime(2018, 4, 11, 11, 0)
                ));
                //14
                put(14,new BeaconsMessageAmif(14,ID_BEACON_SECOND,
                        "Salle 2- Hall B / Remise des trophées Conseils Municipaux Jeunes et Enfants",
                        new DateTime(2018, 4, 11, 14, 20),
                        new DateTime(2018, 4, 11, 14, 30)
                ));
                //15
                put(15,new BeaconsMessageAmif(15,ID_BEACON_THIRD,
                        "Salle 2- Hall B / Remise des trophées Conseils Municipaux Jeunes et Enfants",
                        new DateTime(2018, 4, 11, 14, 20),
                        new DateTime(2018, 4, 11, 14, 30)
                ));
                //16
                put(16,new BeaconsMessageAmif(16,ID_BEACON_SECOND,
                        "Salle 1- Hall A / Remise des prix « Les Sésames de l’Accessibilité Positive®",
                        new DateTime(2018, 4, 11, 14, 50),
                        new DateTime(2018, 4, 11, 15, 0)
                ));
                //17
                put(17,new BeaconsMessageAmif(17,ID_BEACON_THIRD,
                        "Salle 1- Hall A / Remise des prix « Les Sésames de l’Accessibilité Positive®",
                        new DateTime(2018, 4, 11, 14, 50),
                        new DateTime(2018, 4, 11, 15, 0)
                ));
                //18
                put(18,new BeaconsMessageAmif(18,ID_BEACON_SECOND,
                        "Salle 1- Hall A  / 1re table-ronde : Attractivité du territoire",
                        new DateTime(2018, 4, 12, 10, 20),
                        new DateTime(2018, 4, 12, 10, 30)
                ));
                //19
                put(19,new BeaconsMessageAmif(19,ID_BEACON_THIRD,
                        "Salle 1- Hall A  / 1re table-ronde : Attractivité du territoire ",
                        new DateTime(2018, 4, 12, 10, 20),
                        new DateTime(2018, 4, 12, 10, 30)
                ));
                //20
                put(20,new BeaconsMessageAmif(20,ID_BEACON_SECOND,
                        "Salle 1- Hall A / 2e table-ronde : Nouvelles mobilités",
                        new DateTime(2018, 4, 12, 11, 5),
                        new DateTime(2018, 4, 12, 11, 15)
                ));
                //21
                put(21,new BeaconsMessageAmif(21,ID_BEACON_THIRD,
                        "Salle 1- Hall A / 2e table-ronde : Nouvelles mobilités",
                        new DateTime(2018, 4, 12, 11, 5),
                        new DateTime(2018, 4, 12, 11, 15)
                ));
                //22
                put(22,new BeaconsMessageAmif(22,ID_BEACON_SECOND,
                        "Salle 1- Hall A /  3e table-ronde : Participation et évaluation citoyenne",
                        new DateTime(2018, 4, 12, 14, 5),
                        new DateTime(2018, 4, 12, 14, 15)
                ));
                //23
                put(23,new BeaconsMessageAmif(23,ID_BEACON_THIRD,
                        "Salle 1- Hall A /  3e table-ronde : Participation et évaluation citoyenne",
                        new DateTime(2018, 4, 12, 14, 5),
                        new DateTime(2018, 4, 12, 14, 15)
                ));
                //24
                put(24,new BeaconsMessageAmif(24,ID_BEACON_SECOND,
                        "Salle 2- Hall B / Remise des prix du Grand Prix de la presse municipale",
                        new DateTime(2018, 4, 12, 14, 20),
                        new DateTime(2018, 4, 12, 14, 35)
                ));
                //25
                put(25,new BeaconsMessageAmif(25,ID_BEACON_THIRD,
                        "Salle 2- Hall B / Remise des prix du Grand Prix de la presse municipale",
                        new DateTime(2018, 4, 12, 14, 20),
                        new DateTime(2018, 4, 12, 14, 35)
                ));
                //26
                put(26,new BeaconsMessageAmif(26,ID_BEACON_SECOND,
                        "Salle 1- Hall A / Remise des prix du concours « Label Commune Donneur » avec l’Établissement Français du Sang et le Comité Régional des dons du sang",
                        new DateTime(2018, 4, 12, 15, 30),
                        new DateTime(2018, 4, 12, 15, 40)
                ));
                //27
                put(27,new BeaconsMessageAmif(27,ID_BEACON_THIRD,
                        "Salle 1- Hall A / Remise des prix du concours « Label Commune Donneur » avec l’Établissement Français du Sang et le Comité Régional des dons du sang",
                        new DateTime(2018, 4, 12, 15, 30),
                        new DateTime(2018, 4, 12, 15, 40)
                ));
                //28
                put(28,new BeaconsMessageAmif(28,ID_BEACON_SECOND,
                        "Social Bar-Hall A / Remise des prix du concours de start-up SMIDF 2018",
                        new DateTime(2018, 4, 12, 15, 35),
                        new DateTime(2018, 4, 12, 15, 45)
                ));
                //29
                put(29,new BeaconsMessageAmif(29,ID_BEACON_THIRD,
                        "Social Bar-Hall A / Remise des prix du concours de start-up SMIDF 2018",
                        new DateTime(2018, 4, 12, 15, 35),
                        new DateTime(2018, 4, 12, 15, 45)
                ));

            }};


    /**
     * Assigned only by mServiceConnection, so it stays null until a bind completes and every
     * reader must allow for null.
     */
    public static GPSService gpsService;
    /**
     * onServiceDisconnected resets only this flag; gpsService keeps its last reference.
     */
    public static boolean mServiceBound = false;

    /**
     * Rebuilt empty by initArrays, which onCreate and each successful settings fetch call, and
     * appended to by getAlertCategories.
     */
    public List<Category> mCategoryAlertList;

    /**
     * Static lists that start empty; nothing in this class fills them.
     */
    public static List<String> pos_in_company_list = new ArrayList<>();
    public static ArrayList<String> in_charge_of_list = new ArrayList<>();
    public static List<String> expertise_list = new ArrayList<>();


    /**
     * One static connection shared by every bind request from getGPService. The system invokes its
     * callbacks when the service connects or drops.
     */
    public static ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The cast expects GPSService to hand back a GPSBinder. Any other binder throws
                // ClassCastException, which the catch passes to ExceptionUtils while gpsService
                // stays unchanged.
                GPSService.GPSBinder mGPSBinder = (GPSService.GPSBinder) service;
                if (mGPSBinder != null) {
                    gpsService = mGPSBinder.getService();
                    mServiceBound = true;
                    Log.w(TAG, "connecte au gps service");
                }
            }
            catch (Exception e)
            {
                new ExceptionUtils(e);
            }
        }
    };


    /**
     * Starting the service before binding keeps it running on its own, independent of the binding.
     * bindService returns at once, and gpsService is set only later, when onServiceConnected runs.
     */
    public static void getGPService() {
        try {
            Intent intent = new Intent(getContext(), GPSService.class);
            getContext().startService(intent);
            getContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /**
     * Requests the bind and then blocks the calling thread for 1000 ms. The sleep does not wait on
     * the connection itself, so gpsService may still be null afterwards; an interrupted sleep
     * lands in the catch.
     */
    public static void getTimerGpsService() {
        try {

            getGPService();
            Thread.sleep(1000);

        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }


    @Override
    public void onCreate() {
        // All init steps share one try, so an exception in any of them skips every step after it.
        try {
            super.onCreate();
            Fabric.with(this, new Crashlytics());

            // Configures the Prefs library in private mode with the package name as the
            // preferences name and the default shared preferences.
            new Prefs.Builder()
                    .setContext(this)
                    .setMode(MODE_PRIVATE)
                    .setPrefsName(getPackageName())
                    .setUseDefaultSharedPreference(true)
                    .build();

            initStaticVar();
            // mCategoryAlertList must be non-null before getAlertCategories can append to it.
            initArrays();
            initApp();
            initDateTimeFormat();
            initImageLoader(context);
            initDbAdapter();

            // The user fetch runs only for a stored (non-null) user id, and its result arrives
            // later through getUser's listener.
            SessionManager session = new SessionManager(this);
            String userId = session.getUserId();
            if (userId != null) getUser(userId);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onTerminate() {
        try {
            super.onTerminate();
            // gpsService is null when no bind has completed, and the check avoids calling
            // stopUsingGPS on it.
            if (gpsService != null) {
                gpsService.stopUsingGPS();
            }
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    public void initApp() {
        try {
            // Both branches pass identical arguments: the server root, its API path, the settings
            // file name, the SQLite database file name and the map key read from string resources.
            if ("release".equals("release"))
                BuildConfigData.get().init(false,
                        "http://server.example", "http://server.example/api/", "fab_settings.json",
                        "FabdroidDb.sqlite", getResources().getString(R.string.google_map_key));
            else
                BuildConfigData.get().init(false, "http://server.example", "http://server.example/api/", "fab_settings.json",
                        "FabdroidDb.sqlite", getResources().getString(R.string.google_map_key));
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }

    }

    /**
     * Returns true for a network that is connected or still connecting. No active network, or any
     * failure reading it, gives false.
     */
    public boolean isOnline() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
            return false;
        }
    }

    public boolean isThereAnAccount(Context context) {
        try {
            AccountManager accountManager = AccountManager.get(context);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
        return false;
    }

    /**
     * Loads the bundled settings synchronously first, so BuildConfigData already holds settings
     * before the remote request answers.
     */
    public void getSettings() {
        try {
            updateGeneralSettings();

            QueriesGetObject.Listener listener = new QueriesGetObject.Listener() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // Resets mCategoryAlertList, discarding categories added by earlier
                        // getAlertCategories calls.
                        initArrays();
                        Settings settings = (Settings) Helper.parseObjectFromJSONObject(result, new Settings(), SingletonDate.getDateFormat());
                        BuildConfigData.setSETTINGS(settings);
                        // Stores the server settings under "current_settings", the key read by
                        // getSettingVersion and getSettingsFromPrefs.
                        Helper.updateComplexPref(complexPreferences, "current_settings", settings);
                    }
                    catch (Exception e)
                    {
                        new ExceptionUtils(e);
                    }
                }

                @Override
                public void onError(Exception error) {
                    // On a failed request the local settings file replaces BuildConfigData's
                    // settings, but preferences keep whatever updateGeneralSettings stored.
                    try {
                        Log.d("Get settings", "Nothing has changed");
                        // Fall back to the settings file stored locally
                        BuildConfigData.setSETTINGS(
                                (Settings) Helper.parseObjectFromJSONObject(FileHelper.getSettings(getContext()), new Settings(), SingletonDate.getDateFormat()));

                    }
                    catch (Exception e)
                    {
                        new ExceptionUtils(e);
                    }
                }
            };

            // Passes the application itself as context, while getUser passes getContext().
            QueriesGetObject queriesGetObject = new QueriesGetObject(this, listener);
            queriesGetObject.getJSONObject(ConstantsSDK.URL_SETTINGS);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }

    }

    /**
     * Assigns a new list instead of clearing the old one, so references held elsewhere keep the
     * old contents.
     */
    public void initArrays() {
        mCategoryAlertList = new ArrayList<>();
    }

    /**
     * Returns null when nothing is stored under "current_settings" and an empty string when
     * reading fails, so callers can tell the two cases apart.
     */
    public String getSettingVersion() {
        try {
            Settings settings = complexPreferences.getObject("current_settings", Settings.class);
            if (settings != null)
                return settings.version;
            else return null;
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
            return "";
        }
    }

    public void getUser(String userId) {
        try {
            // Builds the user's resource URL from ConstantsSDK.URL_USERS and the given id.
            String url = Helper.concatUrl(ConstantsSDK.URL_USERS, userId);
            QueriesGetObject.Listener listener = new QueriesGetObject.Listener() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // session is not declared in this class, so it is an inherited member, not
                        // onCreate's local. getString and getBoolean throw JSONException when
                        // "email" or "blocked" is missing or mistyped, which also skips
                        // getUserPreferences.
                        session.updateUser(result.getString("email"),
                                result.getBoolean("blocked"));
                        getUserPreferences(result, complexPreferences);
                    }
                    catch (Exception e)
                    {
                        new ExceptionUtils(e);
                    }
                }

                @Override
                public void onError(Exception error) {
                    try {
                        // A failed fetch is only logged, and the session keeps its current user
                        // data.
                        Log.w(TAG, "onError: " + error.getMessage());
                    }
                    catch (Exception e)
                    {
                        new ExceptionUtils(e);
                    }
                }
            };
            QueriesGetObject getObject = new QueriesGetObject(getContext(), listener);
            getObject.getJSONObject(url);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /**
     * Reads the bundled "settings_v2.json" asset and parses it with the shared date format. It
     * then installs the result in BuildConfigData and under "current_settings" in preferences. A
     * read or parse failure leaves both unchanged.
     */
    public void updateGeneralSettings() {
        try {
            Settings settings = (Settings) Helper.parseObjectFromJSONObject(
                    Helper.readJsonObjectFromAssets(this, "settings_v2.json")
                    , new Settings(), SingletonDate.getDateFormat());
            BuildConfigData.setSETTINGS(settings);
            Helper.updateComplexPref(complexPreferences, "current_settings", settings);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /**
     * Returns null when "current_settings" has never been stored or cannot be read back as
     * Settings.
     */
    public Settings getSettingsFromPrefs() {
        try {
            Settings result = null;
            result = complexPreferences.getObject("current_settings", Settings.class);
            return result;
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
            return null;
        }
    }

    /**
     * Failures during the copy go to ExceptionUtils, and the caller gets no signal of them.
     */
    public void copyDb() {
        try {
            dbAdapter.copyDbToSd();
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /**
     * Appends to mCategoryAlertList without clearing it, so two calls with the same list add every
     * category twice unless initArrays runs in between. A null list or a failure mid-loop reaches
     * the catch, and categories added before the failure stay.
     */
    public void getAlertCategories(List<Category> categories) {

        try {
            for (Category category : categories) {
                // Copies the category but replaces the fourth argument with an empty string and
                // the fifth and sixth with null. It also derives two names from the label, so
                // label "fire" gives "alert_banner_fire" and "alert_bg_fire".
                mCategoryAlertList.add(new Category(category.id, category.name, category.label,
                        "", null, null, "alert_banner_" + category.label,
                        "alert_bg_" + category.label, category.isIcon, category.icon_id,
                        category.icon_name, category.icon_small, category.icon_medium,
                        category.icon_large, category.icon_updated_at));
            }
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /**
     * Returns null when no service is bound or when its getLocation call throws.
     */
    public Location getLastKnownLocation() {
        Location location = null;
        try {
            location = (gpsService != null) ? gpsService.getLocation() : null;
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
        return location;
    }


}
