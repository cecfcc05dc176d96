/*
 * Robolectric tests of the alert flow, from category grid through report form, photo, address and
 * map to the sent confirmation, plus the list of other users' reports and the category information
 * screen. Each test starts the app, opens the alert screen from the hub, and drives the next
 * screen by building it from the intent the previous one started. The Device shadows stand in for
 * location, geocoding and pictures, and the fake backend records each posted report, so tests read
 * the last stored alert back to check the sent fields. Helpers share no state beyond the
 * pending-intent queues of each shadowed activity.
 */
package com.norlenor.fabdroid.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.Device;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.activities.alert.AlertActivity;
import com.norlenor.fabdroid.activities.alert.AlertInformationActivity;
import com.norlenor.fabdroid.activities.map.MapZoomedActivity;
import com.norlenor.fabdroid.adapter.ReportingAdapter;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.fragments.alert.AlertListFragment;
import com.norlenor.fabdroid.viewholders.ReportingViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Play services and geocoding are replaced by the Device shadows, so positions and addresses come
 * from what each test registers through Device.
 */
@Config(shadows = {Device.PlayServices.class, Device.Geocoding.class})
public class AlertTest extends AppTestCase {

    private static Activity openAlerts(Activity main) {
        // The hub returns the intent for the "alert" feature, and the alert screen is built and
        // fully set up from it.
        return Robolectric.buildActivity(AlertActivity.class, openFromHub(main, "alert")).setup().get();
    }

    /** Taps the first category ("Voirie") of the alert screen and opens the report form. */
    private static Activity openForm(Activity alerts) {
        GridView grid = alerts.findViewById(R.id.gridview_alert);
        grid.performItemClick(null, 0, 0);
        // The grid click only records a start request, so the form is built from that intent;
        // idling the main looper then runs the work the form posts on creation.
        Activity form = Robolectric.buildActivity(AlertInfoActivity.class, shadowOf(alerts).getNextStartedActivity()).setup().get();
        shadowOf(form.getMainLooper()).idle();
        return form;
    }

    /** Taps the photo area, picks that item of the dialog and gives the picker's answer. */
    private static void addPhoto(Activity form, int item, Intent answer) throws Exception {
        form.findViewById(R.id.alert_camera).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        // Item 0 of the dialog is the camera and item 1 the gallery, as the two report tests use
        // them.
        Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
        // Drains the same picker launch from the plain started queue, so that a later lookup of
        // started screens finds the confirmation instead of the picker.
        shadowOf(form).getNextStartedActivity();
        // A null answer means the camera path: the camera hands back no data, so a black picture
        // is written to the URI the form passed in the "output" extra before the result is
        // delivered.
        if (answer == null) {
            Uri output = asked.getParcelableExtra("output");
            Device.picture(new File(output.getPath()), Color.BLACK);
        }
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, answer);
    }

    private static Intent sendAndWaitForConfirmation(Activity form, String description) {
        ((EditText) form.findViewById(R.id.alert_edittext)).setText(description);
        form.findViewById(R.id.alert_send).performClick();
        // Blocks until the form starts the confirmation screen, which happens after the report is
        // posted, so the backend holds it when this returns.
        return nextStarted(form, AlertSendActivity.class);
    }

    private static JSONArray alerts() throws Exception {
        // The backend collection is read afresh on each call, so a count taken before an action
        // can be compared with one taken after.
        return new JSONArray(BackendServer.collection("alerts"));
    }

    private static JSONObject lastAlert() throws Exception {
        // The newest report is taken as the last element of the collection.
        return alerts().getJSONObject(alerts().length() - 1);
    }

    private static GoogleMap map(Activity screen, int mapId) {
        // The report form nests its map fragment in the child manager of the fragment in
        // container, while the zoomed screen holds it directly in its own manager.
        SupportMapFragment fragment = (SupportMapFragment) (screen instanceof AlertInfoActivity
                ? ((AlertInfoActivity) screen).getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager()
                : ((MapZoomedActivity) screen).getSupportFragmentManager()).findFragmentById(mapId);
        // A one-slot array lets the callback lambda store the map, since a captured local must be
        // effectively final.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The type of the picture the backend serves at that path (its placeholders are PNG). */
    private static String servedType(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://server.example" + path).openConnection();
        // Returns status and content type joined by a space, for example "200 image/jpeg", which
        // the report tests compare against to show the uploaded photo is served rather than a PNG
        // placeholder.
        return connection.getResponseCode() + " " + connection.getContentType();
    }

    @Test
    public void theAlertCategoriesShowWithTheirPicturesAndTheReportsButton() {
        Activity alerts = openAlerts(startApp().get());
        GridView grid = alerts.findViewById(R.id.gridview_alert);
        assertEquals(3, grid.getAdapter().getCount());
        // Category pictures load asynchronously, so the test waits until all three cells exist and
        // the third has a bitmap background before reading its label.
        waitFor(() -> grid.getChildCount() == 3 && grid.getChildAt(2).getBackground() instanceof BitmapDrawable);
        assertEquals("Éclairage public", ((TextView) grid.getChildAt(2).findViewById(R.id.item_alert)).getText().toString());
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.ll_button_alerts).getVisibility());
    }

    @Test
    public void withTheLocationOffTheScreenOpensItsSettingsThenWaitsForAFix() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Activity main = startApp().get();
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity alerts = openAlerts(main);
        while (shadowOf(alerts).getNextStartedActivityForResult() != null) ;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The loop above drains every launch-for-result the screen made on opening, so after the
        // dialog's positive button and an idle, the next one is the location settings request.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(alerts).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // switched on, with no position known yet: the screen asks for one and waits
        int listening = shadowOf(manager).getLocationUpdateListeners().size();
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(alerts).receiveResult(settings, Activity.RESULT_OK, null);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // Coming back from settings with GPS on and no fix yet, the screen shows a waiting dialog
        // and registers exactly one more location listener; the fix set next closes the dialog.
        assertEquals(listening + 1, shadowOf(manager).getLocationUpdateListeners().size());
        Device.at(45.1641, 5.7660);
        waitFor(() -> !waiting.isShowing());
    }

    @Test
    public void theReportsButtonIsHiddenWhenTheFeatureDoesNotShowUsersAlerts() throws Exception {
        // The setting is stored as the string "false", and the alert screen then hides the reports
        // button.
        Activity main = startAppWithFeature("alert", feature -> feature.getJSONObject("settings").put("display_users_alerts", "false")).get();

        assertEquals(View.GONE, openAlerts(main).findViewById(R.id.ll_button_alerts).getVisibility());
    }

    @Test
    public void otherUsersReportsAreListedWithTheirState() {
        Activity alerts = openAlerts(startApp().get());
        alerts.findViewById(R.id.ll_button_alerts).performClick();
        // The list fragment is swapped in and its adapter set asynchronously, so both are awaited
        // before the rows are read.
        waitFor(() -> alerts.getFragmentManager().findFragmentById(R.id.main_layout_alert) instanceof AlertListFragment
                && ((RecyclerView) alerts.findViewById(R.id.rv_list_alerts)).getAdapter() != null);
        RecyclerView list = alerts.findViewById(R.id.rv_list_alerts);
        ReportingAdapter adapter = (ReportingAdapter) list.getAdapter();
        assertEquals(6, adapter.getItemCount());

        List<String> states = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are created and bound by hand for every position, so off-screen items are
            // checked too instead of only the children laid out.
            ReportingViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            TextView state = row.itemView.findViewById(R.id.tv_reporting_state);
            states.add(state.getText().toString());
            colours.add(state.getCurrentTextColor());
            rows.add(row.itemView);
        }
        View newest = rows.get(0);
        assertEquals("Éclairage public", ((TextView) newest.findViewById(R.id.tv_reporting_title)).getText().toString());
        assertEquals("14/12/2026", ((TextView) newest.findViewById(R.id.tv_reporting_date)).getText().toString());
        assertEquals("Rue des Tilleuls", ((TextView) newest.findViewById(R.id.tv_reporting_address_1)).getText().toString());
        assertEquals("38400, Saint-Martin", ((TextView) newest.findViewById(R.id.tv_reporting_address_2)).getText().toString());
        assertEquals("Description : Lampadaire éteint depuis une semaine.",
                ((TextView) newest.findViewById(R.id.tv_reporting_description)).getText().toString());
        ImageView picture = newest.findViewById(R.id.iv_reporting_picture);
        waitFor(() -> picture.getDrawable() != null);
        // newest first: raised, waiting, pending, done, transmitted, refused
        int orange = alerts.getResources().getColor(R.color.orange);
        assertEquals(List.of("• Non traité", "• En attente", "• En cours de traitement", "• Traité", "• Transmis et clôturé", "• Refusé"), states);
        // Colours follow the states row by row: blue for not handled, orange for both waiting
        // states, green for handled and transmitted, red for refused.
        assertEquals(List.of(Color.BLUE, orange, orange, Color.GREEN, Color.GREEN, Color.RED), colours);
        // The fifth row, the transmitted one, shows no description line.
        assertEquals(View.GONE, rows.get(4).findViewById(R.id.tv_reporting_description).getVisibility());
    }

    @Test
    public void aReportWithAGalleryPhotoAndTheDevicesAddressIsSent() throws Exception {
        Device.address("12 avenue Gabriel-Péri", "38400", "Saint-Martin", 45.1641, 5.7660);
        Device.address("Place du Marché", "38400", "Saint-Martin", 45.1667, 5.7649);
        // The app's GPS service only starts its updates once a form binds it, which is why the
        // first form below has no address yet.
        Device.runsGpsService();
        Activity main = startApp().get();
        // The device fix is close to the first registered address; the form shows that address,
        // and the report later carries the address coordinates, not the fix.
        Device.at(45.1642, 5.7661);
        Activity alerts = openAlerts(main);

        // the first form binds the app's GPS service: no position yet; back returns to the categories
        Activity first = openForm(alerts);
        assertEquals("", text(first, R.id.alert_address));
        first.onBackPressed();
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());

        Activity form = openForm(alerts);
        // The second form gets a fix and resolves it to the nearest registered address, filling
        // street, zip code and city.
        assertEquals("12 avenue Gabriel-Péri", text(form, R.id.alert_address));
        assertEquals("38400", text(form, R.id.alert_zipcode));
        assertEquals("Saint-Martin", text(form, R.id.alert_city));
        GoogleMap preview = map(form, R.id.map_alert);
        // The preview marker sits at the raw device fix.
        assertEquals(new LatLng(45.1642, 5.7661), preview.getMarkers().get(0).getPosition());

        preview.performMapClick(new LatLng(45.1642, 5.7661));
        Intent zoomed = shadowOf(form).getNextStartedActivity();
        Activity zoom = Robolectric.buildActivity(MapZoomedActivity.class, zoomed).setup().get();
        waitFor(() -> !map(zoom, R.id.map_zoomed).getMarkers().isEmpty());
        // The zoomed screen places its marker at the resolved address coordinates and zooms to 18,
        // unlike the preview that uses the fix.
        assertEquals(new LatLng(45.1641, 5.7660), map(zoom, R.id.map_zoomed).getMarkers().get(0).getPosition());
        assertEquals(18f, map(zoom, R.id.map_zoomed).getCameraPosition().zoom, 0f);

        addPhoto(form, 1, new Intent().setData(Uri.fromFile(Device.picture(File.createTempFile("gallery", ".png"), Color.BLACK))));
        // Once a photo is set, the hint text over the photo area is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.alert_text_camera).getVisibility());
        Intent confirmation = sendAndWaitForConfirmation(form, "Nid-de-poule devant la boulangerie");

        JSONObject sent = lastAlert();
        assertEquals("voirie", sent.getString("category"));
        assertEquals(8, sent.getInt("feature_id"));
        assertEquals("12 avenue Gabriel-Péri", sent.getString("address"));
        assertEquals("38400", sent.getString("zip_code"));
        assertEquals("Nid-de-poule devant la boulangerie", sent.getString("description"));
        // The sent latitude and longitude match the geocoded address coordinates rather than the
        // device fix, to within 1e-9.
        assertEquals(45.1641, sent.getDouble("latitude"), 1e-9);
        assertEquals(5.7660, sent.getDouble("longitude"), 1e-9);
        assertEquals(FabdroidApplication.getSession().getUserId(), sent.getString("user_id"));
        assertEquals("200 image/jpeg", servedType(sent.getString("thumb")));

        Activity done = Robolectric.buildActivity(AlertSendActivity.class, confirmation).setup().get();
        View button = done.findViewById(R.id.alert_send_btn);
        assertEquals(done.getString(R.string.report_send), ((TextView) ((ViewGroup) button.getParent()).getChildAt(0)).getText().toString());
        button.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertTrue(done.isFinishing());
        // A recreated confirmation screen is checked too, to show the close menu item still leads
        // back to the main screen after recreation.
        Activity closed = Robolectric.buildActivity(AlertSendActivity.class, confirmation).setup().recreate().get();
        shadowOf(closed).clickMenuItem(R.id.action_close);
        assertEquals(MainActivity.class.getName(), shadowOf(closed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReportWithACameraPhotoAndATypedAddressIsSent() throws Exception {
        Device.address("3 rue des Écoles", "38400", "Saint-Martin", 45.1690, 5.7630);
        Device.hasCamera();
        Activity form = openForm(openAlerts(startApp().get()));

        // Typing an address opens the update screen for a result, and its result is passed back to
        // the form by hand because Robolectric does not return it itself.
        form.findViewById(R.id.alert_update_address).performClick();
        Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity update = Robolectric.buildActivity(AlertInfoUpdateActivity.class, asked).setup().get();
        ((EditText) update.findViewById(R.id.alert_update_address1)).setText("3 rue des Écoles");
        ((EditText) update.findViewById(R.id.alert_update_zipcode)).setText("38400");
        ((EditText) update.findViewById(R.id.alert_update_city)).setText("Saint-Martin");
        update.findViewById(R.id.alert_update).performClick();
        assertTrue(update.isFinishing());
        shadowOf(form).receiveResult(asked, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        assertEquals("3 rue des Écoles", text(form, R.id.alert_address));
        assertEquals("Saint-Martin", text(form, R.id.alert_city));

        addPhoto(form, 0, null);
        sendAndWaitForConfirmation(form, "Graffitis sur le mur de l'école");

        JSONObject sent = lastAlert();
        assertEquals("3 rue des Écoles", sent.getString("address"));
        // The coordinates come from geocoding the typed address, since no device fix was set in
        // this test.
        assertEquals(45.1690, sent.getDouble("latitude"), 1e-9);
        assertEquals(5.7630, sent.getDouble("longitude"), 1e-9);
        assertEquals("200 image/jpeg", servedType(sent.getString("thumb")));
    }

    @Test
    public void aReportNeedsADescriptionAPhotoAndAnAddressThatExists() throws Exception {
        Activity form = openForm(openAlerts(startApp().get()));
        int before = alerts().length();

        form.findViewById(R.id.alert_send).performClick();
        // Checks run in order, description first, then picture, so each click reports only the
        // first missing item.
        assertEquals(form.getString(R.string.alert_error_empty_field_description), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.alert_edittext)).setText("Banc cassé");
        form.findViewById(R.id.alert_send).performClick();
        assertEquals(form.getString(R.string.alert_mandatory_picture), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.alert_update_address).performClick();
        Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity update = Robolectric.buildActivity(AlertInfoUpdateActivity.class, asked).setup().get();
        ((EditText) update.findViewById(R.id.alert_update_city)).setText("Saint-Martin");
        update.findViewById(R.id.alert_update).performClick();
        // With the street empty the update screen stays open and marks the street field as
        // mandatory.
        assertFalse(update.isFinishing());
        assertEquals(update.getString(R.string.mandatory_field), ((EditText) update.findViewById(R.id.alert_update_address1)).getError().toString());
        ((EditText) update.findViewById(R.id.alert_update_address1)).setText("99 rue Inconnue");
        ((EditText) update.findViewById(R.id.alert_update_zipcode)).setText("38400");
        update.findViewById(R.id.alert_update).performClick();
        shadowOf(form).receiveResult(asked, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        // An address the geocoder cannot resolve is refused with a toast, and the form's address
        // stays empty.
        assertEquals(form.getString(R.string.address_not_valid), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.alert_address));

        // No failed attempt reached the backend, so the stored count is unchanged.
        assertEquals(before, alerts().length());
    }

    @Test
    public void theApplicationsAlertCategoriesAreListedWhenTheirScreenIsReached() {
        Activity main = startApp().get();
        Feature alert = openFromHub(main, "alert").getParcelableExtra("PARAM_FEATURE");
        ((FabdroidApplication) RuntimeEnvironment.getApplication()).getAlertCategories(alert.categories);

        Activity screen = Robolectric.buildActivity(AlertInformationActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listview_alert_information);
        assertEquals(3, list.getAdapter().getCount());
        // The second category's row is built directly from the adapter rather than read from the
        // laid-out list.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Propreté", ((TextView) row.findViewById(R.id.alert_infomation_title)).getText().toString());
    }
}
