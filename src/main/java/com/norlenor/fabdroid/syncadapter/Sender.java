/*
 * Makes GET requests with OkHttp and parses the response body as a JSON array or object. Both
 * public getters return null for a null URL, a failed request or a body that does not parse.
 * constructHttpPost builds a UTF-8 JSON POST with Apache HttpClient classes.
 */
package com.norlenor.fabdroid.syncadapter;

import android.util.Log;

import com.norlenor.monsherif.utils.ExceptionUtils;

import java.io.UnsupportedEncodingException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches JSON data from the server.
 */
public class Sender {

  private static final String TAG = "Sender";
  private static final String APPLICATION_JSON = "application/json";

  private HttpPost constructHttpPost(String url, JSONObject jsonObject) throws UnsupportedEncodingException {
	try {
	HttpPost post;

	  post = new HttpPost(url);

	  // The JSON text is encoded as UTF-8, and the content type is also set both on the entity and
	  // on the request header.
	  StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
	    entity.setContentType(new BasicHeader("Content-Type", "application/json"));
	    entity.setContentEncoding(new BasicHeader("Content-Encoding", "UTF-8"));
	    post.setEntity(entity);
	    post.setHeader("Content-Type", APPLICATION_JSON + ";" + "UTF-8");
	    Log.w(TAG, "Prepare Request to: " + url);

	  return post;
	} catch (Exception e) {
		new ExceptionUtils(e);
	}
	return null;
  }
  
  /**
   * Each call creates a new OkHttpClient and runs synchronously, so it must not run on the main
   * thread; an exception gives a null Response.
   */
  private Response sendHttpGet(String urlStr) {
	Response response = null;
	try {
	OkHttpClient client = new OkHttpClient();
	    Request request = new Request.Builder().addHeader("Accept",
					"application/version.v1").url(urlStr).build();

	   response = client.newCall(request).execute();

	} catch (Exception e) {
	new ExceptionUtils(e);
	}
	return response;
  }

	public JSONArray getJSONArrayFromServer(String urlStr) {
		if (urlStr != null) {
			try {
				Response response = sendHttpGet(urlStr);
				if (response != null) {
					// The body is parsed whatever the HTTP status is, so an error page that is not
					// JSON throws and the method returns null.
					JSONArray jsonArray = new JSONArray(response.body().string());
					return jsonArray;
				}
			} catch (Exception e) {
				new ExceptionUtils(e);
			}
		}
		return null;
	}

	public JSONObject getJSONObjectFromServer(String urlStr) {
		if (urlStr != null) {
			try {
				Response response = sendHttpGet(urlStr);
				if (response != null) {
					JSONObject jsonObject = new JSONObject(response.body().string());
					return jsonObject;
				}
			} catch (Exception e) {
				new ExceptionUtils(e);
			}
		}
		return null;
	}
}
