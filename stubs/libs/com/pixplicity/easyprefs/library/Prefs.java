/* Small working replacement for the EasyPrefs library (com.pixplicity.easyprefs, not served by any registry here): static access to one SharedPreferences file. */
package com.pixplicity.easyprefs.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static getters and setters on the SharedPreferences chosen once by {@link Builder#build()},
 * usually in Application.onCreate. Only the members the app calls are provided.
 */
public final class Prefs {

    private static SharedPreferences mPrefs;

    private Prefs() {
    }

    private static SharedPreferences getPreferences() {
        if (mPrefs == null) {
            throw new IllegalStateException("Prefs is not initialised: call new Prefs.Builder()...build() first");
        }
        return mPrefs;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * Chooses the preferences file: the default shared preferences of the context when
     * setUseDefaultSharedPreference(true), otherwise the file named by setPrefsName (the package
     * name when unset) opened with setMode.
     */
    public static class Builder {

        private Context mContext;
        private int mMode = Context.MODE_PRIVATE;
        private String mPrefsName;
        private boolean mUseDefault;

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setMode(int mode) {
            mMode = mode;
            return this;
        }

        public Builder setPrefsName(String prefsName) {
            mPrefsName = prefsName;
            return this;
        }

        public Builder setUseDefaultSharedPreference(boolean useDefault) {
            mUseDefault = useDefault;
            return this;
        }

        public void build() {
            if (mContext == null) {
                throw new IllegalStateException("Prefs.Builder needs a context");
            }
            if (mUseDefault) {
                mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            } else {
                String name = mPrefsName != null && !mPrefsName.isEmpty() ? mPrefsName : mContext.getPackageName();
                mPrefs = mContext.getSharedPreferences(name, mMode);
            }
        }
    }
}
