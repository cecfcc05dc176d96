/* Stand-in for Google Analytics for Android (com.google.android.gms.analytics, not served by any registry here): keeps the tracker's fields and every hit sent, in memory. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields set on the tracker (e.g. "&tid", and "&cd" from setScreenName) go with every later hit;
 * a hit's own fields win over them. Thread-safe, as hits come from any thread.
 */
public class Tracker {

    private final Map<String, String> mFields = new HashMap<String, String>();
    private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();

    Tracker() {
    }

    public synchronized void set(String key, String value) {
        if (value == null) {
            mFields.remove(key);
        } else {
            mFields.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(mFields);
        if (params != null) {
            hit.putAll(params);
        }
        mSentHits.add(Collections.unmodifiableMap(hit));
    }

    /**
     * Not in the library: every hit sent so far, oldest first, each with the tracker fields it
     * carried.
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(mSentHits));
    }
}
