/*
 * Runs the background sync: onPerformSync fetches the contact directory and the survey through
 * Sender, converts them to ContentValues and bulk-inserts them into FabProvider through the given
 * ContentProviderClient. Directory entries are deserialized with Gson, using the date format from
 * SingletonDate, into ContactEntity, then converted by a reflective call to getContentValues.
 * Failures are counted in syncResult.stats.numIoExceptions so the sync framework sees the sync as
 * failed.
 */
package com.norlenor.fabdroid.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norlenor.fabdroid.bean.ContactEntity;
import com.norlenor.fabdroid.bean.Survey;
import com.norlenor.fabdroid.gson.AnnotatedDeserializer;
import com.norlenor.fabdroid.providers.FabProvider;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

	private Context mContext;
	public static final String TAG = "SyncAdapter";

	private ContentResolver mContentResolver;

	/**
	 * DataSyncService creates a single instance with this constructor.
	 */
	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		try {
			Log.w(TAG, "onCReate SyncAdapter");
			mContext = context;
			mContentResolver = context.getContentResolver();
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	/**
	 * Set up the sync adapter, allowing parallel syncs to be configured.
	 */
	public SyncAdapter(Context context, boolean autoInitialize,
			boolean allowParallelSyncs) {
		super(context, autoInitialize, allowParallelSyncs);
		try {
			mContext = context;
			mContentResolver = context.getContentResolver();
		} catch (Exception e) {
			new ExceptionUtils(e);
		}

	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		try {

			Log.w(TAG, "onPerformSync SyncAdapter");
			Sender s = new Sender();
			JSONArray directory = s
					.getJSONArrayFromServer(ConstantsSDK.URL_DIRECTORY);
			// Sender answers null when the request failed or the body was not a JSON array.
			if (directory == null)
				syncResult.stats.numIoExceptions++;
			// A null directory gives a null array here, so nothing is inserted and the survey step
			// still runs.
			ContentValues[] contentValuesArray = getContentValuesArray(
					directory, new ContactEntity());
			if (contentValuesArray != null && contentValuesArray.length > 0)
				insertContentValues(provider, FabProvider.CONTACTS_URI,
						contentValuesArray);

			JSONObject surveyJO = s
					.getJSONObjectFromServer(ConstantsSDK.URL_SURVEY);
			ContentValues[] surveyCV = new ContentValues[1];
			// fromJsonObject is called twice, once to test for null and once to build the values;
			// only a non-null survey is inserted, as a one-element array.
			if (Survey.fromJsonObject(surveyJO) != null) {
				surveyCV[0] = Survey.fromJsonObject(surveyJO)
						.getContentValues();
				insertContentValues(provider, FabProvider.SURVEY_URI, surveyCV);
			}

		} catch (Exception e) {
			new ExceptionUtils(e);
			// Any exception also counts as an I/O error, so the framework treats the sync as
			// failed.
			syncResult.stats.numIoExceptions++;
		}
	}

	/*
	 * Extract nested array from the original array ex: transportations
	 * directions
	 */
	private JSONArray getJSONArraySubSections(JSONArray transportations,
			String transport_key) {
		// Flattens each element's nested array into one array. For example, [{id:5,
		// directions:[a,b]}] with "directions" gives [a,b], each with transport_id 5; with
		// "sub_sections" the key added is parent_id. An exception stops the work and returns
		// whatever was collected so far.
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < transportations.length(); i++) {
				JSONObject temp = transportations.getJSONObject(i);
				JSONArray subSections = temp.getJSONArray(transport_key);
				for (int j = 0; j < subSections.length(); j++) {
					if (transport_key.equals("sub_sections"))
						subSections.getJSONObject(j).put("parent_id",
								temp.getInt("id"));
					else if (transport_key.equals("directions"))
						subSections.getJSONObject(j).put("transport_id",
								temp.getInt("id"));

					jsonArray.put(subSections.getJSONObject(j));
				}
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return jsonArray;
	}

	/**
	 * Convert JSONArray to ContentValues array, using the class of o to
	 * deserialize each element
	 * 
	 * @return ContentValues[]
	 */
	private ContentValues[] getContentValuesArray(JSONArray jsonArray, Object o) {
		ContentValues[] cvArray = null;
		try {
			// o is used only for its class, which selects both the Gson target type and the
			// getContentValues method called below.
			Gson gson = new GsonBuilder()
					.registerTypeAdapter(o.getClass(),
							new AnnotatedDeserializer<Object>(SingletonDate
									.getDatetimeFormat())).create();
			if (jsonArray != null && jsonArray.length() > 0) {
				// The array has one slot per JSON element, and a slot stays null when an element
				// deserializes to null, so callers may receive null entries.
				cvArray = new ContentValues[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					System.out.println("SYNCD : " + jsonArray.get(i).toString());
					Object temp = (gson.fromJson(jsonArray.get(i).toString(),
							o.getClass()) != null) ? gson.fromJson(jsonArray
							.get(i).toString(), o.getClass()) : null;
					if (temp != null) {
						// The class of o must declare a public no-argument getContentValues that
						// returns ContentValues; otherwise the exception stops the loop and the
						// partly filled array is returned.
						cvArray[i] = (ContentValues) o.getClass()
								.getMethod("getContentValues")
								.invoke(temp);
					}
				}
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return cvArray;
	}

	/**
	 * Insert ContentValues into a ContentProvider by Uri
	 */
	private int insertContentValues(ContentProviderClient provider, Uri uri,
			ContentValues[] contentValuesArray) {
		try {
			// Returns the insert count; -1 means the provider threw, as distinct from 0 rows
			// inserted.
			int numberInserted = provider.bulkInsert(uri, contentValuesArray);

			if (numberInserted > 0) {
				Log.w(TAG, numberInserted + " Items inserted @: " + uri);
			} else {
				Log.w(TAG, "problem inserting: " + uri);
			}
			return numberInserted;
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return -1;
	}
}
