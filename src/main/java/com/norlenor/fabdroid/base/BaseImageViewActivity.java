/*
 * Base activity for screens opened with a Feature. The static newInstance helpers pack the
 * feature, the caller's class name and, optionally, a block id into Intent extras and start the
 * target. On creation, init loads the action bar, a SessionManager and the Settings stored under
 * "current_settings". getBundle then reads the extras back, and the action bar is tinted with the
 * feature colour or the general settings colour. init must run before the tinting, because it sets
 * _actionBar and _settingsGeneral. Every method except initContext catches any exception and
 * passes it to ExceptionUtils instead of rethrowing it.
 */
package com.norlenor.fabdroid.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MenuItem;

import com.norlenor.fabdroid.bean.Admin;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.News;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.bean.SettingsGeneral;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

public abstract class BaseImageViewActivity extends Activity {

    /**
     * Extras keys shared by newInstance, which writes them, and getBundle, which reads them back.
     */
    public static final String PARAM_FEATURE = "PARAM_FEATURE";
    public static final String FROM          = "FROM";
    public static final String BLOCK_ID      = "BLOCK_ID";
    private static final String TAG          = BaseImageViewActivity.class.getSimpleName();
    /**
     * Set by getBundle from the PARAM_FEATURE extra; it stays null when the Intent carried no
     * extras.
     */
    protected            Feature mFeature;
    protected            String  fromActivity;
    protected            int     blockId;
    protected            String  category;
    protected            Integer position;
    protected            News    news;
    protected            Admin   admin;
    /**
     * Copied from mFeature.color in getBundle; when it is non-null, it overrides the general
     * settings colour in onCreate.
     */
    protected            String  mModuleColor;
    protected SessionManager  _session;     // class that manages the session
    protected Context         _context;
    protected SettingsGeneral _settingsGeneral;
    protected Settings _settings;
    protected ActionBar         _actionBar;
    protected ComplexPreferences _complexPreferences;

    /**
     * source must be an Activity, because it is cast for both the Intent and startActivity. Any
     * other object makes the cast throw, which is caught, so nothing is started.
     */
    public static void newInstance(final Object source, final Class targetClass, final Feature
            feature) {
        try {
            final Intent                     myIntent  = new Intent((Activity) source,
                    targetClass);
            final Bundle b = new Bundle();
            b.putParcelable(PARAM_FEATURE, feature);
            // Records the launching class's fully qualified name, which the target reads into
            // fromActivity.
            b.putString(FROM, source.getClass().getName());
            myIntent.putExtras(b);
            ((Activity) source).startActivity(myIntent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Same as the overload above, but also stores id under BLOCK_ID. Without it, getBundle reads
     * blockId as 0.
     */
    public static void newInstance(final Object source, final Class targetClass, final Feature
            feature, int id) {
        try {
            final Intent                     myIntent  = new Intent((Activity) source,
                    targetClass);
            final Bundle b = new Bundle();
            b.putParcelable(PARAM_FEATURE, feature);
            b.putString(FROM, source.getClass().getName());
            b.putInt(BLOCK_ID, id);
            myIntent.putExtras(b);
            ((Activity) source).startActivity(myIntent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            init();
            // If init failed and left _actionBar null, this throws, and the catch skips getBundle
            // and the colour step as well.
            _actionBar.setDisplayHomeAsUpEnabled(true);
            // Must come after init and before the colour choice, because it fills mModuleColor.
            getBundle();
            // The feature colour takes priority. The general colour is used only when
            // Helper.isNotEmptyString returns true for it. A string Color.parseColor cannot read
            // throws and is caught, leaving the default bar colour.
            if (mModuleColor != null)
                Helper.changeActionBarColor(Color.parseColor(mModuleColor), _actionBar);
            else if (Helper.isNotEmptyString(_settingsGeneral.mobile_background_color))
                Helper.changeActionBarColor(Color.parseColor(_settingsGeneral
                        .mobile_background_color),
                        _actionBar);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void getBundle() {
        try {
            // With no extras, mFeature, fromActivity and mModuleColor stay null, and blockId stays
            // 0.
            if (getIntent().getExtras() != null) {
                final Bundle bundle = getIntent().getExtras();
                mFeature = bundle.getParcelable(PARAM_FEATURE);
                fromActivity = bundle.getString(FROM);
                if (mFeature != null)
                    mModuleColor = mFeature.color;
                // getInt returns 0 when the key is absent, as it is for the three-argument
                // newInstance.
                blockId = bundle.getInt(BLOCK_ID);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // PROTECTED METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    protected void initContext(Context ctx) {
        _context = ctx;
    }

    /**
     * Reads the "mypref" preference store in mode 0, so _settings and _settingsGeneral reflect
     * whatever Settings object was last saved under "current_settings".
     */
    protected void init() {
        try {
            _actionBar = getActionBar();
            _session = new SessionManager(this.getApplicationContext());// Session Manager
            _complexPreferences = ComplexPreferences.getComplexPreferences(this, "mypref", 0);
            _settings = _complexPreferences.getObject("current_settings", Settings.class);
            _settingsGeneral = _complexPreferences.getObject("current_settings",
                    Settings.class).general_settings;

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Reads mFeature.title, so it needs getBundle to have set mFeature first. If mFeature is null,
     * the exception is caught and the up-button setup below is skipped.
     */
    protected void initActionBar() {
        try {
            _actionBar = getActionBar();
            // apply custom typeface
            TypefaceSpan.setActionBarBase(getApplicationContext(), _actionBar, mFeature.title);
            // On API 19 and above, the home icon is hidden outright. Below that, it is replaced
            // with a transparent drawable so that only the up arrow shows.
            if (Build.VERSION.SDK_INT > 18) {
                _actionBar.setDisplayHomeAsUpEnabled(true);
                _actionBar.setDisplayShowHomeEnabled(false);
            } else {
                _actionBar.setDisplayHomeAsUpEnabled(true);
                _actionBar.setIcon(android.R.color.transparent);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // ACTION BAR
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // The up/home arrow behaves like the back key.
                case android.R.id.home:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        // Returns true for every item, including unmatched ones, so each selection counts as
        // handled here.
        return true;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // CALLBACKS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Relies on _actionBar having been set by init or initActionBar; if it is null, the exception
     * is caught and nothing is hidden.
     */
    public void hideActionBar() {
        try {
            _actionBar.hide();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Shows the up arrow while hiding the home icon, which is the same pair of settings
     * initActionBar applies on API 19 and above.
     */
    public void showUpHideIcon() {
        try {
            _actionBar.setDisplayHomeAsUpEnabled(true);
            _actionBar.setDisplayShowHomeEnabled(false);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
