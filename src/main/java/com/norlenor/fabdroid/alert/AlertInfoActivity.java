/*
 * Hosts AlertInfoFragment for one alert category and decides where the back button leads.
 * newInstance puts the category, feature, redirect class and back flag into the Intent extras and
 * starts the activity. onCreate reads them through getBundle, adds the fragment only on first
 * creation, then styles the action bar from the feature. The back flag is a static field that
 * AlertFragment.getBundle also writes, so onBackPressed acts on whichever of the two wrote it
 * last.
 */
package com.norlenor.fabdroid.alert;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.base.BaseFragmentActivity;
import com.norlenor.fabdroid.bean.Category;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class AlertInfoActivity extends BaseFragmentActivity {
    public static final String PARAM_CATEGORY = "PARAM_CATEGORY";
    static final String PARAM_REDIRECT_ACTIVITY = "PARAM_REDIRECT_ACTIVITY";
    static final String PARAM_FEATURE = "PARAM_FEATURE";
    static final String BOOLEAN_BACK = "BOOLEAN_BACK"; // in case of back = true : return to fragmentAlert else :
    // mainActivity
    public static final String TAG = "AlertInfoActivity";
    /**
     * Shared between AlertFragment.getBundle and this class's getBundle, and null until either one
     * runs.
     */
    public static Boolean bool;
    Category mAlertCategory;
    private Class redirectCAClass;
    private Feature mFeature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_alert_info);

            // getBundle runs inside this check, so the extras are read only when the layout
            // provides the container view.
            if (findViewById(R.id.container) != null) {
                // On re-creation the fragment manager restores AlertInfoFragment itself, so it
                // is only added on first creation.
                getBundle();
                if (savedInstanceState == null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, AlertInfoFragment.newInstance
                            (mAlertCategory,
                                    redirectCAClass, mFeature)).commit();
                }

            }
            showUpHideIcon();
            initActionBar();

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void initActionBar() {
        try {
            ActionBar actionBar = getActionBar();
            // If parseColor rejects the feature colour, the exception skips both the colour change
            // and the title styling and is passed to ExceptionUtils.
            Helper.changeActionBarColor(Color.parseColor(mFeature.color), actionBar);
            TypefaceSpan.setActionBarBase(getApplicationContext(), actionBar, mFeature.title);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Starts the activity rather than returning an instance. Unboxing a null boolBack in
     * putBoolean throws, so the exception is reported and no activity is started.
     */
    public static void newInstance(Activity activity, Category category, Class redirectActivity, Feature feature,
                                   Boolean
                                           boolBack) {
        try {
            Intent intent = new Intent(activity, AlertInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(PARAM_FEATURE, feature);
            bundle.putSerializable(PARAM_CATEGORY, category);
            bundle.putSerializable(PARAM_REDIRECT_ACTIVITY, redirectActivity);
            bundle.putBoolean(BOOLEAN_BACK, boolBack);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * With no extras every field keeps its value, so bool keeps whatever AlertFragment last
     * stored. getBoolean yields false when the key is absent.
     */
    public void getBundle() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                mAlertCategory = (Category) bundle.getSerializable(PARAM_CATEGORY);
                redirectCAClass = (Class) bundle.getSerializable(PARAM_REDIRECT_ACTIVITY);
                mFeature = bundle.getParcelable(PARAM_FEATURE);
                bool = bundle.getBoolean(BOOLEAN_BACK);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Boolean.TRUE.equals treats a null bool as false, which sends the user down the
            // MainActivity branch.
            if (Boolean.TRUE.equals(bool)) { // return to fragmentAlert
                getFragmentManager().beginTransaction().replace(R.id.container, AlertFragment.newInstance
                        (MainActivity.class, mFeature, false)).commit();
            } else { // not called by the alert fragment but via mainActivity
                MainActivity.newInstance(this);
            }
            // finish runs on both branches, and super.onBackPressed is never called, so this
            // method alone decides the exit. The analytics event is still sent because finish does
            // not stop execution.
            finish();
            Analytics.sendEvent("button", "click", "back");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }
}
