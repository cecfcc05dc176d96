package com.norlenor.fabdroid.base;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Base for screens built from support-library fragments (for example the alert form). It gives
 * them BaseActivity's up arrow: shown by showUpHideIcon, handled as Back.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    public final static String TAG = "BaseFragmentActivity";

    /**
     * Shows the up arrow without the app icon. Does nothing when the activity has no action bar.
     */
    public void showUpHideIcon() {
        try {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The up arrow acts as Back, so a subclass's onBackPressed decides where it goes. Other items
     * go to super; on an exception, returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
            return false;
        }
    }
}
