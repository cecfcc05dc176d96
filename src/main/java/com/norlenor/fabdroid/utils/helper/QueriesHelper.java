/*
 * Network and content-provider helpers. queriesJSONArray runs a QueriesGetList request and returns
 * whatever its listener stored by the time the call returns. sendRegistrationIdToBackend posts the
 * push token through QueriesModifyObject and only logs the reply. getContactEntities reads name
 * and phone rows from a content URI into Directory objects, and isInternetWorking makes a blocking
 * request to a public page. Each catches its own failures and passes them to ExceptionUtils,
 * returning null, an empty or partial list, or false.
 */
package com.norlenor.fabdroid.utils.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.norlenor.fabdroid.bean.ContactEntity;
import com.norlenor.fabdroid.bean.Directory;
import com.norlenor.fabdroid.queries.QueriesGetList;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class QueriesHelper {

    public static final String TAG = "QueriesHelper";

    /**
     * <b>queriesJSONArray</b> get a JSONArray from the given url.
     */
    public static JSONArray queriesJSONArray(final Context context, String url, int limit, int offset, Integer position) {
        try {
            // A one-element array lets the anonymous listener write a value the method can return;
            // if the listener has not been called by the time getJSONArray returns, null comes
            // back.
            final JSONArray[] result = new JSONArray[1];
            // limit, offset and position are passed through unchanged, together with the fixed
            // version string.
            new QueriesGetList(context, new QueriesGetList.Listener() {
                @Override
                public void onSuccess(JSONArray response) {
                    try {
                        result[0] = response;
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
                @Override
                public void onError(Exception e) {
                    try {
                        result[0] = null;
                    } catch (Exception error) {
                        new ExceptionUtils(error);
                    }
                }
            }).getJSONArray(url, limit, offset, position, "application/version.v2");
            return result[0];
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    /**
     * <b>sendRegistrationIdToBackend</b> to send the push token to the backend.
     */
    public static void sendRegistrationIdToBackend(String userID, String PushToken, final Context context){
        try {
            final Map<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("vendor", "android");
            hashMap.put("push_token", PushToken);
            String theUrl = ConstantsSDK.URL_TOKEN;
            // A missing user id is sent as an empty string, so user_id is always in the body.
            if (userID != null)
                hashMap.put("user_id", userID);
            else
                hashMap.put("user_id", "");

            // The reply, success or error, is only written to the debug log; nothing reaches the
            // caller.
            new QueriesModifyObject(context, new QueriesModifyObject.Listener() {

                @Override
                public void onSuccess(String response, int action) {
                    try {
                        Log.d("onSuccess", response);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

                @Override
                public void onError(Exception e) {
                    try {
                        Log.d("onError", e.toString());
                    } catch (Exception error) {
                        new ExceptionUtils(error);
                    }
                }
            }).modifyObject(theUrl, 1, hashMap, null);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The provider's entries by name, as the directory search reads them (name, phone); never null.
     */
    public static List<Directory> getContactEntities(Context context, Uri ContentUri) {
        final List<Directory> entities = new ArrayList<Directory>();
        Cursor c = null;
        try {

            final ContentResolver cr = context.getContentResolver();
            // A null projection returns all columns; rows come sorted by the provider's name
            // column.
            c = cr.query(ContentUri, null, null, null, "name ASC");
            // A null or empty cursor leaves the list empty.
            if (null != c && c.getCount() > 0) {
                // Any exception while reading rows ends the loop; the entries read so far are
                // still returned.
                while (c.moveToNext()) {
                    Directory entity = new Directory();
                    entity.name = c.getString(c.getColumnIndex(ContactEntity.NAME));
                    // The search also matches the phone: an entry without one has an empty phone
                    entity.phone = c.isNull(c.getColumnIndex(ContactEntity.PHONE)) ? ""
                            : c.getString(c.getColumnIndex(ContactEntity.PHONE));
                    entities.add(entity);
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (c != null)
                c.close();
        }
        return entities;
    }

    public static boolean isInternetWorking() {
        try {
            final AtomicBoolean success = new AtomicBoolean();
            // Android rejects network calls on the main thread, so the request runs on its own
            // thread; join still blocks the caller until it finishes.
            Thread thread1 = new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection urlc = null;
                    try {
                        URL url = new URL("https://www.google.fr/");
                        urlc = (HttpURLConnection) url.openConnection();
                        // Only the connect step is limited to 10 seconds.
                        urlc.setConnectTimeout(10000);
                        urlc.connect();
                        // Only HTTP 200 counts as working; any exception leaves success at its
                        // initial false.
                        if (urlc.getResponseCode() == 200)
                            success.set(true);
                        else
                            success.set(false);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    } finally {
                        if (urlc != null)
                            urlc.disconnect();
                    }
                }
            });
            thread1.start();
            // An interrupt while waiting is caught by the outer catch and reports false.
            thread1.join();
            return success.get();
        } catch (Exception e) {
            new ExceptionUtils(e);
            return false;
        }
    }

}
