/*
 * Job search screen with filter fields, a search button handled by onClick and a menu entry for
 * starred offers. Each filter field opens FilterJobActivity for a result, passing its category
 * code, its own text as the title and the previous selection. The fields selected_* and
 * selection_*_ids, searchValueEt and mFeature are not declared here; this class only reads them.
 * The search button opens SearchResultActivity when typed text or any id selection is present, and
 * otherwise shows an alert.
 */
package com.norlenor.fabdroid.activities.job;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.job.BaseJobActivity;
import com.norlenor.monsherif.utils.ExceptionUtils;

@SuppressWarnings("unused")
public class JobActivity extends BaseJobActivity  {

    public static void newInstance(Object source) {
        try {
            Intent intent = new Intent((Activity) source,JobActivity.class);
            ((Activity) source).startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.job_activity);
            showUpHideIcon();
            initFilter();
            initActionBar();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_job, menu);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.action_star) {
                JobStarActivity.newInstance(this);
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        try{
            // The clicked view is looked up again by its id and cast to TextView, so each view
            // routed here has to be a TextView or a subclass such as Button; another type throws
            // ClassCastException, caught below.
            TextView et = (TextView) findViewById(view.getId());
            String label = et.getText().toString();
            switch (view.getId()) {
                case R.id.search_job_experience:
                    // The field's current text becomes the filter screen's title, and the previous
                    // selection string lets that screen restore its checks.
                    FilterJobActivity.newInstance(this, "JOB_EXP", label, selected_exp);
                    break;
                case R.id.search_job_sector:
                    FilterJobActivity.newInstance(this, "JOB_SECTOR", label, selected_sector);
                    break;
                case R.id.search_job_training:
                    FilterJobActivity.newInstance(this, "JOB_TRAINING", label, selected_training);
                    break;
                case R.id.search_job_contract:
                    FilterJobActivity.newInstance(this, "JOB_CONTRACT", label, selected_contract);
                    break;
                // Clicks on ids not listed in this switch are ignored.
                case R.id.search_job_button :
                    getresult();
                    break;
            }
        } catch(Exception e){
            new ExceptionUtils(e);
        }
    }

    private void getresult() {
        try{
            // Each id holder is turned into a string only when it is non-null, so a non-null
            // holder with no ids still counts as a filter below.
            String exp = (selection_exp_ids != null)?selection_exp_ids.toString():null;
            String sector = (selection_sector_ids != null)?selection_sector_ids.toString():null;
            String training = (selection_training_ids != null) ? selection_training_ids.toString() : null;
            String contract = (selection_contract_ids != null) ? selection_contract_ids.toString() : null;
            // The typed text is used only when it is non-null and non-empty; text made only of
            // spaces still counts as a search.
            String value = ((searchValueEt.getText() != null) && (!searchValueEt.getText().toString().isEmpty())) && (!searchValueEt.getText().toString().equals("")) ? searchValueEt.getText().toString() : null;

            // One present value is enough: typed text with no filters, or a single sector
            // selection, both start the search.
            if ((exp != null) || (sector != null) || (training != null) || (contract != null) || (value != null)) {
                // The search screen receives the text, the four id strings (null where absent) and
                // mFeature.
                SearchResultActivity.newInstance(this, value, exp, sector, training, contract, mFeature);
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Attention")
                    .setMessage("Veuillez saisir une recherche ou sélectionner au moins un filtre avant d'appuyer sur Rechercher")
                    .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                        // The OK button has an empty listener, so tapping it just closes the alert
                        // and the user stays on the search form.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                    }});
                AlertDialog finalAlert = alertDialog.create();
                finalAlert.show();
            }
        } catch(Exception e) {
            new ExceptionUtils(e);
        }
    }
}
