/*
 * Drives the place card from the map's list against the test backend. openCard waits for the
 * list's four places, starts the card for one row through the activity's own factory, and builds
 * the activity from the intent that was started. One test checks the card's header, its
 * add-contact intent, and a favourite that a second tap removes, by counting records in the
 * backend's favorites collection. The other test adds the place to a floor plan block before the
 * map opens, then checks that the plan action targets that block.
 */
package com.norlenor.fabdroid.map;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.indoormap.ImageViewTouchEventActivity;
import com.norlenor.fabdroid.activities.map.MyMapActivity;
import com.norlenor.fabdroid.activities.map.PoiV2ActivityRefactor;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.base.BaseImageViewActivity;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.POIBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** PoiV2ActivityRefactor, the place card of other flavors, reached from the map's list. */
public class PlaceCardTest extends MapTestCase {

    /**
     * The row index picks the place; both tests use row 0, which they expect to be the place with
     * id 3101.
     */
    private static PoiV2ActivityRefactor openCard(MyMapActivity map, int row) {
        ListView list = map.findViewById(R.id.listview_map);
        // The list fills asynchronously, and four places are expected near this position; reading
        // getItem before then would hit an empty adapter.
        waitFor(() -> list.getAdapter().getCount() == 4);
        Feature feature = map.getIntent().getParcelableExtra(MyMapActivity.PARAM_FEATURE);
        // newInstance only starts the card from the map, so the started intent is taken with
        // nextStarted and turned into a live activity by Robolectric.
        PoiV2ActivityRefactor.newInstance(map, (POIBase) list.getAdapter().getItem(row), feature);
        return Robolectric.buildActivity(PoiV2ActivityRefactor.class, nextStarted(map, PoiV2ActivityRefactor.class)).setup().get();
    }

    /**
     * Counts the favorites records for that user and place, so a duplicate would show as a count
     * above one. user_id goes through String.valueOf because get returns an Object, so a numeric 7
     * still matches the session's "7".
     */
    private static int favourites(String userId, int placeId) throws Exception {
        JSONArray all = new JSONArray(BackendServer.collection("favorites"));
        int count = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject fav = all.getJSONObject(i);
            if (String.valueOf(fav.get("user_id")).equals(userId) && fav.getInt("subject_id") == placeId) count++;
        }
        return count;
    }

    @Test
    public void theCardShowsThePlaceWithItsHeaderActionsAndKeepsItAsFavourite() throws Exception {
        // 45.165, 5.765 is the device position both tests give the map.
        MyMapActivity map = openMap("map", MyMapActivity.class, 45.165, 5.765);
        // The user id read next only exists once the session has logged in.
        waitFor(FabdroidApplication.getSession()::isLoggedIn);
        String me = FabdroidApplication.getSession().getUserId();
        PoiV2ActivityRefactor card = openCard(map, 0);

        assertEquals("Médiathèque Paul-Éluard", ((TextView) card.findViewById(R.id.poi_v2_411_name_and_place)).getText().toString());
        assertEquals("04 76 00 10 40", ((TextView) card.findViewById(R.id.poi_v2_contact_phone_tv)).getText().toString());
        LinearLayout actions = card.findViewById(R.id.poi_v2_header_function_ll);
        assertEquals(6, actions.getChildCount());

        card.findViewById(R.id.poi_v2_header_function_add).performClick();
        Intent vcard = shadowOf(card).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, vcard.getAction());
        assertEquals("Médiathèque Paul-Éluard", vcard.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("04 76 00 10 40", vcard.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        card.findViewById(R.id.poi_v2_header_function_favorite).performClick();
        // The favourite toggles. The first tap must add exactly one record for place 3101 and the
        // second must remove it, each reaching the backend asynchronously.
        waitFor(() -> count(me, 3101) == 1);
        card.findViewById(R.id.poi_v2_header_function_favorite).performClick();
        waitFor(() -> count(me, 3101) == 0);
    }

    @Test
    public void theFloorPlanActionOpensThePlanOnThePlacesBlock() throws Exception {
        Activity main = startApp().get();
        JSONArray plans = new JSONArray(BackendServer.collection("floor_plans"));
        // Adds place 3101 to the location_ids of the second block of the first floor plan, and
        // writes the collection back before the map opens so the card finds a plan for this place.
        plans.getJSONObject(0).getJSONArray("blocks").getJSONObject(1).getJSONArray("location_ids").put(3101);
        BackendServer.put("floor_plans", plans.toString());
        MyMapActivity map = openMap(main, "map", MyMapActivity.class, 45.165, 5.765);
        PoiV2ActivityRefactor card = openCard(map, 0);

        LinearLayout actions = card.findViewById(R.id.poi_v2_header_function_ll);
        // The plan action is taken as the second header child, by position rather than by id.
        actions.getChildAt(1).performClick();
        Intent plan = nextStarted(card, ImageViewTouchEventActivity.class);
        // 1612 is expected to be the id of the block edited above.
        assertEquals(1612, plan.getIntExtra(BaseImageViewActivity.BLOCK_ID, 0));
        assertEquals("floor_plan", ((Feature) plan.getParcelableExtra(BaseImageViewActivity.PARAM_FEATURE)).kind);
    }

    /**
     * Rethrows any failure of favourites as an AssertionError, so the waitFor conditions can call
     * it without a try block and a bad collection fails the test with its cause.
     */
    private static int count(String userId, int placeId) {
        try {
            return favourites(userId, placeId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
