package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.norlenor.fabdroid.database.FabdroidContract;
import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * A sub-section of a CityItem (its sub_sections list), stored in the "Item" table with the id of
 * its city in parent_id. Repository finds getContentValues and TABLE_NAME by reflection.
 */
public class Item implements Parcelable {

    public static final String TABLE_NAME = FabdroidContract.Item.TABLE_NAME;
    public static final String ID = FabdroidContract.Item.COLUMN_NAME_ID;
    public static final String PARENT_ID = FabdroidContract.Item.COLUMN_NAME_PARENT_ID;
    public static final String TITLE = FabdroidContract.Item.COLUMN_NAME_TITLE;
    public static final String DESCRIPTION = FabdroidContract.Item.COLUMN_NAME_DESCRIPTION;

    public int id;

    /**
     * Id of the CityItem this item belongs to. Not part of the JSON: Repository.insertItems sets
     * it before the insert.
     */
    public int parent_id;

    public String title;

    public String description;

    public Item() {

    }

    public Item(int id, int parent_id, String title, String description) {
        this.id = id;
        this.parent_id = parent_id;
        this.title = title;
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order: id, parent_id, title, description, as read by the Parcel constructor.
        try {
            dest.writeInt(id);
            dest.writeInt(parent_id);
            dest.writeString(title);
            dest.writeString(description);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * On failure the error goes to ExceptionUtils and null is returned instead of an Item or an
     * array.
     */
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            try {
                return new Item(in);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return null;
        }

        @Override
        public Item[] newArray(int size) {
            try {
                return new Item[size];
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return null;
        }
    };

    protected Item(Parcel in) {
        try {
            id = in.readInt();
            parent_id = in.readInt();
            title = in.readString();
            description = in.readString();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Any failure returns null instead of partial values.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues cv = new ContentValues();
            cv.put(ID, id);
            cv.put(PARENT_ID, parent_id);
            cv.put(TITLE, title);
            cv.put(DESCRIPTION, description);
            return cv;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Reads the current row; the caller moves the cursor. Any read error returns null.
     */
    public static Item fromCursor(Cursor cursor) {
        try {
            Item item = new Item();
            item.id = cursor.getInt(cursor.getColumnIndex(ID));
            item.parent_id = cursor.getInt(cursor.getColumnIndex(PARENT_ID));
            item.title = cursor.getString(cursor.getColumnIndex(TITLE));
            item.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
            return item;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    @Override
    public String toString() {
        try {
            return "Item{" +
                    "id=" + id +
                    ", parent_id=" + parent_id +
                    ", title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }
}
