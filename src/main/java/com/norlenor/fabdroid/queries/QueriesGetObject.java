/*
 * Fetches one JSON object by HTTP GET with OkHttp on an AsyncTask worker thread and reports it to
 * a Listener on the main thread. doInBackground rewrites the URI through Helper, sends Accept and
 * token headers plus currentUserId when the session has a user id, and parses the body.
 * onPostExecute turns the result into onSuccess or onError.
 */
package com.norlenor.fabdroid.queries;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class QueriesGetObject {

    public static final String TAG = "QueriesGetObject";
    Listener listener;
    Context context;

    public QueriesGetObject(Context context, Listener listener){
        this.context = context;
        this.listener = listener;
    }

    public void getJSONObject(final String uri) {

        try {
            new AsyncTask<Void, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Void... params) {

                    try {

                        OkHttpClient client = new OkHttpClient();

                        String path = Helper.checkAccessUrlDemo(uri);

                        Request request = new Request.Builder()
                                .addHeader("Accept", "application/version.v2")
                                .addHeader("X-Authentication-Token", "YOUR_AUTHENTICATION_TOKEN")
                                .url(path).build();


                        // Rebuilt from scratch because a built OkHttp Request is immutable; it
                        // differs from the first only by the currentUserId header.
                        if (Helper.isNotEmptyString(FabdroidApplication.getSession().getUserId())) {
                            request = new Request.Builder()
                                    .addHeader("Accept", "application/version.v2")
                                    .addHeader("X-Authentication-Token", "YOUR_AUTHENTICATION_TOKEN")
                                    .addHeader("currentUserId", FabdroidApplication.getSession().getUserId())
                                    .url(path).build();
                        }

                        Response response = client.newCall(request).execute();

                        // Success rests only on the body parsing as a JSONObject: an error status
                        // whose body is a JSON object still reaches onSuccess, while a non-object
                        // body throws.
                        return new JSONObject(response.body().string());

                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }

                    // Any failure (network, missing body, bad JSON) lands here, and onPostExecute
                    // maps this null to onError.
                    return null;

                }

                @Override
                protected void onPostExecute(final JSONObject jsonObject) {
                    super.onPostExecute(jsonObject);

                    // onPostExecute already runs on the main thread; posting through a main-looper
                    // Handler defers the Listener call to a later message on that thread.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if (jsonObject != null) {
                                    listener.onSuccess(jsonObject);
                                } else {
                                    // The error carries no message or cause, so the listener
                                    // cannot tell which step failed.
                                    listener.onError(new Exception());
                                }

                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }

                        }
                    });

                }
            }.execute();

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public interface Listener{
        void onSuccess(JSONObject jsonObject);
        void onError(Exception e);
    }

}
