/*
 * Abstract base activity that reads search criteria from the launching intent's extras and turns
 * them into a job-offer search URL. It fetches a JSON array through QueriesGetList and appends the
 * parsed jobs to mJobList, then refreshes the result count, the empty-state views and the adapter.
 * getBundle has to run before getJobs, because the request uses mFeature.id and mFeature is set
 * there. mRecyclerView, mJobList and mAdapter are never assigned in this class, so a subclass must
 * create mJobList and mAdapter before any response arrives.
 */
package com.norlenor.fabdroid.job;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.JobResultAdapter;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.Job;
import com.norlenor.fabdroid.queries.QueriesGetList;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;

public abstract class BaseSearchResultActivity extends BaseActivity {

    public static final String TAG = "BaseSearchResultActivity";
    /**
     * Intent extra keys read by getBundle. The ID extras are appended to the URL as they are,
     * while the QUERY value is URL-encoded first.
     */
    public static final String QUERY = "QUERY";
    public static final String EXP_ID = "EXP_ID";
    public static final String SECTOR_ID = "SECTOR_ID";
    public static final String TRAINING_ID = "TRAINING_ID";
    public static final String CONTRACT_ID = "CONTRACT_ID";
    protected String query;
    protected String expIds;
    protected String sectorIds;
    protected String trainingIds;
    protected String contractIds;

    protected RecyclerView mRecyclerView;
    protected List<Job> mJobList;
    protected JobResultAdapter mAdapter;

    /**
     * Shows the count and hides the empty-state image and text when the list has items, and does
     * the reverse otherwise. INVISIBLE keeps the views' layout space. With three jobs the count
     * text reads "3 résultats". A failure such as a null mJobList goes to ExceptionUtils instead
     * of crashing.
     */
    private void checkIfEmpty() {
        try {
            if (mJobList.size() > 0) {
                findViewById(R.id.result_count).setVisibility(View.VISIBLE);
                findViewById(R.id.result_empty_iv).setVisibility(View.INVISIBLE);
                findViewById(R.id.result_empty_tv).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.result_count)).setText(mJobList.size() + " résultats");
            } else {
                findViewById(R.id.result_count).setVisibility(View.INVISIBLE);
                findViewById(R.id.result_empty_iv).setVisibility(View.VISIBLE);
                findViewById(R.id.result_empty_tv).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    /**
     * Each non-null, non-empty filter is added as a parameter, and url.contains("?") picks "?" for
     * the first one and "&" for the rest. For example, query "dev web" with expIds "1,2" gives
     * ".../search?q=dev+web&experience_category_ids=1,2", because URLEncoder turns the space into
     * "+". Null or empty filters are skipped, so with none at all the URL is just ".../search".
     */
    protected void getJobs(String query, String expIds, String sectorIds, String trainingIds, String contractIds) {
        try {
            String url = ConstantsSDK.URL_JOB_OFFER + "/search";
            if (query != null && !query.isEmpty()) {
                // the free-text search is user input and must not break the query string
                String encodedQuery = URLEncoder.encode(query, "UTF-8");
                url += url.contains("?") ? "&q=" + encodedQuery : "?q=" + encodedQuery;
            }
            if (expIds != null && !expIds.isEmpty()) {
                url += url.contains("?") ? "&experience_category_ids=" + expIds : "?experience_category_ids=" + expIds;
            }
            if (sectorIds != null && !sectorIds.isEmpty()) {
                url += url.contains("?") ? "&sector_category_ids=" + sectorIds : "?sector_category_ids=" + sectorIds;
            }
            if (trainingIds != null && !trainingIds.isEmpty()) {
                url += url.contains("?") ? "&training_category_ids=" + trainingIds : "?training_category_ids=" + trainingIds;
            }
            if (contractIds != null && !contractIds.isEmpty()) {
                url += url.contains("?") ? "&contract_category_ids=" + contractIds : "?contract_category_ids=" + contractIds;
            }

            new QueriesGetList(this, new QueriesGetList.Listener() {
                @Override
                public void onSuccess(JSONArray response) {
                    try {
                        // Parsed jobs are appended rather than replacing the list, so repeated
                        // calls accumulate results. checkIfEmpty runs on the combined list before
                        // the adapter is told to redraw.
                        List<Job> res = Helper.parseObjectFromJSONArray(response, new Job(), SingletonDate.getDatetimeFormat());
                        mJobList.addAll(res);
                        checkIfEmpty();
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            }).getJSONArray(url, 0, 0, mFeature.id, "application/version.v2");

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Copies the extras into the fields getJobs expects. A missing key yields null, which getJobs
     * treats as "no filter". With no extras at all, every field keeps its previous value.
     */
    public void getBundle() {
        try {
            if (getIntent().getExtras() != null) {
                Bundle arg = getIntent().getExtras();
                query = arg.getString(QUERY);
                expIds = arg.getString(EXP_ID);
                sectorIds = arg.getString(SECTOR_ID);
                trainingIds = arg.getString(TRAINING_ID);
                contractIds = arg.getString(CONTRACT_ID);
                mFeature = (Feature) arg.getParcelable(PARAM_FEATURE);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
