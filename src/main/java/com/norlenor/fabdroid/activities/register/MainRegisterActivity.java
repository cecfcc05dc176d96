/*
 * Shows the entry screen that offers either creating an account or signing in, and sends each tap
 * to the matching activity. The static newInstance overloads start this screen and store a caller
 * identity under "FROM", plus optional news, admin, category and feature parcelables. Once the
 * layout is set, inti wires the views, and onClick or the back key moves on from there. Both the
 * close button and the back key go to MainActivity through Helper.finishGoTo rather than back to
 * the caller.
 */
package com.norlenor.fabdroid.activities.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.activities.discussions.DiscussionListActivity;
import com.norlenor.fabdroid.activities.messaging.MessagingActivity;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Admin;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.News;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class MainRegisterActivity extends BaseActivity implements View.OnClickListener{
    private TextView mRegister;
    private TextView mConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle and click step here is wrapped so that any exception goes to
        // ExceptionUtils instead of escaping. If inti fails partway, the layout is still shown but
        // listeners after the failing line are never attached.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_register_main);
            hideActionBar();
            // inti has to run after setContentView because it looks up its views in that layout.
            inti();
        }
        catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }

    /**
     * The argument is cast to Activity, so passing a non-Activity object makes the cast throw, and
     * the launch is skipped once ExceptionUtils receives the error. "FROM" records the caller's
     * fully qualified class name.
     */
    public static void newInstance(Object context) {
        try {
            Intent intent = new Intent(((Activity) context), MainRegisterActivity.class);
            Bundle extra = new Bundle();
            extra.putString("FROM", ((Activity) context).getClass().getName());
            intent.putExtras(extra);
            ((Activity) context).startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Behaves like the single-argument form but also passes a Feature under "PARAM_FEATURE".
     */
    public static void newInstance(Object context, Feature feature) {
        try {
            Intent intent = new Intent(((Activity) context), MainRegisterActivity.class);
            Bundle extra = new Bundle();
            extra.putParcelable("PARAM_FEATURE", feature);
            extra.putString("FROM", ((Activity) context).getClass().getName());
            intent.putExtras(extra);
            ((Activity) context).startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Here "FROM" is the given string rather than the caller's class name, so one screen can
     * launch this one on behalf of another origin. News, admin, category and feature each travel
     * under their own key.
     */
    public static void newInstance(Object context, String from, News news, Admin admin, String category, Feature mFeature) {
        try {
            Intent intent = new Intent(((Activity) context), MainRegisterActivity.class);
            Bundle extra = new Bundle();
            extra.putParcelable("NEWS", news);
            extra.putParcelable("ADMIN", admin);
            extra.putString("category", category);
            extra.putParcelable("PARAM_FEATURE", mFeature);
            extra.putString("FROM", from);
            intent.putExtras(extra);
            ((Activity) context).startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
    /**
     * Binds close, register and connect to this activity's onClick and applies the Raleway
     * typeface to the two action labels. It swaps the heading text when fromActivity, which this
     * class does not set itself, names the messaging or discussion list screen.
     */
    public void inti(){
        try {
            final TextView text= (TextView)findViewById(R.id.account_text);
            mRegister=(TextView)findViewById(R.id.register);
            mConnect=(TextView)findViewById(R.id.connect);
            View close=findViewById(R.id.close);
            TypefaceSpan.setRalewayTypeface(getApplicationContext(),mRegister);
            TypefaceSpan.setRalewayTypeface(getApplicationContext(),mConnect);
            close.setOnClickListener(this);
            mRegister.setOnClickListener(this);
            mConnect.setOnClickListener(this);
            Log.d("fromActivity",fromActivity);
            // The null check comes first so equals is never called on a null origin. Any other
            // origin keeps the layout's default heading.
            if((fromActivity !=null) && ((fromActivity.equals(MessagingActivity.class.getName())) ||
                    (fromActivity.equals(DiscussionListActivity.class.getName())))) {
                text.setText(getResources().getString(R.string.create_account_chat));
            }
        }
        catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }
    /**
     * Dispatches by view id: close returns to MainActivity, register opens RegisterActivity and
     * connect opens LoginActivity. Each one forwards fromActivity so the next screen keeps the
     * original origin, and login also receives mFeature. Ids outside these three are ignored.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case (R.id.close):
                    Helper.finishGoTo(MainRegisterActivity.this, MainActivity.class);
                    break;
                case (R.id.register):
                    RegisterActivity.newInstance(MainRegisterActivity.this, fromActivity);
                    break;
                case (R.id.connect):
                    LoginActivity.newInstance(MainRegisterActivity.this, fromActivity, mFeature);
                    break;
            }
        }
        catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }

    /**
     * Back is redirected to MainActivity instead of simply finishing, which matches the close
     * button.
     */
    @Override
    public void onBackPressed() {
        try {
            Helper.finishGoTo(MainRegisterActivity.this, MainActivity.class);
        }
        catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }
}
