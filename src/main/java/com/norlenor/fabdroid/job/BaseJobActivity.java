/*
 * Abstract base for the job search screen: it binds four filter labels (experience, sector,
 * contract, training) and a search field. Taps on the labels and on the search button go to the
 * subclass's onClick. When a started activity returns, onActivityResult reads the chosen category,
 * the display text and the id selections from the result extras. It stores them in the protected
 * fields for the subclass's search and rewrites the matching label. initFilter looks the views up
 * by id, so it must run after the content view is set.
 */
package com.norlenor.fabdroid.job;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.monsherif.utils.ExceptionUtils;

public abstract class BaseJobActivity extends BaseActivity implements View.OnClickListener{
    public static final  String TAG = "BaseJobActivity";
    /**
     * Display text of the last choice for each filter; an empty string means nothing is chosen and
     * the label shows its placeholder.
     */
    protected String selected_exp,selected_sector,selected_contract,selected_training;
    /**
     * Id selections exactly as returned in the result extras, kept untyped for the subclass to
     * interpret.
     */
    protected Object selection_exp_ids, selection_sector_ids, selection_contract_ids, selection_training_ids;
    protected TextView experienceTv, sectorTv, contractTv, trainingTv;
    protected EditText searchValueEt;

    protected void initFilter(){
        try{
        sectorTv = (TextView) findViewById(R.id.search_job_sector);
        contractTv = (TextView) findViewById(R.id.search_job_contract);
        trainingTv = (TextView) findViewById(R.id.search_job_training);
        experienceTv = (TextView) findViewById(R.id.search_job_experience);
        searchValueEt = (EditText) findViewById(R.id.search_job_et);

        // This activity is the click listener, so the concrete subclass's onClick handles each
        // filter tap and the search button.
        sectorTv.setOnClickListener(this);
        contractTv.setOnClickListener(this);
        trainingTv.setOnClickListener(this);
        experienceTv.setOnClickListener(this);
        findViewById(R.id.search_job_button).setOnClickListener(this);
        }catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no extras, or with no INTENT_JOB_CATEGORY, leave all filter state
        // unchanged; requestCode and resultCode are not checked.
        if (data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            if (bundle.get("INTENT_JOB_CATEGORY") != null) {
                Object category = bundle.get("INTENT_JOB_CATEGORY");
                Object object = bundle.get("INTENT_JOB_SELECT");
                // All four id fields are overwritten before the category is examined, so a result
                // for one filter also resets the other three to whatever the extras hold, or null
                // when absent.
                selection_exp_ids = bundle.get("INTENT_JOB_SELECT_EXP_ID");
                selection_sector_ids = bundle.get("INTENT_JOB_SELECT_SECTOR_ID");
                selection_training_ids = bundle.get("INTENT_JOB_SELECT_TRAINING_ID");
                selection_contract_ids = bundle.get("INTENT_JOB_SELECT_CONTRACT_ID");
                if (category != null) {
                    // The category string picks which label to update; any value other than the
                    // four cases changes no label, though the id fields were already replaced.
                    String cat = category.toString();

                    // Without INTENT_JOB_SELECT, the label and the selected_* text keep their
                    // previous values.
                    if (object != null) {
                        // Update the filter label matching the returned category
                        switch (cat) {
                            case "JOB_EXP":
                                selected_exp = object.toString();
                                // For example, "5 years" is shown as is, while "" brings back the
                                // job_search_exp placeholder; the other three cases follow the
                                // same pattern with their own placeholder.
                                if(!selected_exp.isEmpty()){
                                    experienceTv.setText(selected_exp);
                                }else {
                                    experienceTv.setText(getString(R.string.job_search_exp));
                                }
                                // Keeps a long selection on one line, cut with an ellipsis at the
                                // end.
                                experienceTv.setSingleLine(true);
                                experienceTv.setEllipsize(TextUtils.TruncateAt.END);
                                break;
                            case "JOB_SECTOR":
                                selected_sector = object.toString();
                                if(!selected_sector.isEmpty()){
                                    sectorTv.setText(selected_sector);
                                }else {
                                    sectorTv.setText(getString(R.string.job_search_sector));
                                }
                                sectorTv.setSingleLine(true);
                                sectorTv.setEllipsize(TextUtils.TruncateAt.END);
                                break;
                            case "JOB_CONTRACT":
                                selected_contract = object.toString();
                                if(!selected_contract.isEmpty()){
                                    contractTv.setText(selected_contract);
                                }else {
                                    contractTv.setText(getString(R.string.job_search_contract));
                                }
                                contractTv.setSingleLine(true);
                                contractTv.setEllipsize(TextUtils.TruncateAt.END);
                                break;
                            case "JOB_TRAINING":
                                selected_training = object.toString();
                                if(!selected_training.isEmpty()){
                                    trainingTv.setText(selected_training);
                                }else {
                                    trainingTv.setText(getString(R.string.job_search_training));
                                }
                                trainingTv.setSingleLine(true);
                                trainingTv.setEllipsize(TextUtils.TruncateAt.END);
                                break;

                        }
                    }
                }
            }
        }
        }catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }
}
