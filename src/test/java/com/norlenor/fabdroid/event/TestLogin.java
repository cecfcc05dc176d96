package com.norlenor.fabdroid.event;

import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;

import org.json.JSONArray;

import backend.BackendServer;

/** The least of what the app's login does: the session and the User row, for a sample user. */
public final class TestLogin {

    private TestLogin() {
    }

    /** Logs in the sample user of that index (0: Marie Dupont, id 1) and gives its id. */
    public static String logIn(int index) throws Exception {
        User user = (User) Helper.parseObjectFromJSONObject(
                new JSONArray(BackendServer.collection("users")).getJSONObject(index), new User(),
                SingletonDate.getDateYearFormat());
        String id = String.valueOf(user.id);
        FabdroidApplication.getSession().createLoginSession(user.getEmail(), id, false);
        FabdroidApplication.getDatabaseAdapter().insertOrReplace("User", null, user.getContentValues());
        return id;
    }
}
