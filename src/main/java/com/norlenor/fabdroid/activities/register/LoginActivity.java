/*
 * Signs a user in through the BaseLoginActivity flow, then returns to the screen that asked for
 * login. Callers pass that screen's class name under "FROM", with the feature and, for an article,
 * its news, admin and category; getBundle copies these into inherited fields. The login button
 * calls user_session with this class as listener, and onSuccess runs loginProcess and then
 * initUserPref. When isUserLogged is false, loginProcess creates the session, stores the user and
 * calls getUser. A later call, once the flag is set, stores the user again and starts the FROM
 * activity, falling back to MainActivity.
 */
package com.norlenor.fabdroid.activities.register;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.activities.news.NewsItemActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.activity.BaseLoginActivity;
import com.norlenor.fabdroid.bean.Admin;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.News;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.DataSync;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class LoginActivity extends BaseLoginActivity implements BaseLoginActivity.ListenerLogin {

	/**-----------------------------
	 * 		STRINGS
	 * -----------------------------*/
	public static final String TAG = LoginActivity.class.getSimpleName();

	/**-----------------------------
	 * 		Objects
	 * -----------------------------*/
	private boolean isUserLogged = false;
	/**
	 * Written by the image loader's callback in getPictureForUser, on the main thread.
	 */
	private byte[] byteArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_login);
			if (getActionBar() != null)
				getActionBar().hide();

			getBundle();
			init();
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	public static void newInstance(Activity activity, String from) {
		try {
			Intent intent = new Intent(activity, LoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("FROM", from);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	public static void newInstance(Activity activity, String from, Feature feature) {
		try {
			Intent intent = new Intent(activity, LoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("PARAM_FEATURE", feature);
			bundle.putString("FROM", from);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	public static void newInstance(Activity activity, String from, News news, Admin admin, String category, Feature feature) {
		try {
			Intent intent = new Intent(activity, LoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("NEWS", news);
			bundle.putParcelable("ADMIN", admin);
			bundle.putString("category", category);
			bundle.putParcelable("PARAM_FEATURE", feature);
			bundle.putString("FROM", from);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.login_btn:
				user_session(this);
				break;
			case R.id.close:
				Analytics.sendEvent("button", "click", "close screen");
				Helper.finishGoTo(this, MainActivity.class);
				break;
			case R.id.forget_password:
				ForgetPasswordActivity.newInstance(LoginActivity.this);
				break;
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	/**
	 * With no extras, the first read throws and is caught, leaving every field unset. A null
	 * fromActivity later leads back to MainActivity.
	 */
	public void getBundle(){
		try {
			Bundle bundle = getIntent().getExtras();
			fromActivity = bundle.getString("FROM");
			mFeature = (Feature) bundle.getParcelable("PARAM_FEATURE");
			news=(News) bundle.getParcelable("NEWS");
			admin=(Admin) bundle.getParcelable("ADMIN");
			category=(String) bundle.getString("category");
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}




	private void loginProcess(JSONObject resultat) {
		try {

			// The response is parsed with the year date format, and the result may be null, which
			// the checks below allow for.
			User user = (User) Helper.parseObjectFromJSONObject(resultat, new User(), SingletonDate.getDateYearFormat());

			if(user != null && user.getAvatar() != null){

				Log.w(TAG, "loading Bitmap for user");

				// The value set here is whatever byteArray holds when the load is started. The
				// decoded image reaches the stored row only through the load callback.
				user.setPicture(getPictureForUser(user.getAvatar() )  );

			}

			if (!isUserLogged) {

				// A missing or empty avatar gives a session without an avatar path; any other value is
				// stored with the session.
				if(user != null && (user.getAvatar() == null || user.getAvatar().isEmpty()))
					_session.createLoginSession(mEmailTextView.getText().toString(), String.valueOf(user.getId()), user.isBlocked());
				else
					_session.createLoginSession(mEmailTextView.getText().toString(), String.valueOf(user.getId()), user.getAvatar(), user.isBlocked());

				storeUserInDB(user);
				// getUser runs only if the session was created. The flag is set after it, so later
				// calls take the else branch.
				if (_session.isLoggedIn() && !isUserLogged) {
					getUser(this);
					isUserLogged = true;
				}

			} else {

				if(user != null )
					storeUserInDB(user);

				// The default is MainActivity. Class.forName throws for an unknown name and throws
				// NullPointerException for a null one, and both cases keep that default.
				Class<?> className = MainActivity.class; 
				try {
					className = Class.forName(fromActivity);
				} catch (ClassNotFoundException | NullPointerException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(LoginActivity.this, className);

				Bundle bundle = new Bundle();

				// Returning to an article re-sends its extras under the keys NewsItemActivity
				// reads, with CLEAR_TOP. Any other named origin gets NEW_TASK and CLEAR_TOP plus
				// the feature and FROM. With no origin, the bundle stays empty.
				if (NewsItemActivity.class.getName().equals(fromActivity)) {
					bundle.putParcelable("NEWS", news);
					bundle.putParcelable("ADMIN", admin);
					bundle.putString("category", category);
					bundle.putParcelable("PARAM_FEATURE", mFeature);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (fromActivity != null) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					bundle.putParcelable("PARAM_FEATURE", mFeature);
					bundle.putString("FROM", fromActivity);
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}


			// This runs after either branch whenever a user was parsed, so each loginProcess call
			// does it.
			if (user != null)
				authenticateOnSystem(user, "com.norlenor.keysi.saint_martin");
		} catch (Exception e) {
			new ExceptionUtils(e);
		}

	}



	private byte[] getPictureForUser(String pathOfPic){
		try {
			// The avatar path is appended to the configured base URL and loaded asynchronously, so
			// this method does not wait for the bitmap.
			ImageLoader.getInstance().loadImage(BuildConfigData.getBASE_URL() + pathOfPic , new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument of 100 does not change the output.
					loadedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byteArray = stream.toByteArray();
					// A picture that arrives after the user was stored is written to its row.
					ContentValues values = new ContentValues();
					values.put("picture", byteArray);
					// The row is found by the session's user id, so the session must already exist
					// when the callback fires.
					FabdroidApplication.getRepository().updateField("User", values, "id", _session.getUserId());

				};
			});

			return byteArray;
		} catch (Exception e) {
			new ExceptionUtils(e);
			return null;
		}
	}

	public void storeUserInDB(User userToInsert) {
		try {
			ContentValues userValues = userToInsert.getContentValues();

			// DataSync is initialized with the application context before every sync.
			DataSync.get().init(getApplicationContext());
			DataSync.syncUserData(userToInsert);

			// The row is written from the user's own ContentValues into the "User" table.
			FabdroidApplication.getDatabaseAdapter().insertOrReplace("User", null, userValues );
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	@Override
	public void onSuccess(JSONObject response) {
		// Each login response goes through loginProcess first and then initUserPref, both with the
		// same JSON.
		try {
			loginProcess(response);
			initUserPref(response);	
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}



}
