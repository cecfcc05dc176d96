/*
 * Implements the shared login screen: onCreate loads the activity_login layout, creates the
 * session and reads the stored push registration id, and subclasses then call init to bind the
 * email, password and button views. user_session posts the credentials from a background AsyncTask
 * and hands each outcome back to the main looper, where ListenerLogin receives the parsed user
 * JSON and diplayPb hides the progress overlay. The remaining helpers act on what comes after a
 * login: getUser fetches the current user, initUserPref stores notification preferences, and
 * authenticateOnSystem registers an Android account with periodic sync. Each implemented method
 * catches its own exceptions and passes them to ExceptionUtils instead of letting them escape.
 */
package com.norlenor.fabdroid.base.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.Admin;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.News;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.QueriesHelper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * It extends AccountAuthenticatorActivity so that the result set in authenticateOnSystem reaches
 * the account framework, and it acts as the click listener for the close, forgot-password and
 * login views while leaving onClick to subclasses.
 */
public abstract class BaseLoginActivity extends AccountAuthenticatorActivity implements View.OnClickListener {

    public final static String TAG = BaseLoginActivity.class.getSimpleName();

    private TextView mBtnConnexion;
    protected EditText mEmailTextView, mPasswordTextView;
    /**
     * Filled once in onCreate and sent to the backend together with the user id after a successful
     * login.
     */
    private String registrationId;
    /**
     * Root content view that diplayPb searches for the main layout and the progress overlay.
     */
    private View contentView;
    protected String category;


    protected SessionManager _session;
    private Context _context;
    protected ActionBar _actionBar;
    protected Settings settings;
    protected String fromActivity;
    /**
     * Intent extra keys that subclasses can pass to getBundle.
     */
    public static final String PARAM_NEWS = "NEWS";
    public static final String PARAM_ADMIN = "ADMIN";
    public static final String PARAM_FEATURE = "PARAM_FEATURE";
    public static final String FROM = "FROM";


    protected News news;
    protected Admin admin;
    protected Feature mFeature;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);
            // Captured after setContentView so that diplayPb finds the layout's views under it.
            contentView = this.getWindow().getDecorView().findViewById(android.R.id.content);
            _context = this;
            _session = new SessionManager(getApplicationContext());
            _actionBar = getActionBar();
            // Read only here, so a registration id saved later is not seen until the activity is
            // created again.
            registrationId = getRegistrationId(BaseLoginActivity.this);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private String getRegistrationId(Context context) {
        try {
            // Get the RegistrationId from preferences
            final SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            // Returns null when the key was never saved; the empty string below is returned only
            // if reading the preferences throws.
            return sharedPreferences.getString("registration_id", null);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }

    /**
     * This must run after onCreate, because every view lookup depends on the activity_login
     * layout; settings is deserialized from the current_settings entry of the mypref file.
     */
    protected void init() {
        try {
            settings = ComplexPreferences.getComplexPreferences(this, "mypref", Context.MODE_PRIVATE).getObject("current_settings", Settings.class);
            mEmailTextView = (EditText) findViewById(R.id.email);
            mPasswordTextView = (EditText) findViewById(R.id.password);
            mBtnConnexion = (TextView) findViewById(R.id.login_btn);
            // Close and forgot-password are only attached to this listener here; what they do is
            // decided by the subclass onClick.
            findViewById(R.id.close).setOnClickListener(this);
            findViewById(R.id.forget_password).setOnClickListener(this);

            TypefaceSpan.setRalewayTypeface(getApplicationContext(), mBtnConnexion);
            mBtnConnexion.setOnClickListener(this);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Passes the flag straight to Helper.diplayPb with the main layout and overlay ids;
     * user_session calls it with true before the request and with false once an outcome is
     * handled.
     */
    protected void diplayPb(boolean displayOnly) {
        try {
            Helper.diplayPb(contentView, displayOnly, R.id.main_layout_log, R.id.progress_overlay_include);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Both extra keys come from the caller; when the activity was started without extras the
     * bundle is null, the exception is logged, and mFeature and fromActivity keep their previous
     * values.
     */
    protected void getBundle(String titleActivity, String paramFeature) {
        try {
            Bundle bundle = getIntent().getExtras();
            mFeature = bundle.getParcelable(paramFeature);
            fromActivity = bundle.getString(titleActivity);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    /**
     * The URL is built from URL_USERS and the session's user id, so the session must already hold
     * that id; the listener is called only on success, and any error just shows the login_error
     * toast.
     */
    protected void getUser(final ListenerLogin listener) {
        try {
            String url = Helper.concatUrl(ConstantsSDK.URL_USERS, _session.getUserId());
            QueriesGetObject queriesGetObject = new QueriesGetObject(BaseLoginActivity.this, new QueriesGetObject.Listener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        listener.onSuccess(response);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

                @Override
                public void onError(Exception error) {
                    try {
                        StringHelper.displayShortToast(_context, getString(R.string.login_error));
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
            queriesGetObject.getJSONObject(url);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    protected void user_session(final ListenerLogin listener) {
        try {
            // The progress overlay is shown before the connectivity check.
            diplayPb(true);
            Map<String, String> postParam = new HashMap<String, String>();
            postParam.put("email", mEmailTextView.getText().toString());
            postParam.put("password", mPasswordTextView.getText().toString());
            // The request is started only when QueriesHelper.isInternetWorking reports a
            // connection; otherwise a no_connexion toast is shown.
            if (QueriesHelper.isInternetWorking()) {
                // The blocking OkHttp execute runs off the main thread, and every outcome is
                // posted to a main-looper Handler because the listener, toasts and views must be
                // used on the UI thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            OkHttpClient client = new OkHttpClient();
                            // The credentials go out as two multipart form fields, email and
                            // password.
                            MultipartBody formBody = new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart("email", mEmailTextView.getText().toString())
                                    .addFormDataPart("password", mPasswordTextView.getText().toString())
                                    .build();
                            Request request = new Request.Builder()
                                    .url(ConstantsSDK.URL_SESSION)
                                    .post(formBody)
                                    .addHeader("Accept", "application/version.v2")
                                    .addHeader("X-Authentication-Token", "YOUR_AUTH_TOKEN")
                                    .build();
                            Response response = client.newCall(request).execute();
                            int code = response.code();
                            // A 200 response is parsed as the user JSON, a 422 shows the
                            // pending-validation message, and every other status shows the generic
                            // login_error toast.
                            switch (code) {
                                case 200:
                                    // If the body is not valid JSON or has no id field, the
                                    // exception lands in the catch below, so the user sees
                                    // login_error instead of a success.
                                    final JSONObject object = new JSONObject(response.body().string());
                                    // The registration id is sent with the returned user id before
                                    // the listener is notified.
                                    QueriesHelper.sendRegistrationIdToBackend(object.getString("id"), registrationId, _context);
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The listener runs first, and only then are the
                                                // analytics event sent and the overlay hidden.
                                                listener.onSuccess(object);
                                                Analytics.sendEvent("login", "login", "success");
                                                diplayPb(false);
                                            } catch (Exception e) {
                                                new ExceptionUtils(e);
                                            }
                                        }
                                    });
                                    break;
                                case 422:
                                    // These branches never read the body, so the response is
                                    // closed explicitly.
                                    response.close();
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                diplayPb(false);
                                                // A fixed message saying that the account still
                                                // waits for validation by an administrator.
                                                StringHelper.displayShortToast(_context, "Votre compte n'a pas encore été validé par l'administrateur, il sera validé sous peu");
                                                Analytics.sendEvent("login", "login", "failed");
                                            } catch (Exception e) {
                                                new ExceptionUtils(e);
                                            }
                                        }
                                    });
                                    break;
                                default:
                                    response.close();
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                diplayPb(false);
                                                StringHelper.displayShortToast(_context, getString(R.string.login_error));
                                                Analytics.sendEvent("login", "login", "failed");
                                            } catch (Exception e) {
                                                new ExceptionUtils(e);
                                            }
                                        }
                                    });
                                    break;
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        diplayPb(false);
                                        StringHelper.displayShortToast(_context, getString(R.string.login_error));
                                    } catch (Exception ex) {
                                        new ExceptionUtils(ex);
                                    }
                                }
                            });
                        }
                        return null;
                    }
                }.execute();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_connexion),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    /**
     * Receives the JSON object returned by the session or users endpoint, and only on success.
     */
    public interface ListenerLogin {
        void onSuccess(JSONObject object);
    }

    /**
     * All four values are read before anything is saved, so a missing or mistyped key throws
     * before any preference is written.
     */
    protected void initUserPref(JSONObject object) {
        try {
            JSONArray arrayNews = object.getJSONArray("news_notification_preferences");
            JSONArray arrayEvent = object.getJSONArray("events_notification_preferences");
            boolean notificationGeneral = object.getBoolean("general_notification");
            final String notificationGeneralId = object.getString("general_notification_id");
            Helper.saveJSONArray(this, "NOTIFICATION_NEWS", arrayNews);
            Helper.saveJSONArray(this, "NOTIFICATION_EVENT", arrayEvent);
            Helper.saveBooleanPreference(this, "NOTIFICATION_GENERAL", notificationGeneral);
            Helper.saveStringPreference(this, "NOTIFICATION_GENERAL_ID", notificationGeneralId);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    /**
     * The account type is the package name, the account name is the user's first name, and the
     * stored password is the current content of the password field.
     */
    protected void authenticateOnSystem(User currentUser, String AUTHORITY) {
        try {
            String ACCOUNT_TYPE = getPackageName();

            final String account_type = ACCOUNT_TYPE;
            final String accountName = "Fabgroup";
            final String authToken = "authTokenType";

            AccountManager accountManager = AccountManager.get(this);
            final Account account = new Account(currentUser.getFirstname(), account_type);
            // This has its own try so that a failure while adding the account or setting its token
            // still lets the user id and the sync setup below run.
            try {
                accountManager.addAccountExplicitly(account, mPasswordTextView.getText().toString(), null);
                accountManager.setAuthToken(account, "Fabville", "authTokenType");

            } catch (Exception e) {
                new ExceptionUtils(e);
            }

            accountManager.setUserData(account, "user_id", String.valueOf(currentUser.getId()));
            Log.w(TAG, "Compte ajouté: " + account.name);
            // Removes every account of this type whose name equals the accountName constant.
            Account[] accounts = accountManager.getAccountsByType(account_type);
            for (Account currentAccount : accounts) {
                if (currentAccount.name.equals(accountName)) {
                    accountManager.removeAccount(currentAccount, null, null);
                }
            }
            ContentResolver.setIsSyncable(account, AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
            // 60 * 60 * 2 = 7200 seconds, so a sync with empty extras is requested every two
            // hours.
            ContentResolver.addPeriodicSync(account, AUTHORITY, new Bundle(), 60 * 60 * 2);
            final Intent res = new Intent();
            res.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
            res.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account_type);
            // The auth token extra is added only when the package name equals the accountName
            // constant.
            if (account_type.equals(accountName)) {
                res.putExtra(AccountManager.KEY_AUTHTOKEN, authToken);
            }
            // The extras go to the authenticator response when the activity finishes, and
            // setResult also returns them to a caller that used startActivityForResult.
            setAccountAuthenticatorResult(res.getExtras());
            setResult(RESULT_OK, res);
        } catch (Exception e) {
            new ExceptionUtils(e);

        }
    }


    @Override
    public void onBackPressed() {
        try {
            // super runs first, so the back event is recorded after the default back handling.
            super.onBackPressed();
            Analytics.sendEvent("button", "click", "back");
        } catch (Exception e) {
            new ExceptionUtils(e);

        }
    }
}
