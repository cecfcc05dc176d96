/*
 * Robolectric tests that drive the events screens end to end. Each test starts the app, opens the
 * events list from the hub, and waits for a pager page to fill from the backend stub. It then taps
 * rows and checks the intents that start, or the detail activity built from them. The helpers
 * chain together: openEvents builds the list, page polls the fragment manager for a filled
 * category page, and row and titles inflate adapter views. tap clicks a row and returns the
 * captured for-result intent, and openItem builds the detail activity from that intent. Tests that
 * need other data replace a BackendServer collection before the screen that fetches it is opened.
 */
package com.norlenor.fabdroid.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.Device;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.event.EventActivity;
import com.norlenor.fabdroid.activities.event.EventItemActivity;
import com.norlenor.fabdroid.activities.register.MainRegisterActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.Event;
import com.norlenor.fabdroid.fragments.event.EventFragment;
import com.norlenor.fabdroid.view.TabListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventTest extends AppTestCase {

    /**
     * Builds the list from the intent the hub would start for its "events" entry, and setup() runs
     * the full create, start and resume lifecycle.
     */
    private static EventActivity openEvents(Activity main) {
        return Robolectric.buildActivity(EventActivity.class, openFromHub(main, "events")).setup().get();
    }

    /** The list of the pager page for that category (0: "Général"), once its first page arrived. */
    private static EventFragment page(EventActivity events, int category) {
        // A one-element array lets the polling lambda hand the match back, since a lambda cannot
        // assign a local variable.
        EventFragment[] found = new EventFragment[1];
        waitFor(() -> {
            for (Fragment f : events.getSupportFragmentManager().getFragments()) {
                // Every fragment is cast to EventFragment, so the manager must hold only event
                // pages. A page whose mEventList is still empty counts as not ready, so waitFor
                // keeps polling until the first fetch has landed.
                if (f.getArguments().getInt("CATEGORY") == category && !((EventFragment) f).mEventList.isEmpty()) {
                    found[0] = (EventFragment) f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static View row(EventFragment page, int position) {
        ListView list = page.getListView();
        // A null convertView makes the adapter inflate a fresh row, so any position can be read,
        // not just the rows laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> titles(EventFragment page) {
        List<String> titles = new ArrayList<>();
        // The loop counts from the adapter rather than the ListView's children, so off-screen
        // events are included too.
        for (int i = 0; i < page.mAdapter.getCount(); i++) titles.add(text(row(page, i), R.id.event_title));
        return titles;
    }

    /** Taps the row of that event and gives the intent it starts. */
    private static ShadowActivity.IntentForResult tap(EventActivity events, String name) {
        EventFragment page = page(events, 0);
        // The index in the title list doubles as the click position, so the name must be on the
        // loaded category-0 page.
        int position = titles(page).indexOf(name);
        page.getListView().performItemClick(row(page, position), position, position);
        // The list starts the detail for a result, so the intent comes from the for-result queue
        // and not from getNextStartedActivity.
        return shadowOf(events).getNextStartedActivityForResult();
    }

    private static EventItemActivity openItem(EventActivity events, String name) {
        Intent item = tap(events, name).intent;
        // Checking the target class first makes a redirect to another screen fail here, rather
        // than building the wrong activity.
        assertEquals(EventItemActivity.class.getName(), item.getComponent().getClassName());
        return Robolectric.buildActivity(EventItemActivity.class, item).setup().get();
    }

    /** A GPS fix on the device, and the location service bound as the app binds it. */
    private static void locatedAt(double latitude, double longitude) {
        Device.at(latitude, longitude);
        Device.runsGpsService();
        // The getGPService call starts the binding, and the wait lasts until the application's
        // static gpsService field is set.
        FabdroidApplication.getGPService();
        waitFor(() -> FabdroidApplication.gpsService != null);
    }

    @Test
    public void theListShowsTheEventsByDateWithATabPerCategory() {
        EventActivity events = openEvents(startApp().get());

        assertEquals(3, events.getActionBar().getTabCount());
        assertEquals("Concerts", events.getActionBar().getTabAt(1).getText().toString());
        EventFragment all = page(events, 0);
        // Category 0 holds all four events in start-date order, while category 201 holds only its
        // two.
        assertEquals(List.of("Concert de Noël", "Cross des écoles", "Festival Jazz en hiver",
                "Tournoi de football en salle"), titles(all));
        assertEquals(List.of("Concert de Noël", "Festival Jazz en hiver"), titles(page(events, 201)));
        // A single-day row fills only the day field. The multi-day row at index 2 stacks the start
        // and end day and month in event_date.
        assertEquals("19", text(row(all, 0), R.id.event_date_day));
        assertEquals("05\n Feb \n\n 07\n Feb", text(row(all, 2), R.id.event_date));
        ImageView picture = all.getListView().getChildAt(0).findViewById(R.id.event_img);
        // The picture loads asynchronously, so the test passes only once a BitmapDrawable has been
        // set on the first child.
        waitFor(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void anEventWithoutPictureShowsItsDayAndHoursOnOneLine() throws Exception {
        Activity main = startApp().get();
        // The events collection is replaced before the list opens, so its fetch sees only these
        // two. The first event has no photo key and the second has an empty one.
        BackendServer.put("events", new JSONArray()
                .put(new JSONObject().put("id", 6001).put("feature_id", 2).put("name", "Vide-grenier")
                        .put("start_date", "2027-04-10T08:00:00.000+0000").put("end_date", "2027-04-10T17:30:00.000+0000"))
                .put(new JSONObject().put("id", 6002).put("feature_id", 2).put("name", "Nuit des musées")
                        .put("start_date", "2027-05-01T19:00:00.000+0000").put("end_date", "2027-05-02T01:00:00.000+0000")
                        .put("photo", "")).toString());
        EventFragment page = page(openEvents(main), 0);

        // An event within one day collapses to one date and an hour range. The overnight one
        // repeats the weekday and date for its end, and day one is written "1er".
        assertEquals("Saturday 10 April | 8h00 - 17h30", text(row(page, 0), R.id.event_title_date));
        assertEquals("Saturday 1er May | 19h00 - Sunday 02 May | 1h00", text(row(page, 1), R.id.event_title_date));
        assertEquals(View.GONE, row(page, 0).findViewById(R.id.event_img).getVisibility());
    }

    @Test
    public void theDetailShowsTheEventAndOpensCalendarCallRouteAndShare() {
        EventItemActivity item = openItem(openEvents(startApp().get()), "Concert de Noël");

        assertEquals("Concert de Noël", text(item.getWindow().getDecorView(), R.id.header_event_title));
        assertEquals("Chorale et orchestre de Saint-Martin pour un concert de Noël gratuit.",
                text(item.getWindow().getDecorView(), R.id.body_post));
        assertEquals("Église Saint-Martin, place de l'Église\n38400 Saint-Martin", text(item.getWindow().getDecorView(), R.id.address));
        assertEquals("Date de début : 19 December 2026, 19h30", text(item.getWindow().getDecorView(), R.id.calendar_description_start_tv));

        // Each action layout starts one activity. getNextStartedActivity pops them in order, so
        // each assertion reads the intent of the click just before it.
        item.findViewById(R.id.layout_event_calendar).performClick();
        Intent calendar = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Concert de Noël", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The begin-time extra is in epoch milliseconds, and a missing extra would read as the
        // default 0.
        assertEquals(1797708600000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        item.findViewById(R.id.layout_event_call).performClick();
        assertEquals("tel:04 76 00 10 20", shadowOf(item).getNextStartedActivity().getData().toString());

        item.findViewById(R.id.layout_event_location).performClick();
        // With no device fix, the route URL carries only a destination.
        assertEquals("http://maps.google.com/maps?daddr=45.1668,5.7641",
                shadowOf(item).getNextStartedActivity().getData().toString());

        item.findViewById(R.id.layout_event_share).performClick();
        // Sharing goes through a chooser, so the actual share intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(item).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Concert de Noël à 19:30 le 19/12/2026 à Saint-Martin\n"));
    }

    @Test
    public void theTravelTimeIsOnFootWithinAnHourAndByCarBeyond() {
        Activity main = startApp().get();
        locatedAt(45.1700, 5.7600);
        EventItemActivity near = openItem(openEvents(main), "Concert de Noël");
        // The travel text appears asynchronously once the fix is known: 6 minutes on foot from
        // this nearby point.
        waitFor(() -> text(near.getWindow().getDecorView(), R.id.time_walk).equals("À pied 6 min"));

        near.findViewById(R.id.layout_event_location).performClick();
        // With a fix, the route also gets a start point from the device position, written without
        // trailing zeros.
        assertEquals("http://maps.google.com/maps?saddr=45.17,5.76&daddr=45.1668,5.7641",
                shadowOf(near).getNextStartedActivity().getData().toString());

        // the app keeps its bound GPS service (and the lists' tab) in static fields: a new one for the new position
        FabdroidApplication.gpsService = null;
        FabdroidApplication.mServiceBound = false;
        TabListener.tabTag = null;
        locatedAt(45.7640, 4.8357);
        EventItemActivity far = openItem(openEvents(main), "Concert de Noël");
        // From the distant point the trip exceeds an hour on foot, so the label switches to the
        // car.
        waitFor(() -> text(far.getWindow().getDecorView(), R.id.time_walk).equals("En voiture 2 h 27 min"));
    }

    @Test
    public void aFavouriteTogglesOnTheServerAndTheListKnowsIt() throws Exception {
        Activity main = startApp().get();
        // Logs in as user 1, which matches the "1" user id that favoured looks for.
        logIn(1);
        EventActivity events = openEvents(main);
        ShadowActivity.IntentForResult tapped = tap(events, "Cross des écoles");
        EventItemActivity item = Robolectric.buildActivity(EventItemActivity.class, tapped.intent).setup().get();
        ImageView star = item.findViewById(R.id.iv_favorite);
        // The star's state is read from the resource id its background drawable was created from.
        assertEquals(R.drawable.poi_v2_favori_medium_grey, shadowOf(star.getBackground()).getCreatedFromResId());

        item.findViewById(R.id.layout_event_favorite).performClick();
        assertEquals(R.drawable.poi_v2_favori_full_medium_grey, shadowOf(star.getBackground()).getCreatedFromResId());
        // The star changes at once on the click, but the server write happens later, so it is
        // polled.
        waitFor(() -> favoured("1", 2002));
        item.onBackPressed();
        // The back press sets the detail's result, and receiveResult hands it to the list as the
        // system would, so the list can update its own Event.
        shadowOf(events).receiveResult(tapped.intent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        // In date order, "Cross des écoles" is index 1 of category 0.
        Event listed = page(events, 0).mEventList.get(1);
        assertTrue(listed.is_favorite);

        EventItemActivity again = openItem(events, "Cross des écoles");
        again.findViewById(R.id.layout_event_favorite).performClick();
        // The second click removes only this favourite, while the user's favourite on 2001 stays.
        waitFor(() -> !favoured("1", 2002));
        assertTrue(favoured("1", 2001));
    }

    /**
     * Scans the backend favorites collection for a row matching the user id string, subject type
     * "Event" and subject id. Any JSON error is rethrown as an AssertionError, so waitFor lambdas
     * need not declare exceptions.
     */
    private static boolean favoured(String user, int event) {
        try {
            JSONArray favorites = new JSONArray(BackendServer.collection("favorites"));
            for (int i = 0; i < favorites.length(); i++) {
                JSONObject f = favorites.getJSONObject(i);
                if (f.getString("user_id").equals(user) && f.getString("subject_type").equals("Event")
                        && f.getInt("subject_id") == event) return true;
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPendingPushShowsThePushedEventAndAnUnknownOneLeavesTheScreen() {
        Activity main = startApp().get();
        EventActivity events = openEvents(main);
        // The push keys are written after the list opens but before the tap, so the detail reads
        // them at creation and switches to the pushed event.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IS_PUSH", "events").putString("IS_PUSH_ID", "2003").commit();
        EventItemActivity item = openItem(events, "Concert de Noël");
        waitFor(() -> text(item.getWindow().getDecorView(), R.id.header_event_title).equals("Festival Jazz en hiver"));
        // Once shown, the pushed event's id is removed from the preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(item).contains("IS_PUSH_ID"));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IS_PUSH", "events").putString("IS_PUSH_ID", "999999").commit();
        EventItemActivity other = openItem(events, "Concert de Noël");
        // For an unknown id there is nothing to wait for, so the looper runs for a second and the
        // tapped event must still be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Concert de Noël", text(other.getWindow().getDecorView(), R.id.header_event_title));
    }

    @Test
    public void withLoginOnItemATapAsksToLogInAndASingleEventOpensItself() throws Exception {
        // The feature is changed to prompt for login on item taps and to open the event by itself
        // when only one arrives.
        Activity main = startAppWithFeature("events", feature -> feature.put("login_prompt_on", "item")
                .getJSONObject("settings").put("auto_open_when_single", true)).get();
        waitFor(FabdroidApplication.getSession()::isLoggedIn);
        // The session starts logged in, and this click runs before the list opens, so the first
        // tap meets a logged-out user and goes to registration.
        main.findViewById(R.id.menu_log).performClick();
        EventActivity events = openEvents(main);

        assertEquals(MainRegisterActivity.class.getName(), tap(events, "Cross des écoles").intent.getComponent().getClassName());
        logIn(1);
        assertEquals(EventItemActivity.class.getName(), tap(events, "Cross des écoles").intent.getComponent().getClassName());

        // Only element 3, whose id is 2004, is kept in the collection.
        BackendServer.put("events", new JSONArray().put(new JSONArray(BackendServer.collection("events")).get(3)).toString());
        EventActivity single = openEvents(main);
        page(single, 0);
        // With a single event, the list starts the detail by itself, without a tap.
        Intent opened = shadowOf(single).getNextStartedActivityForResult().intent;
        assertEquals(2004, ((Event) opened.getSerializableExtra("EVENT")).id);

        // a later page that brings one event opens that event
        String model = new JSONArray(BackendServer.collection("events")).getJSONObject(0).toString();
        // Eleven copies of the first event on consecutive days: the first page holds ten, so the
        // eleventh arrives only on the next page.
        JSONArray eleven = new JSONArray();
        for (int day = 1; day <= 11; day++) {
            eleven.put(new JSONObject(model).put("id", 2100 + day).put("start_date", String.format("2027-04-%02dT10:00:00.000+0200", day)));
        }
        BackendServer.put("events", eleven.toString());
        EventActivity many = openEvents(main);
        EventFragment all = page(many, 0);
        assertEquals(10, all.mEventList.size());
        while (shadowOf(many).getNextStartedActivityForResult() != null) ;
        // A touch scroll followed by idle is the sequence that makes the page fetch the next
        // batch.
        all.onScrollStateChanged(all.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        all.onScrollStateChanged(all.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> all.mEventList.size() == 11);
        // The page that brings one event opens it: 2100 + 11 gives 2111.
        assertEquals(2111, ((Event) shadowOf(many).getNextStartedActivityForResult().intent.getSerializableExtra("EVENT")).id);
    }
}
