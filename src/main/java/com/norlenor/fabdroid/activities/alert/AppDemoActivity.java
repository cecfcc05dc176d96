/*
 * Lets a user enter a client code, checks that it has the form of a host name, and uses it as the
 * subdomain of a demo server from which settings are fetched. When the JSON reply arrives, the
 * settings are parsed and stored in preferences and in BuildConfigData, MainActivity is opened and
 * this screen closes. A malformed code or a failed request shows the same error text. The demo API
 * base URL goes into the static ConstantsSDK.ACCESS_URL_DEMO before the request, so later readers
 * of that field see the most recently entered code.
 */
package com.norlenor.fabdroid.activities.alert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.activities.informations.InfoActivity;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import org.json.JSONObject;

public class AppDemoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which newInstance stores the caller's class name.
     */
    public static String FROM = "FROM";
    private String fromActivity;
    public EditText et_demo_code_client;
    public TextView tv_demo_error;
    public TextView btnAcceder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_app_demo);
            getBundle();
            hideActionBar();

            // Runs after setContentView because it looks up views from that layout.
            inti();

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The argument must be an Activity; anything else fails the cast, the exception goes to
     * ExceptionUtils and nothing is started.
     */
    public static void newInstance(Object object) {
        try {
            Intent intent = new Intent((Activity) object, AppDemoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(FROM, object.getClass().getName());
            intent.putExtras(bundle);
            ((Activity) object).startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void inti() {
        try {
            btnAcceder = (TextView) findViewById(R.id.bt_demo_acceder);
            TypefaceSpan.setRalewayTypeface(getApplicationContext(),btnAcceder);
            // Both the access button and the bottom text send their clicks to onClick on this
            // activity.
            btnAcceder.setOnClickListener(this);
            View tv_demo_bottom = findViewById(R.id.tv_demo_bottom);
            tv_demo_bottom.setOnClickListener(this);

            tv_demo_error = (TextView) findViewById(R.id.tv_demo_error);
            et_demo_code_client = (EditText) findViewById(R.id.et_demo_code_client);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.bt_demo_acceder:
                    String codeClient = et_demo_code_client.getText().toString();
                    // A code such as "acme" or "acme-1.eu" passes; an empty code or "ac me" fails,
                    // shows the error text and sends no request.
                    if (!isHostLabel(codeClient)) {
                        tv_demo_error.setText("Attention, votre code client n'est pas bon. Veuillez réessayer ou nous contacter si vous souhaitez obtenir un code client");
                        break;
                    }

                    // The client code is used as the subdomain of the demo server
                    final String url_contacts = "http://" + codeClient + ".sample-platform.example/api/settings";
                    // Set before the request is sent, so it keeps this code even if the request
                    // then fails.
                    ConstantsSDK.ACCESS_URL_DEMO = "http://" + codeClient + ".sample-platform.example/api";
                    new QueriesGetObject(AppDemoActivity.this, new QueriesGetObject.Listener() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            try {
                                _complexPreferences = ComplexPreferences.getComplexPreferences(_context, "mypref", MODE_PRIVATE);
                                _settings = (Settings) Helper.parseObjectFromJSONObject(result, new Settings(), SingletonDate.getDateFormat());
                                // Read before updateComplexPref is called with the same key, so it
                                // holds the general settings stored earlier rather than the ones
                                // just parsed.
                                _settingsGeneral = _complexPreferences.getObject("current_settings", Settings.class).general_settings;
                                BuildConfigData.setSETTINGS(_settings);
                                Helper.updateComplexPref(_complexPreferences, "current_settings", _settings);
                                // Opening MainActivity and then finishing takes this screen off
                                // the back stack.
                                MainActivity.newInstance(AppDemoActivity.this);
                                finish();
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            try {
                                Log.d("Get settings", "Nothing has changed");
                                tv_demo_error.setText("Attention, votre code client n'est pas bon. Veuillez réessayer ou nous contacter si vous souhaitez obtenir un code client");
                            } catch (Exception e1) {
                                new ExceptionUtils(e1);
                            }
                        }
                    }).getJSONObject(url_contacts);
                    break;

                case R.id.tv_demo_bottom:
                    InfoActivity.newInstance(this);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Accepts one or more dot-separated labels made of letters, digits and hyphens, so "demo.eu"
     * passes while null, "", "demo." or "a/b" fail. The code can therefore form only the host part
     * of the URL.
     */
    private static boolean isHostLabel(String value) {
        return value != null && value.matches("[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*");
    }

    public void getBundle() {
        try {
            Bundle extras = getIntent().getExtras();
            // With no extras, fromActivity stays null.
            if (getIntent().getExtras() != null) {
                fromActivity = extras.getString(FROM);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Closes this screen with no further handling.
            finish();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
