/*
 * Checks a runtime permission for an Activity and either reports that it is already granted or
 * starts the system request dialog. The user's answer arrives later, through the Activity's
 * permission-result callback, with idPermission as the request code.
 */
package com.norlenor.fabdroid.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class Permissions {

    public static final String TAG = "Permissions";

    /**
     * Returns true only when the permission is already granted, after calling
     * FabdroidApplication.getGPService(); it returns false when a request was started or on any
     * exception.
     */
    public static Boolean accessToPermissions(Activity activity, String permission, int idPermission) {
        try {
            switch (ContextCompat.checkSelfPermission(activity, permission)) {
                case PackageManager.PERMISSION_GRANTED:

                    // Access granted: execute the operation
                    FabdroidApplication.getGPService();
                    return true;
                case PackageManager.PERMISSION_DENIED:
                    // Both branches send the same request, so the rationale flag does not change
                    // the behaviour.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        // An explanation isn't necessary: ask for permission
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, idPermission);
                    } else {
                        // ask for permission (an explanation isn't shown here)
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, idPermission);
                    }
                    // don't execute the operation now
                    return false;
                // checkSelfPermission returns either granted or denied, so this branch only falls
                // through to the false below.
                default:
                    break;
            }
            return false;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return false;
        }
    }
}
