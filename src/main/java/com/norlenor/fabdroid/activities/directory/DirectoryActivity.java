/*
 * Hosts the contact directory, a tabbed screen whose tabs hold DirectoryFragment instances backed
 * by the contacts content URI. It can be opened normally or from a push notification; in the push
 * case, back opens MainActivity instead of returning to the previous screen. Submitted search text
 * and search closing arrive through the ListenerDirectory callbacks. Both are forwarded to the
 * fragment of the selected tab, which is looked up by its tag.
 */
package com.norlenor.fabdroid.activities.directory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.base.activity.BaseDirectoryActivity;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.fragments.directory.DirectoryFragment;
import com.norlenor.fabdroid.providers.FabProvider;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.QueriesHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class DirectoryActivity extends BaseDirectoryActivity implements BaseDirectoryActivity.ListenerDirectory {

    public static final String TAG = "DirectoryActivity";

    public static final String PARAM = "PARAM";

    /**
     * Set from the PARAM extra; it is true only when the boolean newInstance is called with true.
     */
    public boolean is_push = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The tabs and the base setup run before setContentView; the extras and the contact
            // entities are loaded afterwards.
            generateSlipTab(this, DirectoryFragment.class);
            initBase(FabProvider.CONTACTS_URI, this);
            setContentView(R.layout.activity_directory);

            getBundle();
            
            // Fills the inherited contactEntities field from the contacts URI.
            contactEntities = QueriesHelper.getContactEntities(this, FabProvider.CONTACTS_URI);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public static void newInstance(Object object) {
        try {
            Intent intent = new Intent((Activity) object, DirectoryActivity.class);
            ((Activity) object).startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public static void newInstance(Activity activity, boolean isPush) {
        try {
            Intent intent = new Intent(activity, DirectoryActivity.class);
            Bundle param = new Bundle();
            param.putBoolean(PARAM, isPush);
            intent.putExtras(param);
            activity.startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void getBundle() {
        try {
            if (getIntent().getExtras() != null) {
                Bundle extras = getIntent().getExtras();
                // getBoolean returns false when the key is absent, so an intent without PARAM
                // keeps the normal back behaviour.
                is_push = extras.getBoolean(PARAM);
                // Stays null unless the launching intent carries a Feature under this key.
                mfeature = (Feature) extras.getParcelable("PARAM_FEATURE");
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            Analytics.sendEvent("button", "click", "back");
            if (is_push) {
                // Cleared so the push path runs only once.
                is_push = false;
                MainActivity.newInstance(this);
                finish();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void sendSubmittedText(String text){
        try{
            // A tag may be an Integer; it is then turned into a String through
            // setActionBarTabsTitle, and that String is used as the fragment tag to look up.
            Object tag = getActionBar().getSelectedTab().getTag();
            if(tag instanceof Integer){
                tag  = String.valueOf(TypefaceSpan.setActionBarTabsTitle(getApplicationContext(),String.valueOf(tag)));
            }
            if (tag != null && tag instanceof String ) {
                DirectoryFragment fragment = (DirectoryFragment) getFragmentManager().findFragmentByTag((String) tag);
                fragment.onSearchSubmit(text);
            }
        }catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onSuccess(String result) {
        try{
            sendSubmittedText(result);
        }catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onCloseSearch() {
        try {
            Object tag = _actionBar.getSelectedTab().getTag();
            // Unlike sendSubmittedText, this always passes the tag through setActionBarTabsTitle,
            // whatever its type, and reads the tab from the inherited _actionBar.
            String nameTab = String.valueOf(TypefaceSpan.setActionBarTabsTitle(getApplicationContext(), String.valueOf(tag)));
            if (nameTab != null && nameTab instanceof String) {
                DirectoryFragment fragment = (DirectoryFragment) getFragmentManager().findFragmentByTag((String) nameTab);
                fragment.onCloseSearch();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


}
