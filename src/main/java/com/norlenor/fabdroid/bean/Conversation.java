/*
 * Holds a conversation with one receiver and converts it to and from a database row through
 * ContentValues and Cursor, using the shared column constants. Only id, receiver_id,
 * receiver_name, receiver_avatar and spam_status make the round trip. Failures are handed to
 * ExceptionUtils, and the method then returns null.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.norlenor.monsherif.utils.ExceptionUtils;

public class Conversation {

    public static final String TAG = Conversation.class.getSimpleName();

    public final static String ID = "id";
    public final static String RECEIVER_ID = "receiver_id";
    public final static String RECEIVER_NAME = "receiver_name";
    public final static String RECEIVER_AVATAR = "receiver_avatar";
    public final static String SPAM_STATUS = "spam_status";

    public enum Status {
        SPAM, RECEPTION
    }

    public int id;
    public int receiver_id;
    public String receiver_name;
    public String receiver_avatar;
    public boolean spam_status;
    /**
     * Not part of the row form: getContentValues leaves it out, and fromCursor leaves it null, so
     * it is set only through the constructor or by assignment.
     */
    public Message last_message;


    public Conversation() {

    }

    public Conversation(int id, int receiver_id, String receiver_avatar,
                        boolean spam_status, Message last_message, String receiver_name) {
        this.id = id;
        this.spam_status = spam_status;
        this.receiver_id = receiver_id;
        this.last_message = last_message;
        this.receiver_name = receiver_name;
        this.receiver_avatar = receiver_avatar;
    }

    /**
     * spam_status is put as a Boolean, which SQLite stores as an integer; fromCursor therefore
     * reads that column back as an int.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(RECEIVER_ID, receiver_id);
            values.put(RECEIVER_NAME, receiver_name);
            values.put(RECEIVER_AVATAR, receiver_avatar);
            values.put(SPAM_STATUS, spam_status);
            return values;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    @SuppressWarnings("unused")
    public static Conversation fromCursor(Cursor cursor) {
        try {
            Conversation conversation = new Conversation();
            conversation.id = cursor.getInt(cursor.getColumnIndex(ID));
            conversation.receiver_id = cursor.getInt(cursor.getColumnIndex(RECEIVER_ID));
            // Any positive stored value counts as spam, so 1 gives true and 0 gives false.
            conversation.spam_status = cursor.getInt(cursor.getColumnIndex(SPAM_STATUS)) > 0;
            conversation.receiver_name = cursor.getString(cursor.getColumnIndex(RECEIVER_NAME));
            conversation.receiver_avatar = cursor.getString(cursor.getColumnIndex(RECEIVER_AVATAR));
            return conversation;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

}
