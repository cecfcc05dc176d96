package com.norlenor.fabdroid.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.Device;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.activities.account.AccountActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The account screen of a logged-in user, and the gestures its lists and forms take. */
@Config(shadows = Device.PlayServices.class)
abstract class AccountTestCase extends AppTestCase {

    /** Marie Dupont logged in, her account screen opened from the drawer. */
    static Activity accountScreen() throws Exception {
        startApp();
        logIn(1);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_user_account).performClick();
        Intent account = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
        return Robolectric.buildActivity(AccountActivity.class, account).setup().get();
    }

    /** A tab of the account screen. */
    static void open(Activity account, int tab) {
        account.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** One of Marie's lists in the backend (skills, trainings, ...). */
    static JSONArray held(String list) {
        return json(() -> backendUser(1).optJSONArray(list));
    }

    static <T> T json(Callable<T> read) {
        try {
            return read.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    interface Callable<T> {
        T call() throws Exception;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Picks that date in the date picker the last tap opened. */
    static void pick(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the add form's button and gives the new item as the backend holds it, once the list shows it. */
    static JSONObject add(Activity account, int button, ListView list, String held) {
        int count = list.getAdapter().getCount();
        account.findViewById(button).performClick();
        waitFor(() -> list.getAdapter().getCount() == count + 1);
        return json(() -> held(held).getJSONObject(count));
    }

    /**
     * Swipes the first row sideways off the list, says yes to the question it raises, and waits
     * for the backend's list to lose it.
     */
    static void swipeAway(ListView list, String held) {
        int count = held(held).length();
        swipe(list, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> held(held).length() == count - 1);
    }

    /** Swipes the row at that position away; the confirmation it asks for. */
    static AlertDialog swipe(ListView list, int position) {
        ShadowLooper.idleMainLooper();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        float end = list.getWidth() - 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, end / 3, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, end, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, end, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

}
