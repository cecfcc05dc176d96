/*
 * Checks whether Google Play services is usable on the device and, for a recoverable problem,
 * shows the platform's error dialog over the stored Activity. The constructor only saves the
 * Activity into a static field, and the static check reads it, so an instance must be created
 * before checkPlayServices is called.
 */
package com.norlenor.fabdroid.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class PlayManager {

    public static final String TAG = "PlayManager";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Static, so the Activity passed to the most recent constructor call is the one every later
     * check uses.
     */
    private static Activity mContext;

    public PlayManager(Activity activity) {
        mContext = activity;
    }

    /**
     * Returns false only when the availability result is not SUCCESS; if any exception is thrown
     * it is handed to ExceptionUtils and true is returned.
     */
    public static boolean checkPlayServices() {
        try {

            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

            if (result != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
                    // The request code 9000 travels with the dialog's resolution flow so the
                    // Activity can recognise the result it gets back.
                    GooglePlayServicesUtil.getErrorDialog(result, mContext,
                            PLAY_SERVICES_RESOLUTION_REQUEST).show();
                } else {
                    Log.i(TAG, "This device is not supported.");
                }

                return false;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

        return true;
    }
}
