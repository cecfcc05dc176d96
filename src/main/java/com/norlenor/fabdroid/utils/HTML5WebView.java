/*
 * A WebView that builds its own frame hierarchy, so HTML content such as full-screen video can be
 * shown in place of the page. init inflates custom_screen, places this view inside its
 * main_content frame and keeps fullscreen_custom_content for custom views; the host displays
 * getLayout(), not the WebView itself. MyWebChromeClient swaps between the page and a custom view
 * through mCustomView and mCustomViewCallback, the same state that onKeyDown and inCustomView
 * read. The context must be an Activity, because init, titles, progress and dialogs all cast it.
 */
package com.norlenor.fabdroid.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.norlenor.fabdroid.R;
import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Simple container for a WebView, to hold a custom view.
 */
public class HTML5WebView extends WebView {

    final static String LOGTAG = "HTML5WebView";
    /**
     * Fills the parent in both directions; used when the inflated frame is added to mLayout.
     */
    final static FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    private Context mContext;
    private MyWebChromeClient mWebChromeClient;
    /**
     * Non-null exactly while a custom view is showing; inCustomView and back-key handling test it.
     */
    private View mCustomView;
    private FrameLayout mContentView;
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private FrameLayout mLayout;
    private FrameLayout mBrowserFrameLayout;

    public HTML5WebView(Context context) {
        super(context);
        try {
            init(context);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public HTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            init(context);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        try {
            init(context);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void init(Context context) {
        try {
            mContext = context;
            // For a context that is not an Activity this cast throws, the catch ends init early,
            // and the later fields stay null.
            Activity a = (Activity) mContext;

            mLayout = new FrameLayout(context);

            // Inflated without a parent, then attached to mLayout below.
            mBrowserFrameLayout = (FrameLayout) LayoutInflater.from(a).inflate(R.layout.custom_screen, null);
            mContentView = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.main_content);
            mCustomViewContainer = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.fullscreen_custom_content);

            mLayout.addView(mBrowserFrameLayout, COVER_SCREEN_PARAMS);

            // Configure the webview
            mWebChromeClient = new MyWebChromeClient();
            setWebChromeClient(mWebChromeClient);
            setWebViewClient(new MyWebViewClient());
            WebSettings s = getSettings();
            s.setBuiltInZoomControls(true);
            s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            s.setUseWideViewPort(true);
            s.setLoadWithOverviewMode(true);
            s.setSavePassword(true);
            s.setSaveFormData(true);
            s.setJavaScriptEnabled(true);

            // enable navigator.geolocation
            s.setGeolocationEnabled(true);
            // Geolocation permission data is kept in a private app directory named "geolocation".
            s.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).getPath());

            // enable Web Storage: localStorage, sessionStorage
            s.setDomStorageEnabled(true);

            // The WebView becomes a child of main_content, so it appears on screen only through
            // getLayout().
            mContentView.addView(this);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public FrameLayout getLayout() {
        return mLayout;
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    /**
     * Takes the same path as the browser's own hide request, so a host can close a custom view
     * itself, for example on back press while inCustomView() is true.
     */
    public void hideCustomView() {
        try {
            mWebChromeClient.onHideCustomView();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // While a custom view is showing, or when there is no history, the back key is
                // passed to super instead of navigating back.
                if (mCustomView == null && canGoBack()) {
                    goBack();
                    return true;
                }
            }
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            new ExceptionUtils(e);
            return false;
        }
    }

    /**
     * Servers as a container for the view hierarchy containing the WebView and HTML content that goes into a separate
     * View, such as a full screen video.
     */
    private class MyWebChromeClient extends WebChromeClient {
        private Bitmap mDefaultVideoPoster;
        private View mVideoProgressView;

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            try {
                // The page is hidden before the duplicate check, so on the duplicate path it stays
                // hidden while the existing custom view remains.
                HTML5WebView.this.setVisibility(View.GONE);

                // if a view already exists then immediately terminate the new one
                if (mCustomView != null) {
                    // Tells the second caller its view is already closed, so at most one custom
                    // view is held at a time.
                    callback.onCustomViewHidden();
                    return;
                }

                mCustomViewContainer.addView(view);
                mCustomView = view;
                // Kept so onHideCustomView can tell the WebView when the view goes away.
                mCustomViewCallback = callback;
                mCustomViewContainer.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

        @Override
        public void onHideCustomView() {
            try {
                // A hide request with nothing shown is ignored.
                if (mCustomView == null)
                    return;

                mCustomView.setVisibility(View.GONE);
                mCustomViewContainer.removeView(mCustomView);
                mCustomView = null;
                mCustomViewContainer.setVisibility(View.GONE);
                // The callback runs after the view is removed and the state is cleared; the page
                // is then made visible again.
                mCustomViewCallback.onCustomViewHidden();

                HTML5WebView.this.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            try {
                if (mDefaultVideoPoster == null) {
                    // Decoded once and cached in the field for later calls.
                    mDefaultVideoPoster = BitmapFactory.decodeResource(getResources(), R.drawable.default_video_poster);
                }
                return mDefaultVideoPoster;
            } catch (Exception e) {
                new ExceptionUtils(e);
                return null;
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            try {
                if (mVideoProgressView == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    // Inflated once and reused on later calls.
                    mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
                }
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return mVideoProgressView;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page title becomes the Activity title.
            try {
                ((Activity) mContext).setTitle(title);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Window progress runs from 0 to 10000 while the WebView reports 0 to 100, so the
            // value is scaled; for example, 45 becomes 4500.
            try {
                ((Activity) mContext).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress * 100);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            try {
                final String fOrigin = origin;
                final GeolocationPermissions.Callback fCallback = callback;
                // OK grants access; Cancel or dismissing the dialog denies it. The third argument
                // is false, so the choice is not retained and the site will ask again.
                new AlertDialog.Builder(mContext)
                        .setMessage(origin + " wants to use your location.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fCallback.invoke(fOrigin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fCallback.invoke(fOrigin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                fCallback.invoke(fOrigin, false, false);
                            }
                        })
                        .show();
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }
    }

    /**
     * Handles redirects
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                Log.i(LOGTAG, "shouldOverrideUrlLoading: " + url);
                // Every link is loaded in this same view; returning true tells the WebView the app
                // has handled the URL.
                view.loadUrl(url);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return true;
        }
    }
}
