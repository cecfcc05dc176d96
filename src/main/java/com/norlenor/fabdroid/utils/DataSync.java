/*
 * Refreshes local data from the server in two independent parts: synchronizeDb runs the sync
 * adapter on a new thread and, for a logged-in user, fetches that user, while syncUserData
 * replaces the user's skill, training and experience rows in the repository with those of the
 * fetched User. init must have stored a context before synchronizeDb runs, since both parts use
 * it.
 */
package com.norlenor.fabdroid.utils;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.Experience;
import com.norlenor.fabdroid.bean.Skill;
import com.norlenor.fabdroid.bean.Training;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.providers.FabProvider;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.syncadapter.SyncAdapter;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import org.json.JSONObject;

/**
 * Brings the local database in line with the server: the user's CV (skills, trainings,
 * experiences) and, on demand, what the sync adapter pulls (directory, survey).
 */
public class DataSync {

    public static final String TAG = "DataSync";

    private static DataSync instance;
    /**
     * Static, so the static methods share it; init stores the application context so no Activity
     * is held here.
     */
    private static Context context;

    public static DataSync get() {
        if (instance == null) instance = new DataSync();
        return instance;
    }

    public void init(Context context) {
        DataSync.context = context.getApplicationContext();
    }

    /**
     * Runs the sync adapter's work once, now, on a worker thread (used when the system's
     * automatic sync is off); when logged in, the user's data is synced too.
     */
    public static void synchronizeDb(final boolean loggedIn, final String userId) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The client may be null; it is released in finally so it is freed even when
                    // the sync throws.
                    ContentProviderClient client = context.getContentResolver()
                            .acquireContentProviderClient(FabProvider.AUTHORITY);
                    try {
                        // The Account is built here from TAG and the package name, and the
                        // SyncResult is not read afterwards.
                        new SyncAdapter(context, false).onPerformSync(new Account(TAG, context.getPackageName()),
                                new Bundle(), FabProvider.AUTHORITY, client, new SyncResult());
                    } finally {
                        if (client != null) client.release();
                    }
                }
            }).start();
            // Both the logged-in flag and a non-null id are needed; this request starts while the
            // thread may still be syncing, with no order between the two.
            if (loggedIn && userId != null) {
                new QueriesGetObject(context, new QueriesGetObject.Listener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // Dates in the user JSON are read with the year format; if parsing
                            // throws, the error is logged and no row changes.
                            syncUserData((User) Helper.parseObjectFromJSONObject(result, new User(),
                                    SingletonDate.getDateYearFormat()));
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        new ExceptionUtils(error);
                    }
                }).getJSONObject(Helper.concatUrl(ConstantsSDK.URL_USERS, userId));
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Each step catches its own exceptions, so a failure in skills still lets trainings and
     * experiences sync.
     */
    public static void syncUserData(User user) {
        syncUserSkills(user);
        syncUserTraining(user);
        syncUserExperiences(user);
    }

    /**
     * The user's Skill rows become the user's skills list.
     */
    public static void syncUserSkills(User user) {
        try {
            Repository repository = FabdroidApplication.getRepository();
            // Rows are deleted first so items removed on the server disappear; a null list leaves
            // the user with none, and an exception mid-loop leaves only the rows inserted so far.
            repository.deleteField(Skill.TABLE_NAME, Skill.USER_ID, String.valueOf(user.id));
            if (user.skills == null) return;
            for (Skill skill : user.skills) {
                // Each item is stamped with the owner id so its row matches the USER_ID filter of
                // the next delete.
                skill.user_id = user.id;
                Skill.insertSkill(repository, skill);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public static void syncUserTraining(User user) {
        try {
            Repository repository = FabdroidApplication.getRepository();
            // Same delete-then-insert as syncUserSkills, for Training rows.
            repository.deleteField(Training.TABLE_NAME, Training.USER_ID, String.valueOf(user.id));
            if (user.trainings == null) return;
            for (Training training : user.trainings) {
                training.user_id = user.id;
                Training.insertTraining(repository, training);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public static void syncUserExperiences(User user) {
        try {
            Repository repository = FabdroidApplication.getRepository();
            // Same delete-then-insert, for Experience rows.
            repository.deleteField(Experience.TABLE_NAME, Experience.USER_ID, String.valueOf(user.id));
            if (user.experiences == null) return;
            for (Experience experience : user.experiences) {
                experience.user_id = user.id;
                Experience.insertExperience(repository, experience);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
