/*
 * Shows the survey screen after trying to refresh the stored survey from the server. onCreate sets
 * up the layout, then a background task fetches the survey JSON and, if it parses, replaces the
 * survey rows in the content provider. When that task ends, whether or not the fetch worked, the
 * main thread initialises preferences, context, survey infos and the action bar, and adds the
 * survey fragment. Dates picked in the survey info dialog are formatted and passed to
 * SurveyInfosFragment, and the settings menu item shows the survey read from the repository. Every
 * method hands exceptions to ExceptionUtils instead of letting them propagate.
 */
package com.norlenor.fabdroid.activities.survey;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.DatePicker;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.base.activity.BaseSurveyActivity;
import com.norlenor.fabdroid.bean.Survey;
import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.fragments.DatePickerDialogFragment;
import com.norlenor.fabdroid.fragments.survey.SurveyFragment;
import com.norlenor.fabdroid.fragments.survey.SurveyInfosFragment;
import com.norlenor.fabdroid.providers.FabProvider;
import com.norlenor.fabdroid.syncadapter.Sender;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONObject;

public class SurveyActivity extends BaseSurveyActivity implements DatePickerDialogFragment.DatePickerListener {

    public static final String TAG = "SurveyActivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            showUpHideIcon();
            setContentView(R.layout.activity_survey);
            // Keeps the soft keyboard closed when the screen opens, even if a focused field would
            // otherwise show it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // The network call and provider write run off the main thread; all UI setup waits in
            // onPostExecute so it comes after the refresh attempt.
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        Sender sender = new Sender();
                        JSONObject obj = sender.getJSONObjectFromServer(ConstantsSDK.URL_SURVEY);
                        ContentValues[] values = new ContentValues[1];
                        // A null parse result skips the write, so the rows already in the provider
                        // stay in place; the JSON is parsed a second time on the next line to
                        // build the values.
                        if (Survey.fromJsonObject(obj) != null) {
                            values[0] = Survey.fromJsonObject(obj).getContentValues();
                            // The client is looked up by provider authority and released in the
                            // finally block, so it is freed even when the insert throws.
                            ContentProviderClient client = getContentResolver().acquireContentProviderClient("com.norlenor.keysi.saint_martin");
                            try {
                                insertContentValues(client, FabProvider.SURVEY_URI, values);
                            } finally {
                                if (client != null)
                                    client.release();
                            }
                        }
                    } catch (Exception e) {
                        // After a failure the task still returns normally, so onPostExecute builds
                        // the screen from whatever survey data the provider already holds.
                        new ExceptionUtils(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    try {
                        // onPostExecute already runs on the main thread; posting to the main
                        // looper defers the setup to a later message on that same thread.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    initPrefs();
                                    initContext(SurveyActivity.this);
                                    initSurveyInfos(_session);
                                    initActionBar();
                                    // On recreation the fragment manager restores the earlier
                                    // fragment itself, so adding one here too would stack a second
                                    // SurveyFragment in the container.
                                    if (savedInstanceState == null) {
                                        getFragmentManager().beginTransaction()
                                                .add(R.id.container, SurveyFragment.newInstance()).commit();
                                    }
                                } catch (Exception e) {
                                    new ExceptionUtils(e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            };
            task.execute();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Replaces every row at the URI with the given values and returns the number inserted, or -1
     * when any step throws, including a null client, which makes bulkInsert throw.
     */
    private int insertContentValues(ContentProviderClient client, Uri uri, ContentValues[] values) {
        int nbInserted;
        try {
            // The delete comes first so the table holds only the new survey; if bulkInsert then
            // fails, the table is left empty.
            getContentResolver().delete(uri, null, null);
            nbInserted = client.bulkInsert(uri, values);
        } catch (Exception e) {
            new ExceptionUtils(e);
            return -1;
        }
        // A count of 0 is only logged; the caller does not read the return value.
        if (nbInserted > 0)
            Log.w(TAG, nbInserted + " Items inserted @: " + uri);
        else
            Log.w(TAG, "problem inserting: " + uri);
        return nbInserted;
    }

    // Date picker SurveyInfos
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        try {
            // The picker's month is zero-based like Calendar's, so it is passed through unchanged;
            // month index 0 prints as 01 in the dd-MM-yyyy text.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            String date = new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime());
            SurveyInfosFragment.onDateSet(date);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        try {
            int id = item.getItemId();

            if (id == R.id.survey_settings) {
                Repository rep = FabdroidApplication.getRepository();
                // Reads the survey from the local repository, not the server, so it shows what the
                // background task last stored.
                showSurveyInfos(Survey.getSurveyFromDb(rep), surveyInfos, true, SurveyInfosFragment.newInstance());
                ret = true;
            } else {
                ret = super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        try {
            // The analytics event is sent after the default back handling.
            super.onBackPressed();
            Analytics.sendEvent("button", "click", "back");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
