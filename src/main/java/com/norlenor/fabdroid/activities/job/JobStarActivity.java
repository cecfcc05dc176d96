/*
 * Lists starred job offers and opens the detail screen for the one tapped. onCreate sets the
 * layout, creates an empty mJobList, registers this activity as the star listener and sets up the
 * recycler. onResume calls initList each time the screen comes to the foreground. onClick forwards
 * the chosen job to JobDetailActivity.newInstance.
 */
package com.norlenor.fabdroid.activities.job;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.Job;
import com.norlenor.fabdroid.job.BaseJobStarActivity;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;

/** JOBS STARED
 *
 * - Liste des offres stared
 */

public class JobStarActivity
        extends BaseJobStarActivity
        implements BaseJobStarActivity.ListenerStar
{
    public static final String TAG = "JobStarActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            // GUI
            this.setContentView(R.layout.activity_job_star);
            this.showUpHideIcon();

            // LIST
            mJobList = new ArrayList<>();

            // LISTENER
            this.initListener(this);

            // RECYCLER
            this.initRecycler();
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    @Override
    protected void onResume()
    {
        try
        {
            super.onResume();

            // Runs on every resume, not once, so returning from a detail screen runs it again.
            this.initList();
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onClick(Job job)
    {
        try
        {
            JobDetailActivity.newInstance(this, job);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /**
     * A non-Activity oContext fails the cast, and the exception is caught, so nothing starts.
     */
    public static void newInstance(Object oContext)
    {
        try
        {
            Intent activity = new Intent(((Activity)oContext), JobStarActivity.class);
            ((Activity)oContext).startActivity(activity);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }
}
