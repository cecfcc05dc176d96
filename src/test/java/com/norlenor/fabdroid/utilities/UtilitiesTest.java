/*
 * Covers the town information feature: the menu of town items, the history page, the list of
 * procedures with their icons, a procedure's detail screen with its actions, and the warning map's
 * category filter. Screens open the way the app opens them: a row is clicked, then the activity it
 * started is built from shadowOf(...).getNextStartedActivity(). Any edit to the fake backend's
 * "utilities" collection is made after the menu activity is built and before the procedures list
 * is opened. The position is set through Device once the application's GPS service is bound.
 */
package com.norlenor.fabdroid.utilities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.Device;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.utilities.ApproachesActivity;
import com.norlenor.fabdroid.activities.utilities.HistoryActivity;
import com.norlenor.fabdroid.activities.utilities.UtilitiesActivity;
import com.norlenor.fabdroid.activities.utilities.UtilityActing;
import com.norlenor.fabdroid.activities.utilities.WarningActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.Category;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UtilitiesTest extends AppTestCase {

    private static Activity openUtilities() {
        Intent intent = openFromHub(startApp().get(), "general_informations");
        // Returns right after setup without waiting for data. Each caller waits on what it needs.
        return Robolectric.buildActivity(UtilitiesActivity.class, intent).setup().get();
    }

    /**
     * Reads the R.id.utilities_text of each laid-out row. The menu and the procedures list both
     * use that id.
     */
    private static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.utilities_text)).getText().toString());
        }
        return texts;
    }

    /**
     * try-with-resources closes the cursor after its rows are counted.
     */
    private static int count(String sql) {
        try (Cursor rows = FabdroidApplication.getRepository().getByQueryFromDb(sql)) {
            return rows.getCount();
        }
    }

    @Test
    public void theMenuStoresTheTownItemsAndOpensItsTwoEntries() {
        Activity utilities = openUtilities();
        // Menu items are stored after they are fetched, so the test waits on the CityItem table
        // rather than on the views.
        waitFor(() -> count("SELECT * FROM CityItem") == 5);
        assertEquals(2, count("SELECT * FROM Item WHERE parent_id = 5001"));

        RecyclerView menu = utilities.findViewById(R.id.recyclerview_utilities);
        assertEquals(List.of("Histoire de la ville", "Démarches"), rowTexts(menu));
        // Row 0 starts HistoryActivity and row 1 starts ApproachesActivity.
        menu.getChildAt(0).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(utilities).getNextStartedActivity().getComponent().getClassName());
        menu.getChildAt(1).performClick();
        assertEquals(ApproachesActivity.class.getName(), shadowOf(utilities).getNextStartedActivity().getComponent().getClassName());
    }

    private static Activity openMenuEntry(Activity utilities, int row, Class<? extends Activity> type) {
        ((RecyclerView) utilities.findViewById(R.id.recyclerview_utilities)).getChildAt(row).performClick();
        return Robolectric.buildActivity(type, shadowOf(utilities).getNextStartedActivity()).setup().get();
    }

    private static List<String> sectionTitles(Activity screen) {
        // The adapter stays null until the sections are loaded, and the loop then returns an empty
        // list. This lets waitFor poll on the list's size.
        ListAdapter sections = ((android.widget.ListView) screen.findViewById(R.id.expandable_lv)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; sections != null && i < sections.getCount(); i++) {
            titles.add(((TextView) sections.getView(i, null, null).findViewById(R.id.lblListHeader)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theHistoryPageShowsTheTownCardAndShares() {
        Activity history = openMenuEntry(openUtilities(), 0, HistoryActivity.class);
        // The history page is ready once its three section headers exist.
        waitFor(() -> sectionTitles(history).size() == 3);

        assertEquals(List.of("Histoire de Saint-Martin", "Origines", "Patrimoine"), sectionTitles(history));
        assertEquals("Saint-Martin", text(history, R.id.header_name));
        assertEquals("Jeanne Morel", text(history, R.id.mayor));
        assertEquals("14,3 km²", text(history, R.id.region));
        assertEquals("38 200", text(history, R.id.population));
        assertEquals("38400", text(history, R.id.postcode));
        // The department field is hidden.
        assertEquals(View.GONE, history.findViewById(R.id.dept).getVisibility());

        // The share action starts an intent that carries the actual share intent under
        // EXTRA_INTENT, as a chooser does.
        history.findViewById(R.id.action_share).performClick();
        Intent share = shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                history.getString(R.string.title_activity_history) + " de: Saint-Martin"));
    }

    /** The procedures of the sample data, and one more whose icon label the app does not know. */
    private static void addProcedureWithUnknownLabel() throws Exception {
        // Copies entry 1 through a toString round trip so the original entry is left unchanged.
        // The copy gets id 5006, the label "census", a phone of a single space and an empty email.
        JSONArray utilities = new JSONArray(BackendServer.collection("utilities"));
        utilities.put(new JSONObject(utilities.getJSONObject(1).toString())
                .put("id", 5006).put("title", "Recensement").put("logo_label", "census")
                .put("phone", " ").put("email", ""));
        BackendServer.put("utilities", utilities.toString());
    }

    private static Activity openProcedures(boolean withUnknownLabel) throws Exception {
        Activity utilities = openUtilities();
        // The extra procedure is added after the menu activity is built but before the procedures
        // list fetches its data.
        if (withUnknownLabel) addProcedureWithUnknownLabel();
        Activity procedures = openMenuEntry(utilities, 1, ApproachesActivity.class);
        RecyclerView list = procedures.findViewById(R.id.recyclerview_approaches);
        // Four procedures are expected from the sample data, or five with the added one.
        waitFor(() -> list.getChildCount() == (withUnknownLabel ? 5 : 4));
        return procedures;
    }

    private static int icon(View row) {
        // Returns the drawable resource the row's image was created from, so icons are compared by
        // resource id.
        return shadowOf(((ImageView) row.findViewById(R.id.utilities_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theProceduresShowTheIconOfTheirLabel() throws Exception {
        Activity procedures = openProcedures(true);
        RecyclerView list = procedures.findViewById(R.id.recyclerview_approaches);

        assertEquals(List.of("Acte de naissance", "Carte d'identité", "Passeport", "Inscription scolaire", "Recensement"),
                rowTexts(list));
        assertEquals(R.drawable.utility_birth_act, icon(list.getChildAt(0)));
        assertEquals(R.drawable.utility_identity_card, icon(list.getChildAt(1)));
        assertEquals(R.drawable.utility_enroll_school, icon(list.getChildAt(3)));
        // The unknown "census" label falls back to the icon_town_story drawable.
        assertEquals(R.drawable.icon_town_story, icon(list.getChildAt(4)));
        // Once the list has loaded, both the progress bar and the empty view are hidden.
        assertEquals(View.GONE, procedures.findViewById(R.id.approaches_pb).getVisibility());
        assertEquals(View.GONE, procedures.findViewById(R.id.empty_view).getVisibility());
    }

    private static Activity openProcedure(Activity procedures, int row) {
        ((RecyclerView) procedures.findViewById(R.id.recyclerview_approaches)).getChildAt(row).performClick();
        // Clicking a procedure row starts UtilityActing, built here from that intent.
        Intent procedure = shadowOf(procedures).getNextStartedActivity();
        return Robolectric.buildActivity(UtilityActing.class, procedure).setup().get();
    }

    /** The position service, bound as the system binds it, and the device's position. */
    private static void serveGpsAt(double latitude, double longitude) {
        // Steps must run in this order. The service is made available first, then the application
        // binds it, and the position is set only once gpsService is non-null.
        Device.runsGpsService();
        FabdroidApplication.getGPService();
        waitFor(() -> FabdroidApplication.gpsService != null);
        Device.at(latitude, longitude);
    }

    @Test
    public void aProcedureShowsItsTextAndItsActions() throws Exception {
        Activity procedures = openProcedures(false);
        // The position is set before the procedure opens, so its travel time can be computed.
        serveGpsAt(45.17, 5.76);
        Activity procedure = openProcedure(procedures, 1);

        assertEquals("Carte d'identité", text(procedure, R.id.header_name));
        assertEquals("1 place de la Mairie\n38400 Saint-Martin", text(procedure, R.id.address));
        assertEquals(List.of("Carte d'identité"), sectionTitles(procedure));
        // travel time from the position to the town hall, from the directions service
        waitFor(() -> text(procedure, R.id.gotopoi).startsWith(procedure.getString(R.string.walking) + " "));

        // The call action dials the procedure's phone number as a tel: URI.
        procedure.findViewById(R.id.action_call).performClick();
        assertEquals("tel:04 76 00 10 00", shadowOf(procedure).getNextStartedActivity().getDataString());
        procedure.findViewById(R.id.action_route).performClick();
        String route = shadowOf(procedure).getNextStartedActivity().getDataString();
        // The route URI gives the destination latitude as daddr. The URI itself is the failure
        // message.
        assertTrue(route, route.contains("daddr=45.167"));
        procedure.findViewById(R.id.acting_online).performClick();
        Intent mail = shadowOf(procedure).getNextStartedActivity();
        // The online action writes a mail to the procedure's address, with its title as the
        // subject.
        assertEquals("mailto:etat-civil@saint-martin.example", mail.getDataString());
        assertEquals("Carte d'identité", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        procedure.findViewById(R.id.action_share).performClick();
        Intent share = shadowOf(procedure).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Carte d'identité\n"));
    }

    @Test
    public void aProcedureWithoutPhoneOrEmailHasNoCallNorOnlineStep() throws Exception {
        // Row 4 is the added "Recensement", whose phone is a single space and whose email is
        // empty.
        Activity procedure = openProcedure(openProcedures(true), 4);

        assertEquals("Recensement", text(procedure, R.id.header_name));
        // The blank phone hides both the phone line and the call action, and the empty email hides
        // the online step.
        assertEquals(View.GONE, procedure.findViewById(R.id.phone).getVisibility());
        assertEquals(View.GONE, procedure.findViewById(R.id.action_call).getVisibility());
        assertEquals(View.GONE, procedure.findViewById(R.id.acting_online).getVisibility());
        // without a position, the route opens nothing
        procedure.findViewById(R.id.action_route).performClick();
        // No position is served in this test, so the route action starts nothing.
        assertNull(shadowOf(procedure).getNextStartedActivity());
    }

    @Test
    public void aProcedureWithNoEmailAtAllStillShowsItsCard() throws Exception {
        Activity utilities = openUtilities();
        JSONArray sample = new JSONArray(BackendServer.collection("utilities"));
        // The "email" key is removed entirely, not just blanked, and the procedure card must still
        // show.
        sample.getJSONObject(2).remove("email");
        BackendServer.put("utilities", sample.toString());
        Activity procedures = openMenuEntry(utilities, 1, ApproachesActivity.class);
        RecyclerView list = procedures.findViewById(R.id.recyclerview_approaches);
        waitFor(() -> list.getChildCount() == 4);
        Activity procedure = openProcedure(procedures, 1);

        assertEquals("Carte d'identité", text(procedure, R.id.header_name));
        assertEquals("1 place de la Mairie\n38400 Saint-Martin", text(procedure, R.id.address));
        // A missing email hides the online step, just as an empty one does.
        assertEquals(View.GONE, procedure.findViewById(R.id.acting_online).getVisibility());
    }

    @Test
    public void theWarningMapListsTheRiskCategoriesAndFiltersOnOne() throws Exception {
        Intent hub = openFromHub(startApp().get(), "general_informations");
        // The hub intent's extras are copied into an explicit intent for WarningActivity.
        Activity warnings = Robolectric.buildActivity(WarningActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WarningActivity.class).putExtras(hub)).setup().get();
        android.widget.GridView grid = warnings.findViewById(R.id.gridview_map);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Inondation", ((Category) grid.getAdapter().getItem(0)).name);
        assertEquals("Tempête", ((Category) grid.getAdapter().getItem(1)).name);

        // CATEGORY_FILTER_ID is not accessible from the test, so reflection reads it.
        Field filter = WarningActivity.class.getDeclaredField("CATEGORY_FILTER_ID");
        filter.setAccessible(true);
        warnings.findViewById(R.id.button_filter).performClick();
        // Clicking grid position 1 ("Tempête") sets the filter to 2. Clicking it again clears the
        // filter to null, so a second click on the same category undoes it.
        grid.performItemClick(null, 1, 1);
        assertEquals(2, filter.get(warnings));
        grid.performItemClick(null, 1, 1);
        assertNull(filter.get(warnings));
    }
}
