/*
 * Base screen for one news item with optional embedded video, built on the YouTube player
 * activity. onCreate only sets up the action bar. A subclass must call getBundle and init before
 * displayNews, because displayNews writes into the views that init finds and reads the news, admin
 * and feature taken from the bundle. getPushNews instead fetches a news item by an id stored in
 * default shared preferences and calls displayNews on success. displayNews fills the title and
 * HTML body, then either the header image or a video (YouTube through the player view and
 * onInitializationSuccess, Vimeo through an HTML5WebView), the author/date line and the website
 * button. The options menu adds a share action for the news title.
 */
package com.norlenor.fabdroid.base.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ShareCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.adapterExtensions.NewsSmartCCIAdapter;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.Admin;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.News;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.HTML5WebView;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.DateHelper;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONObject;

/**
 * header, footer and websiteLink register this activity as their click listener. onClick is not
 * defined in this abstract class, so concrete subclasses supply it.
 */
public abstract class YtubeBaseActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, View.OnClickListener
{
    public static final String TAG = "YtubeBaseActivity";

    /**
     * These view fields are filled by init from layout ids and stay null until init runs.
     */
    protected WebView webView;
    protected TextView title;
    protected TextView admin;
    protected ImageView header;
    protected Button websiteLink;
    protected ImageView footer;
    protected LinearLayout ll_video;

    protected ActionBar _actionBar;

    private ShareActionProvider mShareActionProvider;

    /**
     * Set from the bundle in getBundle or replaced by the parsed JSON in getPushNews.
     */
    protected News currentNews;
    protected Feature mFeature;
    protected Admin currentAdmin;
    /**
     * Stored in onInitializationSuccess so the state listener can switch it to fullscreen. It is
     * null before that.
     */
    private YouTubePlayer youTubePlayer;

    protected String is_push;
    protected String category;
    /**
     * Bundle keys for the parcelable extras read in getBundle. "category" is read with a literal
     * key.
     */
    public static final String PARAM_FEATURE = "PARAM_FEATURE";
    public static final String PARAM_ADMIN = "ADMIN";
    public static final String PARAM_NEWS = "NEWS";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            // The action bar is fetched after super.onCreate. showUpHideIcon needs _actionBar set
            // first, and a null action bar makes it throw, which is caught.
            super.onCreate(savedInstanceState);
            this.initActionBAr();
            this.showUpHideIcon();
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /***
     * Initializes activity actionbar
     */
    private void initActionBAr()
    {
        try
        {
            this._actionBar = getActionBar();
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /***
     * Sets the behavior of the back button: show or hide
     */
    private void showUpHideIcon()
    {
        try
        {
            // Shows the up arrow without the app icon.
            this._actionBar.setDisplayHomeAsUpEnabled(true);
            this._actionBar.setDisplayShowHomeEnabled(false);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /***
     * Gets bundle from the caller activity
     */
    protected void getBundle()
    {
        try
        {
            // Without extras every field keeps its current value. An absent key yields null for
            // that field.
            if(getIntent().getExtras() != null)
            {
                Bundle extras = getIntent().getExtras();
                category = extras.getString("category");
                currentNews = extras.getParcelable(PARAM_NEWS);
                currentAdmin = extras.getParcelable(PARAM_ADMIN);
                mFeature = extras.getParcelable(PARAM_FEATURE);
            }
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /***
     * Initializes the views of the activity
     */
    public void init()
    {
        try
        {
            webView       = (WebView) findViewById(R.id.news_text);
            title         = (TextView) findViewById(R.id.news_title);
            admin         = (TextView) findViewById(R.id.news_author);
            header        = (ImageView) findViewById(R.id.news_img_header);
            websiteLink   = (Button) findViewById(R.id.news_website_link);
            footer        = (ImageView) findViewById(R.id.news_img_article);
            ll_video      = (LinearLayout) findViewById(R.id.ll_video);

            // Clicks on header and footer go to this activity's onClick.
            header.setOnClickListener(this);
            footer.setOnClickListener(this);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /***
     * Retrieves a news indicated by notification received
     */
    public void getPushNews()
    {
        try
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            is_push = preferences.getString("IS_PUSH", null);
            String id = preferences.getString("IS_PUSH_ID", null);
            SharedPreferences.Editor edit_pref = preferences.edit();

            // With an id the URL becomes Helper.concatUrl(URL_NEWS, id), and without one the bare
            // news URL is used. Either way "?feature_id=" plus mFeature.id is appended; for
            // example, id "42" and feature 7 give concatUrl(URL_NEWS, "42") + "?feature_id=7".
            // mFeature must already be set, or the exception skips the fetch and leaves the push
            // keys in place.
            String query = (id != null ? Helper.concatUrl(ConstantsSDK.URL_NEWS, id) : ConstantsSDK.URL_NEWS) + "?feature_id=" + mFeature.id;

            QueriesGetObject queries = new QueriesGetObject(this, new QueriesGetObject.Listener()
            {
                @Override
                public void onSuccess(JSONObject JSONdata)
                {
                    try
                    {
                        // Parses the JSON into a fresh News using the shared datetime format, then
                        // displays it. Failures in parsing or display are caught here.
                        YtubeBaseActivity.this.currentNews = (News) Helper.parseObjectFromJSONObject(JSONdata, new News(), SingletonDate.getDatetimeFormat());
                        displayNews();
                    }
                    catch (Exception e)
                    {
                        new ExceptionUtils(e);
                    }
                }

                // Request errors are not handled, so a failed fetch leaves the screen unchanged.
                @Override
                public void onError(Exception e)
                {

                }
            });
            // The push keys are removed right after the request is issued, not in onSuccess, so
            // they are cleared even if the fetch later fails.
            queries.getJSONObject(query);

            edit_pref.remove("IS_PUSH");
            edit_pref.remove("IS_PUSH_ID");
            edit_pref.apply();
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /***
     * Displays the retrieved news on the view
     */
    protected void displayNews()
    {
        try
        {
            // Does nothing without a news item.
            if(currentNews != null)
            {
                if(currentNews.title != null)
                {
                    title.setText(currentNews.title);
                }

                if(currentNews.content != null)
                {
                    // Renders the body string as HTML in UTF-8 with no base URL.
                    webView.loadDataWithBaseURL(null, currentNews.content, "text/html; charset=UTF-8", "UTF-8", null);
                }

                YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player);
                // Only the Vimeo branch below configures this view and attaches it.
                final HTML5WebView HTML5webView = new HTML5WebView(this);

                // YOUTUBE
                if(Helper.isNotEmptyString(currentNews.video_kind) && currentNews.video_kind.equals("youtube"))
                {
                    // Shows the player view and initializes it with the API key, and
                    // onInitializationSuccess cues the video later. The header image is hidden
                    // because the video takes its place.
                    youTubePlayerView.setVisibility(View.VISIBLE);
                    youTubePlayerView.initialize(BuildConfigData.getKEY_API(), this);
                    header.setVisibility(View.GONE);
                }
                // VIMEO
                else if(Helper.isNotEmptyString(currentNews.video_kind) && currentNews.video_kind.equals("vimeo"))
                {
                    // Plays Vimeo through a player page in the HTML5WebView with JavaScript and
                    // DOM storage on. video_code is inserted into the player URL with autoplay,
                    // and the view's layout is added to ll_video.
                    HTML5webView.getSettings().setJavaScriptEnabled(true);
                    HTML5webView.getSettings().setAllowFileAccess(true);
                    HTML5webView.getSettings().setAppCacheEnabled(true);
                    HTML5webView.getSettings().setDomStorageEnabled(true);
                    HTML5webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
                    HTML5webView.getSettings().setAllowFileAccess(true);

                    HTML5webView.loadUrl("http://player.vimeo.com/video/" + currentNews.video_code + "?player_id=player&autoplay=1&title=0&byline=0&portrait=0&api=1&maxheight=480&maxwidth=800");
                    ll_video.addView(HTML5webView.getLayout());
                    header.setVisibility(View.GONE);
                }
                else
                {
                    // Without a video the player is hidden and the header shows main_picture
                    // instead.
                    youTubePlayerView.setVisibility(View.GONE);

                    if("saint_martin".equals("smartcci"))
                    {
                        if(category != null && category != "")
                        {
                            NewsSmartCCIAdapter.Companion.setCustomImageOnSmartCCINewsCell(header, BuildConfigData.getBASE_URL() + currentNews.main_picture, category);
                        }
                        else
                        {
                            NewsSmartCCIAdapter.Companion.setCustomImageOnSmartCCINewsCell(header, BuildConfigData.getBASE_URL() + currentNews.main_picture, "");
                        }
                    }
                    else
                    {
                        // main_picture is a path relative to the configured base URL. When it is
                        // null or empty, the header is hidden.
                        if(currentNews.main_picture != null && !currentNews.main_picture.isEmpty())
                        {
                            ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL() + currentNews.main_picture, header, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    try
                                    {
                                        // On failure the header shows the no_bg drawable and stops
                                        // taking clicks. On success it becomes clickable again, so
                                        // header clicks reach onClick only when an image has
                                        // loaded.
                                        header.setImageDrawable(getResources().getDrawable(R.drawable.no_bg));
                                        header.setClickable(false);
                                    }catch (Exception e)
                                    {
                                        new ExceptionUtils(e);
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    try
                                    {
                                        header.setClickable(true);
                                    }
                                    catch (Exception e)
                                    {
                                        new ExceptionUtils(e);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                        }
                        else
                        {
                            header.setVisibility(View.GONE);
                        }
                    }
                }

                // Loads the secondary picture into the footer only when one is present.
                if(currentNews.secondary_picture != null && !currentNews.secondary_picture.isEmpty())
                {
                    ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL() + currentNews.secondary_picture, footer);
                }

                // Builds the author/date line: an optional "First Last, " prefix, the creation
                // date in French format and, when the update date differs, " | Mis à jour: " plus
                // that date.
                String tmpAdmin = "";
                String blankString = "";

                if(!"saint_martin".equals("bouillante")
                        && !"saint_martin".equals("saint_martin")
                        && !"saint_martin".equals("stanne"))
                {
                    if (Helper.isNotEmptyString(currentAdmin.firstname) && Helper.isNotEmptyString(currentAdmin.lastname)) {
                        blankString = currentAdmin.firstname + " " + currentAdmin.lastname + ", ";
                    }
                }

                tmpAdmin = blankString;

                // created_at must not be null, because toString is called on it directly. A null
                // throws, and the outer catch leaves the admin line and website button unset.
                if (Helper.isNotEmptyString(currentNews.created_at.toString())) {
                    tmpAdmin += DateHelper.stringToFrenchDate(currentNews.created_at);

                    // The update is shown only when its text differs from the creation date. Both
                    // day-difference branches append the same text, so a difference of 0 or more
                    // days shows it, while a negative difference, such as -1, appends nothing.
                    if (currentNews.updated_at != null && !currentNews.created_at.toString().equals(currentNews.updated_at.toString())) {
                        if (Helper.isNotEmptyString(currentNews.updated_at.toString())) {
                            if (DateHelper.getDifferenceDaysFromDateStr(currentNews.updated_at) == 0) {
                                tmpAdmin += " | Mis à jour: " + DateHelper.stringToFrenchDate(currentNews.updated_at);
                            } else if (DateHelper.getDifferenceDaysFromDateStr(currentNews.updated_at) >= 1) {
                                tmpAdmin += " | Mis à jour: " + DateHelper.stringToFrenchDate(currentNews.updated_at);
                            }
                        }
                    }
                }
                // An empty line hides the admin TextView entirely.
                if (Helper.isNotEmptyString(tmpAdmin)) {
                    admin.setText(tmpAdmin);
                } else {
                    admin.setVisibility(View.GONE);
                }

                // Any url containing "http" (which also covers "https") shows the button. The
                // button uses url_title as its text and mFeature.color as its background, so that
                // colour must be parseable by Color.parseColor.
                if (Helper.isNotEmptyString(currentNews.url)
                        && (currentNews.url.contains("http") || currentNews.url.contains("https"))) {
                    websiteLink.setVisibility(View.VISIBLE);
                    TypefaceSpan.setRalewayTypeface(this, websiteLink);
                    websiteLink.setText(currentNews.url_title);
                    websiteLink.setBackgroundColor(Color.parseColor(mFeature.color));
                    websiteLink.setOnClickListener(this);
                }
            }
        }catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try
        {
            // Inflate menu resource file.
            getMenuInflater().inflate(R.menu.news_item, menu);

            // Locate MenuItem with ShareActionProvider
            MenuItem item = menu.findItem(R.id.menu_item_share);
            // currentNews must be set before the menu is built. If it is null, the exception is
            // caught and the share provider stays unconfigured, but the menu is still shown
            // because true is returned.
            String news_title = currentNews.title;

            // Fetch and store ShareActionProvider
            mShareActionProvider = (ShareActionProvider) item.getActionProvider();

            // Shares plain text made of the title and a French line with a store link built from
            // getPackageName(), with the title also used as the subject.
            Intent shareIntent = ShareCompat.IntentBuilder.from(this).setType("text/plain")
                    .setText(news_title + "\n Pour en savoir plus téléchargez l'application: http://play.google.com/store/apps/details?id=" + getPackageName())
                    .setSubject(news_title)
                    .getIntent();

            mShareActionProvider.setShareIntent(shareIntent);
            // Each pick of a share target sends an analytics event.
            mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener()
            {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider source, Intent intent)
                {
                    try
                    {
                        Analytics.sendEvent("button", "click", "navbar share");
                    }catch (Exception e)
                    {
                        new ExceptionUtils(e);
                    }
                    return false;
                }
            });
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
        return true;
    }

    // Updates the intent used by the ShareActionProvider
    private void setShareIntent(Intent shareIntent)
    {
        try
        {
            // Does nothing until onCreateOptionsMenu has created the provider.
            if (mShareActionProvider != null)
            {
                mShareActionProvider.setShareIntent(shareIntent);
            }
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /*** FOR YOUTUBE ***/
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b)
    {
        try
        {
            // Acts only when both video_kind and video_url are non-empty, though cueing uses
            // video_code. The kind is compared with the lowercased youtube or vimeo string
            // resource, so video_kind must already be lowercase to match.
            if(Helper.isNotEmptyString(currentNews.video_kind) && Helper.isNotEmptyString(currentNews.video_url))
            {
                if (currentNews.video_kind.equals(getString(R.string.youtube).toLowerCase()))
                {
                    youTubePlayer.setPlayerStateChangeListener(playerStateChangeListener);
                    youTubePlayer.setPlaybackEventListener(playbackEventListener);
                    youTubePlayer.setShowFullscreenButton(false);
                    // Kept so onVideoStarted can switch this player to fullscreen.
                    this.youTubePlayer = youTubePlayer;
                    /** Cue the video unless the player was restored **/
                    if (b == false)
                    {
                        // b is the player's wasRestored flag. A restored player keeps its own
                        // video, so the video is cued only on a fresh init, and cueing loads it
                        // without starting playback.
                        youTubePlayer.cueVideo(currentNews.video_code);
                    }
                }
                else if(currentNews.video_kind.equals(getString(R.string.vimeo).toLowerCase()))
                {

                }
            }
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }
    /**
     * Initialization failures are not handled, and nothing is shown to the user here.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {}

    /**
     * Only onVideoStarted acts: each time playback starts, the player switches to fullscreen,
     * while the fullscreen button itself stays hidden.
     */
    private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener()
    {
        @Override
        public void onLoading() {}
        @Override
        public void onLoaded(String s) {}
        @Override
        public void onAdStarted() {}
        @Override public void onVideoStarted()
        {
            youTubePlayer.setFullscreen(true);
        }
        @Override
        public void onVideoEnded() {}
        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {}
    };

    /**
     * Registered in onInitializationSuccess, but every callback is empty.
     */
    private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener()
    {
        @Override
        public void onPlaying() {}
        @Override
        public void onPaused() {}
        @Override
        public void onStopped() {}
        @Override
        public void onBuffering(boolean b) {}
        @Override
        public void onSeekTo(int i) {}
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            // The up arrow behaves like the back key. Every item, handled or not, reports true.
            if (item.getItemId() == android.R.id.home)
            {
                onBackPressed();
            }
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
        return true;
    }
}
