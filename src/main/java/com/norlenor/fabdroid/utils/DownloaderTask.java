/*
 * Downloads one file from a URL on a background thread into a "Docs" folder on external storage,
 * while a horizontal progress dialog shows the percentage, then hands the saved file's Uri to a
 * listener. onPreExecute runs first on the UI thread: it builds the dialog and creates the folder,
 * and doInBackground relies on docsFolder being set there. doInBackground publishes percentage
 * strings, which onProgressUpdate parses into the dialog. Its returned Uri, null when the download
 * failed, reaches onPostExecute, which dismisses the dialog and calls the listener.
 */
package com.norlenor.fabdroid.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.norlenor.monsherif.utils.ExceptionUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class DownloaderTask extends AsyncTask<String, String, Uri> {
    public static final String TAG = "WaitForLocTask";
    private static final int CONNECTION_TIMEOUT = 40000;
    /**
     * Built by createHttpClient; the download itself goes through URLConnection and URL.openStream
     * instead.
     */
    private DefaultHttpClient httpClient = null;
    private Context context;
    private AsyncTaskCompleteListener listener;
    private ProgressDialog pd;
    /**
     * Set only after the whole copy has finished, so it stays null on any failure and that null is
     * what the listener receives.
     */
    private Uri fileUri;
    private File docsFolder;

    public DownloaderTask(Context context, AsyncTaskCompleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        try {
            createHttpClient();
            pd = new ProgressDialog(context);
            pd.setIndeterminate(true);
            pd.setMessage("Patientes, dl en cours");
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.setProgress(0);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.show();

            // creates dir
            docsFolder = new File(Environment.getExternalStorageDirectory(), "Docs");
            // mkdirs returns false when the folder already exists; the result is not checked, so
            // an existing folder is simply reused.
            docsFolder.mkdirs();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    protected Uri doInBackground(String... params) {
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(params[0]);
            // This connection is used only to read the content length; the bytes are read through
            // a second stream opened by url.openStream() below.
            URLConnection conection = url.openConnection();
            conection.connect();

            // getContentLength returns -1 when the server sends no length, and in that case no
            // progress is published (see the check in the loop).
            int lenghtOfFile = conection.getContentLength();
            Log.w(TAG, "open url: " + url);
            String fileName = params[0].substring(params[0].lastIndexOf("/"));
            Log.w(TAG, "fileName: " + fileName);

            input = new BufferedInputStream(url.openStream(), 8192);

            // A file with the same name in the folder is overwritten.
            output = new FileOutputStream(docsFolder + fileName);
            Log.w(TAG, "OutputStream: " + docsFolder + fileName);

            byte data[] = new byte[1024];
            long total = 0;
            int count = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                if (lenghtOfFile > 0) {
                    // total is a long, so total * 100 stays in range for large files; for example,
                    // 512 of 2048 bytes gives "25". The value is sent as a String because that is
                    // the task's progress type.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                }
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
            // Reached only after the copy completes; the streams were already closed above, and
            // closeQuietly in finally closes them again harmlessly.
            fileUri = Uri.fromFile(new File(docsFolder + fileName));
        } catch (Exception e) {
            new ExceptionUtils(e);
        } finally {
            closeQuietly(output);
            closeQuietly(input);
        }
        return fileUri;
    }

    /**
     * Closes c when it is non-null and swallows IOException, so cleanup in finally cannot replace
     * the outcome of the try block.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        try {
            // setting the progress percentage...
            pd.setProgress(Integer.parseInt(values[0]));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    protected void onPostExecute(Uri fileUri) {
        try {
            Log.w(TAG, "onPost AsyncTask " + fileUri);
            // pd is null if onPreExecute failed before creating it.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // The listener receives null when the download failed.
            listener.onTaskComplete(fileUri);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Configures a client for plain HTTP on port 80 only, with redirects off, stale checking off,
     * connect and read timeouts of CONNECTION_TIMEOUT milliseconds (40 seconds) and UTF-8
     * charsets; onPreExecute calls it.
     */
    public void createHttpClient() {
        try {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            final BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
            HttpClientParams.setRedirecting(httpParams, false);
            HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, CONNECTION_TIMEOUT);
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
            HttpProtocolParams.setHttpElementCharset(httpParams, "UTF-8");
            SingleClientConnManager ccm = new SingleClientConnManager(httpParams, schemeRegistry);
            httpClient = new DefaultHttpClient(ccm, httpParams);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

}
