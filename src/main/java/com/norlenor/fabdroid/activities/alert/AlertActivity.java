package com.norlenor.fabdroid.activities.alert;

import android.app.Fragment;
import android.os.Bundle;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.alert.AlertFragment;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Entry of the alert module (kind "alert"), opened from the hub with BaseActivity.newInstance,
 * which passes the module's Feature. It hosts AlertFragment (the alert categories) in
 * main_layout_alert, where AlertFragment itself may swap in the list of users' alerts. After an
 * alert is sent, the confirmation screen goes back to the hub (MainActivity).
 */
public class AlertActivity extends BaseActivity {

    public static final String TAG = "AlertActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_alert);
            initActionBar();
            // On re-creation the fragment manager restores the fragment shown last.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().replace(R.id.main_layout_alert,
                        AlertFragment.newInstance(MainActivity.class, mFeature)).commit();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Lets AlertFragment record its Back event, then leaves the module.
     */
    @Override
    public void onBackPressed() {
        try {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.main_layout_alert);
            if (fragment instanceof AlertFragment) {
                ((AlertFragment) fragment).onBackPressed();
            }
            super.onBackPressed();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
