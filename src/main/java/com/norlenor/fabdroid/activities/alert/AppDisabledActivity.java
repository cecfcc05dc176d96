/*
 * Shows a screen saying the app is disabled, with either a message supplied by the caller or a
 * fixed fallback text. newInstance packs the caller's class name and the message into the intent.
 * getBundle unpacks them in onCreate, and inti then writes the message into the header view.
 */
package com.norlenor.fabdroid.activities.alert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class AppDisabledActivity extends BaseActivity {

    public static String FROM = "FROM";
    public static String MESSAGE_ERROR = "MESSAGE_ERROR";
    private String fromActivity;
    private String messageError;
    public TextView tv_app_disabled_header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_app_disabled);
            // Must come before inti so that messageError has already been read from the intent.
            getBundle();
            hideActionBar();

            inti();

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * object must be an Activity, or the cast throws and nothing starts; a null msgError is stored
     * as null and leads to the fallback text.
     */
    public static void newInstance(Object object, String msgError) {
        try {
            Intent intent = new Intent((Activity) object, AppDisabledActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(FROM, object.getClass().getName());
            bundle.putString(MESSAGE_ERROR, msgError);
            intent.putExtras(bundle);
            ((Activity) object).startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void inti() {
        try {
            tv_app_disabled_header = (TextView) findViewById(R.id.tv_app_disabled_header);
            if (messageError != null) {
                tv_app_disabled_header.setText(messageError);
            } else {
                // Used when the extras are missing or hold no message.
                tv_app_disabled_header.setText("Tu fous quoi marc !!!");
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void getBundle() {
        try {
            Bundle extras = getIntent().getExtras();
            if (getIntent().getExtras() != null) {
                fromActivity = extras.getString(FROM);
                messageError = extras.getString(MESSAGE_ERROR);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back only closes this screen.
            finish();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
