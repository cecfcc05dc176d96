/*
 * Exercises the transport feature in order: the line list and its search, the direction dialog,
 * the station list, and a station's timetable. Each screen is built from the intent the previous
 * screen started, read back with shadowOf(...).getNextStartedActivity(). The tests check what was
 * stored by counting rows in the app's Transport, Direction, Station and Schedule tables through
 * repository queries. A test may edit the fake backend's "transports" data after the line list is
 * open; the change still shows in the stations of a direction chosen afterwards.
 */
package com.norlenor.fabdroid.transport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.app.FabdroidApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TransportTest extends AppTestCase {

    private static TransportActivity openLines() {
        // Starts the app and takes the intent the hub builds for "transport".
        Intent intent = openFromHub(startApp().get(), "transport");
        TransportActivity lines = Robolectric.buildActivity(TransportActivity.class, intent).setup().get();
        RecyclerView list = lines.findViewById(R.id.recyclerview_transport);
        // The sample data has two lines, so the list is ready once both rows are laid out.
        waitFor(() -> list.getChildCount() == 2);
        return lines;
    }

    /**
     * Reads only the rows that are laid out. With the two sample lines, every line has a row.
     */
    private static List<String> lineNames(Activity lines) {
        RecyclerView list = lines.findViewById(R.id.recyclerview_transport);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textview_line)).getText().toString());
        }
        return names;
    }

    /**
     * try-with-resources closes the cursor once its rows have been counted.
     */
    private static int rows(String sql) {
        try (Cursor rows = FabdroidApplication.getRepository().getByQueryFromDb(sql)) {
            return rows.getCount();
        }
    }

    /**
     * The badge background is a GradientDrawable, and its colour state list's default colour is
     * the line's colour.
     */
    private static int badgeColour(View row) {
        return ((GradientDrawable) row.findViewById(R.id.img_transport).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void theLinesAreStoredAndListedWithTheirColourAndEnds() {
        Activity lines = openLines();

        assertEquals(List.of("Bus 12", "Tram A"), lineNames(lines));
        assertEquals(2, rows("SELECT * FROM Transport"));
        assertEquals(2, rows("SELECT * FROM Direction WHERE transport_id = 13001"));
        RecyclerView list = lines.findViewById(R.id.recyclerview_transport);
        // Child 1 is "Tram A", following the order asserted above.
        View tram = list.getChildAt(1);
        assertEquals("Gare", ((TextView) tram.findViewById(R.id.textview_start)).getText().toString());
        assertEquals("Campus", ((TextView) tram.findViewById(R.id.textview_end)).getText().toString());
        assertEquals(Color.parseColor("#1976D2"), badgeColour(list.getChildAt(0)));
        assertEquals(Color.parseColor("#D32F2F"), badgeColour(tram));
    }

    @Test
    public void theSearchFiltersTheLinesAndItsSuggestionAsksForADirection() {
        TransportActivity lines = openLines();

        // "métro" matches no line, so the empty layout replaces the list.
        lines.mSearchView.setQuery("métro", false);
        assertEquals(View.VISIBLE, lines.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, lines.findViewById(R.id.recyclerview_transport).getVisibility());

        // The upper-case "TRAM" still matches "Tram A", so the filter ignores case.
        lines.mSearchView.setQuery("TRAM", false);
        waitFor(() -> lineNames(lines).equals(List.of("Tram A")));
        assertEquals(View.GONE, lines.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(1, lines.mSearchView.getSuggestionsAdapter().getCount());
        lines.mSearchView.getSuggestionsAdapter().getCursor().moveToFirst();
        // Column 1 of the suggestion cursor holds the line name.
        assertEquals("Tram A", lines.mSearchView.getSuggestionsAdapter().getCursor().getString(1));
    }

    /** Taps the line, then the direction in the dialog it opens. */
    private static TransportLineActivity openDirection(TransportActivity lines, int line, String direction) {
        ((RecyclerView) lines.findViewById(R.id.recyclerview_transport)).getChildAt(line).performClick();
        // Tapping a line opens an AlertDialog that lists its directions. The item whose text
        // equals the wanted direction is clicked, and that click starts TransportLineActivity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (direction.equals(choices.getAdapter().getItem(i))) shadowOf(dialog).clickOnItem(i);
        }
        Intent intent = shadowOf(lines).getNextStartedActivity();
        TransportLineActivity stations = Robolectric.buildActivity(TransportLineActivity.class, intent).setup().get();
        // The station adapter is set only after the direction's stations are loaded, so the test
        // waits for it.
        waitFor(() -> stationList(stations).getAdapter() != null);
        return stations;
    }

    private static ListView stationList(Activity stations) {
        // StickyListHeadersListView wraps a plain ListView, and the adapter is read from that
        // inner list.
        return ((StickyListHeadersListView) stations.findViewById(R.id.my_lisyt)).getWrappedList();
    }

    /**
     * Each row is built with the adapter's getView, so every station is read even if its row is
     * not on screen.
     */
    private static List<String> stationNames(Activity stations) {
        ListView list = stationList(stations);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_transport)).getText().toString());
        }
        return names;
    }

    @Test
    public void aDirectionRefillsTheStationTablesAndListsItsStations() {
        TransportActivity lines = openLines();
        TransportLineActivity campus = openDirection(lines, 1, "Campus");
        // Choosing "Campus" stores four stations for direction 13011.
        assertEquals(4, rows("SELECT * FROM Station WHERE transport_direction_id = 13011"));

        TransportLineActivity lake = openDirection(lines, 0, "Le Lac");
        assertEquals(List.of("Centre-ville", "Le Lac", "Piscine"), stationNames(lake));
        // the other line's stations and schedules stay
        assertEquals(4 + 3, rows("SELECT * FROM Station"));
        // 4 and 3 are the station counts of the two directions opened. The product works out to
        // (24 + 12) * 7 = 252 schedule rows.
        assertEquals((4 * 6 + 3 * 4) * 7, rows("SELECT * FROM Schedule"));
        // Opening the same direction again leaves the station count at 7. Its rows are replaced,
        // not added a second time.
        openDirection(lines, 0, "Le Lac");
        assertEquals(4 + 3, rows("SELECT * FROM Station"));

        // The lower-case prefix "pisc" matches "Piscine".
        lake.mSearchView.setQuery("pisc", false);
        assertEquals(List.of("Piscine"), stationNames(lake));

        // Tapping the line image shows the enlarged image in place of the list. Back hides the
        // enlarged image again and brings back the list.
        lake.findViewById(R.id.imageview_linebus).performClick();
        assertEquals(View.VISIBLE, lake.findViewById(R.id.imageview_linebus_enlarge).getVisibility());
        assertEquals(View.GONE, lake.findViewById(R.id.my_lisyt).getVisibility());
        lake.onBackPressed();
        assertEquals(View.GONE, lake.findViewById(R.id.imageview_linebus_enlarge).getVisibility());
        assertEquals(View.VISIBLE, lake.findViewById(R.id.my_lisyt).getVisibility());
    }

    private static Activity openStation(TransportLineActivity stations, String name) {
        ListView list = stationList(stations);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The row view comes from the adapter and is not attached to the list. Its own click
            // handler starts StationActivity.
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.list_transport);
            if (name.equals(row.getText().toString())) row.performClick();
        }
        Intent intent = shadowOf(stations).getNextStartedActivity();
        return Robolectric.buildActivity(StationActivity.class, intent).setup().get();
    }

    @Test
    public void aStationShowsItsTimetableFromTheScheduleTable() {
        Activity station = openStation(openDirection(openLines(), 0, "Le Lac"), "Piscine");

        assertEquals("Piscine", text(station, R.id.station_name));
        assertEquals("Le Lac", text(station, R.id.station_direction));
        // The first and last times are shown after their labels: 07:10 and 17:10 for this station.
        assertEquals(station.getString(R.string.first_schedule) + ": 07:10", text(station, R.id.first_start));
        assertEquals(station.getString(R.string.last_schedule) + ": 17:10", text(station, R.id.last_start));
        // today's schedules, once
        assertEquals(4, ((ListView) station.findViewById(R.id.listview_schedule)).getAdapter().getCount());
        assertEquals(View.GONE, station.findViewById(R.id.relativelayout_no_schedule).getVisibility());
    }

    @Test
    public void aStationWithoutSchedulesSaysSo() throws Exception {
        TransportActivity lines = openLines();
        // Index 1 of the backend list holds the line with the "Le Lac" direction, and station 1 of
        // that direction is "Piscine".
        JSONArray transports = new JSONArray(BackendServer.collection("transports"));
        JSONObject pool = transports.getJSONObject(1).getJSONArray("directions").getJSONObject(0)
                .getJSONArray("stations").getJSONObject(1);
        // An empty "days" array leaves the station with no schedules.
        pool.put("days", new JSONArray());
        BackendServer.put("transports", transports.toString());

        Activity station = openStation(openDirection(lines, 0, "Le Lac"), "Piscine");
        assertEquals("Piscine", text(station, R.id.station_name));
        // With no schedules, the no-schedule layout is shown in place of the list.
        assertEquals(View.VISIBLE, station.findViewById(R.id.relativelayout_no_schedule).getVisibility());
        assertEquals(View.GONE, station.findViewById(R.id.listview_schedule).getVisibility());
    }
}
