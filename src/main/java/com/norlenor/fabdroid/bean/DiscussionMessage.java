/*
 * Holds one discussion message and moves it between three forms: an Android Parcel, a
 * ContentValues row for the DiscussionMessage table, and an object read back from a Cursor over
 * that table. getContentValues and fromCursor use the same string constants as column keys, so a
 * row written by one reads back through the other. writeToParcel and the Parcel constructor keep
 * their own field order, and each must mirror the other exactly. Replies nest in comments, which
 * travel through a parcel but are not part of a table row. Each method catches any exception and
 * hands it to ExceptionUtils, then returns null or an empty string where a value is due.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscussionMessage implements Parcelable {

    /**
     * Table name and column keys shared by getContentValues and fromCursor; renaming one changes
     * the column that both the write and the read use.
     */
    public static final String TABLE_NAME = "DiscussionMessage";
    public static final String ID = "id";
    public static final String CREATED_AT = "created_at";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String MESSAGE = "message";
    public static final String CATEGORY = "category";
    public static final String PARENT_ID = "parent_id";
    public static final String USER_AVATAR = "user_avatar";
    public static final String PHOTO = "photo";
    public static final String DISCUSSION_POST_ID = "discussion_post_id";

    public int id;
    public String created_at;
    public int user_id;
    public String user_avatar;
    public String user_name;
    public String photo;
    public String message;
    public String category;
    public int parent_id;
    /**
     * Replies to this message, each itself a DiscussionMessage; the list travels through a parcel
     * but not through getContentValues or fromCursor.
     */
    public List<DiscussionMessage> comments;
    /**
     * Held as a String although id, user_id and parent_id are ints, so it is written with
     * writeString and read back with getString.
     */
    public String discussion_post_id;

    /**
     * Takes every field including the reply list, which is kept as the same reference the caller
     * passed in.
     */
    public DiscussionMessage(int id, int user_id, String user_name, String user_avatar,
                             String photo, int parent_id,
                             String message, String category,
                             String created_at, String discussion_post_id,
                             List<DiscussionMessage> comments) {
        this.id = id;
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_avatar = user_avatar;
        this.photo = photo;
        this.parent_id = parent_id;
        this.message = message;
        this.category = category;
        this.created_at = created_at;
        this.discussion_post_id = discussion_post_id;
        this.comments = comments;
    }

    /**
     * Leaves every field at its default (0 or null) for fromCursor to fill in.
     */
    public DiscussionMessage() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // The Parcel constructor reads fields in exactly this order; adding or moving a write here
        // without the same change there makes every later read pick up the wrong value.
        try {
            dest.writeInt(id);
            dest.writeInt(user_id);
            dest.writeString(user_name);
            dest.writeString(user_avatar);
            dest.writeString(created_at);
            dest.writeString(photo);
            dest.writeString(category);
            dest.writeString(message);
            dest.writeInt(parent_id);
            dest.writeString(discussion_post_id);
            // Each reply is written together with its class, so the reader can rebuild it through
            // CREATOR, and this repeats for replies nested at any depth.
            dest.writeList(comments);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Rebuilds a message from a parcel made by writeToParcel; if a read throws, the fields not yet
     * reached keep their defaults.
     */
    public DiscussionMessage(Parcel in) {
        try {
            id = in.readInt();
            user_id = in.readInt();
            user_name = in.readString();
            user_avatar = in.readString();
            created_at = in.readString();
            photo = in.readString();
            category = in.readString();
            message = in.readString();
            parent_id = in.readInt();
            discussion_post_id = in.readString();
            // readList appends into the list it is given, so a fresh list is made first; the class
            // loader lets it find DiscussionMessage when it rebuilds the replies.
            comments = new ArrayList<>();
            in.readList(comments, DiscussionMessage.class.getClassLoader());
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Builds the column-to-value map for one row; comments is left out, so replies are not saved
     * with this row.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(DiscussionMessage.ID, this.id);
            contentValues.put(DiscussionMessage.CREATED_AT, this.created_at);
            contentValues.put(DiscussionMessage.USER_ID, this.user_id);
            contentValues.put(DiscussionMessage.USER_NAME, this.user_name);
            contentValues.put(DiscussionMessage.USER_AVATAR, this.user_avatar);
            contentValues.put(DiscussionMessage.PHOTO, this.photo);
            contentValues.put(DiscussionMessage.MESSAGE, this.message);
            contentValues.put(DiscussionMessage.CATEGORY, this.category);
            contentValues.put(DiscussionMessage.DISCUSSION_POST_ID, this.discussion_post_id);
            contentValues.put(DiscussionMessage.PARENT_ID, this.parent_id);
            return contentValues;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    /**
     * Used by Android to rebuild messages from parcels, including the replies read through
     * readList.
     */
    public static final Creator<DiscussionMessage> CREATOR = new Creator<DiscussionMessage>() {
        @Override
        public DiscussionMessage createFromParcel(Parcel in) {
            try {
                return new DiscussionMessage(in);
            } catch (Exception e) {
                new ExceptionUtils(e);
                return null;
            }
        }

        @Override
        public DiscussionMessage[] newArray(int size) {
            try {
                return new DiscussionMessage[size];
            } catch (Exception e) {
                new ExceptionUtils(e);
                return null;
            }
        }
    };

    /**
     * Reads the row at the cursor's current position without moving the cursor, looking up each
     * column by the key getContentValues writes; comments stays null. Any exception makes it
     * return null, so callers must check the result.
     */
    public static DiscussionMessage fromCursor(Cursor cursor) {
        try {
            DiscussionMessage discussionMessage = new DiscussionMessage();
            discussionMessage.id = cursor.getInt(cursor.getColumnIndex(ID));
            discussionMessage.created_at = cursor.getString(cursor.getColumnIndex(CREATED_AT));
            discussionMessage.user_id = cursor.getInt(cursor.getColumnIndex(USER_ID));
            discussionMessage.user_name = cursor.getString(cursor.getColumnIndex(USER_NAME));
            discussionMessage.user_avatar = cursor.getString(cursor.getColumnIndex(USER_AVATAR));
            discussionMessage.photo = cursor.getString(cursor.getColumnIndex(PHOTO));
            discussionMessage.message = cursor.getString(cursor.getColumnIndex(MESSAGE));
            discussionMessage.category = cursor.getString(cursor.getColumnIndex(CATEGORY));
            discussionMessage.parent_id = cursor.getInt(cursor.getColumnIndex(PARENT_ID));
            discussionMessage.discussion_post_id = cursor.getString(cursor.getColumnIndex(DISCUSSION_POST_ID));
            return discussionMessage;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    @Override
    public String toString() {
        try {
            // Leaves out user_name, user_avatar and discussion_post_id and labels photo as image;
            // comments is printed through each reply's own toString.
            return "DiscussionMessage{"
                    + "id=" + id
                    + ", created_at='" + created_at
                    + "', user_id=" + user_id
                    + ", image='" + photo
                    + "', message='" + message
                    + "', category='" + category
                    + "', parent_id=" + parent_id
                    + ", comments=" + comments
                    + "}";
        } catch (Exception e) {
            new ExceptionUtils(e);
            return "";
        }

    }
}
