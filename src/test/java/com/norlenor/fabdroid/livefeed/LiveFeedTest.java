/*
 * Tests the live-feed question screen opened from the hub against a fake backend. A question typed
 * in the field is sent to the live_feed_questions collection, and the screen then shows a
 * thank-you view. The send button starts hidden and is visible once ask() has run. The tests check
 * the stored question's text, feature and user, the ask-again and back links, the rejection of
 * empty and blank text, and the screen shown when the feature is inactive.
 */
package com.norlenor.fabdroid.livefeed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.activities.event.EventActivity;
import com.norlenor.fabdroid.activities.livefeed.LiveFeedActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Feature;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveFeedTest extends AppTestCase {

    private static Activity openLiveFeed() {
        Activity main = startApp().get();
        return Robolectric.buildActivity(LiveFeedActivity.class, openFromHub(main, "live_feed")).setup().get();
    }

    private static void ask(Activity feed, String question) {
        EditText field = feed.findViewById(R.id.id_livefeed_edittext);
        field.setText(question);
        // The field is clicked before the send button; the first test checks that send is visible
        // after this sequence.
        field.performClick();
        feed.findViewById(R.id.id_valid_livefeed_btn).performClick();
    }

    private static JSONArray questions() throws Exception {
        return new JSONArray(BackendServer.collection("live_feed_questions"));
    }

    @Test
    public void aQuestionIsSentThenConfirmedWithItsWaysOn() throws Exception {
        Activity feed = openLiveFeed();
        View send = feed.findViewById(R.id.id_valid_livefeed_btn);
        assertEquals(View.GONE, send.getVisibility());

        ask(feed, "Quand ouvre la nouvelle piscine ?");
        assertEquals(View.VISIBLE, send.getVisibility());
        // The new-question button only exists once the confirmation view is shown, so its
        // appearance marks the end of the send.
        waitFor(() -> feed.findViewById(R.id.id_new_question_livefeed_btn) != null);

        assertEquals(feed.getString(R.string.thx_for_participation),
                ((TextView) feed.findViewById(R.id.id_livefeed_confirm_thanks)).getText().toString());
        // The last item in the collection is the question just sent.
        JSONObject sent = questions().getJSONObject(questions().length() - 1);
        assertEquals("Quand ouvre la nouvelle piscine ?", sent.getString("question"));
        assertEquals(15, sent.getInt("feature_id"));
        // The stored user id must be the session's own, compared as a string.
        assertEquals(FabdroidApplication.getSession().getUserId(), sent.getString("user_id"));

        // Asking again restarts the same activity, carrying the live_feed feature as its extra.
        feed.findViewById(R.id.id_new_question_livefeed_btn).performClick();
        Intent again = shadowOf(feed).getNextStartedActivity();
        assertEquals(LiveFeedActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("live_feed", ((Feature) again.getParcelableExtra(BaseActivity.PARAM_FEATURE)).kind);

        // Back starts the main screen and finishes the feed.
        feed.findViewById(R.id.id_livefeed_link_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        assertTrue(feed.isFinishing());
    }

    @Test
    public void anEmptyOrBlankQuestionIsRefused() throws Exception {
        Activity feed = openLiveFeed();
        int before = questions().length();

        ask(feed, "");
        // Empty text is refused on the device with a toast.
        assertEquals(feed.getString(R.string.livefeed_error_empty_field_question), ShadowToast.getTextOfLatestToast());

        ask(feed, "   ");
        // Whitespace-only text still reaches the backend, which answers 422, and that code shows
        // in the toast. The field stays on screen and nothing is stored.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("422"));
        assertNotNull(feed.findViewById(R.id.id_livefeed_edittext));
        assertEquals(before, questions().length());
    }

    @Test
    public void anInactiveFeedShowsTheNoFeedScreenAndOpensTheNextAppointments() throws Exception {
        // The hub's live_feed feature is marked inactive before the app starts.
        Activity main = startAppWithFeature("live_feed", feature -> feature.put("active", false)).get();
        Activity feed = Robolectric.buildActivity(LiveFeedActivity.class, openFromHub(main, "live_feed")).setup().get();

        assertEquals(feed.getString(R.string.no_event_in_progress),
                ((TextView) feed.findViewById(R.id.livefeed_nofeed_tv)).getText().toString());
        // The next-appointments link opens the events feature and closes the feed.
        feed.findViewById(R.id.livefeed_nofeed_next_rdvs_tv).performClick();
        Intent events = shadowOf(feed).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), events.getComponent().getClassName());
        assertEquals("events", ((Feature) events.getParcelableExtra(BaseActivity.PARAM_FEATURE)).kind);
        assertTrue(feed.isFinishing());
    }
}
