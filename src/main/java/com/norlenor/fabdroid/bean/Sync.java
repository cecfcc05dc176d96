/*
 * Sync pairs a row id with a date and a user id, and turns them into ContentValues for the "Sync"
 * table.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;

import com.norlenor.monsherif.utils.ExceptionUtils;

public class Sync {


    public static final String TABLE_NAME = "Sync";


    public static final String ID = "id";


    public static final String DATE = "date";


    public static final String USER_ID = "user_id";

    public int id;


    public String date;


    public String user_id;

    public Sync(int id, String date, String user_id) {
        this.id = id;
        this.date = date;
        this.user_id = user_id;
    }

    /**
     * Only id and user_id are put. The date field is not written, so that column is not set
     * through these values.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(USER_ID, user_id);
            return values;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

}
