/* Stand-in for the GCM client library (com.google.android.gcm, not served by any registry here, and no GCM server exists): makes and keeps the registration id locally, in SharedPreferences. */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;

/**
 * register() makes a random registration id at once and stores it with the app's version code;
 * getRegistrationId() returns "" when none is stored or when it was made under another app
 * version, as the library does. unregister() clears it. Whether the id was handed to the app's
 * own server is kept beside it.
 */
public final class GCMRegistrar {

    private static final String TAG = "GCMRegistrar";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Every device that runs the app can register with this stand-in, so there is nothing to
     * refuse.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * As the library does, throws IllegalStateException unless the manifest declares the
     * permission {@code <package>.permission.C2D_MESSAGE}.
     */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    public static synchronized void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        byte[] random = new byte[96];
        new SecureRandom().nextBytes(random);
        String registrationId = Base64.encodeToString(random, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
        getPreferences(context).edit()
                .putString(PROPERTY_REG_ID, registrationId)
                .putInt(PROPERTY_APP_VERSION, getAppVersion(context))
                .putBoolean(PROPERTY_ON_SERVER, false)
                .commit();
        Log.v(TAG, "Registered for senders " + java.util.Arrays.toString(senderIds));
    }

    public static synchronized void unregister(Context context) {
        getPreferences(context).edit()
                .remove(PROPERTY_REG_ID)
                .remove(PROPERTY_APP_VERSION)
                .putBoolean(PROPERTY_ON_SERVER, false)
                .commit();
    }

    public static synchronized String getRegistrationId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (!registrationId.isEmpty()
                && prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion(context)) {
            Log.v(TAG, "App version changed; the registration id is dropped");
            prefs.edit().remove(PROPERTY_REG_ID).remove(PROPERTY_APP_VERSION).commit();
            return "";
        }
        return registrationId;
    }

    public static boolean isRegistered(Context context) {
        return !getRegistrationId(context).isEmpty();
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get package name: " + e);
        }
    }
}
