package com.norlenor.fabdroid.messaging;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.BackendServer;

/** Base of the discussion and messaging tests: a sample user's login, and list rows. */
public abstract class SignedInTestCase extends AppTestCase {

    /**
     * What the app's login does for a sample user of the backend (session with the avatar, User
     * row), once the anonymous account of the first launch is in place.
     */
    protected static User logIn(int id) throws Exception {
        SessionManager session = FabdroidApplication.getSession();
        waitFor(session::isLoggedIn);
        JSONArray users = new JSONArray(BackendServer.collection("users"));
        for (int i = 0; i < users.length(); i++) {
            JSONObject json = users.getJSONObject(i);
            if (json.getInt("id") != id) continue;
            User user = (User) Helper.parseObjectFromJSONObject(json, new User(), SingletonDate.getDateYearFormat());
            session.createLoginSession(user.getEmail(), String.valueOf(id), user.getAvatar(), false);
            FabdroidApplication.getDatabaseAdapter().insertOrReplace("User", null, user.getContentValues());
            return user;
        }
        throw new AssertionError("no sample user " + id);
    }

    /** The row view at that position, after a layout pass of the list (with no change animations, so a changed row is rebound in place). */
    protected static View row(RecyclerView list, int position) {
        list.setItemAnimator(null);
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
