package com.norlenor.fabdroid.news;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's package manager takes no package-monitor callback, which the platform's
 * ShareActionProvider registers when the news screen shows its share menu: nothing is registered.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {

    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {
    }
}
