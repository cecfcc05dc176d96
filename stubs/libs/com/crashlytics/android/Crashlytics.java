/* Stand-in for Crashlytics (com.crashlytics.android, not served by any registry here, and there is no crash-report server): the kit started through Fabric.with; non-fatal exceptions go to the log. */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    /**
     * Records a caught exception. As in the library, it is dropped with a warning while Fabric has
     * not been started with a Crashlytics kit.
     */
    public static void logException(Throwable throwable) {
        if (Fabric.getKit(Crashlytics.class) == null) {
            Log.w(TAG, "Crashlytics is not started (Fabric.with); exception not recorded");
            return;
        }
        Log.e(TAG, "Non-fatal exception recorded", throwable);
    }
}
