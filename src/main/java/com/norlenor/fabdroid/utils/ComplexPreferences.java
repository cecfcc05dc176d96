package com.norlenor.fabdroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Keeps objects in a SharedPreferences file as their Gson JSON, under a key. One instance serves
 * the process: the first call names the file, later calls get that instance whatever context
 * they pass.
 */
public class ComplexPreferences {

    public static final String TAG = "ComplexPreferences";

    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    private static ComplexPreferences complexPreferences;

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        if (complexPreferences == null) complexPreferences = new ComplexPreferences(context, name, mode);
        return complexPreferences;
    }

    /**
     * Staged until commit.
     */
    public void putObject(String key, Object object) {
        editor.putString(key, GSON.toJson(object));
    }

    public void commit() {
        editor.commit();
    }

    /**
     * The object stored under key, or null when there is none or it can't be read as that class.
     */
    public <T> T getObject(String key, Class<T> type) {
        try {
            String json = preferences.getString(key, null);
            if (json != null) return GSON.fromJson(json, type);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }
}
