package com.norlenor.fabdroid.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.database.DbAdapter;
import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Cette classe permet de faire communiquer la base de donnée fabdroid avec d'autres applications.
 *
 */
public class FabProvider extends ContentProvider {

    public static final String TAG = "FabProvider";

    /**
     * Must equal the authority the platform routes to this provider, since every URI below and
     * every matcher entry is built from it.
     */
    public static final String AUTHORITY = "com.norlenor.keysi.saint_martin";
    public static final String EVENTS_PATH = "Event";
    /**
     * "*" matches any one path segment, so "Event/abc" also matches EVENTS_ID. ContentUris.parseId
     * then throws NumberFormatException, and query or getType falls back to its default return.
     */
    public static final String EVENTS_PATH_FOR_ID = "Event/*";
    /**
     * Matcher codes only need to be unique across all registered paths, which is why the values
     * can jump from 8 to 15.
     */
    public static final int EVENTS_PATH_TOKEN = 1;
    public static final int EVENTS_ID = 2;

    public static final String NEWS_PATH = "News";
    public static final String NEWS_PATH_FOR_ID = "News/*";
    public static final int NEWS_PATH_TOKEN = 3;
    public static final int NEWS_ID = 4;

    public static final String CONTACTS_PATH = "ContactEntity";
    public static final String CONTACTS_PATH_FOR_ID = "ContactEntity/*";
    public static final int CONTACTS_PATH_TOKEN = 5;
    public static final int CONTACTS_ID = 6;

    public static final String SURVEY_PATH = "Survey";
    public static final String SURVEY_PATH_FOR_ID = "Survey/*";
    public static final int SURVEY_PATH_TOKEN = 7;
    public static final int SURVEY_ID = 8;

    public static final String TRANSPORT_PATH = "Transport";
    public static final String TRANSPORT_PATH_FOR_ID = "Transport/*";
    public static final int TRANSPORT_PATH_TOKEN = 15;
    public static final int TRANSPORT_ID = 16;

    public static final String DIRECTION_PATH = "Direction";
    public static final String DIRECTION_PATH_FOR_ID = "Direction/*";
    public static final int DIRECTION_PATH_TOKEN = 17;
    public static final int DIRECTION_ID = 18;

    /**
     * getType returns this for single-row URIs and CONTENT_TYPE_DIR for table URIs.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlenor.fabdroid.FabProvider";
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.com.norlenor.fabdroid.FabProvider";
    /**
     * Built once during class initialization; the path strings and tokens it reads are
     * compile-time constants, so they are already set.
     */
    public static final UriMatcher URI_MATCHER = buildUriMatcher();

    /**
     * Base table URIs; insert appends the new row id to them, for example ".../Event/42".
     */
    public static final Uri EVENTS_URI = Uri.parse("content://" + AUTHORITY + "/" + EVENTS_PATH);
    public static final Uri NEWS_URI = Uri.parse("content://" + AUTHORITY + "/" + NEWS_PATH);
    public static final Uri CONTACTS_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTACTS_PATH);
    public static final Uri SURVEY_URI = Uri.parse("content://" + AUTHORITY + "/" + SURVEY_PATH);
    public static final Uri TRANSPORT_URI = Uri.parse("content://" + AUTHORITY + "/" + TRANSPORT_PATH);
    public static final Uri DIRECTION_URI = Uri.parse("content://" + AUTHORITY + "/" + DIRECTION_PATH);

    /**
     * Opened in onCreate and shared by all methods; it stays null if opening failed.
     */
    private SQLiteDatabase db;

    /**
     * Construit le UriMatcher pour les différentes adresses
     */
    private static UriMatcher buildUriMatcher() {
        try {
            final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
            // évenements
            matcher.addURI(AUTHORITY, EVENTS_PATH, EVENTS_PATH_TOKEN);
            matcher.addURI(AUTHORITY, EVENTS_PATH_FOR_ID, EVENTS_ID);
            // infos
            matcher.addURI(AUTHORITY, NEWS_PATH, NEWS_PATH_TOKEN);
            matcher.addURI(AUTHORITY, NEWS_PATH_FOR_ID, NEWS_ID);
            // contacts
            matcher.addURI(AUTHORITY, CONTACTS_PATH, CONTACTS_PATH_TOKEN);
            matcher.addURI(AUTHORITY, CONTACTS_PATH_FOR_ID, CONTACTS_ID);
            // enquêtes
            matcher.addURI(AUTHORITY, SURVEY_PATH, SURVEY_PATH_TOKEN);
            matcher.addURI(AUTHORITY, SURVEY_PATH_FOR_ID, SURVEY_ID);
            // transports
            matcher.addURI(AUTHORITY, TRANSPORT_PATH, TRANSPORT_PATH_TOKEN);
            matcher.addURI(AUTHORITY, TRANSPORT_PATH_FOR_ID, TRANSPORT_ID);
            // directions
            matcher.addURI(AUTHORITY, DIRECTION_PATH, DIRECTION_PATH_TOKEN);
            matcher.addURI(AUTHORITY, DIRECTION_PATH_FOR_ID, DIRECTION_ID);

            return matcher;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Initialise la configuration de l'application
     */
    public void initApp() {
        try {
            BuildConfigData.get().init(false,
                    "http://portal.example",
                    "http://portal.example/api/",
                    "fab_settings.json",
                    "FabdroidDb.sqlite",
                    getContext().getResources().getString(R.string.google_map_key));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public boolean onCreate() {
        try {
            initApp();
            db = (DbAdapter.getInstance(getContext())).openDataBase();
            return (db != null);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            Cursor c = null;
            switch (URI_MATCHER.match(uri)) {
                case EVENTS_PATH_TOKEN:
                    queryBuilder.setTables("Event");
                    break;
                case EVENTS_ID:
                    queryBuilder.setTables("Event");
                    queryBuilder.appendWhere("id=" + (int) ContentUris.parseId(uri));
                    break;
                case NEWS_PATH_TOKEN:
                    queryBuilder.setTables("News");
                    break;
                case NEWS_ID:
                    queryBuilder.setTables("News");
                    queryBuilder.appendWhere("id=" + (int) ContentUris.parseId(uri));
                    break;
                case CONTACTS_PATH_TOKEN:
                    queryBuilder.setTables("ContactEntity");
                    break;
                case CONTACTS_ID:
                    queryBuilder.setTables("ContactEntity");
                    queryBuilder.appendWhere("id=" + (int) ContentUris.parseId(uri));
                    break;
                case SURVEY_PATH_TOKEN:
                    queryBuilder.setTables("Survey");
                    break;
                case SURVEY_ID:
                    queryBuilder.setTables("Survey");
                    queryBuilder.appendWhere("id=" + (int) ContentUris.parseId(uri));
                    break;
                case TRANSPORT_PATH_TOKEN:
                    queryBuilder.setTables("Transport");
                    // Transport and Direction run their query inside the switch, while the other
                    // four tables leave c null and are queried after it. Both paths make the same
                    // call.
                    c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    c.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
                case TRANSPORT_ID:
                    queryBuilder.setTables("Transport");
                    queryBuilder.appendWhere("id=" + (int) ContentUris.parseId(uri));
                    c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    c.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
                case DIRECTION_PATH_TOKEN:
                    queryBuilder.setTables("Direction");
                    c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    c.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
                case DIRECTION_ID:
                    queryBuilder.setTables("Direction");
                    queryBuilder.appendWhere("id=" + (int) ContentUris.parseId(uri));
                    c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                    c.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            // c is still null here only for the Event, News, ContactEntity and Survey cases.
            if (c == null) {
                c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                // Lets the cursor's observers see notifyChange calls made on this URI by insert,
                // delete or update.
                c.setNotificationUri(getContext().getContentResolver(), uri);
            }
            return c;

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        try {
            // Only registered URIs get a MIME type. An unknown URI throws, the exception is
            // caught, and "" is returned.
            final int uriType = URI_MATCHER.match(uri);
            switch (uriType) {
                case EVENTS_PATH_TOKEN:
                case NEWS_PATH_TOKEN:
                case CONTACTS_PATH_TOKEN:
                case SURVEY_PATH_TOKEN:
                case TRANSPORT_PATH_TOKEN:
                case DIRECTION_PATH_TOKEN:
                    return CONTENT_TYPE_DIR;
                case EVENTS_ID:
                case NEWS_ID:
                case CONTACTS_ID:
                case SURVEY_ID:
                case TRANSPORT_ID:
                case DIRECTION_ID:
                    return CONTENT_ITEM_TYPE;
                default:
                    throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            // db.replace performs INSERT OR REPLACE, so a row that conflicts on a unique key is
            // overwritten rather than rejected. On failure replace returns -1, which yields a URI
            // ending in "/-1". Item URIs are not accepted and fall to the default branch.
            long id;
            switch (URI_MATCHER.match(uri)) {
                case EVENTS_PATH_TOKEN:
                    id = db.replace("Event", null, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return EVENTS_URI.buildUpon().appendPath(String.valueOf(id)).build();
                case NEWS_PATH_TOKEN:
                    id = db.replace("News", null, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return NEWS_URI.buildUpon().appendPath(String.valueOf(id)).build();
                case CONTACTS_PATH_TOKEN:
                    id = db.replace("ContactEntity", null, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return CONTACTS_URI.buildUpon().appendPath(String.valueOf(id)).build();
                case SURVEY_PATH_TOKEN:
                    id = db.replace("Survey", null, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return SURVEY_URI.buildUpon().appendPath(String.valueOf(id)).build();
                case TRANSPORT_PATH_TOKEN:
                    id = db.replace("Transport", null, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return TRANSPORT_URI.buildUpon().appendPath(String.valueOf(id)).build();
                case DIRECTION_PATH_TOKEN:
                    id = db.replace("Direction", null, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return DIRECTION_URI.buildUpon().appendPath(String.valueOf(id)).build();
                default:
                    // Logs the matcher code: -1 for an unknown URI, or an item token such as 2 for
                    // ".../Event/5".
                    Log.w(TAG, "Uri not supported: " + URI_MATCHER.match(uri));
                    throw new UnsupportedOperationException("URI: " + uri + " not supported.");
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            // A null selection deletes every row of the table. Item URIs are rejected, so the
            // caller gets 0.
            int rowsDeleted;
            switch (URI_MATCHER.match(uri)) {
                case EVENTS_PATH_TOKEN:
                    rowsDeleted = db.delete("Event", selection, selectionArgs);
                    break;
                case NEWS_PATH_TOKEN:
                    rowsDeleted = db.delete("News", selection, selectionArgs);
                    break;
                case CONTACTS_PATH_TOKEN:
                    rowsDeleted = db.delete("ContactEntity", selection, selectionArgs);
                    break;
                case SURVEY_PATH_TOKEN:
                    rowsDeleted = db.delete("Survey", selection, selectionArgs);
                    break;
                case TRANSPORT_PATH_TOKEN:
                    rowsDeleted = db.delete("Transport", selection, selectionArgs);
                    break;
                case DIRECTION_PATH_TOKEN:
                    rowsDeleted = db.delete("Direction", selection, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported URI: " + uri);
            }

            // Observers are notified even when no rows were deleted.
            getContext().getContentResolver().notifyChange(uri, null);
            return rowsDeleted;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        try {
            // Like delete, only table URIs are accepted, a null selection updates every row, and
            // the notification is sent whatever the row count.
            int rowsUpdated;
            switch (URI_MATCHER.match(uri)) {
                case EVENTS_PATH_TOKEN:
                    rowsUpdated = db.update("Event", values, selection, selectionArgs);
                    break;
                case NEWS_PATH_TOKEN:
                    rowsUpdated = db.update("News", values, selection, selectionArgs);
                    break;
                case CONTACTS_PATH_TOKEN:
                    rowsUpdated = db.update("ContactEntity", values, selection, selectionArgs);
                    break;
                case SURVEY_PATH_TOKEN:
                    rowsUpdated = db.update("Survey", values, selection, selectionArgs);
                    break;
                case TRANSPORT_PATH_TOKEN:
                    rowsUpdated = db.update("Transport", values, selection, selectionArgs);
                    break;
                case DIRECTION_PATH_TOKEN:
                    rowsUpdated = db.update("Direction", values, selection, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
            getContext().getContentResolver().notifyChange(uri, null);
            return rowsUpdated;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

}
