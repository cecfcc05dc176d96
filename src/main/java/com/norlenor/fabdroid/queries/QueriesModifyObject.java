/*
 * Sends a form POST with OkHttp on an AsyncTask worker thread and reports the raw body and HTTP
 * status to a Listener on the main thread. modifyObject rewrites the URI through Helper, appends
 * feature_id when given, encodes params as multipart form fields or an empty body, and adds
 * Accept, token and, when the session has a user id, currentUserId headers.
 */
package com.norlenor.fabdroid.queries;

import android.content.Context;
import android.os.AsyncTask;

import com.norlenor.fabdroid.activities.utilities.OkHttpResponse;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class QueriesModifyObject extends Queries {

    public static final String TAG = "QueriesModifyObject";
    Listener listener;
    Context context;
    int mStatusCode;

    public QueriesModifyObject(Context context, Listener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * params may be null or empty, giving an empty body; a null feature_id leaves the query
     * unchanged.
     */
    public void modifyObject(final String uri,final int method, final Map<String, String> params, final Integer feature_id) {

        try {

            new AsyncTask<Void, Void, OkHttpResponse>() {
                @Override
                protected OkHttpResponse doInBackground(Void... params1) {

                    try {

                        OkHttpClient client = new OkHttpClient();

                        String path = Helper.checkAccessUrlDemo(uri);

                        if (feature_id != null && Helper.isNotEmptyString(String.valueOf(feature_id))) {
                            // For example, /posts with feature_id 3 becomes /posts?feature_id=3,
                            // and /posts?x=1 becomes /posts?x=1&feature_id=3.
                            if (!path.contains("?")) {
                                path = path + "?feature_id=" + String.valueOf(feature_id);
                            } else {
                                path = path + "&feature_id=" + String.valueOf(feature_id);
                            }
                        }

                        MultipartBody.Builder multipart = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM);
                        if(params != null){
                            for (Map.Entry<String, String> entry : params.entrySet()) {
                                // Each entry becomes one form-data part named by its key.
                                multipart.addFormDataPart(entry.getKey(), entry.getValue());
                            }


                        }

                        // OkHttp refuses a multipart body without parts, so a write with no
                        // fields posts an empty body.
                        RequestBody requestBody = params == null || params.isEmpty()
                                ? RequestBody.create(null, new byte[0]) : multipart.build();

                        Request request = new Request.Builder()
                                .addHeader("Accept", "application/version.v2")
                                .addHeader("X-Authentication-Token", "YOUR_AUTHENTICATION_TOKEN")
                                .post(requestBody)
                                .url(path).build();

                        // Built anew because a built Request is immutable; it reuses the same body
                        // and adds currentUserId.
                        if (Helper.isNotEmptyString(FabdroidApplication.getSession().getUserId())) {
                            request = new Request.Builder()
                                    .addHeader("Accept", "application/version.v2")
                                    .addHeader("X-Authentication-Token", "YOUR_AUTHENTICATION_TOKEN")
                                    .addHeader("currentUserId", FabdroidApplication.getSession().getUserId())
                                    .post(requestBody)
                                    .url(path).build();
                        }

                        Response response = client.newCall(request).execute();

                        String body = response.body().string();

                        // The status is passed through unchecked, so a 4xx or 5xx reply still
                        // arrives through onSuccess and callers must inspect the code.
                        return new OkHttpResponse(body, response.code());

                        } catch (Exception e) {
                        new ExceptionUtils(e);

                    }

                    // Any exception during the call or body read ends here; onPostExecute turns
                    // the null into onError.
                    return null;

                }

                @Override
                protected void onPostExecute(OkHttpResponse okHttpResponse) {
                    super.onPostExecute(okHttpResponse);

                    try {

                        if (okHttpResponse != null) {

                            listener.onSuccess(okHttpResponse.getBodyResponse(),okHttpResponse.getStatusCode());

                        } else {
                            listener.onError(new Exception());
                        }

                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            }.execute();
        } catch (Exception e){
            new ExceptionUtils(e);
            // Reached only if starting the task throws; the listener is then told on the calling
            // thread rather than through onPostExecute.
            listener.onError(e);
        }

    }
    public interface Listener{
        void onSuccess(String  okHttpResponse, int code);
        void onError(Exception e);
    }

}
