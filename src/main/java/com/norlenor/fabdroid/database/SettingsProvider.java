/*
 * Exposes the SettingsGeneral table read-only to other components through a ContentProvider under
 * the AUTHORITY authority. onCreate opens the database once through the DbAdapter singleton and
 * keeps it in db; query then maps the incoming URI with URI_MATCHER to a table and runs the
 * caller's projection, selection and sort order on it. Insert, update and delete change nothing
 * and return null or 0, and getType returns null.
 */
package com.norlenor.fabdroid.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Fournisseur de contenu à l'Interface du passage des données entre le backEnd et le frontEnd
 */

public class SettingsProvider extends ContentProvider {

    // For logging :
    public static final String TAG = "SettingsProvider";

    // Fields TABLE_SETTINGS_GENERAL columns
    static final String UTILITY_ENABLED = "utilities_enabled";
    static final String MAP_ENABLED = "map_enabled";
    static final String ALERT_ENABLED = "alerts_enabled";
    static final String EMERGENCY_ENABLED = "emergencies_enabled";
    static final String ANNUARY_ENABLED = "annuary_enabled";
    static final String JOB_ENABLED = "jobs_enabled";
    static final String JOB_ENTERPRISE_ENABLED = "job_enterprises_enabled";
    static final String JOB_INDIVIDUAL_ENABLED = "job_individuals_enabled";
    static final String JOB_WORKMEN_ENABLED = "job_workmen_enabled";
    static final String NEWS_ENABLED = "news_enabled";
    static final String EVENTS_ENABLED = "events_enabled";
    static final String TRANSPORT_ENABLED = "transport_enabled";
    static final String VERSION =  "version";
    static final String SURVEY_ENABLED = "surveys_enabled";

    // Database name:
    static final String DATABASE_NAME = null;

    public static final String AUTHORITY = "com.norlenor.keysi.saint_martin";

    /**
     * Build UriMatcher with AUTHORITY.
     */
    public static final UriMatcher URI_MATCHER = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {

        try{
            final String authority = AUTHORITY;
            final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

            // Settings general :
            matcher.addURI(authority, "SettingsGeneral", 1);

            return matcher;
        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Opened in onCreate and shared by every query call.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        try{
            db = DbAdapter.getInstance(getContext()).openDataBase();
            // Reports success only when a database handle was obtained.
            return db != null;
        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try{
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // Only code 1 sets a table; any other URI leaves the builder without one when the
            // query runs.
            switch(URI_MATCHER.match(uri)){
                case 1: {
                    queryBuilder.setTables(FabdroidContract.SettingsGeneral.TABLE_NAME);
                    break;
                }
            }

            // No GROUP BY or HAVING is applied, hence the two nulls.
            Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // Registers the cursor on uri so that a notifyChange on that URI tells its observers
            // the data changed.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
