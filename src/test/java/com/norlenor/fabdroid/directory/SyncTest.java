/*
 * Runs the app's sync adapter the way the platform would, resolving and binding the service the
 * manifest declares for the sync action and calling startSync through its binder, then reads what
 * was stored through FabProvider. startAndGetAccount comes first, since the account exists only
 * after the app's start, and sync waits on the onFinished callback. The tests check the stored
 * directory and survey, the search suggestions built from them, and that the directory half and
 * the survey half each work when the other has nothing.
 */
package com.norlenor.fabdroid.directory;

import android.accounts.Account;
import android.app.Activity;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.widget.SearchView;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.activities.directory.DirectoryActivity;
import com.norlenor.fabdroid.base.activity.BaseDirectoryActivity;
import com.norlenor.fabdroid.providers.FabProvider;
import com.norlenor.fabdroid.syncadapter.DataSyncService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

public class SyncTest extends AppTestCase {

    /** The account the splash made, after the app's start. */
    private static Account startAndGetAccount() {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        // Accounts are of the type named after the package; exactly one must exist, so a start
        // that made a second one would fail here.
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getPackageName());
        assertEquals(1, accounts.length);
        return accounts[0];
    }

    /** Runs a sync as the system does: it binds the manifest's sync adapter service and starts a sync. */
    private static void sync(Account account) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving the action first proves the manifest registers DataSyncService for it, not
        // only that the class exists.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("android.content.SyncAdapter").setPackage(app.getPackageName()), 0);
        assertEquals(DataSyncService.class.getName(), services.get(0).serviceInfo.name);
        IBinder binder = Robolectric.buildService(DataSyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));

        // onFinished can be called off the test thread, so the result is held in an
        // AtomicReference that the wait reads.
        AtomicReference<SyncResult> finished = new AtomicReference<>();
        // The binder call is made as the system uid, as when the platform starts a sync.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.set(result);
            }
        }, FabProvider.AUTHORITY, account, new Bundle());
        // The wait ends as soon as onFinished has handed over any SyncResult, failed or not.
        waitFor(() -> finished.get() != null);
    }

    private static List<String> column(Uri uri, String name) {
        List<String> values = new ArrayList<>();
        // Sorting on the "id" column gives a stable order; try-with-resources closes the cursor,
        // and a missing column throws.
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, "id")) {
            while (rows.moveToNext()) values.add(rows.getString(rows.getColumnIndexOrThrow(name)));
        }
        return values;
    }

    @Test
    public void aSyncStoresTheDirectoryAndTheSurveyThroughTheProvider() throws Exception {
        Account account = startAndGetAccount();
        assertEquals(1, ContentResolver.getIsSyncable(account, FabProvider.AUTHORITY));
        // The period is in seconds, so 7200 is two hours.
        assertEquals(7200, ContentResolver.getPeriodicSyncs(account, FabProvider.AUTHORITY).get(0).period);

        sync(account);

        // Ordered by id, the two associations come before the two shops.
        assertEquals(List.of("Les Amis du Parc", "Club de football de Saint-Martin", "Boulangerie du Marché",
                "Librairie Page et Plume"), column(FabProvider.CONTACTS_URI, "name"));
        assertEquals(List.of("Associations", "Associations", "Commerces", "Commerces"),
                column(FabProvider.CONTACTS_URI, "directory_category"));
        assertEquals(List.of("Quel aménagement souhaitez-vous en priorité pour le parc des Écrins ?"),
                column(FabProvider.SURVEY_URI, "question"));
    }

    private static List<String> suggestions(SearchView search, String text) {
        // Setting the query without submitting refreshes the suggestions adapter; column 1 of its
        // cursor is collected for each row.
        search.setQuery(text, false);
        List<String> names = new ArrayList<>();
        Cursor rows = search.getSuggestionsAdapter().getCursor();
        for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) names.add(rows.getString(1));
        return names;
    }

    @Test
    public void theDirectorySearchSuggestsTheSyncedEntries() throws Exception {
        sync(startAndGetAccount());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildActivity(DirectoryActivity.class, openFromHub(main, "directory")).setup();
        SearchView search = BaseDirectoryActivity.mSearchView;

        // entries without a phone: one matches, the other is passed over
        assertEquals(List.of("Les Amis du Parc"), suggestions(search, "AMIS"));
        // A phone-number prefix finds the club, so suggestions match on phone as well as on name.
        assertEquals(List.of("Club de football de Saint-Martin"), suggestions(search, "04 76 00 20"));
    }

    @Test
    public void eachHalfOfTheSyncStandsAlone() throws Exception {
        Account account = startAndGetAccount();
        // An empty survey list must not stop the directory from being stored.
        BackendServer.put("surveys", "[]");
        sync(account);
        assertEquals(4, column(FabProvider.CONTACTS_URI, "name").size());
        assertEquals(0, column(FabProvider.SURVEY_URI, "question").size());

        // After reset the surveys are back, as the one stored question shows, and only locations
        // is emptied for the second run.
        BackendServer.reset();
        BackendServer.put("locations", "[]");
        // The first sync's contacts are deleted, so a count of zero can only mean the second sync
        // stored none.
        RuntimeEnvironment.getApplication().getContentResolver().delete(FabProvider.CONTACTS_URI, null, null);
        sync(account);
        assertEquals(0, column(FabProvider.CONTACTS_URI, "name").size());
        assertEquals(1, column(FabProvider.SURVEY_URI, "question").size());
    }
}
