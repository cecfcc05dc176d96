/*
 * Opens one document passed in the launch extras by downloading the file in the background and
 * then displaying the downloaded copy in a WebView. onCreate reads the document, sets the action
 * bar title to its name and starts a DownloaderTask with this activity as its completion listener.
 * When the task reports the local Uri, onTaskComplete stores it on the document and openPdf swaps
 * the whole content view for a WebView loading that path.
 */
package com.norlenor.fabdroid.activities.discussions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Document;
import com.norlenor.fabdroid.utils.AsyncTaskCompleteListener;
import com.norlenor.fabdroid.utils.DownloaderTask;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

public class DiscussionDocActivity extends BaseActivity implements View.OnClickListener , AsyncTaskCompleteListener<Uri>{

    public static final String TAG = "DiscussionDocActivity";
    TextView desc;
    ImageView header;
    private List<Pair<String, Integer>> mStringList;
    private Document document;

    public static void newInstance(Activity activity, Bundle extras) {
        try {
            Intent intent = new Intent(activity, DiscussionDocActivity.class);
            intent.putExtra("extras", extras);
            activity.startActivity(intent);
        }catch (Exception e){new ExceptionUtils(e);}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.document_layout);
            showUpHideIcon();
            // Nothing is titled or downloaded when the extras lack a document.
            getBundle();
            if(document!= null){
                TypefaceSpan.setActionBarBase(getApplicationContext(), getActionBar(), Helper.ucFirst(document.name));
                downloadDocument();
            }
        }catch (Exception e){ new ExceptionUtils(e);}
    }
    void downloadDocument(){
        try{
            // The activity is passed both as context and as the AsyncTaskCompleteListener, so
            // onTaskComplete receives the downloaded Uri.
            DownloaderTask task = new DownloaderTask(this,this);
           task.execute(document.url);
        }catch (Exception e){new ExceptionUtils(e);}
    }



    /**
     * get document item
     */
    public void getBundle() {
        try {
            if (getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras().getBundle("extras");
                // Expects the caller's bundle nested under "extras"; a missing one makes bundle
                // null, the lookup throws into the catch, and document stays null.
                document = bundle.getParcelable("document");
            }
        }catch (Exception e){new ExceptionUtils(e);}
    }

    /**
     * click listener
     * @param view
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                default:
                    Log.w(TAG,"connais pas cet id");
                    break;
            }
        }catch (Exception e){new ExceptionUtils(e);}
    }



    void openPdf(){
        try{
            WebView webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            // Pages loaded from file URLs here may not read other file URLs or content from any
            // other origin.
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setWebChromeClient(new WebChromeClient());
            // The Uri from the download is turned into a string URL; a null localPath throws here
            // before the view changes.
            webView.loadUrl(document.localPath.toString());
            // Replaces document_layout entirely, so views from that layout are no longer shown.
            setContentView(webView);
        }catch (Exception e){new ExceptionUtils(e);}
    }

    @Override
    public void onTaskComplete(Uri filePath) {
        try {
            Log.w(TAG,"onTaskComplete: "+filePath);
            // Stored on the document before openPdf, which reads the path from there rather than
            // from a parameter.
            document.localPath = filePath;
            openPdf();
        }catch (Exception e){new ExceptionUtils(e);}
    }
}
