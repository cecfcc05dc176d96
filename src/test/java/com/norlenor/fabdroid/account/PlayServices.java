package com.norlenor.fabdroid.account;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The test device has Google Play services (Robolectric's device answers "missing"). */
@Implements(GooglePlayServicesUtilLight.class)
public class PlayServices {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
