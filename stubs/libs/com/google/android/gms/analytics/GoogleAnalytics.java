/* Stand-in for Google Analytics for Android (com.google.android.gms.analytics, not served by any registry here): makes Trackers that keep their hits in memory; nothing is sent anywhere. */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

/**
 * One instance per process.
 */
public final class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics sInstance;

    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /**
     * Tracker set up from an XML resource of {@code <string|bool|integer name="ga_...">} entries;
     * ga_trackingId becomes the tracker's "&tid". A missing or unreadable resource gives a tracker
     * without a tracking id.
     */
    public Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker();
        XmlResourceParser parser = null;
        try {
            parser = mContext.getResources().getXml(configResId);
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.TEXT && "ga_trackingId".equals(name)) {
                    tracker.set("&tid", parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    name = null;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Tracker configuration 0x" + Integer.toHexString(configResId) + " not read", e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return tracker;
    }
}
