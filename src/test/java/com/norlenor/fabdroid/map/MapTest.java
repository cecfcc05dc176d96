/*
 * Tests the town map and the place-detail screen it opens, mostly through openMap, which starts
 * the map at a given user position. Places load asynchronously into both a ListView and the map's
 * markers, so tests wait on their counts before asserting. The list is ordered by distance from
 * the user. Marker order is not relied on, so markers() sorts the titles. The detail tests check
 * the phone number, the walking or driving time, the small map's single marker, and the route,
 * call and share intents.
 */
package com.norlenor.fabdroid.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.norlenor.fabdroid.Device;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.map.MyMapActivity;
import com.norlenor.fabdroid.activities.map.PoiDetailsActivity;
import com.norlenor.fabdroid.bean.POIBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends MapTestCase {

    /** Taps that row of the map's list and opens the place's screen. */
    private static PoiDetailsActivity openPlace(MyMapActivity map, ListView list, int row) {
        // performItemClick with a null view triggers the list's item-click listener for that
        // position, standing in for a touch.
        list.performItemClick(null, row, row);
        return Robolectric.buildActivity(PoiDetailsActivity.class, nextStarted(map, PoiDetailsActivity.class)).setup().get();
    }

    private static List<String> markers(MyMapActivity map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.mMap.getMarkers()) titles.add(marker.getTitle());
        // Sorting by natural order makes the comparison independent of the order the markers were
        // added in.
        titles.sort(null);
        return titles;
    }

    @Test
    public void theMapShowsTheTownPlacesAroundTheUserNearestFirst() {
        MyMapActivity map = openMap("map", MyMapActivity.class, 45.165, 5.765);
        ListView list = map.findViewById(R.id.listview_map);
        waitFor(() -> map.mMap != null && map.mMap.getMarkers().size() == 4 && list.getAdapter().getCount() == 4);

        // When the user is inside the town, the camera centres on the user's own position.
        assertEquals(new LatLng(45.165, 5.765), map.mMap.getCameraPosition().target);
        // The list runs nearest first from 45.165, 5.765, while the sorted marker titles run
        // alphabetically.
        assertEquals(List.of("Médiathèque Paul-Éluard", "Hôtel de ville", "Piscine municipale", "Stade des Alpins"), rows(list));
        assertEquals(List.of("Hôtel de ville", "Médiathèque Paul-Éluard", "Piscine municipale", "Stade des Alpins"), markers(map));
        assertTrue(map.mMap.getMarkers().get(0).toString(), map.mMap.getMarkers().get(0).toString().contains("bitmap=48x48"));
    }

    @Test
    public void aUserOutsideTheTownIsShownTheTownHallWithAWarning() {
        // 45.30, 5.90 lies outside the town, so the camera falls back to the town hall and a
        // warning dialog appears.
        MyMapActivity map = openMap("map", MyMapActivity.class, 45.30, 5.90);
        waitFor(() -> map.mMap != null && !map.mMap.getMarkers().isEmpty());

        assertEquals(new LatLng(45.1672, 5.7653), map.mMap.getCameraPosition().target);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Attention", shadowOf(warning).getTitle().toString());
    }

    @Test
    public void withNoPositionTheMapAsksForTheLocationAndClosesWhenRefused() {
        Activity main = startApp().get();
        Intent intent = openFromHub(main, "map");
        LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // GPS is disabled before the map is built, so the map has no position and asks for
        // location to be turned on.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MyMapActivity map = Robolectric.buildActivity(MyMapActivity.class, intent).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(map.getString(R.string.active_geoloc), shadowOf(ask).getMessage().toString());
        // Refusing the request must close the map.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(map::isFinishing);
    }

    @Test
    public void choosingACategoryShowsOnlyItsPlacesAndChoosingItAgainShowsAll() {
        MyMapActivity map = openMap("map", MyMapActivity.class, 45.165, 5.765);
        ListView list = map.findViewById(R.id.listview_map);
        waitFor(() -> list.getAdapter().getCount() == 4);

        map.findViewById(R.id.button_filter).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.panel_filter).getVisibility());
        GridView categories = map.findViewById(R.id.gridview_map);
        // Runs pending main-looper work for 100 ms, so the grid's cells exist before child 1 is
        // read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View sport = categories.getChildAt(1);
        assertEquals("Sport", ((TextView) sport.findViewById(R.id.text_poi_filter)).getText().toString());
        // The category icon loads asynchronously, so the click waits until it is set.
        waitFor(() -> ((ImageView) sport.findViewById(R.id.image_poi_filter)).getDrawable() != null);
        // Choosing Sport narrows both the list and the markers to the two sport places and hides
        // the panel.
        categories.performItemClick(null, 1, 1);
        waitFor(() -> list.getAdapter().getCount() == 2 && map.mMap.getMarkers().size() == 2);
        assertEquals(List.of("Piscine municipale", "Stade des Alpins"), rows(list));
        assertEquals(List.of("Piscine municipale", "Stade des Alpins"), markers(map));
        assertTrue(map.findViewById(R.id.panel_filter).getVisibility() != View.VISIBLE);

        map.findViewById(R.id.button_filter).performClick();
        // Choosing the same category again clears the filter, bringing back all four places.
        categories.performItemClick(null, 1, 1);
        waitFor(() -> list.getAdapter().getCount() == 4 && map.mMap.getMarkers().size() == 4);
    }

    @Test
    public void aListTapOpensThePlaceToCallShareAndSeeTheWalkingTime() {
        MyMapActivity map = openMap("map", MyMapActivity.class, 45.165, 5.765);
        ListView list = map.findViewById(R.id.listview_map);
        waitFor(() -> list.getAdapter().getCount() == 4);
        PoiDetailsActivity poi = openPlace(map, list, 0);

        assertEquals("Médiathèque Paul-Éluard", ((TextView) poi.findViewById(R.id.header_name)).getText().toString());
        assertEquals("04 76 00 10 40", ((TextView) poi.findViewById(R.id.phone)).getText().toString());
        TextView time = poi.findViewById(R.id.time_walk);
        // The walking time is computed asynchronously, so the label is only final once it starts
        // with the walking text.
        waitFor(() -> time.getText().toString().startsWith(poi.getString(R.string.walking)));
        assertEquals(poi.getString(R.string.walking) + " 2 min", time.getText().toString());

        // A one-element array lets the getMapAsync callback hand the detail screen's map back to
        // the test.
        GoogleMap[] small = new GoogleMap[1];
        ((MapFragment) poi.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> small[0] = m);
        waitFor(() -> small[0] != null && small[0].getMarkers().size() == 1);
        assertEquals(new LatLng(45.1662, 5.7668), small[0].getMarkers().get(0).getPosition());

        poi.findViewById(R.id.action_route).performClick();
        // The route intent uses the user's position as the start and the place as the destination.
        assertEquals("http://maps.google.com/maps?saddr=45.165,5.765&daddr=45.1662,5.7668",
                shadowOf(poi).getNextStartedActivity().getDataString());
        poi.findViewById(R.id.action_call).performClick();
        Intent call = shadowOf(poi).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:04 76 00 10 40", call.getDataString());
        poi.findViewById(R.id.action_share).performClick();
        // Share wraps the real send intent in a chooser, and EXTRA_INTENT unwraps it.
        Intent share = shadowOf(poi).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Médiathèque Paul-Éluard à 4 rue de la République"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(": https://store.example/saint-martin"));
    }

    @Test
    public void aMarkersInfoWindowOpensItsPlace() {
        MyMapActivity map = openMap("map", MyMapActivity.class, 45.165, 5.765);
        waitFor(() -> map.mMap != null && map.mMap.getMarkers().size() == 4);
        for (Marker marker : map.mMap.getMarkers()) {
            // Only the swimming pool's marker gets the info-window click, so the detail intent
            // must carry that place.
            if (marker.getTitle().equals("Piscine municipale")) map.mMap.performInfoWindowClick(marker);
        }
        Intent detail = nextStarted(map, PoiDetailsActivity.class);
        assertEquals(3102, ((POIBase) detail.getSerializableExtra(PoiDetailsActivity.PARAM_POI)).id);
    }

    @Test
    public void aPlaceWithNoPhoneHasNoCallAction() {
        MyMapActivity map = openMap("map", MyMapActivity.class, 45.165, 5.765);
        ListView list = map.findViewById(R.id.listview_map);
        waitFor(() -> list.getAdapter().getCount() == 4);
        PoiDetailsActivity poi = openPlace(map, list, 3);

        assertEquals("Stade des Alpins", ((TextView) poi.findViewById(R.id.header_name)).getText().toString());
        // A place without a phone number hides both the call action and the phone label.
        assertEquals(View.GONE, poi.findViewById(R.id.action_call).getVisibility());
        assertEquals(View.GONE, poi.findViewById(R.id.phone).getVisibility());
    }

    @Test
    public void aPlaceOverAnHourAwayOnFootShowsTheDrivingTime() {
        // From this position the first listed place is the town hall, more than an hour away on
        // foot, so the driving time is shown instead.
        MyMapActivity map = openMap("map", MyMapActivity.class, 45.2105, 5.812);
        ListView list = map.findViewById(R.id.listview_map);
        waitFor(() -> list.getAdapter().getCount() > 0);
        PoiDetailsActivity poi = openPlace(map, list, 0);

        assertEquals("Hôtel de ville", ((TextView) poi.findViewById(R.id.header_name)).getText().toString());
        TextView time = poi.findViewById(R.id.time_walk);
        waitFor(() -> time.getText().toString().startsWith(poi.getString(R.string.driving)));
        assertEquals(poi.getString(R.string.driving) + " 9 min", time.getText().toString());
    }

    @Test
    public void backFromAPlaceTheMapIsCentredOnIt() {
        Activity main = startApp().get();
        Intent intent = openFromHub(main, "map");
        // The map is built here instead of through openMap so that its controller can be kept for
        // the lifecycle calls below.
        Device.runsGpsService();
        Device.at(45.165, 5.765);
        ActivityController<MyMapActivity> controller = Robolectric.buildActivity(MyMapActivity.class, intent).setup();
        MyMapActivity map = controller.get();
        ListView list = map.findViewById(R.id.listview_map);
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Row 2 is the swimming pool in the distance order checked above.
        list.performItemClick(null, 2, 2);
        nextStarted(map, PoiDetailsActivity.class);

        // Pausing through resuming mimics returning from the detail screen. The camera must then
        // move to the chosen place, not to the user.
        controller.pause().stop().restart().start().resume();
        // Coordinates are compared within 1e-4 degrees, since the camera target is held as
        // doubles.
        waitFor(() -> Math.abs(map.mMap.getCameraPosition().target.latitude - 45.1631) < 1e-4);
        assertEquals(5.7721, map.mMap.getCameraPosition().target.longitude, 1e-4);
    }
}
