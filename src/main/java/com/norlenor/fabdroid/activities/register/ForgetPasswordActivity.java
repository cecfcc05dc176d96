/*
 * Lets a user request a password reset by email. A send with an email posts it as the single
 * "email" parameter to ConstantsSDK.URL_LOST_PW through QueriesModifyObject, but only when
 * QueriesHelper reports a working connection. Success shows a confirmation toast and moves to
 * MainActivity. An error shows a failure toast and leaves the screen open for another try. Back
 * returns to the previous screen and, for a user who is not logged in, also starts LoginActivity
 * with this class's name as the "FROM" extra.
 */
package com.norlenor.fabdroid.activities.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.QueriesHelper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {


	/**
	 * The field is read at send time, and its text is the only request parameter.
	 */
	public EditText mEmailEditText;

	/**
	 * Activity lifecycle
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_forget_password);

			hideActionBar();
			init();
			initContext(this);

		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	/*******************************************************************************
	 *                             SDK Methods
	 *******************************************************************************/

	public static void newInstance(Activity activity) {
		try {
			activity.startActivity(new Intent(activity, ForgetPasswordActivity.class));
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	/*******************************************************************************
	 *                                Views
	 *******************************************************************************/

	public void init() {
		try {
			// The click listeners are attached only to the close and send controls.
			mEmailEditText = (EditText) findViewById(R.id.email);

			findViewById(R.id.close).setOnClickListener(this);
			findViewById(R.id.send_btn).setOnClickListener(this);

		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();

			// The login screen starts with NEW_TASK and CLEAR_TOP, so an existing LoginActivity in
			// the task comes forward and the activities above it are cleared.
			if (!_session.isLoggedIn()) {
				Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("FROM", ForgetPasswordActivity.class.getName());
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.close:
				Analytics.sendEvent("button", "click", "back");
				// Close goes to MainActivity through Helper.finishGoTo, so it never reaches the
				// login redirect in onBackPressed.
				Helper.finishGoTo(ForgetPasswordActivity.this, MainActivity.class); 
				break;
			case R.id.send_btn:
				// The request is built only when StringHelper.hasText passes for the email
				// field.
				if (StringHelper.hasText(mEmailEditText)) {

					String url = ConstantsSDK.URL_LOST_PW;
					Map<String, String> params = new HashMap<String, String>();
					params.put("email", mEmailEditText.getText().toString());

					// Offline, the user sees a short toast and no request is made.
					if (QueriesHelper.isInternetWorking()) {
						QueriesModifyObject qp = new QueriesModifyObject(ForgetPasswordActivity.this, new QueriesModifyObject.Listener() {
							@Override
							public void onSuccess(String result, int responseCode) {
								try {
									Analytics.sendEvent("popup", "display", "password reset");
									StringHelper.displayShortToast(_context, getString(R.string.forget_pw_right));
									// On success the screen finishes into MainActivity and does
									// not return to login.
									Helper.finishGoTo(ForgetPasswordActivity.this, MainActivity.class);

								} catch (Exception e) {
									new ExceptionUtils(e);
								}
							}

							@Override
							public void onError(Exception e) {
								try {
									Analytics.sendEvent("popup", "display", "unvalid email");
									StringHelper.displayShortToast(_context, getString(R.string.forget_pw_wrong));
								} catch (Exception ex) {
									new ExceptionUtils(ex);
								}
							}
						});
						// This starts the request; its outcome arrives only through the listener
						// above.
						qp.modifyObject(url, 1, params, null);
					} else 
						Toast.makeText(getApplicationContext(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}	
}
