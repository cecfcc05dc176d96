/*
 * Tests the news list, its pages and the news item screen against the test backend, after opening
 * the news hub tile. The page helper scans the pager's fragments for one whose CATEGORY argument
 * matches and whose list has loaded. The other helpers read titles through that page's adapter and
 * tap rows by title. Tests edit the backend's news collection or the default shared preferences
 * before a screen opens, then check rows, item views and started intents. The share intent is read
 * by reflection from the platform's chooser model.
 */
package com.norlenor.fabdroid.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.news.NewsActivity;
import com.norlenor.fabdroid.activities.news.NewsFullScreenActivity;
import com.norlenor.fabdroid.activities.news.NewsItemActivity;
import com.norlenor.fabdroid.activities.register.MainRegisterActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.base.activity.WebviewActivity;
import com.norlenor.fabdroid.fragments.news.NewsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ShadowPackageMonitor.class)
public class NewsTest extends AppTestCase {

    private static NewsActivity openNews(Activity main) {
        return Robolectric.buildActivity(NewsActivity.class, openFromHub(main, "news")).setup().get();
    }

    /** The list of the pager page for that category (0: "Général"), once its first page arrived. */
    private static NewsFragment page(NewsActivity news, int category) {
        // A one-element holder lets the waitFor lambda hand back the fragment it finds.
        NewsFragment[] found = new NewsFragment[1];
        waitFor(() -> {
            for (Fragment f : news.getSupportFragmentManager().getFragments()) {
                // Only a fragment with a non-empty list counts, so callers get a page whose first
                // request has answered; if several match, the last one found wins.
                if (f.getArguments().getInt("CATEGORY") == category && !((NewsFragment) f).mNewsList.isEmpty()) {
                    found[0] = (NewsFragment) f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static View row(NewsFragment page, int position) {
        ListView list = page.getListView();
        // A new row view is built on each call, so it reflects the adapter's data rather than what
        // is laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> titles(NewsFragment page) {
        List<String> titles = new ArrayList<>();
        // Counts through mAdapter but builds rows through the list's adapter, expecting both to
        // hold the same items.
        for (int i = 0; i < page.mAdapter.getCount(); i++) {
            titles.add(((TextView) row(page, i).findViewById(R.id.news_title)).getText().toString());
        }
        return titles;
    }

    /** Taps the row of that title and gives the intent it starts. */
    private static Intent tap(NewsActivity news, String title) {
        NewsFragment page = page(news, 0);
        // Titles are looked up on the category 0 page, so the title must be among those listed
        // there.
        int position = titles(page).indexOf(title);
        // The position is passed both as the position and as the id.
        page.getListView().performItemClick(row(page, position), position, position);
        return shadowOf(news).getNextStartedActivity();
    }

    private static NewsItemActivity openItem(Activity main, String title) {
        Intent item = tap(openNews(main), title);
        assertEquals(NewsItemActivity.class.getName(), item.getComponent().getClassName());
        return Robolectric.buildActivity(NewsItemActivity.class, item).setup().get();
    }

    /** The intent the share menu's provider holds (the platform keeps it in its chooser model). */
    private static Intent shareIntent(Activity activity) throws Exception {
        // ActivityChooserModel is a hidden platform class, so it is reached by reflection. Its
        // static get returns the model for the given history file name, here the default one
        // ShareActionProvider uses.
        Object model = Class.forName("android.widget.ActivityChooserModel")
                .getMethod("get", android.content.Context.class, String.class)
                .invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        return (Intent) model.getClass().getMethod("getIntent").invoke(model);
    }

    @Test
    public void theListShowsTheFeaturesNewsNewestFirstWithATabPerCategory() {
        NewsActivity news = openNews(startApp().get());

        // Three tabs are expected, and tab 1 is titled with its category's name.
        assertEquals(3, news.getActionBar().getTabCount());
        assertEquals("Vie municipale", news.getActionBar().getTabAt(1).getText().toString());
        // Category 0 lists every news item, newest first.
        assertEquals(List.of("Illuminations de fin d'année", "Le conseil municipal du 10 décembre",
                "La médiathèque fête ses 20 ans", "Nouveau marché de producteurs", "Travaux avenue Gabriel-Péri",
                "Le carnaval des enfants en vidéo"), titles(page(news, 0)));
        // Category 101 holds a subset of the items, in the same order.
        assertEquals(List.of("Illuminations de fin d'année", "Le conseil municipal du 10 décembre",
                "Nouveau marché de producteurs", "Travaux avenue Gabriel-Péri"), titles(page(news, 101)));
        // getChildAt(0) is the first laid-out row, whose picture loads asynchronously.
        ImageView picture = page(news, 0).getListView().getChildAt(0).findViewById(R.id.news_img);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aListThatCannotLoadSaysSoOnceAndStopsLoading() {
        Activity main = startApp().get();
        // Stopped after the app has started and before the news screen opens, so only the list's
        // requests fail.
        BackendServer.stop();
        NewsActivity news = openNews(main);
        NewsFragment[] general = new NewsFragment[1];
        // The page is found without waiting for content, since it never receives any.
        waitFor(() -> {
            for (Fragment f : news.getSupportFragmentManager().getFragments()) {
                if (f.getArguments().getInt("CATEGORY") == 0) general[0] = (NewsFragment) f;
            }
            return general[0] != null && general[0].getListView().getEmptyView().getVisibility() == View.VISIBLE;
        });
        // Once the empty view shows, the list's progress bar must be hidden.
        assertEquals(View.GONE, general[0].getView().findViewById(R.id.progressbar_listview).getVisibility());
    }

    @Test
    public void theListPagesByTenUntilAShortPage() throws Exception {
        Activity main = startApp().get();
        JSONArray many = new JSONArray();
        // Twelve items with ids 5001 to 5012 and creation dates on days 1 to 12 of one month, so
        // item 12 is the newest.
        for (int i = 1; i <= 12; i++) {
            many.put(new JSONObject().put("id", 5000 + i).put("feature_id", 1).put("title", "Actualité " + i)
                    .put("created_at", String.format("2026-10-%02dT10:00:00.000+0200", i)));
        }
        BackendServer.put("news", many.toString());
        NewsFragment page = page(openNews(main), 0);
        // The first request returns ten items, one full page.
        waitFor(() -> page.mNewsList.size() == 10);

        // A touch scroll followed by idle asks for the next page, which returns the remaining two.
        page.onScrollStateChanged(page.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        page.onScrollStateChanged(page.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> page.mNewsList.size() == 12);
        // Newest first, so Actualité 12 heads the list and Actualité 1 ends it.
        assertEquals("Actualité 12", titles(page).get(0));
        assertEquals("Actualité 1", titles(page).get(11));

        // the short page was the last: another scroll asks for nothing more
        BackendServer.put("news", many.put(new JSONObject(many.getJSONObject(0).toString()).put("id", 5013)).toString());
        // A thirteenth item (a copy of the first with id 5013) was just added. The same scroll
        // must still not fetch it, because the two-item page was shorter than ten.
        page.onScrollStateChanged(page.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        page.onScrollStateChanged(page.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The real sleep gives any request time to run before the looper is idled, and the list
        // must still hold twelve.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(12, page.mNewsList.size());
    }

    @Test
    public void aNewsItemShowsItsTitleContentDateLinkAndShare() throws Exception {
        NewsItemActivity item = openItem(startApp().get(), "Le conseil municipal du 10 décembre");

        assertEquals("Le conseil municipal du 10 décembre", ((TextView) item.findViewById(R.id.news_title)).getText().toString());
        // The content is loaded into the WebView as data with a base URL.
        assertTrue(shadowOf((WebView) item.findViewById(R.id.news_text)).getLastLoadDataWithBaseURL().data.contains("budget 2027"));
        // The creation date is shown as day/month/year.
        assertEquals("11/12/2026", ((TextView) item.findViewById(R.id.news_author)).getText().toString());
        ImageView header = item.findViewById(R.id.news_img_header);
        waitFor(() -> header.getDrawable() instanceof BitmapDrawable);

        TextView link = item.findViewById(R.id.news_website_link);
        assertEquals("Compte rendu", link.getText().toString());
        // A link with a scheme opens in the app's WebviewActivity, with the link as PATH_WV.
        link.performClick();
        Intent web = shadowOf(item).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://server.example/pages/mairie", web.getStringExtra(WebviewActivity.PATH_WV));

        // The share text starts with the title on a line of its own.
        assertTrue(shareIntent(item).getStringExtra(Intent.EXTRA_TEXT).startsWith("Le conseil municipal du 10 décembre\n"));
    }

    @Test
    public void aLinkWithoutHttpAndTheDefaultPictureAreNotShown() throws Exception {
        Activity main = startApp().get();
        // The only news item has a url without http and the default picture path.
        BackendServer.put("news", new JSONArray().put(new JSONObject().put("id", 5001).put("feature_id", 1)
                .put("title", "Fermeture de la mairie").put("created_at", "2026-12-01T08:00:00.000+0100")
                .put("main_picture", "/uploads/news/default-news-large.jpg").put("url", "www.saint-martin.example")
                .put("url_title", "Horaires")).toString());
        NewsItemActivity item = openItem(main, "Fermeture de la mairie");

        // The link is hidden because its url does not start with http.
        assertEquals(View.GONE, item.findViewById(R.id.news_website_link).getVisibility());
        NewsActivity news = openNews(main);
        // That item's list row hides its picture because the picture is the default one.
        assertEquals(View.GONE, row(page(news, 0), 0).findViewById(R.id.news_img).getVisibility());
    }

    @Test
    public void aYoutubeVideoIsCuedInThePlayerAndAVimeoOneLoadsInAWebView() {
        Activity main = startApp().get();
        NewsItemActivity youtube = openItem(main, "La médiathèque fête ses 20 ans");
        YouTubePlayerView player = youtube.findViewById(R.id.youtube_player);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The video id is set only once the player has initialised, which happens asynchronously.
        waitFor(() -> "aBcDeFgHiJk".equals(player.getVideoId()));
        assertEquals(View.GONE, youtube.findViewById(R.id.news_img_header).getVisibility());

        NewsItemActivity vimeo = openItem(main, "Le carnaval des enfants en vidéo");
        ViewGroup video = vimeo.findViewById(R.id.ll_video);
        // The Vimeo video plays in a WebView, the first child of main_content inside ll_video.
        WebView web = (WebView) ((ViewGroup) video.findViewById(R.id.main_content)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://player.vimeo.com/video/76979871?"));
        // Both kinds of video hide the header picture.
        assertEquals(View.GONE, vimeo.findViewById(R.id.news_img_header).getVisibility());
    }

    @Test
    public void theHeaderAndArticlePicturesOpenFullScreen() {
        NewsItemActivity item = openItem(startApp().get(), "Illuminations de fin d'année");
        ImageView header = item.findViewById(R.id.news_img_header);
        waitFor(() -> header.getDrawable() instanceof BitmapDrawable);
        // Clicking the header starts the full-screen activity with the picture's absolute URL.
        header.performClick();
        Intent full = shadowOf(item).getNextStartedActivity();
        assertEquals("http://server.example/uploads/news/1001.png", full.getStringExtra(NewsFullScreenActivity.PARAM_NEWS));
        // The article picture opens its own, second URL.
        item.findViewById(R.id.news_img_article).performClick();
        assertEquals("http://server.example/uploads/news/1001-2.png",
                shadowOf(item).getNextStartedActivity().getStringExtra(NewsFullScreenActivity.PARAM_NEWS));

        NewsFullScreenActivity screen = Robolectric.buildActivity(NewsFullScreenActivity.class, full).setup().get();
        ImageView picture = screen.findViewById(R.id.fullscreen_img);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        // The cross closes the full-screen screen.
        screen.findViewById(R.id.cross_full_img).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPendingPushShowsThePushedNewsAndAnUnknownOneLeavesTheScreen() {
        Activity main = startApp().get();
        // The push is left pending in the default shared preferences before the item opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IS_PUSH", "news").putString("IS_PUSH_ID", "1004").commit();
        NewsItemActivity item = openItem(main, "Illuminations de fin d'année");
        TextView title = item.findViewById(R.id.news_title);
        // Once loaded, the pushed news 1004 replaces the one that was tapped.
        waitFor(() -> title.getText().toString().equals("Nouveau marché de producteurs"));
        // The push id is removed after use, so it does not affect the next item opened.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(item).contains("IS_PUSH_ID"));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IS_PUSH", "news").putString("IS_PUSH_ID", "999999").commit();
        NewsItemActivity other = openItem(main, "Illuminations de fin d'année");
        // After a second of looper time, an unknown id leaves the tapped news in place.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("Illuminations de fin d'année", ((TextView) other.findViewById(R.id.news_title)).getText().toString());
    }

    @Test
    public void withLoginOnItemATapAsksToLogInFirst() throws Exception {
        // The news feature is changed so that tapping an item asks for login.
        Activity main = startAppWithFeature("news", feature -> feature.put("login_prompt_on", "item")).get();
        // Waits for the automatic login before logging out through the menu.
        waitFor(FabdroidApplication.getSession()::isLoggedIn);
        // Tapping menu_log leaves the user logged out, as the next tap expects.
        main.findViewById(R.id.menu_log).performClick();
        NewsActivity news = openNews(main);

        // While logged out, the tap leads to registration instead of the item.
        Intent register = tap(news, "Nouveau marché de producteurs");
        assertEquals(MainRegisterActivity.class.getName(), register.getComponent().getClassName());

        // After logging in as user 1, the same tap opens the item.
        logIn(1);
        Intent item = tap(news, "Nouveau marché de producteurs");
        assertEquals(NewsItemActivity.class.getName(), item.getComponent().getClassName());
    }
}
