package com.norlenor.fabdroid.bean;

import java.util.Date;

/**
 * One chat message between two users (not a discussion forum message, see DiscussionMessage).
 * Filled by name from the JSON of a conversation's messages; user_id is the sender.
 */
public class Message {

    public static final String TAG = Message.class.getSimpleName();

    public int id;
    public int user_id;
    public String message;
    public int receiver_id;
    public Date created_at;
    public Date updated_at;

    public Message() {

    }

    public Message(int id, int user_id, String message, int receiver_id, Date created_at, Date updated_at) {
        this.id = id;
        this.user_id = user_id;
        this.message = message;
        this.receiver_id = receiver_id;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }
}
