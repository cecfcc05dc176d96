package com.norlenor.fabdroid.bean;

import java.util.HashMap;

/**
 * A user's favorite, filled by name from the JSON of the favorites list. subject_type tells what
 * the favorite points to ("Event" or "Location"); subject holds that item's values as text, read
 * through keys such as "id", "feature_id", "name", "summary" and "image".
 */
public class Favorite {

    public static final String TAG = "Favorite";

    public String subject_type;
    public HashMap<String, String> subject;

    public Favorite() {

    }
}
