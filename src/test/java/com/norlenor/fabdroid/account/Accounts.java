package com.norlenor.fabdroid.account;

import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.utils.DataSync;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.BackendServer;

/** Account helpers for the tests of this package. */
final class Accounts {

    private Accounts() {
    }

    /** The user of that id as the backend holds it now. */
    static JSONObject backendUser(int id) throws Exception {
        JSONArray users = new JSONArray(BackendServer.collection("users"));
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getInt("id") == id) return users.getJSONObject(i);
        }
        return null;
    }

    static JSONObject backendUser(String email) throws Exception {
        JSONArray users = new JSONArray(BackendServer.collection("users"));
        for (int i = 0; i < users.length(); i++) {
            if (email.equals(users.getJSONObject(i).optString("email"))) return users.getJSONObject(i);
        }
        return null;
    }

    /**
     * What the app's login keeps of a sample user (LoginActivity.loginProcess): the session, the
     * User row and the user's CV rows.
     */
    static User logIn(int id) throws Exception {
        User user = (User) Helper.parseObjectFromJSONObject(backendUser(id), new User(),
                SingletonDate.getDateYearFormat());
        FabdroidApplication.getSession().createLoginSession(user.getEmail(), String.valueOf(id), user.getAvatar(), false);
        FabdroidApplication.getDatabaseAdapter().insertOrReplace("User", null, user.getContentValues());
        DataSync.syncUserData(user);
        return user;
    }
}
