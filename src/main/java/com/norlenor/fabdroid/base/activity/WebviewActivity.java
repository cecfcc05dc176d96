/*
 * Shows one URL in a WebView screen. newInstance packs the URL, a full-screen flag and an action
 * bar label into intent extras. onCreate reads the saved settings and those extras, styles the
 * action bar and sets up the WebView. Paths containing ".pdf" are routed through the Google Docs
 * viewer and get no pull-to-refresh, while other paths get a swipe-to-reload listener. Back
 * presses walk the WebView history before closing the activity, and nearly every step catches its
 * own exceptions and hands them to ExceptionUtils instead of letting them propagate.
 */
package com.norlenor.fabdroid.base.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.bean.SettingsGeneral;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Relies on R.layout.activity_webview providing the swipe_container and webview ids that onCreate
 * and initWebview look up.
 */
public class WebviewActivity extends Activity
{
    public static final String TAG = "WebviewActivity";

    protected SettingsGeneral _settingsGeneral;

    private WebView ctWebView;

    /**
     * These keys are shared by newInstance, which writes them, and getBundle, which reads them.
     * Changing one side without the other leaves the field defaults in place.
     */
    public static final String IS_FULL = "IS_FULL";
    public static final String PATH_WV = "PATH_WV";
    public static final String LABEL = "LABEL";

    private String path;
    /**
     * Defaults to true, so a launch without extras hides the action bar.
     */
    private boolean full = true;
    private ProgressBar progressBar;
    private String label;

    /**
     * Kept as a field so the global-layout listener in initProgressBar can find the content view
     * after layout.
     */
    private FrameLayout decorView;

    private SwipeRefreshLayout swipeLayout;

    /***
     * Starts the webview activity for a given URL
     * @param context activity context
     * @param path URL to open
     * @param full whether the webview fills the full screen
     * @param label the text label showed in the actionbar
     */
    public static void newInstance(Object context, String path, boolean full, String label)
    {
        // The caller must be an Activity. Any other object makes the cast throw; the exception is
        // caught and passed to ExceptionUtils, and no screen opens.
        try
        {
            Intent intent = new Intent((Activity)context, WebviewActivity.class);
            Bundle params = new Bundle();
            params.putBoolean(IS_FULL, full);
            params.putString(PATH_WV, path);
            params.putString(LABEL, label);
            intent.putExtras(params);
            ((Activity)context).startActivity(intent);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /***
     * Initializes application shared preferences settings
     */
    protected void initSettings()
    {
        try
        {
            // Loads the Settings object stored under "current_settings" in the private "mypref"
            // preferences. Any exception while loading is caught, leaving _settingsGeneral unset.
            ComplexPreferences _complexPreferences = ComplexPreferences.getComplexPreferences(this, "mypref", MODE_PRIVATE);
            Settings loaded_settings = _complexPreferences.getObject("current_settings", Settings.class);
            _settingsGeneral = loaded_settings.general_settings;
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_webview);

            // Settings and extras must be loaded before the action bar setup below. setActionBAr
            // reads path, full and label, and the colour check reads _settingsGeneral.
            initSettings();
            //Get Bundle data
            getBundle();

            getActionBar().setDisplayHomeAsUpEnabled(true);
            setActionBAr(getActionBar());

            // Only a non-empty mobile_background_color is parsed. Color.parseColor throws on text
            // it cannot read, and the outer catch then skips all remaining setup, including the
            // WebView.
            if(Helper.isNotEmptyString(_settingsGeneral.mobile_background_color))
            {
                Helper.changeActionBarColor(Color.parseColor(_settingsGeneral.mobile_background_color), getActionBar());
            }

            swipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);

            // Any path containing ".pdf" anywhere is appended after the viewer's url= parameter,
            // so the viewer page renders the document instead of the raw file.
            if(path != null && path.contains(".pdf"))
            {
                path = "https://docs.google.com/gview?embedded=true&url=" + path;
                initWebview();
                // Refresh is disabled for PDFs, so the check in onPageFinished leaves the spinner
                // alone.
                swipeLayout.setEnabled(false);
            }
            else
            {
                // initSwipe only registers a listener that reads ctWebView when a refresh fires,
                // so it can run before initWebview assigns the view.
                initSwipe();
                initWebview();
                swipeLayout.setEnabled(true);
            }
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onBackPressed()
    {
        try
        {
            // Steps back through in-page navigation first, and closes the activity only when the
            // WebView has no history left.
            if (ctWebView.canGoBack())
            {
                ctWebView.goBack();
            }
            else
            {
                super.onBackPressed(); //normal backpress
            }
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /***
     * Initializes application swipe behavior on webview
     */
    private void initSwipe()
    {
        try
        {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
                @Override
                public void onRefresh()
                {
                    try
                    {
                        // Reloads only when the page is scrolled to the top (scrollY 0).
                        // onPageFinished clears the spinner once that reload completes.
                        if (ctWebView.getScrollY() == 0)
                        {
                            ctWebView.reload();
                        }
                    }
                    catch (Exception e)
                    {
                        new ExceptionUtils(e);
                    }
                }
            });

            // Clears any spinner already showing when the listener is installed.
            if (swipeLayout.isRefreshing())
            {
                swipeLayout.setRefreshing(false);
            }
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /***
     * Initializes the webview and loads the path
     */
    private void initWebview()
    {
        try
        {
            // Webviews
            ctWebView = (WebView) findViewById(R.id.webview);
            // JavaScript, DOM storage, zoom and file access are switched on before any load, so
            // the first page already gets them.
            ctWebView.getSettings().setDomStorageEnabled(true);
            ctWebView.getSettings().setJavaScriptEnabled(true);
            ctWebView.getSettings().setSupportZoom(true);
            ctWebView.getSettings().setAllowFileAccess(true);
            ctWebView.getSettings().setBuiltInZoomControls(true);

            if("saint_martin".equals("amf"))
            {
                ctWebView.getSettings().setDefaultTextEncodingName("ISO-8859-1");
            }

            // Mixed-content mode exists from API 21 (Lollipop). Compatibility mode lets an HTTPS
            // page load some HTTP subresources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                ctWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            ctWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

            ctWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    try {
                        // progressBar exists only after setActionBAr has run initProgressBar, so
                        // progress callbacks without it update nothing.
                        if (progressBar != null) {
                            progressBar.setProgress(progress);
                            // At 100 the bar is reset to 0, so it shows empty between loads
                            // instead of staying full.
                            if (progress == 100) {
                                progressBar.setProgress(0);
                            }
                        }
                        super.onProgressChanged(view, progress);
                    }catch (Exception e)
                    {
                        new ExceptionUtils(e);
                    }
                }
            });

            ctWebView.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    try
                    {
                        // mailto: links go to an external app through ACTION_SENDTO, and every
                        // other URL is loaded in this same WebView. Returning true in both cases
                        // tells the WebView that the app handled the navigation itself.
                        if (url.startsWith("mailto:"))
                        {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                            startActivity(intent);
                        }
                        else
                        {
                            view.loadUrl(url);
                        }
                    }
                    catch (Exception e)
                    {
                        new ExceptionUtils(e);
                    }
                    return true;
                }
                @Override
                public void onLoadResource(WebView view, String url)
                {
                    try
                    {
                        super.onLoadResource(view, url);
                        Log.e("resource", url);
                    }
                    catch (Exception e)
                    {
                        new ExceptionUtils(e);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    try
                    {
                        // Stops the spinner only when pull-to-refresh is enabled, which excludes
                        // PDF views.
                        if((swipeLayout.isEnabled()) && (swipeLayout != null) && swipeLayout.isRefreshing())
                        {
                            swipeLayout.setRefreshing(false);
                        }
                    }
                    catch (Exception e)
                    {
                        new ExceptionUtils(e);
                    }
                }
            });
            // Loads the path prepared in onCreate, which is already wrapped for the PDF viewer
            // when needed.
            ctWebView.loadUrl(path);
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /***
     * Reads the launch parameters from the intent extras
     */
    private void getBundle()
    {
        try
        {
            Bundle extras = getIntent().getExtras();
            // Without extras the defaults stay: full is true, and path and label are null.
            if(getIntent().getExtras() != null)
            {
                full = extras.getBoolean(IS_FULL);
                path = extras.getString(PATH_WV);
                label = extras.getString(LABEL);}
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    /***
     * Sets the actionbar showned in the webview
     * @param actionBar the actionbar to set
     */
    private void setActionBAr(android.app.ActionBar actionBar)
    {
        try
        {
            // One fixed page URL gets the styled label and up arrow with the action bar kept
            // visible, whatever full says, and it gets no progress bar. path must be non-null
            // here; otherwise the exception is caught and no action bar setup happens.
            if(path.equals("https://badge.example/page_2018.htm"))
            {
                TypefaceSpan.setActionBarBase(getApplicationContext(), actionBar, label);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            else
            {
                if(actionBar != null)
                {
                    // When full is false the action bar stays with an up arrow, and when true it
                    // is hidden. Both branches add the progress bar, which sits over the window
                    // decor rather than inside the action bar.
                    if(!full)
                    {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                        actionBar.setDisplayShowHomeEnabled(true);
                        initProgressBar();
                    }
                    else
                    {
                        actionBar.hide();
                        initProgressBar();
                    }

                    TypefaceSpan.setActionBarBase(getApplicationContext(), actionBar, label);
                }
            }
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow closes the activity directly instead of stepping back through WebView
            // history. Every item reports true.
            case android.R.id.home:
                finish();
                return true;
        }
        return true;
    }

    /**
     * Adds a full-width, 24-pixel-high horizontal progress bar to the window decor view. After the
     * first layout pass it moves the bar to 10 pixels above the top of the content area.
     */
    private void initProgressBar()
    {
        try
        {
            progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, 24));

            progressBar.setProgress(0);
            decorView = (FrameLayout)getWindow().getDecorView();
            decorView.addView(progressBar);

            ViewTreeObserver viewTreeObserver = progressBar.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout()
                {
                    try
                    {
                        // The content view's position is only known after layout, which is why
                        // this runs inside a global-layout listener.
                        View contentView = decorView.findViewById(android.R.id.content);
                        progressBar.setY(contentView.getY() - 10);

                        // The listener removes itself, so the bar is positioned once and not on
                        // every later layout.
                        ViewTreeObserver obs = progressBar.getViewTreeObserver();
                        obs.removeGlobalOnLayoutListener(this);
                    }catch (Exception e)
                    {
                        new ExceptionUtils(e);
                    }
                }
            });
        }
        catch (Exception e)
        {
            new ExceptionUtils(e);
        }
    }
}
