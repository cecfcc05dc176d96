/*
 * Transport is one transit line with a name, a color, an image and a category, plus a list of
 * Direction objects. The five scalar fields map to the "Transport" table. getContentValues writes
 * them, fromCursor reads one row back, and getAllTransportsromDb converts every row returned by
 * getAll. The directions list is never stored or loaded here, so objects read from the database
 * have directions null.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.norlenor.fabdroid.database.Repository;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Transport implements Serializable {

    public static final String TAG = "Transport";


    public static final String TABLE_NAME = "Transport";


    public static final String ID = "id";


    public static final String NAME = "name";


    public static final String COLOR = "color";


    public static final String IMAGE = "image";


    public static final String CATEGORY = "category";

    public int id;

    public String name;

    public String color;

    public String image;

    public String category;

    /**
     * Not part of ContentValues or the cursor mapping. It is set only by the six-argument
     * constructor or by direct assignment.
     */
    public List<Direction> directions;


    public Transport() {
    }

    public Transport(int id, String name, String color, String image, String category, List<Direction> directions) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.image = image;
        this.category = category;
        this.directions = directions;
    }

    /**
     * directions is printed with List.toString, so each Direction's own toString appears inside,
     * or "null" when unset.
     */
    @Override
    public String toString() {
        try {
            return "Transport{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", color='" + color + '\'' +
                    ", image='" + image + '\'' +
                    ", category='" + category + '\'' +
                    ", directions=" + directions +
                    '}';

        } catch (Exception e) {
            new ExceptionUtils(e);
            return "";
        }
    }

    public ContentValues getContentValues() {
        try {
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(NAME, name);
            values.put(COLOR, color);
            values.put(IMAGE, image);
            values.put(CATEGORY, category);
            return values;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Reads only the five scalar columns of the row the cursor is on. Returns null if any read
     * throws.
     */
    public static Transport fromCursor(Cursor cursor) {
        Transport transport = null;
        try {
            transport = new Transport();
            transport.id = cursor.getInt(cursor.getColumnIndex(ID));
            transport.name = cursor.getString(cursor.getColumnIndex(NAME));
            transport.color = cursor.getString(cursor.getColumnIndex(COLOR));
            transport.image = cursor.getString(cursor.getColumnIndex(IMAGE));
            transport.category = cursor.getString(cursor.getColumnIndex(CATEGORY));

        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
        return transport;
    }

    /**
     * Unlike the SyndicalHistories and Training list helpers, an exception here discards the rows
     * already read and returns a new empty list. A row that fromCursor fails to convert without
     * throwing still adds a null entry.
     */
    public static List<Transport> getAllTransportsromDb(Repository database) {
        List<Transport> transports = new ArrayList<>();
        try {

            Cursor cursor = database.getAll(TABLE_NAME);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    Transport transport = fromCursor(cursor);
                    transports.add(transport);
                    cursor.moveToNext();
                }
            }
            cursor.close();

        } catch (Exception e) {
            new ExceptionUtils(e);
            return new ArrayList<>();
        }
        return transports;
    }
}
