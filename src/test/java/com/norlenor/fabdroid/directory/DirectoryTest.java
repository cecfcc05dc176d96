/*
 * Drives the directory screens under Robolectric against the BackendServer data, checking the
 * category tabs, the search, the row actions, the entry card and the favourite toggle's round trip
 * to the backend. Helpers open the directory from its hub tile, switch tabs by title and read the
 * rows of a tab's RecyclerView, finding each tab's fragment by its tag. The card tests share
 * openCardFromFavourites, which rewrites the favorites collection before logging in, so the card
 * that opens is chosen by entry number. bakeryIsAFavourite reads the backend back to see what the
 * card sent.
 */
package com.norlenor.fabdroid.directory;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.Device;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.directory.DirectoryActivity;
import com.norlenor.fabdroid.activities.favorite.FavoriteActivity;
import com.norlenor.fabdroid.activities.map.DirectoryV2ActivityRefactor;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.base.activity.BaseDirectoryActivity;
import com.norlenor.fabdroid.base.activity.WebviewActivity;
import com.norlenor.fabdroid.bean.Directory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DirectoryTest extends AppTestCase {

    /**
     * Builds the directory from the intent its hub tile produces; setup() runs the full start, so
     * the static search view used by search() is in place afterwards.
     */
    private static Activity openDirectory() {
        Intent intent = openFromHub(startApp().get(), "directory");
        return Robolectric.buildActivity(DirectoryActivity.class, intent).setup().get();
    }

    /**
     * Selects every tab whose text equals the title exactly; an unknown title selects nothing and
     * the current tab stays shown.
     */
    private static void selectTab(Activity screen, String title) {
        ActionBar bar = screen.getActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (title.equals(bar.getTabAt(i).getText().toString())) bar.selectTab(bar.getTabAt(i));
        }
    }

    /**
     * The fragment is found by the tag it was added with, such as "1201" for the Associations tab
     * here; an unknown tag gives null and the getView call throws.
     */
    private static RecyclerView list(Activity screen, String tag) {
        Fragment tab = screen.getFragmentManager().findFragmentByTag(tag);
        return tab.getView().findViewById(R.id.reclyclerview);
    }

    /**
     * Reads the contact_name text of each laid-out child in order, so it only sees rows the
     * RecyclerView has bound, not the adapter's whole data.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.contact_name)).getText().toString());
        }
        return names;
    }

    /** The rows once the list has answered with that many entries. */
    private static List<String> rows(Activity screen, String tag, int count) {
        // Both counts must agree: the adapter can hold the entries before its children are laid
        // out, and names() reads the children.
        waitFor(() -> list(screen, tag).getAdapter().getItemCount() == count && list(screen, tag).getChildCount() == count);
        return names(list(screen, tag));
    }

    /**
     * Uses the static search view the activity keeps; true submits the query as a search press
     * would, and a null view, before the menu exists, throws here.
     */
    private static void search(String text) {
        BaseDirectoryActivity.mSearchView.setQuery(text, true);
    }

    @Test
    public void eachCategoryTabListsItsEntries() {
        Activity directory = openDirectory();
        ActionBar bar = directory.getActionBar();
        // The third tab's title is not checked; "Commerces" is reached by title just below.
        assertEquals(3, bar.getTabCount());
        assertEquals("Général", bar.getTabAt(0).getText().toString());
        assertEquals("Associations", bar.getTabAt(1).getText().toString());

        selectTab(directory, "Commerces");
        assertEquals(List.of("Boulangerie du Marché", "Librairie Page et Plume"), rows(directory, "1202", 2));

        selectTab(directory, "Général");
        // Général, under tag "0", is only counted, at four rows.
        assertEquals(4, rows(directory, "0", 4).size());
    }

    @Test
    public void theListShowsItsRowsWhenTheyComeBeforeTheMenu() {
        Intent intent = openFromHub(startApp().get(), "directory");
        // Stops short of setup(), which also runs postCreate and visible, so the menu's search
        // view is still null while the first rows arrive; the list must fill without it.
        Activity directory = Robolectric.buildActivity(DirectoryActivity.class, intent).create().start().resume().get();
        assertNull(BaseDirectoryActivity.mSearchView);
        // Waits on the adapter alone, while rows() would also need laid-out children.
        waitFor(() -> list(directory, "0").getAdapter() != null && list(directory, "0").getAdapter().getItemCount() == 4);
    }

    @Test
    public void theSearchKeepsTheEntriesWhoseNameHoldsIt() {
        Activity directory = openDirectory();
        selectTab(directory, "Associations");
        // Both associations are waited for first, so the filtered result below is measured against
        // a loaded list.
        rows(directory, "1201", 2);

        // Upper case still finds "Club de football de Saint-Martin", so the name match ignores
        // case.
        search("FOOT");
        assertEquals(List.of("Club de football de Saint-Martin"), rows(directory, "1201", 1));
        // search mode: sticky category headers, no pull to refresh
        assertEquals(1, list(directory, "1201").getItemDecorationCount());
        assertFalse(directory.getFragmentManager().findFragmentByTag("1201").getView()
                .findViewById(R.id.listview_directory_swipe_refresh_layout).isEnabled());

        // No association name holds "piscine": the placeholder appears and the list's refresh
        // layout is hidden instead of an empty list.
        search("piscine");
        View tab = directory.getFragmentManager().findFragmentByTag("1201").getView();
        waitFor(() -> tab.findViewById(R.id.nocontacts_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.listview_directory_swipe_refresh_layout).getVisibility());
    }

    @Test
    public void aRowOffersTheActionsItsEntryHasAndItsTapOpensNoCard() {
        Activity directory = openDirectory();
        selectTab(directory, "Associations");
        rows(directory, "1201", 2);
        RecyclerView list = list(directory, "1201");
        // Rows are found by name rather than position, so the checks hold whatever order the
        // adapter uses.
        View club = list.getChildAt(names(list).indexOf("Club de football de Saint-Martin"));
        View friends = list.getChildAt(names(list).indexOf("Les Amis du Parc"));

        // The club shows a call button but no mail button, the friends' association the reverse;
        // the buttons follow which fields each entry has.
        assertEquals(View.VISIBLE, club.findViewById(R.id.directory_call).getVisibility());
        assertEquals(View.GONE, club.findViewById(R.id.directory_mail).getVisibility());
        assertEquals(View.GONE, friends.findViewById(R.id.directory_call).getVisibility());
        // Robolectric records a started activity instead of running it; getNextStartedActivity
        // takes it off the queue, so each check sees only the intent of the click just before.
        friends.findViewById(R.id.directory_mail).performClick();
        assertEquals("mailto:amisduparc@saint-martin.example",
                shadowOf(directory).getNextStartedActivity().getDataString());
        club.findViewById(R.id.directory_call).performClick();
        assertEquals("tel:04 76 00 20 30", shadowOf(directory).getNextStartedActivity().getDataString());

        // this flavor opens no card from the list
        club.findViewById(R.id.rl_directory).performClick();
        assertNull(shadowOf(directory).getNextStartedActivity());
    }

    /** Logged in as the first sample user, whose directory favourite is the bakery (or that entry instead). */
    private static Activity openCardFromFavourites(int entry) throws Exception {
        Activity main = startApp().get();
        // Plain text replacement in the raw JSON: every "12103" in the collection becomes the
        // given id, so openCardFromFavourites(12101) points the same favourite at entry 12101,
        // while 12103 leaves the data unchanged.
        BackendServer.put("favorites", BackendServer.collection("favorites").replace("12103", String.valueOf(entry)));
        logIn(1);

        Activity favourites = Robolectric.buildActivity(FavoriteActivity.class, openFromHub(main, "favorites")).setup().get();
        // The favourites' directory tab holds its list in a fragment tagged "12"; the wait covers
        // the fragment being added after the tab switch.
        selectTab(favourites, "Annuaire");
        waitFor(() -> favourites.getFragmentManager().findFragmentByTag("12") != null);
        RecyclerView list = favourites.getFragmentManager().findFragmentByTag("12").getView().findViewById(R.id.reclyclerview);
        // The first user has exactly one directory favourite, and tapping that single row opens
        // its card.
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The intent recorded for DirectoryV2ActivityRefactor is rebuilt into a live activity so
        // the card's views can be inspected.
        Intent card = nextStarted(favourites, DirectoryV2ActivityRefactor.class);
        return Robolectric.buildActivity(DirectoryV2ActivityRefactor.class, card).setup().get();
    }

    @Test
    public void theCardShowsTheEntryAndItsContactActions() throws Exception {
        Activity card = openCardFromFavourites(12103);

        // Title, name-and-place line and description all come from entry 12103, the bakery.
        assertEquals("Boulangerie du Marché", card.getTitle().toString());
        assertEquals("Boulangerie du Marché - Stand B1", text(card, R.id.poi_v2_411_name_and_place));
        assertEquals("Pains et viennoiseries", text(card, R.id.poi_v2_411_description));
        assertEquals(View.VISIBLE, card.findViewById(R.id.poi_v2_header_cover_container).getVisibility());
        assertEquals("Lucas Petit", text(card, R.id.poi_v2_contact_name_tv));
        assertEquals("Gérant", text(card, R.id.poi_v2_contact_activity_tv));
        assertEquals("7 place du Marché\n38400, Saint-Martin", text(card, R.id.poi_v2_contact_location_tv));
        assertEquals("06 55 44 33 22", text(card, R.id.poi_v2_contact_mobile_tv));
        // no e-mail, website, description title or social network for this entry
        assertEquals(View.GONE, card.findViewById(R.id.poi_v2_contact_email).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.poi_v2_contact_website).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.poi_v2_webview).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.poi_v2_social_network_ll).getVisibility());

        // The header's enterprise phone dials the business number, not the contact's mobile
        // dialled next.
        card.findViewById(R.id.poi_v2_enterprise_phone).performClick();
        assertEquals("tel:04 76 00 30 40", shadowOf(card).getNextStartedActivity().getDataString());
        card.findViewById(R.id.poi_v2_contact_mobile).performClick();
        assertEquals("tel:06 55 44 33 22", shadowOf(card).getNextStartedActivity().getDataString());
        // The add button hands the entry to the contacts app as an insert intent; its phone extra
        // is the business number 04 76 00 30 40, not the mobile.
        card.findViewById(R.id.poi_v2_header_function_add).performClick();
        Intent vcard = shadowOf(card).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, vcard.getAction());
        assertEquals("Boulangerie du Marché", vcard.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("04 76 00 30 40", vcard.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void theCardOfAnAssociationShowsItsMailItsPresentationAndItsNetwork() throws Exception {
        // 12101 is Les Amis du Parc, which the list test showed with a mail address and no phone.
        Activity card = openCardFromFavourites(12101);

        assertEquals("amisduparc@saint-martin.example", text(card, R.id.poi_v2_contact_email_tv));
        card.findViewById(R.id.poi_v2_contact_email).performClick();
        assertEquals("mailto:amisduparc@saint-martin.example", shadowOf(card).getNextStartedActivity().getDataString());
        assertEquals("Qui sommes-nous ?", text(card, R.id.poi_v2_webview_tv));
        // The presentation text is given to the WebView as data, so the last loaded data is read
        // rather than a URL.
        assertEquals("Animations, jardinage et fêtes de quartier.",
                shadowOf((WebView) card.findViewById(R.id.poi_v2_webview_wv)).getLastLoadData().data);
        // This entry has no business phone, so the header button is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.poi_v2_enterprise_phone).getVisibility());

        ViewGroup networks = card.findViewById(R.id.poi_v2_social_network_ll);
        assertEquals(View.VISIBLE, networks.getVisibility());
        // The networks sit in the last child of the networks layout; its first child is the
        // Facebook item, with the icon at index 0 and the label at index 1.
        ViewGroup facebook = (ViewGroup) ((ViewGroup) networks.getChildAt(networks.getChildCount() - 1)).getChildAt(0);
        assertEquals("FACEBOOK", ((TextView) facebook.getChildAt(1)).getText().toString());
        assertEquals(R.drawable.social_facebook,
                shadowOf(((ImageView) facebook.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // Tapping the network opens the app's own WebviewActivity on the page address, passed in
        // PATH_WV.
        facebook.performClick();
        Intent page = shadowOf(card).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://social.example/amisduparc", page.getStringExtra(WebviewActivity.PATH_WV));
    }

    @Test
    public void theAddressOpensTheRouteOnceThePositionIsKnown() throws Exception {
        Device.runsGpsService();
        Activity card = openCardFromFavourites(12103);
        View address = card.findViewById(R.id.poi_v2_contact_location);

        // the first tap starts the position service; no position yet, no route
        address.performClick();
        assertNull(shadowOf(card).getNextStartedActivity());

        // The second tap is only made once the application's gpsService is set and a position is
        // given, which is what turns the tap into a route.
        waitFor(() -> FabdroidApplication.gpsService != null);
        Device.at(45.17, 5.76);
        address.performClick();
        String route = shadowOf(card).getNextStartedActivity().getDataString();
        // saddr carries the position just set, daddr is checked only by its leading digits, and
        // the route itself is the failure message, so a mismatch prints the whole URI.
        assertTrue(route, route.contains("saddr=45.17,5.76") && route.contains("daddr=45.166"));
    }

    /**
     * Looks through the backend's stored favorites for the pair user 1 and entry 12103; an empty
     * collection gives false.
     */
    private static boolean bakeryIsAFavourite() throws Exception {
        JSONArray favourites = new JSONArray(BackendServer.collection("favorites"));
        for (int i = 0; i < favourites.length(); i++) {
            JSONObject favourite = favourites.getJSONObject(i);
            if (favourite.getInt("user_id") == 1 && favourite.getInt("subject_id") == 12103) return true;
        }
        return false;
    }

    @Test
    public void theFavouriteButtonTogglesTheFavouriteAndTellsTheCaller() throws Exception {
        Activity card = openCardFromFavourites(12103);
        View favourite = card.findViewById(R.id.poi_v2_header_function_favorite);
        // The full icon shows at start because the first user already has the bakery as a
        // favourite.
        assertEquals(View.VISIBLE, card.findViewById(R.id.poi_v2_header_function_favorite_iv_full).getVisibility());

        // The icon switches to empty on the tap itself, while the backend change is waited for
        // separately.
        favourite.performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.poi_v2_header_function_favorite_iv_empty).getVisibility());
        waitFor(() -> {
            try {
                return !bakeryIsAFavourite();
            } catch (Exception e) {
                // bakeryIsAFavourite declares Exception, which the condition cannot throw, so it
                // is rethrown as an AssertionError to fail the test.
                throw new AssertionError(e);
            }
        });
        favourite.performClick();
        waitFor(() -> {
            try {
                return bakeryIsAFavourite();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // After two taps the favourite is back on, and the result still carries the modified code
        // along with the entry in its current state.
        card.onBackPressed();
        assertEquals(DirectoryV2ActivityRefactor.RESULT_CODE_DIRECTORY_IS_MODIFIED, shadowOf(card).getResultCode());
        Directory back = shadowOf(card).getResultIntent().getParcelableExtra("PARAM_DIRECTORY");
        assertEquals(12103, back.id);
        assertTrue(back.is_favorite);
    }

    @Test
    public void aFavouriteThatCannotBeSentFlipsBackAndLeavesTheCallerAsItWas() throws Exception {
        Activity card = openCardFromFavourites(12103);
        // With the backend stopped, the favourite request made by the tap cannot reach it.
        BackendServer.stop();

        card.findViewById(R.id.poi_v2_header_function_favorite).performClick();
        // The wait catches the icon back on full once the send has failed; the caller is then told
        // nothing changed.
        waitFor(() -> card.findViewById(R.id.poi_v2_header_function_favorite_iv_full).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card.findViewById(R.id.poi_v2_header_function_favorite_iv_empty).getVisibility());
        card.onBackPressed();
        assertEquals(DirectoryV2ActivityRefactor.RESULT_CODE_DIRECTORY_ISNT_MODIFIED, shadowOf(card).getResultCode());
    }

    @Test
    public void aCardLeftAsItWasTellsTheCallerSo() throws Exception {
        Activity card = openCardFromFavourites(12103);
        // Going back without touching anything reports no change, and the stored favourite is
        // still there.
        card.onBackPressed();
        assertEquals(DirectoryV2ActivityRefactor.RESULT_CODE_DIRECTORY_ISNT_MODIFIED, shadowOf(card).getResultCode());
        assertTrue(bakeryIsAFavourite());
    }
}
