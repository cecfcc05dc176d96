/*
 * Tests the favourites screen, which shows one action-bar tab per feature that has favourites. The
 * tab helper selects the tab whose tag is the feature id and polls until that fragment's
 * RecyclerView has an adapter. It then measures and lays the list out so its rows exist as
 * children. opened polls for the next started activity, since a row click may start it
 * asynchronously.
 */
package com.norlenor.fabdroid.event;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.event.EventItemActivity;
import com.norlenor.fabdroid.activities.favorite.FavoriteActivity;
import com.norlenor.fabdroid.activities.map.DirectoryV2ActivityRefactor;
import com.norlenor.fabdroid.bean.Directory;
import com.norlenor.fabdroid.bean.Event;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteTest extends AppTestCase {

    private static FavoriteActivity openFavorites(Activity main) {
        return Robolectric.buildActivity(FavoriteActivity.class, openFromHub(main, "favorites")).setup().get();
    }

    /** The favourites tab of that feature, once its list has been answered. */
    private static RecyclerView tab(FavoriteActivity favorites, int featureId) {
        for (int i = 0; i < favorites.getActionBar().getTabCount(); i++) {
            // Tab tags hold the feature id as an Integer, so equals against the boxed int matches.
            if (favorites.getActionBar().getTabAt(i).getTag().equals(featureId)) {
                favorites.getActionBar().selectTab(favorites.getActionBar().getTabAt(i));
            }
        }
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            android.app.Fragment tab = favorites.getFragmentManager().findFragmentByTag(String.valueOf(featureId));
            // The fragment tag is the feature id as a string, and its view is null until it has
            // been created.
            list[0] = tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.reclyclerview);
            return list[0] != null && list[0].getAdapter() != null;
        });
        // A RecyclerView creates its child rows only during layout; without these calls,
        // getChildAt(0) would be null.
        list[0].measure(1000, 1000);
        list[0].layout(0, 0, 1000, 1000);
        return list[0];
    }

    private static Intent opened(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void theFavouritesShowATabPerFeatureAndOpenTheirEventOrPlace() throws Exception {
        Activity main = startApp().get();
        // Favourites belong to a user, so the test logs in as user 1 before the screen fetches
        // them.
        logIn(1);
        FavoriteActivity favorites = openFavorites(main);

        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < favorites.getActionBar().getTabCount(); i++) {
            tabs.add(favorites.getActionBar().getTabAt(i).getText().toString());
        }
        assertEquals(List.of("Agenda", "Plan de la ville", "Annuaire"), tabs);

        RecyclerView events = tab(favorites, 2);
        assertEquals(1, events.getAdapter().getItemCount());
        View row = events.getChildAt(0);
        assertEquals("Concert de Noël", text(row, R.id.id_title_tv));
        // The subtitle joins the date and time with the place name, separated by " - ".
        assertEquals("19/12/2026 20:30 - Église Saint-Martin, place de l'Église", text(row, R.id.id_subtitle_tv));
        row.performClick();
        Intent event = opened(favorites);
        assertEquals(EventItemActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(2001, ((Event) event.getSerializableExtra("EVENT")).id);

        // Feature 12 is the directory feature, whose rows open the place card with a Parcelable
        // Directory.
        RecyclerView places = tab(favorites, 12);
        assertEquals("Boulangerie du Marché", text(places.getChildAt(0), R.id.id_title_tv));
        places.getChildAt(0).performClick();
        Intent place = opened(favorites);
        assertEquals(DirectoryV2ActivityRefactor.class.getName(), place.getComponent().getClassName());
        assertEquals(12103, ((Directory) place.getParcelableExtra("PARAM_DIRECTORY")).id);
    }

    @Test
    public void aUserWithoutFavouritesSeesTheEmptyPlaceholder() {
        // Without a login there are no favourites, so the list is empty and the empty_layout
        // sibling is shown.
        FavoriteActivity favorites = openFavorites(startApp().get());

        RecyclerView events = tab(favorites, 2);
        assertEquals(0, events.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ((View) events.getParent()).findViewById(R.id.empty_layout).getVisibility());
    }
}
