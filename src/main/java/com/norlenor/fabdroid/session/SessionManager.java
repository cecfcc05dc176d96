package com.norlenor.fabdroid.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class SessionManager {

    public static final String TAG = "SessionManager";

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    boolean _locked;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Sharedpref file name
    public static final String PREF_NAME = "FabvilleAndroidPref";

    // All Shared Preferences Keys
    public static final String IS_LOGIN = "IsLoggedIn";

    // User id
    public static final String KEY_ID = "id";

    // Email address
    public static final String KEY_EMAIL = "email";

    public static final String KEY_BLOCKED = "blocked";

    public static final String KEY_FIRSTNAME = "firstname";

    public static final String KEY_LASTNAME  = "lastname";

    public static final String KEY_AVATAR = "avatar";

    // Constructor
    public SessionManager(Context context){

        try {
            this._context = context;
            pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
            editor = pref.edit();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Create login session
     * */
    public void createLoginSession(String email, String id, boolean locked, String firstname, String lastname){

        try {
            // Storing login value as TRUE
            editor.putBoolean(IS_LOGIN, true);

            // Storing id in pref
            editor.putString(KEY_ID, id);

            // Storing email in pref
            editor.putString(KEY_EMAIL, email);

            // Locked user
            editor.putBoolean(KEY_BLOCKED, locked);

            editor.putString(KEY_FIRSTNAME, firstname);

            editor.putString(KEY_LASTNAME, lastname);

            // commit changes
            editor.apply();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Create login session
     * */
    public void createLoginSession(String email, String id, String avatar, boolean locked){

        try {
            // Storing login value as TRUE
            editor.putBoolean(IS_LOGIN, true);

            // Storing id in pref
            editor.putString(KEY_ID, id);

            // Storing email in pref
            editor.putString(KEY_EMAIL, email);

            editor.putString(KEY_AVATAR, avatar);
            // Locked user
            editor.putBoolean(KEY_BLOCKED, locked);

            // commit changes
            editor.apply();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Create login session
     * */
    public void createLoginSession(String email, String id, boolean locked){

        try {
            // Storing login value as TRUE
            editor.putBoolean(IS_LOGIN, true);

            // Storing id in pref
            editor.putString(KEY_ID, id);

            // Storing email in pref
            editor.putString(KEY_EMAIL, email);

            // Locked user
            editor.putBoolean(KEY_BLOCKED, locked);

            // commit changes
            editor.apply();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Update user
     * */
    public void updateUser(String email,  boolean locked){

        try {
            // Storing email in pref
            editor.putString(KEY_EMAIL, email);

            // Locked user
            editor.putBoolean(KEY_BLOCKED, locked);

            // commit changes
            editor.apply();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void updateUser( String id){

        try {
            // Storing id in pref
            editor.putString(KEY_ID, id);

            // commit changes
            editor.apply();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Update user
     * */
    public void updateUser(String email, String avatar, boolean locked){

        try {
            // Storing email in pref
            editor.putString(KEY_EMAIL, email);

            editor.putString(KEY_AVATAR, avatar);

            editor.putBoolean(KEY_BLOCKED, locked);

            // commit changes
            editor.apply();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Clear session details
     * */
    public void logoutUser(){
        try{
            // Clearing user data from Shared Preferences
            editor.putBoolean(IS_LOGIN, false);
            editor.remove(KEY_ID);
            editor.remove(KEY_EMAIL);
            editor.remove(KEY_AVATAR);
            editor.remove(KEY_BLOCKED);
            editor.remove(KEY_LASTNAME);
            editor.remove(KEY_FIRSTNAME);

            // commit changes
            editor.apply();

            // Un-register User from GCM
            if (GCMRegistrar.isRegistered(_context)) {
                GCMRegistrar.unregister(_context);
            } else {
                Log.v("GCM-fabville", "Already unregistered");
                GCMRegistrar.setRegisteredOnServer(_context, false);
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public String getUserId(){
        return pref.getString(KEY_ID, null);
    }

    public String getEmail(){
        return pref.getString(KEY_EMAIL, null );
    }

    public String getFirstname(){
        return pref.getString(KEY_FIRSTNAME, null );
    }

    public String getLastname(){
        return pref.getString(KEY_LASTNAME, null );
    }

    public String getAvatar() {
        return pref.getString(KEY_AVATAR, null);
    }

    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }

    public boolean getUserBlocked(){
        return pref.getBoolean(KEY_BLOCKED, false);
    }

}
