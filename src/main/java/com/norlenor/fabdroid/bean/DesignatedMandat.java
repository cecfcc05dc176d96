/*
 * Holds a mandate designation tied to a user and maps it to rows of the table named by TABLE_NAME.
 * getContentValues and fromCursor translate between fields and columns. The static helpers use
 * them with a Repository to load the designations for one user, insert one, or delete one by id.
 * Each method catches any exception, passes it to ExceptionUtils, and returns null or 0 instead of
 * throwing.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.norlenor.fabdroid.database.Repository;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

public class DesignatedMandat {

    public static final String TAG = DesignatedMandat.class.getSimpleName();

    public static final String TABLE_NAME = TAG;
    public static final String ID = "id";
    public static final String MANDATE = "mandate";
    /**
     * The constant is named DESIGNATION_BY, while the column and the field are both designated_by.
     */
    public static final String DESIGNATION_BY = "designated_by";
    public static final String DESIGNATION_DATE = "designation_date";
    public static final String USER_ID = "user_id";

    /**
     * Held as text rather than as an int, both in the row and when deleting by id.
     */
    public String id;
    public String mandate;
    public String designation_date;
    public String designated_by;
    public int user_id;

    public DesignatedMandat() {

    }

    public DesignatedMandat(String id, String mandate, String designation_date,
                            String designated_by, int user_id) {

        this.id = id;
        this.mandate = mandate;
        this.designation_date = designation_date;
        this.designated_by = designated_by;
        this.user_id = user_id;
    }
    public ContentValues getContentValues() {
        try {
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(MANDATE, mandate);
            values.put(DESIGNATION_DATE, designation_date);
            values.put(DESIGNATION_BY, designated_by);
            values.put(USER_ID, user_id);
            return values;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    @SuppressWarnings("unused")
    public static DesignatedMandat fromCursor(Cursor cursor) {
        try {
            DesignatedMandat designatedMandat = new DesignatedMandat();
            designatedMandat.id = cursor.getString(cursor.getColumnIndex(ID));
            designatedMandat.mandate = cursor.getString(cursor.getColumnIndex(MANDATE));
            designatedMandat.designation_date = cursor.getString(cursor.getColumnIndex(DESIGNATION_DATE));
            designatedMandat.designated_by = cursor.getString(cursor.getColumnIndex(DESIGNATION_BY));
            designatedMandat.user_id = cursor.getInt(cursor.getColumnIndex(USER_ID));
            return designatedMandat;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Walks the cursor from the first row until it is past the last, turning each row into an
     * object. If no rows match, the result is an empty list. A null result means an exception was
     * caught, so callers can tell the two cases apart. A row that fromCursor cannot read is added
     * to the list as null.
     */
    public static List<DesignatedMandat> getDesignatedMandatByUserId(Repository repository, int userId) {
        try {
            List<DesignatedMandat> designatedMandats = new ArrayList<DesignatedMandat>();
            Cursor cursor = repository.getWithIntParam(TABLE_NAME, USER_ID, userId);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    designatedMandats.add(fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return designatedMandats;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Returns whatever repository.insertField returns for the built row, or 0 if an exception was
     * caught.
     */
    public static long insertDesignatedMandat(Repository repository, DesignatedMandat designatedMandat) {
        try {
            return repository.insertField(TABLE_NAME, designatedMandat.getContentValues());
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    /**
     * Deletes by the id column only and ignores the other fields of the argument. Returns the
     * result of repository.deleteField, or 0 if an exception was caught.
     */
    public static int deleteDesignatedMandat(Repository repository, DesignatedMandat designatedMandat) {
        try {
            return repository.deleteField(TABLE_NAME, ID, String.valueOf(designatedMandat.id));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    /**
     * Debug text; it is empty if building it throws.
     */
    @Override
    public String toString() {

        try {
            return "designated_mandate{" +
                    "id='" + id + '\'' +
                    ", mandate='" + mandate + '\'' +
                    ", designation_date='" + designation_date + '\'' +
                    ", designated_by='" + designated_by + '\'' +
                    ", user_id=" + user_id + "}";
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }
}
