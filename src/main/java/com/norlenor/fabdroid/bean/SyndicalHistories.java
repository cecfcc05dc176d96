/*
 * SyndicalHistories is one union-membership record of a user: company, grade, join date, internal
 * number and an insurance flag. It maps to and from the "SyndicalHistories" table.
 * getContentValues and fromCursor convert single rows. The static helpers use a Repository to list
 * a user's rows, insert one row or delete one row by id.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.gson.JsonRequired;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

public class SyndicalHistories {

    public static final String TAG = "SyndicalHistories";

    public static final String TABLE_NAME = "SyndicalHistories";

    /**
     * The key is text, unlike the int user_id, and deletion matches on its String.valueOf form.
     */
    @JsonRequired
    public String id;

    public static final String ID = "id";

    public String enterprise;

    public static final String ENTERPRISE = "enterprise";

    public String degree;

    public static final String DEGREE = "degree";

    public String join_date;

    public static final String JOIN_DATE = "join_date";

    public String internal_number;

    public static final String INTERNAL_NUMBER = "internal_number";

    /**
     * Written as a Boolean in getContentValues and read back as text in fromCursor, so both
     * storage forms "1" and "true" must map to true.
     */
    public boolean insurance;

    public static final String INSURANCE = "insurance";

    public static final String USER_ID = "user_id";

    public int user_id;

    public SyndicalHistories() {
    }

    public SyndicalHistories(String id, String enterprise, String degree, String join_date, String internal_number, boolean insurance, int user_id) {
        this.id = id;
        this.enterprise = enterprise;
        this.degree = degree;
        this.join_date = join_date;
        this.internal_number = internal_number;
        this.insurance = insurance;
        this.user_id = user_id;
    }

    /**
     * Puts all seven fields, insurance included as a Boolean. Returns null only if an exception is
     * caught.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(ENTERPRISE, enterprise);
            values.put(DEGREE, degree);
            values.put(JOIN_DATE, join_date);
            values.put(INTERNAL_NUMBER, internal_number);
            values.put(INSURANCE, insurance);
            values.put(USER_ID, user_id);
            return values;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    /**
     * Reads the row the cursor is on and does not move the cursor. Returns null if any column read
     * throws.
     */
    public static SyndicalHistories fromCursor(Cursor cursor) {
        SyndicalHistories syndicalHistories=null;
        try {
             syndicalHistories= new SyndicalHistories();
            syndicalHistories.id = cursor.getString(cursor.getColumnIndex(ID));
            syndicalHistories.enterprise = cursor.getString(cursor.getColumnIndex(ENTERPRISE));
            syndicalHistories.degree = cursor.getString(cursor.getColumnIndex(DEGREE));
            syndicalHistories.join_date = cursor.getString(cursor.getColumnIndex(JOIN_DATE));
            syndicalHistories.internal_number = cursor.getString(cursor.getColumnIndex(INTERNAL_NUMBER));
            // "1" or "true" in any case gives true; any other text, or null, gives
            // false.
            String insurance = cursor.getString(cursor.getColumnIndex(INSURANCE));
            syndicalHistories.insurance = "1".equals(insurance) || Boolean.parseBoolean(insurance);
            syndicalHistories.user_id = cursor.getInt(cursor.getColumnIndex(USER_ID));

            return syndicalHistories;

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Walks every row from the first until isAfterLast, calling fromCursor for each. A row that
     * fails to convert still adds a null entry, so the list keeps one entry per row. On an
     * exception the rows gathered so far are returned, and the list is empty when there are none.
     */
    public static List<SyndicalHistories> getSyndicalHistoriesByUserId(Repository database, int user_id) {

        List<SyndicalHistories> syndicalHistoriesList =new ArrayList<>();
        try {

            Cursor cursor = database.getWithIntParam(TABLE_NAME, USER_ID, user_id);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    SyndicalHistories syndicalHistorie = fromCursor(cursor);

                    syndicalHistoriesList.add(syndicalHistorie);
                    cursor.moveToNext();
                }
            }
            cursor.close();

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return syndicalHistoriesList;
    }

    /**
     * Returns the value from insertField, or 0 if an exception is caught.
     */
    public static long insertSyndicalHistories(Repository database, SyndicalHistories syndicalHistories) {
        try {

            return database.insertField(TABLE_NAME, syndicalHistories.getContentValues());
        } catch (Exception e) {
            new ExceptionUtils(e);
            return 0;
        }
    }

    /**
     * Deletes by matching the id column against the record's id text. Returns the count from
     * deleteField, or 0 on an exception.
     */
    public static int deleteSyndicalHistories(Repository database, SyndicalHistories syndicalHistories) {

        try {
            return  database.deleteField(TABLE_NAME, ID, String.valueOf(syndicalHistories.id));
        } catch (Exception e) {
            new ExceptionUtils(e);
            return 0;
        }
    }

    @Override
    public String toString() {
        try {
            final StringBuilder sb = new StringBuilder("syndical_histories{");
            sb.append("id='").append(id).append('\'');
            sb.append(", enterprise='").append(enterprise).append('\'');
            sb.append(", degree='").append(degree).append('\'');
            sb.append(", join_date='").append(join_date).append('\'');
            sb.append(", internal_number='").append(internal_number).append('\'');
            // insurance is printed quoted as "true" or "false", although it is a boolean.
            sb.append(", insurance='").append(insurance).append('\'');
            sb.append(", user_id=").append(user_id);
            sb.append('}');

            return sb.toString();
        } catch (Exception e) {
            new ExceptionUtils(e);
            return "";
        }
    }
}
