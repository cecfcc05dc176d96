/*
 * Backs a preference screen of push-notification switches. initSettings must run before initList
 * and initAb, because both read the Settings it loads. Each switch change reaches
 * onPreferenceChange, which turns the preference key into a notification kind and category and
 * passes them to registerForPush. registerForPush sends a POST to create a notification
 * preference, or a DELETE to remove one by id. On success it writes the switch state through
 * editor and keeps the returned Notification so that later deletes can find its id.
 */
package com.norlenor.fabdroid.settings;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;

import com.norlenor.fabdroid.base.BaseApp;
import com.norlenor.fabdroid.bean.Category;
import com.norlenor.fabdroid.bean.Notification;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.bean.SettingsGeneral;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NotificationBaseActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	/**
	 * This class never assigns sharedPref or editor, so both must be set before onPreferenceChange
	 * runs; otherwise the resulting exception is only passed to ExceptionUtils.
	 */
	protected SharedPreferences sharedPref;
	protected SharedPreferences.Editor editor;
	protected Settings _settings;
	protected SettingsGeneral _settingsGeneral;
	public ActionBar ab;
	/**
	 * Filled by initList from the features of kind "news" and "events".
	 */
	public List<Category> mNewsCategoryList, mEventCategoryList;
	public List<Notification> mNotificationNewsList, mNotificationEventList,
			mUpdatedNotificationList;
	/**
	 * mGeneralId and mChatId hold the server ids returned by the last successful create; isGeneral
	 * and isChat choose between them and the ids stored in sharedPref.
	 */
	private String mUserId;
	private String mGeneralId = null;
	private boolean isGeneral = false;
	private String mChatId = null;
	private boolean isChat = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			Analytics.sendScreen("Notifications Screen");
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return true;
	}

	protected void initAb() {
		try {
			ab = this.getActionBar();
			if (ab != null) {
				ab.setDisplayHomeAsUpEnabled(true);
				// The colour is applied only when the setting is non-empty; Color.parseColor
				// throws on a malformed value, and that is caught below.
				if (Helper
						.isNotEmptyString(_settingsGeneral.mobile_background_color)) {
					Helper.changeActionBarColor(
							Color.parseColor(_settingsGeneral.mobile_background_color),
							ab);
				}
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	/**
	 * Retrieve settings from complex preferences
	 * */
	protected void initSettings() {
		try {
			ComplexPreferences prefs = ComplexPreferences.getComplexPreferences(
					this, "mypref", MODE_PRIVATE);
			// Both fields come from the same stored "current_settings" object, which is read
			// twice.
			_settings = prefs.getObject("current_settings", Settings.class);
			mUserId = BaseApp.getSession().getUserId();
			_settingsGeneral = prefs.getObject("current_settings",
					Settings.class).general_settings;
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	protected void initList() {
		try {
			mNewsCategoryList = new ArrayList<Category>();
			mEventCategoryList = new ArrayList<Category>();
			mNotificationNewsList = new ArrayList<Notification>();
			mNotificationEventList = new ArrayList<Notification>();
			mUpdatedNotificationList = new ArrayList<Notification>();
			// A feature whose kind is neither "news" nor "events" contributes no categories; a
			// null kind throws and ends the loop.
			for (int i = 0; i < _settings.features.size(); i++) {
				if (_settings.features.get(i).kind.equals("news"))
					mNewsCategoryList.addAll(_settings.features.get(i).categories);
				if (_settings.features.get(i).kind.equals("events"))
					mEventCategoryList
							.addAll(_settings.features.get(i).categories);
			}
			// These saved lists replace the empty lists created above, so they may be null if the
			// helper returns null.
			mNotificationNewsList = Helper.loadNotificationJSONArray(this,
					"NOTIFICATION_NEWS");
			mNotificationEventList = Helper.loadNotificationJSONArray(this,
					"NOTIFICATION_EVENT");
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	/**
	 * Returns true in every case, so the new switch value is always accepted even when the request
	 * later fails.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		try {
			if (preference.getKey().equals("switch_general")) {
				if (newValue.toString().equals("true")) {
					registerForPush(true, mUserId, null, "general", null,
							preference);
					editor.putBoolean(preference.getKey(), true);
					editor.commit();
				} else {
					// Before any change in this screen, the id saved in sharedPref is used; after
					// the first toggle, the id recorded by onSuccess is used instead.
					if (isGeneral)
						registerForPush(false, mUserId, mGeneralId, null,
								null, preference);
					else
						registerForPush(false, mUserId, sharedPref.getString(
								"NOTIFICATION_GENERAL_ID", null), null, null,
								preference);
					// The general switch is cleared locally straight away, without waiting for the
					// DELETE to succeed.
					editor.putBoolean("NOTIFICATION_GENERAL", false);
					editor.putString("NOTIFICATION_GENERAL_ID", null);
					editor.commit();
				}
				isGeneral = true;
			} else if (preference.getKey().equals("switch_chat")) {
				if (newValue.toString().equals("true")) {
					registerForPush(true, mUserId, null, "chats", null,
							preference);
				} else {
					if (isChat)
						registerForPush(false, mUserId, mChatId, null, null,
								preference);
					else
						registerForPush(false, mUserId, sharedPref.getString(
								"NOTIFICATION_CHAT_ID", null), null, null,
								preference);
				}
				isChat = true;
			} else {
				// Other keys are read as kind_category, e.g. "news_sports" gives kind "news" and
				// category "sports"; a key without an underscore throws at keyArray[1].
				String[] keyArray = preference.getKey().split("_");
				if (newValue.toString().equals("true")) {
					registerForPush(true, mUserId, null, keyArray[0],
							keyArray[1], preference);
				} else {
					// Turning a category off sends a DELETE for every matching notification found
					// in the ones created in this screen and in both saved lists, so the same id
					// can be deleted more than once.
					for (Notification notification : mUpdatedNotificationList) {
						if (notification != null) {
							Log.d("notif category", notification.toString());
							if (notification.category != null
									&& notification.category
											.equals(keyArray[1])) {
								registerForPush(false, mUserId,
										notification.id, null, null, preference);
							}
						}
					}
					for (Notification notification : mNotificationNewsList) {
						if (notification != null
								&& notification.category != null
								&& notification.category.equals(keyArray[1])) {
							registerForPush(false, mUserId, notification.id,
									null, null, preference);
						}
					}
					for (Notification notification : mNotificationEventList) {
						if (notification != null
								&& notification.category != null
								&& notification.category.equals(keyArray[1])) {
							registerForPush(false, mUserId, notification.id,
									null, null, preference);
						}
					}
				}
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return true;
	}

	/**
	 * When isInsert is false, only user_id and id are used to build the URL; kind and category are
	 * null from every caller here.
	 */
	private void registerForPush(final boolean isInsert, final String user_id,
			final String id, final String kind, final String category,
			final Preference _preference) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			String url;
			int methodType;
			if (isInsert) {
				params.put("kind", kind);
				if (category != null)
					params.put("category", category);
				// For example, user "42" posts to URL_USERS + "/42/notification_preferences" with
				// kind and, if present, category.
				url = ConstantsSDK.URL_USERS + "/" + user_id
						+ "/notification_preferences";
				// POST
				methodType = 1;
				Analytics.sendEvent("notification", "on", "module " + kind
						+ "category " + category);
			} else {
				url = ConstantsSDK.URL_USERS + "/" + user_id
						+ "/notification_preferences/" + id;
				// DELETE
				methodType = 3;
				Analytics.sendEvent("notification", "off", "module " + kind
						+ "category " + category);
			}
			// The request runs through QueriesModifyObject, and the listener below receives its
			// result; errors are ignored.
			new QueriesModifyObject(this, new QueriesModifyObject.Listener() {

				@Override
				public void onError(Exception e) {

				}

				@Override
				public void onSuccess(String result, int statusCode) {
					try {
						// The switch value is saved only after a successful response, as true for
						// a create and false for a delete.
						editor.putBoolean(_preference.getKey(), isInsert);
						editor.commit();
						Notification _notification = (Notification) Helper
								.parseObjectFromJSONObject(new JSONObject(
										result), new Notification(),
										SingletonDate.getDatetimeFormat());
						// Every successful response is parsed as a Notification and kept,
						// including the result of a delete.
						mUpdatedNotificationList.add(_notification);
						// Constant-first equals keeps the null kind of a delete from throwing.
						if ("general".equals(kind)) {
							mGeneralId = _notification.id;
						}
						if ("chats".equals(kind)) {
							mChatId = _notification.id;
						}
					} catch (Exception e) {
						new ExceptionUtils(e);
					}

				}
			}).modifyObject(url, methodType, params, null);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
			Analytics.sendEvent("button", "click", "back");
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

}
