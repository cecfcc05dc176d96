/*
 * Shows one job posting and handles its two actions, applying and starring. onCreate sets the
 * layout, then hands this activity to initBase as the candidate listener before initLayout runs.
 * Other screens open it through newInstance, which passes the job as a Parcelable under the "JOB"
 * key. Applying goes to the in-app candidate screen when the job has an e-mail and the session is
 * logged in, to a sign-up/login dialog when it is not, or to the job's URL in an external viewer.
 * Each failure goes to ExceptionUtils and is not rethrown.
 */
package com.norlenor.fabdroid.activities.job;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.register.LoginActivity;
import com.norlenor.fabdroid.activities.register.RegisterActivity;
import com.norlenor.fabdroid.bean.Job;
import com.norlenor.fabdroid.job.BaseJobDetailActivity;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

/** JOB DETAIL --------------------------------------------------------------------------------------------------------
 * - Affiche l'annonce d'un job
 */

public class JobDetailActivity
        extends BaseJobDetailActivity
        implements BaseJobDetailActivity.ListenerCandidate
{
    public static final String TAG = "JobDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            // The layout is set before initBase and initLayout, so any view lookup they make runs
            // against this layout.
            this.setContentView(R.layout.acitivity_details_job);

            this.initBase(this);
            this.initLayout();
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /**
     * oContext is cast to Activity. A non-Activity object throws ClassCastException, which the
     * catch swallows, so no screen opens.
     */
    public static void newInstance(Object oContext, Job job)
    {
        try
        {
            Intent activity = new Intent(((Activity)oContext), JobDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("JOB", job);
            activity.putExtras(bundle);
            ((Activity)oContext).startActivity(activity);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /**
     * Builds a two-button dialog showing the given message. The positive button opens registration
     * and the negative one opens login, and each passes this class's name as the second argument.
     */
    public void displayOverlay(String contentDisplayed)
    {
        try
        {
            // 1. Initialisations
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // 2. Configuration
            builder.setMessage(contentDisplayed).setPositiveButton(
                    getString(R.string.create_account),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Go to Register activity with correct backStack
                            RegisterActivity.newInstance(JobDetailActivity.this, JobDetailActivity.class.getName());
                        }
                    });

            builder.setNegativeButton(
                    getString(R.string.connection),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Go to Login activity with correct backStack
                            LoginActivity.newInstance(JobDetailActivity.this, JobDetailActivity.class.getName());
                        }
                    });

            // 3. Dialog creation et affichage
            builder.create();
            builder.show();
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /**
     * Picks the apply path from the job argument, and a valid email takes priority over url.
     * Example: a job with both email and url, seen by a logged-out user, shows the sign-up dialog
     * and never opens the url. A job with neither does nothing. The logged-in branch passes the
     * activity's mJob field, not the argument.
     */
    @Override
    public void onCandidate(final Job job)
    {
        try
        {
            // ALERT && LOGGED IN
            if (StringHelper.isStringValid(job.email))
            {
                // LOGGED IN
                if (_session.isLoggedIn())
                {
                    CandidateActivity.newInstance(this, mJob);
                }
                else
                {
                    // DISPLAY OVERLAY
                    String content = getString(R.string.create_account_candidate) ;
                    this.displayOverlay(content);
                }
            }
            else
            if (StringHelper.isStringValid(job.url))
            {
                // The url is parsed as given and opened with ACTION_VIEW. If no installed app
                // handles it, startActivity throws and the catch below reports it.
                Uri uri = Uri.parse(job.url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /**
     * This method only shows the account dialog with the star_offer message, whatever the login
     * state.
     */
    @Override
    public void onStar()
    {
        try
        {
            this.displayOverlay(getString(R.string.star_offer));
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

}
