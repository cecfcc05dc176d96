/*
 * Builds one Authenticator in onCreate and returns its binder from each onBind call.
 */
package com.norlenor.fabdroid.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the app's Authenticator to Android's account manager (res/xml/authenticator.xml).
 */
public class AuthenticatorService extends Service {

    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android runs onCreate before any onBind, so mAuthenticator is already set here.
        return mAuthenticator.getIBinder();
    }
}
