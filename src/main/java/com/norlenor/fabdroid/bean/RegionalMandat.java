/*
 * Stores mandates, each with an instance, a last election date and a job, tied to a user by
 * user_id, in the RegionalMandat table. fromCursor and getContentValues convert one object to and
 * from a row. The static helpers use them to list a user's mandates, insert one or delete one
 * through a Repository.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.gson.JsonRequired;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

public class RegionalMandat {

    public static final String TAG = "RegionalMandat";

    public static final String TABLE_NAME = "RegionalMandat";
    public static final String ID = "id";
    public static final String INSTANCE = "instance";
    public static final String LAST_ELECTION_DATE = "last_election_date";
    public static final String JOB = "job";
    public static final String USER_ID = "user_id";

    /**
     * A String id, unlike the other integer keys; JsonRequired marks it as needed in parsed JSON.
     */
    @JsonRequired
    public String id;

    public String instance;

    public String last_election_date;

    public String job;

    public int user_id;

    public RegionalMandat() {
        // Nothing to do here.
    }

    public RegionalMandat(String id, String instance, String last_election_date, String job, int user_id) {
        this.id = id;
        this.instance = instance;
        this.last_election_date = last_election_date;
        this.job = job;
        this.user_id = user_id;
    }

    /**
     * Returns null if building the values throws; user_id is stored as an integer column.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(INSTANCE, instance);
            values.put(LAST_ELECTION_DATE, last_election_date);
            values.put(JOB, job);
            values.put(USER_ID, user_id);
            return values;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Reads the cursor's current row without moving it; any exception gives null.
     */
    public static RegionalMandat fromCursor(Cursor cursor) {
        try {
            RegionalMandat regionalMandat = new RegionalMandat();
            regionalMandat.id = cursor.getString(cursor.getColumnIndex(ID));
            regionalMandat.instance = cursor.getString(cursor.getColumnIndex(INSTANCE));
            regionalMandat.last_election_date = cursor.getString(cursor.getColumnIndex(LAST_ELECTION_DATE));
            regionalMandat.job = cursor.getString(cursor.getColumnIndex(JOB));
            regionalMandat.user_id = cursor.getInt(cursor.getColumnIndex(USER_ID));
            return regionalMandat;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Asks the repository for rows whose user_id equals userId and converts each in cursor order.
     * No rows, or any exception, gives an empty list; a row that fromCursor fails on becomes a
     * null entry.
     */
    public static List<RegionalMandat> getRegionalMandatByUserId(Repository dbRepository, int userId) {
        try {
            List<RegionalMandat> regionalMandatList = new ArrayList<>();
            Cursor cursor = dbRepository.getWithIntParam(TABLE_NAME, USER_ID, userId);
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    RegionalMandat regionalMandat = fromCursor(cursor);
                    regionalMandatList.add(regionalMandat);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return regionalMandatList;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return new ArrayList<>();
    }

    /**
     * Returns whatever insertField returns for the values, or 0 when an exception is caught. A
     * null from getContentValues is passed through to insertField unchanged.
     */
    public static long insertRegionalMandat(Repository dbRepository, RegionalMandat regionalMandat) {
        try {
            return dbRepository.insertField(TABLE_NAME, regionalMandat.getContentValues());
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    /**
     * Deletes by the ID column. String.valueOf on a null id yields the text "null", which is then
     * used as the match value. Returns the repository's result, or 0 when an exception is caught.
     */
    public static int deleteRegionalMandat(Repository dbRepository, RegionalMandat regionalMandat) {
        try {
            return dbRepository.deleteField(TABLE_NAME, ID, String.valueOf(regionalMandat.id));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    @Override
    public String toString() {
        try {
            // The label "regional_mandate" differs from the class and table names, so log searches
            // should use this text.
            return "regional_mandate{" +
                    "id='" + id + '\'' +
                    ", instance='" + instance + '\'' +
                    ", last_election_date='" + last_election_date + '\'' +
                    ", job='" + job + '\'' +
                    ", user_id=" + user_id +
                    '}';
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }
}
