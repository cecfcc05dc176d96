/*
 * Holds one elected mandate for a user and moves it between the ElectedMandat table and objects.
 * getContentValues and fromCursor map the fields to the shared column keys. The static helpers use
 * a Repository to read all mandates of a user, insert one, or delete one by id. Each method
 * catches any exception and hands it to ExceptionUtils, then returns null, 0, an empty string or
 * the list gathered so far.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.gson.JsonRequired;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

public class ElectedMandat {

    /**
     * The id is a String, so it is stored and read with String accessors, while user_id is an int.
     */
    @JsonRequired
    public String id;

    public String instance;

    public String last_election_date;

    public String job;
    public int user_id;

    public static final String TAG = "ElectedMandat";
    public static final String TABLE_NAME = "ElectedMandat";
    public static final String ID = "id";
    public static final String INSTANCE = "instance";
    public static final String LAST_ELECTION_DATE = "last_election_date";
    public static final String JOB = "job";
    public static final String USER_ID = "user_id";

    public ElectedMandat() {
    }

    public ElectedMandat(String id, String instance, String last_election_date, String job, int user_id) {
        this.id = id;
        this.instance = instance;
        this.last_election_date = last_election_date;
        this.job = job;
        this.user_id = user_id;
    }

    public ContentValues getContentValues() {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ElectedMandat.ID, this.id);
            contentValues.put(ElectedMandat.INSTANCE, this.instance);
            contentValues.put(ElectedMandat.LAST_ELECTION_DATE, this.last_election_date);
            contentValues.put(ElectedMandat.JOB, this.job);
            contentValues.put(ElectedMandat.USER_ID, this.user_id);
            return contentValues;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    /**
     * Reads the current row without moving the cursor; returns null on any exception.
     */
    public static ElectedMandat fromCursor(Cursor cursor) {
        try {
            ElectedMandat electedMandat = new ElectedMandat();
            electedMandat.id = cursor.getString(cursor.getColumnIndex(ElectedMandat.ID));
            electedMandat.instance = cursor.getString(cursor.getColumnIndex(ElectedMandat.INSTANCE));
            electedMandat.last_election_date = cursor.getString(cursor.getColumnIndex(ElectedMandat.LAST_ELECTION_DATE));
            electedMandat.job = cursor.getString(cursor.getColumnIndex(ElectedMandat.JOB));
            electedMandat.user_id = cursor.getInt(cursor.getColumnIndex(ElectedMandat.USER_ID));
            return electedMandat;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    /**
     * Walks every row that the repository returns for user_id equal to userId, from the first row
     * until past the last. Because fromCursor returns null on failure, a bad row adds a null entry
     * instead of stopping the loop. If the query or the loop throws, the list holds whatever was
     * gathered so far; with no rows it is empty, never null.
     */
    public static List<ElectedMandat> getElectedMandatByUserId(Repository repository, int userId) {
        List<ElectedMandat> electedMandatList = new ArrayList<>();
        try {
            Cursor cursor = repository.getWithIntParam(TABLE_NAME, USER_ID, userId);
            // moveToFirst is false for an empty result, which skips the loop.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ElectedMandat electedMandat = ElectedMandat.fromCursor(cursor);
                    electedMandatList.add(electedMandat);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return electedMandatList;
    }

    public static long insertElectedMandat(Repository repository, ElectedMandat electedMandat) {
        try {
            // Returns whatever insertField returns, or 0 when an exception is caught here.
            return repository.insertField(ElectedMandat.TABLE_NAME, electedMandat.getContentValues());
        } catch (Exception e) {
            new ExceptionUtils(e);
            return 0;
        }
    }

    public static int deleteElectedMandat(Repository repository, ElectedMandat electedMandat) {
        try {
            // Deletes the rows whose id column equals this mandate's id; returns 0 when an
            // exception is caught.
            return repository.deleteField(ElectedMandat.TABLE_NAME,
                    ElectedMandat.ID,
                    String.valueOf(electedMandat.id)
            );
        } catch (Exception e) {
            new ExceptionUtils(e);
            return 0;
        }
    }

    @Override
    public String toString() {
        try {
            // Labels the type elected_mandate and quotes the string fields.
            return "elected_mandate{"
                    + "id='" + id
                    + "', instance='" + instance
                    + "', last_election_date='" + last_election_date
                    + "', job='" + job
                    + "', user_id=" + user_id
                    + "}";
        } catch (Exception e) {
            new ExceptionUtils(e);
            return "";
        }
    }
}
