/*
 * Shows the results of a job search. newInstance packs the query text, four id strings and a
 * Feature into the intent. onCreate calls getBundle, creates mJobList and calls getJobs with the
 * query and id fields. It then binds the same list to a JobResultAdapter in a vertical
 * RecyclerView with divider lines. Tapping a row opens JobDetailActivity for the job at that
 * position in mJobList.
 */
package com.norlenor.fabdroid.activities.job;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.JobResultAdapter;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.Job;
import com.norlenor.fabdroid.job.BaseSearchResultActivity;
import com.norlenor.fabdroid.utils.RecyclerItemClickListener;
import com.norlenor.fabdroid.view.DividerDecoration;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;

/** SEARCH RESULT
 *
 * - Liste des résultats de recherche
 */

public class SearchResultActivity
        extends BaseSearchResultActivity
{
    public static final String TAG = "SearchResultActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            // GUI
            this.setContentView(R.layout.activity_search_result);
            this.showUpHideIcon();

            // BUNDLE
            this.getBundle();

            // DATA
            mJobList = new ArrayList<>();
            // mJobList is assigned before this call and before the adapter is built, so the
            // adapter and the click handler below both use that one list object.
            this.getJobs(query, expIds, sectorIds, trainingIds, contractIds);

            // RECYCLER
            mRecyclerView = (RecyclerView)this.findViewById(R.id.result_search_rv);
            // Declares that changes to the items never change the RecyclerView's own size, so
            // adapter updates need no relayout of its parent.
            mRecyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(layoutManager);
            mAdapter = new JobResultAdapter(this, mJobList);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addItemDecoration(new DividerDecoration(this));

            mRecyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(
                            this,
                            new RecyclerItemClickListener.OnItemClickListener()
                            {@Override
                            public void onItemClick(View view, int position)
                            {
                                try
                                {
                                    // position indexes mJobList directly. If the list holds fewer
                                    // items than that index, get throws IndexOutOfBoundsException,
                                    // which the catch only reports.
                                    JobDetailActivity.newInstance(SearchResultActivity.this, mJobList.get(position));
                                }
                                catch (Exception e)
                                {
                                    new ExceptionUtils(e);
                                }
                            }
                            }
                    )
            );
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /**
     * Each id argument is stored as a plain String under its own key, with "EXP_ID", "SECTOR_ID",
     * "TRAINING_ID" and "CONTRACT_ID" for the four id lists, so a null argument is stored as null.
     * The feature goes under "PARAM_FEATURE".
     */
    public static void newInstance(Object oContext, String query, String expIds, String sectorIds, String trainingIds, String contractIds, Feature feature)
    {
        try
        {
            // ACTIVITY
            Intent activity = new Intent(((Activity) oContext), SearchResultActivity.class);

            // BUNDLE
            Bundle bundle = new Bundle();
            bundle.putString("QUERY", query);
            bundle.putString("EXP_ID", expIds);
            bundle.putString("SECTOR_ID", sectorIds);
            bundle.putString("TRAINING_ID", trainingIds);
            bundle.putString("CONTRACT_ID", contractIds);
            bundle.putParcelable("PARAM_FEATURE", feature);
            activity.putExtras(bundle);

            // GO TO ACTIVITY
            ((Activity) oContext).startActivity(activity);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }
}
