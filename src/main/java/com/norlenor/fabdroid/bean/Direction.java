/*
 * Holds a named direction that belongs to one transport through transport_id, and maps it to rows
 * of the table named by TABLE_NAME. fromCursor turns one row into an object.
 * getAllDirectionsByIdromDb uses it to collect each row the repository returns for a transport_id.
 * The class is Serializable, so Java serialization can write it whole. Exceptions are passed to
 * ExceptionUtils and turned into null or an empty string.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.norlenor.fabdroid.database.Repository;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Direction implements Serializable {

    public final static String TAG = Direction.class.getSimpleName();
    public final static String TABLE_NAME = TAG;

    public final static String ID = "id";
    public final static String NAME = "name";
    public final static String TRANSPORT_ID = "transport_id";

    public int id;
    public String name;
    public int transport_id;

    public Direction() {

    }

    public Direction(int id, String name, int transport_id) {
        this.id = id;
        this.name = name;
        this.transport_id = transport_id;
    }

    /**
     * Debug text; transport_id is printed inside quotes even though it is an int. It returns an
     * empty string if building the text throws.
     */
    @Override
    public String toString() {
        try {
            return "Direction{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", transport_id='" + transport_id + '\'' +
                    '}';
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }

    /**
     * Builds the row keyed by the column constants; it returns null only if building the values
     * throws.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(NAME, name);
            values.put(TRANSPORT_ID, transport_id);
            return values;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }


    @SuppressWarnings("unused")
    public static Direction fromCursor(Cursor cursor) {
        try {
            Direction direction = new Direction();
            direction.id = cursor.getInt(cursor.getColumnIndex(ID));
            direction.name = cursor.getString(cursor.getColumnIndex(NAME));
            direction.transport_id = cursor.getInt(cursor.getColumnIndex(TRANSPORT_ID));
            return direction;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Queries through the given repository on TRANSPORT_ID and collects rows from the first until
     * the cursor is past the last. No rows give an empty list, and a caught exception gives null.
     * The cursor is closed before the list is returned.
     */
    public static List<Direction> getAllDirectionsByIdromDb(Repository realmDao, int transport_id) {
        try {
            Cursor cursor = realmDao.getWithIntParam(TABLE_NAME, TRANSPORT_ID, transport_id);
            List<Direction> list = new ArrayList<Direction>();
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    list.add(fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }
}
