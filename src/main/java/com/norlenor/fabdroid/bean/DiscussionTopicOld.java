/*
 * Holds a discussion topic with a category, a parent link and a document count, and converts it
 * between a Parcel, a ContentValues row for the Discussion table and a Cursor over that table.
 * getContentValues and fromCursor share the column constants, so a stored row reads back with the
 * same fields. imgResId is the one field that travels through a parcel but never through the
 * table. Each conversion catches any exception and passes it to ExceptionUtils, then returns null
 * where a value is due.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.norlenor.fabdroid.gson.JsonRequired;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class DiscussionTopicOld implements Parcelable {

    /**
     * Table name and column keys; the photo field is stored under LOGO and the docs count under
     * DOCUMENTS_NB.
     */
    public static final String TABLE_NAME = "Discussion";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String CATEGORY = "category";
    public static final String PARENT_ID = "parent_id";
    public static final String LOGO = "photo";
    public static final String DESCRIPTION = "description";
    public static final String DOCUMENTS_NB = "docs";
    public static final String DISCUSSION_TOPIC_ID = "discussion_topic_id";

    @JsonRequired
    public int id;
    public String name;
    public String category;
    public String photo;
    public String description;
    public int parent_id;
    /**
     * Travels only through parcels; after fromCursor it is 0.
     */
    public int imgResId;
    public int docs;

    public DiscussionTopicOld() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sets every field except imgResId, which stays 0.
     */
    public DiscussionTopicOld(int id, String name, String category,
                              String photo, String description,
                              int parent_id, int docs) {
        this.id = id;
        this.photo = photo;
        this.name = name;
        this.category = category;
        this.parent_id = parent_id;
        this.description = description;
        this.docs = docs;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // The Parcel constructor reads these eight values in this same order, with ints and
        // strings interleaved; moving one write here without the same move there misreads every
        // later field.
        try {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(category);
            dest.writeString(photo);
            dest.writeString(description);
            dest.writeInt(parent_id);
            dest.writeInt(imgResId);
            dest.writeInt(docs);
        } catch (Exception e) {new ExceptionUtils(e);}
    }

    /**
     * When a read fails, the fields not yet reached keep their defaults, and CREATOR still returns
     * the partly filled object.
     */
    public DiscussionTopicOld(Parcel in) {
        try {
            id = in.readInt();
            name = in.readString();
            category = in.readString();
            photo = in.readString();
            description = in.readString();
            parent_id = in.readInt();
            imgResId = in.readInt();
            docs = in.readInt();
        } catch (Exception e) {new ExceptionUtils(e);}
    }

    /**
     * Builds the row for the Discussion table from seven fields; imgResId is left out.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(DiscussionTopicOld.ID, this.id);
            contentValues.put(DiscussionTopicOld.LOGO, this.photo);
            contentValues.put(DiscussionTopicOld.NAME, this.name);
            contentValues.put(DiscussionTopicOld.CATEGORY, this.category);
            contentValues.put(DiscussionTopicOld.DESCRIPTION, this.description);
            contentValues.put(DiscussionTopicOld.PARENT_ID, this.parent_id);
            contentValues.put(DiscussionTopicOld.DOCUMENTS_NB, this.docs);
            return contentValues;
        } catch (Exception e) {new ExceptionUtils(e); return null;}
    }

    /**
     * Reads the current cursor row without moving the cursor; any exception makes it return null,
     * so callers must check the result.
     */
    public static DiscussionTopicOld fromCursor(Cursor cursor) {
        try {
            DiscussionTopicOld discussionTopicOld = new DiscussionTopicOld();
            discussionTopicOld.id = cursor.getInt(cursor.getColumnIndex(DiscussionTopicOld.ID));
            discussionTopicOld.name = cursor.getString(cursor.getColumnIndex(DiscussionTopicOld.NAME));
            discussionTopicOld.docs = cursor.getInt(cursor.getColumnIndex(DiscussionTopicOld.DOCUMENTS_NB));
            discussionTopicOld.category = cursor.getString(cursor.getColumnIndex(DiscussionTopicOld.CATEGORY));
            discussionTopicOld.parent_id = cursor.getInt(cursor.getColumnIndex(DiscussionTopicOld.PARENT_ID));
            discussionTopicOld.photo = cursor.getString(cursor.getColumnIndex(DiscussionTopicOld.LOGO));
            discussionTopicOld.description = cursor.getString(cursor.getColumnIndex(DiscussionTopicOld.DESCRIPTION));
            return discussionTopicOld;
        } catch (Exception e) {new ExceptionUtils(e); return null;}
    }

    /**
     * Lets Android rebuild topics from parcels written by writeToParcel.
     */
    public static final Creator<DiscussionTopicOld> CREATOR = new Creator<DiscussionTopicOld>() {
        @Override
        public DiscussionTopicOld createFromParcel(Parcel in) {
            try {
                return new DiscussionTopicOld(in);
            } catch (Exception e) {new ExceptionUtils(e); return null;}
        }

        @Override
        public DiscussionTopicOld[] newArray(int size) {
            try {
                return new DiscussionTopicOld[size];
            } catch (Exception e) {new ExceptionUtils(e); return null;}
        }
    };
}
