/*
 * Pairs an id with a category and maps that pair to and from a row of the Notification table,
 * writing and reading the literal column names "id" and "category".
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.norlenor.monsherif.utils.ExceptionUtils;

public class Notification {

    public static final String TAG = "Notification";

    public static final String TABLE_NAME = "Notification";

    public String category;

    public String id;

    public Notification() {
        // Nothing to do here.
    }

    /**
     * Takes the category first and the id second, the reverse of the order in which they are
     * declared.
     */
    public Notification(String category, String id) {
        this.id = id;
        this.category = category;
    }

    /**
     * Returns null if building the values throws; a null id or category is stored as a null column
     * value.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("category", category);
            return values;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Reads the cursor's current row without moving it; any exception, such as a missing column,
     * gives null.
     */
    public static Notification fromCursor(Cursor cursor) {
        try {
            Notification notification = new Notification();
            notification.id = cursor.getString(cursor.getColumnIndex("id"));
            notification.category = cursor.getString(cursor.getColumnIndex("category"));
            return notification;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    @Override
    public String toString() {
        try {
            return "Notification{" +
                    "category='" + category + '\'' +
                    ", id='" + id + '\'' +
                    '}';
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }
}
