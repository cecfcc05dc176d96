/*
 * Holds a fixed, read-only lookup, built once when the class loads, from module key strings to the
 * activity classes that open them, stored in listModules. newInstance simply calls the empty
 * constructor.
 */
package com.norlenor.fabdroid.fragments;

import com.norlenor.fabdroid.activities.alert.AlertActivity;
import com.norlenor.fabdroid.activities.directory.DirectoryActivity;
import com.norlenor.fabdroid.activities.discussions.DiscussionListActivity;
import com.norlenor.fabdroid.activities.emergency.EmergencyActivity;
import com.norlenor.fabdroid.activities.event.EventActivity;
import com.norlenor.fabdroid.activities.favorite.FavoriteActivity;
import com.norlenor.fabdroid.activities.indoormap.ImageViewTouchEventActivity;
import com.norlenor.fabdroid.activities.job.JobActivity;
import com.norlenor.fabdroid.activities.livefeed.LiveFeedActivity;
import com.norlenor.fabdroid.activities.map.MyMapActivity;
import com.norlenor.fabdroid.activities.messaging.MessagingActivity;
import com.norlenor.fabdroid.activities.news.NewsActivity;
import com.norlenor.fabdroid.activities.register.MainRegisterActivity;
import com.norlenor.fabdroid.activities.survey.SurveyActivity;
import com.norlenor.fabdroid.activities.utilities.UtilitiesActivity;
import com.norlenor.fabdroid.base.BaseFragment;
import com.norlenor.fabdroid.base.activity.WebviewActivity;
import com.norlenor.fabdroid.transport.TransportActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MainFragment extends BaseFragment {

    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public MainFragment() {
    }

    @SuppressWarnings("unused")
    private static final String TAG = "MainFragment";

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    static {
        // Seventeen keys, one per module; putting a key again would replace the earlier class
        // without warning. The map is raw-typed and holds Class objects as values.
        Map modules = new HashMap<>();
        modules.put("news", NewsActivity.class);
        modules.put("events", EventActivity.class);
        modules.put("map", MyMapActivity.class);
        modules.put("emergencies", EmergencyActivity.class);
        modules.put("general_informations", UtilitiesActivity.class);
        modules.put("job_offers", JobActivity.class);
        modules.put("surveys", SurveyActivity.class);
        modules.put("alert", AlertActivity.class);
        modules.put("url", WebviewActivity.class);
        modules.put("discussions", DiscussionListActivity.class);
        modules.put("chats", MessagingActivity.class);
        modules.put("directory", DirectoryActivity.class);
        modules.put("transport", TransportActivity.class);
        modules.put("register", MainRegisterActivity.class);
        modules.put("live_feed", LiveFeedActivity.class);
        modules.put("floor_plan", ImageViewTouchEventActivity.class);
        modules.put("favorites", FavoriteActivity.class);

        // Wrapped as unmodifiable, so put or remove on listModules throws
        // UnsupportedOperationException; the wrapped map is local to this block, so nothing else
        // can change it.
        listModules = Collections.unmodifiableMap(modules);
    }
}
