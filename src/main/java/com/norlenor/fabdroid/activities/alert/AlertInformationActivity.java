/*
 * Shows the alert categories held by the application object in a ListView, with a styled action
 * bar title and an analytics event on back press. onCreate loads the shared list first (initList)
 * and then binds it to an adapter (init), so the order of these two calls matters.
 */
package com.norlenor.fabdroid.activities.alert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.AlertInfoAdapter;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.Category;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

public class AlertInformationActivity extends Activity {

    /**
     * Refers to the list held by FabdroidApplication, so the adapter and the application share the
     * same list object.
     */
    private List<Category> mCategoryAlertList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_alert_information);
            // Must run before init, otherwise the adapter is built with a null list.
            initList();
            init();

            // Runs after setContentView and uses the activity's current title as the action bar
            // text.
            TypefaceSpan.setActionBarBase(getApplicationContext(),getActionBar(), getTitle().toString());

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void initList() {
        try {
            mCategoryAlertList = new ArrayList<>();
            mCategoryAlertList = ((FabdroidApplication) getApplication()).mCategoryAlertList;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void init() {
        try {
            ListView listView = (ListView) findViewById(R.id.listview_alert_information);
            listView.setAdapter(new AlertInfoAdapter(this, mCategoryAlertList));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public static void newInstance(Activity activity){
        try {
            Intent intent = new Intent(activity, AlertInformationActivity.class);
            activity.startActivity(intent);
        } catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            // Sent after the default back handling has finished the activity.
            Analytics.sendEvent("button","click","back");
        } catch (Exception e){
            new ExceptionUtils(e);
        }
    }
}
