package com.norlenor.fabdroid.utils.helper;

import android.content.Context;

import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import org.json.JSONObject;

/**
 * <b>FileHelper</b> is used for file manipulation.
 */
public class FileHelper {

    public static final String TAG = "FileHelper";

    /**
     * <b>getSettings</b> retrieve the settings JSON file from the assets.
     */
    public static JSONObject getSettings(Context mContext){
        try {
            // The asset name comes from BuildConfigData. Returns null when reading fails.
            return Helper.readJsonObjectFromAssets(mContext, BuildConfigData.getJSON_SETTINGS());
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * <b>updateSettings</b> parse the settings and store them in the preferences.
     */
    public static void updateSettings(JSONObject jsonObject, ComplexPreferences prefObject, String prefName){
        try {
            // Parsed into Settings with SingletonDate's date format, then stored under prefName.
            // Exceptions are reported, not rethrown.
            Helper.updateComplexPref(prefObject, prefName, (Settings) Helper.parseObjectFromJSONObject(jsonObject, new Settings(), SingletonDate.getDateFormat()));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

}
