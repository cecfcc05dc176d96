/*
 * Collects a street address, city and zip code and returns them to the activity that started this
 * screen. newInstance starts it for a result and carries the feature. onCreate binds the three
 * fields, reads the feature, wires the update button to validateForm and colours the action bar.
 * validateForm calls saveData only when all three fields are non-empty. saveData puts the texts in
 * the result Intent under the three public keys with RESULT_OK and finishes.
 */
package com.norlenor.fabdroid.alert;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class AlertInfoUpdateActivity extends BaseActivity {
    /**
     * These three keys name the extras that saveData writes into the result Intent.
     */
    public static final String ADDRESS_VALUE = "ADDRESS_VALUE";
    public static final String CITY_VALUE = "CITY_VALUE";
    public static final String ZIPCODE_VALUE = "ZIPCODE_VALUE";
    private EditText mAddress1TextView;
    private EditText mCityTextView;
    private EditText mZipCodeTextView;
    private TextView mUpdateAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_alert_update_info);

            showUpHideIcon();
            // init must run before any click, because validateForm dereferences the three EditText
            // fields. getBundle must run before initActionBar, because initActionBar reads
            // mFeature.
            init();
            getBundle();
            mUpdateAddress = (TextView) findViewById(R.id.alert_update);
            TypefaceSpan.setRalewayTypeface(getApplicationContext(), mUpdateAddress);
            mUpdateAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        validateForm();
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
            initActionBar();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void getBundle() {
        try {
            if (getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                mFeature = bundle.getParcelable("PARAM_FEATURE");
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void initActionBar() {
        try {
            ActionBar actionBar = getActionBar();
            Helper.changeActionBarColor(Color.parseColor(mFeature.color), actionBar);

            TypefaceSpan.setActionBarBase(getApplicationContext(), actionBar, mFeature.title);
            // API 19 and above hides the home icon and keeps the up arrow. Older versions keep the
            // icon slot and fill it with a transparent colour instead.
            if (Build.VERSION.SDK_INT > 18) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setIcon(android.R.color.transparent);
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    /**
     * Old errors are cleared first, so a field that has since been filled loses its error mark.
     * The checks run city, then zip code, then address, and each failing field requests focus, so
     * the last failure keeps it. For example, with city and address empty, both show the
     * mandatory-field error and focus ends on address.
     */
    private void validateForm() {
        try {
            boolean valide = true;
            mCityTextView.setError(null);
            mZipCodeTextView.setError(null);
            mAddress1TextView.setError(null);

            if (mCityTextView.getText().toString().isEmpty()) {
                mCityTextView.requestFocus();
                mCityTextView.setError(getResources().getString(R.string.mandatory_field));
                valide = false;
            }
            if (mZipCodeTextView.getText().toString().isEmpty()) {
                mZipCodeTextView.requestFocus();
                mZipCodeTextView.setError(getResources().getString(R.string.mandatory_field));
                valide = false;
            }

            if (mAddress1TextView.getText().toString().isEmpty()) {
                mAddress1TextView.requestFocus();
                mAddress1TextView.setError(getResources().getString(R.string.mandatory_field));
                valide = false;
            }
            // isEmpty does not trim, so a field holding only spaces passes the check.
            if (valide) {
                saveData();
            } else {
                Analytics.sendEvent("popup", "display", "field incomplete");
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The extra key is the literal that getBundle reads back, so the two strings must stay equal.
     */
    public static void newInstance(Activity activity, Feature feature) {
        try {
            Intent intent = new Intent(activity, AlertInfoUpdateActivity.class);
            intent.putExtra("PARAM_FEATURE", feature);
            // Code 3000 brings the entered address back to the caller's onActivityResult.
            activity.startActivityForResult(intent, 3000);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * These lookups need the layout set by setContentView. An id missing from that layout gives
     * null and the later getText call fails.
     */
    public void init() {
        try {
            mAddress1TextView = (EditText) findViewById(R.id.alert_update_address1);
            mCityTextView = (EditText) findViewById(R.id.alert_update_city);
            mZipCodeTextView = (EditText) findViewById(R.id.alert_update_zipcode);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * METHOD TO RETURN THE ENTERED ADDRESS VALUES TO THE CALLING SCREEN
     */
    public void saveData() {
        try {
            Intent returnIntent = new Intent();
            Analytics.sendEvent("button", "click", "address edited");
            returnIntent.putExtra(ADDRESS_VALUE, mAddress1TextView.getText().toString());
            returnIntent.putExtra(CITY_VALUE, mCityTextView.getText().toString());
            returnIntent.putExtra(ZIPCODE_VALUE, mZipCodeTextView.getText().toString());

            // The result is set before finish so that it is delivered when the activity closes.
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The default back handling finishes without setResult, so the caller gets Activity's
            // default RESULT_CANCELED and no address extras.
            super.onBackPressed();
            Analytics.sendEvent("button", "click", "back");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
