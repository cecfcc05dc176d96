/*
 * Fetches a JSON array by HTTP GET through Volley and passes it to a caller-supplied Listener.
 * getJSONArray rewrites the URI through Helper, appends paging and feature_id parameters, and
 * queues a JsonArrayRequest whose getHeaders adds Accept, token and, when the session holds a user
 * id, currentUserId headers. All instances share one lazily built RequestQueue, and exceptions at
 * any step go to ExceptionUtils instead of the caller.
 */
package com.norlenor.fabdroid.queries;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class QueriesGetList {

    public static final String TAG = "QueriesGetList";
    /**
     * Shared by every instance and created once on first use; only getRequestQueue reads or
     * assigns it.
     */
    private static RequestQueue requestQueue;
    Listener listener;
    Context context;

    /**
     * Synchronized so two threads calling at once cannot each build a queue; it is built from the
     * application context because the queue outlives any single caller.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public QueriesGetList(Context context, Listener listener){
        this.context = context;
        this.listener = listener;
    }

    public void getJSONArray(String uri, final int page, final int per_page,Integer feature_id, String accept_formation) {
        try {

            uri = Helper.checkAccessUrlDemo(uri);

            // Uses ? or & depending on whether the URI already has a query, and adds paging only
            // when both page and per_page are non-zero: /items with page 2, per_page 20,
            // feature_id 5 becomes /items?page=2&per_page=20&feature_id=5, while page 0 gives
            // /items?feature_id=5. A null feature_id is written as the text null.
            if(!uri.contains("?")) {
                if (page != 0 && per_page != 0) {
                    uri = uri + "?page=" + page + "&per_page=" + per_page + "&feature_id=" + feature_id;
                } else {
                    uri = uri + "?feature_id=" + feature_id;
                }
            } else {
               if (page != 0 && per_page != 0) {
                   uri = uri + "&page=" + page + "&per_page=" + per_page + "&feature_id=" + feature_id;
               } else {
                   uri = uri + "&feature_id=" + feature_id;
               }
            }

            Log.d("Uri :: ", uri);
            getRequestQueue(context).add(new JsonArrayRequest(uri,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray jsonArray) {

                            try {
                                listener.onSuccess(jsonArray);
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            try {
                                listener.onError(error);
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    }){
                // Volley calls this when it sends the request, so currentUserId reflects the
                // session at that moment, not when getJSONArray ran.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();

                    try {
                        params.put("Accept", accept_formation);
                        params.put("X-Authentication-Token", "YOUR_AUTHENTICATION_TOKEN");
                        if (Helper.isNotEmptyString(FabdroidApplication.getSession().getUserId())) {
                            params.put("currentUserId", FabdroidApplication.getSession().getUserId());
                        }

                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }

                    return params;
                }
            });

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public interface Listener {

        void onError(Exception e);
        void onSuccess(JSONArray jsonArray);
    }
}
