package com.norlenor.fabdroid.gcm;

import android.app.Activity;
import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.utils.helper.QueriesHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Registers the device for push messages under the sender id, keeps the registration id in the
 * prefsName preferences and in "mypref", where the login and register screens read it to post it
 * with the new user's id, and hands it to the backend once (QueriesHelper).
 */
public class GCMregister {

    public static final String TAG = "GCMregister";
    public static final String PROPERTY_REG_ID = "registration_id";

    public GCMregister(Context context, Activity activity, String senderId, String prefsName) {
        try {
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            String registrationId = GCMRegistrar.getRegistrationId(context);
            if (registrationId.isEmpty()) {
                GCMRegistrar.register(context, senderId);
                registrationId = GCMRegistrar.getRegistrationId(context);
            }
            if (registrationId.isEmpty()) return;
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                    .putString(PROPERTY_REG_ID, registrationId).apply();
            context.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit()
                    .putString(PROPERTY_REG_ID, registrationId).apply();
            if (!GCMRegistrar.isRegisteredOnServer(context)) {
                QueriesHelper.sendRegistrationIdToBackend(FabdroidApplication.getSession().getUserId(),
                        registrationId, context);
                GCMRegistrar.setRegisteredOnServer(context, true);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
