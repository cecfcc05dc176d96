/*
 * Checks the emergency-places map, opened through openMap with a simulated user position. Its list
 * and its map markers must both show the three places. Choosing a category in the filter grid must
 * narrow both to that category's single place. The list and the markers fill asynchronously, so
 * each test waits on their counts before asserting.
 */
package com.norlenor.fabdroid.map;

import android.widget.GridView;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.emergency.EmergencyActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EmergencyTest extends MapTestCase {

    @Test
    public void theEmergencyPlacesAreListedAndPinnedByCategory() {
        EmergencyActivity emergencies = openMap("emergencies", EmergencyActivity.class, 45.165, 5.765);
        ListView list = emergencies.findViewById(R.id.listview_map);
        // The map object itself is set asynchronously, so it is null-checked before its markers
        // are counted.
        waitFor(() -> emergencies.mMap != null && emergencies.mMap.getMarkers().size() == 3 && list.getAdapter().getCount() == 3);

        assertEquals(List.of("Commissariat de police", "Caserne des pompiers", "Centre hospitalier"), rows(list));
        for (Marker marker : emergencies.mMap.getMarkers()) {
            // Every marker must carry a 48x48 icon, read from the marker's string form.
            assertTrue(marker.toString(), marker.toString().contains("bitmap=48x48"));
        }
    }

    @Test
    public void choosingAnEmergencyCategoryShowsOnlyItsPlaces() {
        EmergencyActivity emergencies = openMap("emergencies", EmergencyActivity.class, 45.165, 5.765);
        ListView list = emergencies.findViewById(R.id.listview_map);
        waitFor(() -> list.getAdapter().getCount() == 3);

        emergencies.findViewById(R.id.button_filter).performClick();
        GridView categories = emergencies.findViewById(R.id.gridview_map);
        // Grid position 1 is the category whose only place is the fire station, as the assertions
        // below show.
        categories.performItemClick(null, 1, 1);
        waitFor(() -> list.getAdapter().getCount() == 1 && emergencies.mMap.getMarkers().size() == 1);
        assertEquals(List.of("Caserne des pompiers"), rows(list));
        assertEquals("Caserne des pompiers", emergencies.mMap.getMarkers().get(0).getTitle());
    }
}
