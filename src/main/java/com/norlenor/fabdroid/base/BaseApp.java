/*
 * Application base that installs MultiDex and holds process-wide static state: context, session,
 * preferences, database adapter, repository and analytics tracker. The protected init methods fill
 * the static fields, and the static getters return whatever those methods have set. So
 * initStaticVar and initDbAdapter must run before getDefaultTracker, getGaAnalytics or
 * getRepository are used. Further helpers configure date formats and the image loader, and store
 * the user's notification preferences. Failures go to ExceptionUtils, and the methods fall back to
 * null, "" or no action.
 */
package com.norlenor.fabdroid.base;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.norlenor.fabdroid.BuildConfig;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.database.DbAdapter;
import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseApp extends MultiDexApplication {

	public static final String TAG = "BaseApp";

	protected static DbAdapter dbAdapter;
	protected static SessionManager session;
	protected static Repository repository;

	protected static Context context;
	public static ComplexPreferences complexPreferences;
	public static GoogleAnalytics analytics;

	public static Tracker mTracker;

	@Override
	protected void attachBaseContext(Context base) {
		try {
			super.attachBaseContext(base);
			// Runs after super.attachBaseContext, so the base context is attached before MultiDex
			// is installed.
			MultiDex.install(this);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	protected void initDateTimeFormat() {
		try {

			if (BuildConfig.BUILD_TYPE.equals("release")) {
				// Gives SingletonDate six patterns. The first reads full timestamps with
				// milliseconds and zone; the others cover date only, day/month/year, day and month
				// with time, year alone and hour:minute.
				SingletonDate.get().init("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", "yyyy-MM-dd", "dd/MM/yyyy", "dd MMM \u00e0 HH:mm", "yyyy", "HH:mm");
			} else {
				SingletonDate.get().init("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", "yyyy-MM-dd", "dd/MM/yyyy", "dd MMM \u00e0 HH:mm", "yyyy", "HH:mm");
			}


		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	protected void getUserPreferences(JSONObject result, ComplexPreferences pref) {
		try {
			// The User is parsed from the whole result using the year date format, then saved as
			// "current_user".
			User user = (User) Helper.parseObjectFromJSONObject( result, new User(),
					SingletonDate.getDateYearFormat());
			Helper.updateComplexPref(pref, "current_user", user);

			// These four keys are required. A missing key makes the JSON getter throw
			// JSONException, so the user stays saved but none of the notification preferences are
			// written.
			JSONArray news_preferences = result.getJSONArray("news_notification_preferences");
			JSONArray events_preferences = result.getJSONArray("events_notification_preferences");
			boolean allow_general_notification = result.getBoolean("general_notification");
			String general_notification_id = result.getString("general_notification_id");
			//update news preferences
			Helper.saveJSONArray(this, "NOTIFICATION_NEWS", news_preferences);
			//update events preferences
			Helper.saveJSONArray(this, "NOTIFICATION_EVENT", events_preferences);
			//update general notification
			Helper.saveBooleanPreference(this, "NOTIFICATION_GENERAL", allow_general_notification);
			Helper.saveStringPreference(this, "NOTIFICATION_GENERAL_ID", general_notification_id);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	public void initImageLoader(Context context) {

		try {
			// Thread priority is NORM_PRIORITY - 2, which is 3. The disk cache is 50 * 1024 * 1024
			// = 52,428,800 bytes, with MD5-named files. LIFO loads the most recently requested
			// image first. The default options cache in memory and on disk, and clear the view
			// before loading.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.diskCacheSize(50 * 1024 * 1024) // 50 Mb
					.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove for release app
					.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).build()).build();
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	protected void initStaticVar() {

		try {
			// The application context is kept statically; getDefaultTracker uses it, so this must
			// run first.
			context = getApplicationContext();
			session = new SessionManager(context);
			complexPreferences = ComplexPreferences.getComplexPreferences(this, "mypref", MODE_PRIVATE);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	/**
	 * Builds the Repository from dbAdapter on the first call and returns that same instance
	 * afterwards. Calling initDbAdapter first gives it a non-null adapter.
	 */
	public static Repository getRepository() {
		try {
			if (repository == null) {
				repository = new Repository(dbAdapter);
			} else return repository;
		} catch (Exception e) {
			new ExceptionUtils(e);
		}

		return repository;
	}

	public static Context getContext() {
		try {
			return context;
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return null;
	}

	public static DbAdapter getDatabaseAdapter() {
		try {
			return dbAdapter;
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return null;
	}

	public static SessionManager getSession() {
		try {
			return session;
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return null;
	}

	/**
	 * Synchronized, so concurrent first calls build only one tracker. The "&tid" field is
	 * overwritten with the id from getGaAnalytics. If creation throws, mTracker may stay null and
	 * the next call tries again.
	 */
	synchronized public static Tracker getDefaultTracker() {
		try {
			if (mTracker == null) {
				analytics = GoogleAnalytics.getInstance(context);
				mTracker = analytics.newTracker(R.xml.global_tracker);
				mTracker.set("&tid", getGaAnalytics());
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}

		return mTracker;
	}

	protected void initDbAdapter() {
		try {
			// Gets the shared DbAdapter and opens its database before any repository is built on
			// it.
			dbAdapter = DbAdapter.getInstance(this);
			dbAdapter.openDataBase();
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	public static String getGaAnalytics() {
		try {
			// Needs initStaticVar to have set complexPreferences. Returns "" when that is null or
			// the stored settings or their general section are missing.
			Settings settings = complexPreferences.getObject("current_settings", Settings.class);
			return settings.general_settings.ga_analytics;
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return "";
	}
}
