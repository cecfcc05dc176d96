/*
 * Keeps application-wide configuration in static fields behind a lazily created instance: get()
 * builds the instance on first call, init() copies the URLs, settings JSON, database name and API
 * key into the static fields and the debug flag into the instance, and the static getters read
 * them back. Because the strings are static, init() on any instance overwrites the values seen by
 * every caller, and the getters return null until init() has run. Settings objects are stored
 * separately through setSETTINGS().
 */
package com.norlenor.fabdroid.appConfig;

import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class BuildConfigData {

    public static final String TAG = "Config";
    private static BuildConfigData instance;
    /**
     * Only this flag is per-instance; init() writes every other value into the static fields
     * below.
     */
    private Boolean DEBUG;
    private static String BASE_URL_API;
    private static String BASE_URL;
    private static Settings SETTINGS;
    private static String KEY_API;
    private static String DB_NAME;
    private static String JSON_SETTINGS;


    public static BuildConfigData get(){
        try {
            if (instance == null) {
                instance = new BuildConfigData();
            }
        }catch (Exception e){new ExceptionUtils(e);}
        return instance;
    }


    public void init(Boolean DEBUG, String BASE_URL, String BASE_URL_API,  String JSON_SETTINGS, String DB_NAME, String KEY_API){
        try {
            this.DEBUG = DEBUG;
            this.KEY_API = KEY_API;
            this.DB_NAME = DB_NAME;
            this.BASE_URL = BASE_URL;
            this.BASE_URL_API = BASE_URL_API;
            this.JSON_SETTINGS = JSON_SETTINGS;
        }catch (Exception e){new ExceptionUtils(e);}
    }

    public static void setSETTINGS(Settings SETTINGS) {
        BuildConfigData.SETTINGS = SETTINGS;
    }

    public static String getDB_NAME() {
        return DB_NAME;
    }

    public static String getBASE_URL() {
        return BASE_URL;
    }

    public static String getBASE_URL_API() {
        return BASE_URL_API;
    }

    public static String getJSON_SETTINGS() {
        return JSON_SETTINGS;
    }

    public static String getKEY_API() {
        return KEY_API;
    }

    public static Settings getSETTINGS() {
        return SETTINGS;
    }
}
