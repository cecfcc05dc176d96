/*
 * Checks that a wrong PIN keeps the splash on its PIN pad. pinListener finds the splash's own
 * PinLockListener among its anonymous inner classes by reflection and builds it bound to the
 * splash. press clicks the pad button whose text is the key. The test shows the pad by hand, types
 * four digits, lets delayed work run, then checks that the views did not change and no account was
 * added.
 */
package com.norlenor.fabdroid.flavors;

import android.accounts.AccountManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** The smartcci flavor's PIN pad on the splash (not reached in this build): its listener, as that branch sets it. */
public class PinPadTest extends AppTestCase {

    /** The splash's own PIN listener (the anonymous class of its smartcci branch), bound to that splash. */
    private static PinLockListener pinListener(SplashScreenActivity splash) throws Exception {
        // Probes SplashScreenActivity$1, $2 and so on in turn, taking the first that implements
        // PinLockListener. If an index does not exist, Class.forName throws and the test fails.
        for (int i = 1; ; i++) {
            Class<?> type = Class.forName(SplashScreenActivity.class.getName() + "$" + i);
            if (PinLockListener.class.isAssignableFrom(type)) {
                // The single parameter passed is the enclosing splash instance, and the first
                // declared constructor is the one used.
                Constructor<?> constructor = type.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                return (PinLockListener) constructor.newInstance(splash);
            }
        }
    }

    private static void press(ViewGroup pad, String key) {
        // The pad's children are rows of key views, and only a Button whose text equals the key
        // counts.
        for (int r = 0; r < pad.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) pad.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                View view = row.getChildAt(k);
                if (view instanceof Button && key.equals(((Button) view).getText().toString())) {
                    view.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no key " + key);
    }

    @Test
    public void aWrongPinDoesNotMoveOn() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        View pinWrapper = splash.findViewById(R.id.wrapperPinCode);
        View loading = splash.findViewById(R.id.wrapperSplashLoading);
        // The visibilities are set as that branch would leave them when it asks for a PIN.
        pinWrapper.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        PinLockView pad = splash.findViewById(R.id.pin_lock_view);
        // A length of four makes the listener's completion fire on the fourth key.
        pad.setPinLength(4);
        pad.setPinLockListener(pinListener(splash));

        for (String digit : new String[]{"1", "2", "3", "4"}) press(pad, digit);
        // Ten seconds of idling lets any delayed follow-up to a completed PIN run before the
        // checks.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        assertEquals(View.VISIBLE, pinWrapper.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        // No account of the app's own type was added.
        assertEquals(0, AccountManager.get(splash).getAccountsByType(splash.getPackageName()).length);
    }
}
