/*
 * Stores a string set under a key in a private shared-preferences file; apply() writes it in the
 * background without reporting the outcome, and any exception is caught and handed to
 * ExceptionUtils.
 */
package com.norlenor.fabdroid.utils.helper;

import android.content.Context;

import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.HashSet;

public class PreferencesHelper {

    public static final String TAG = "PreferencesHelper";

    /**
     * <b>saveSet</b> used to save array strings in a shared preference file.
     */
    public static void saveSet(Context context, String prefName, String KeySet, HashSet<String> set) {
        try {
            context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                    .edit()
                    .putStringSet(KeySet, set)
                    .apply();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

}
