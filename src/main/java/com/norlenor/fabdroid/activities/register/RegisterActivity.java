/*
 * Handles account creation: the form and its validator live in BaseRegisterActivity, while this
 * class reacts to clicks and to the server's reply. onCreate registers this object as the
 * ListenerRegister and reads the caller's "FROM" extra. The register button runs
 * validator.validate, and the reply arrives in onSuccess with its JSON body and status code. On a
 * 201 the new user goes into the session and the local "User" table. The app then jumps to
 * NotificationActivity or MainActivity, depending on where registration was opened from.
 */
package com.norlenor.fabdroid.activities.register;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.activities.settings.NotificationActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.base.activity.BaseRegisterActivity;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.DataSync;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import org.json.JSONObject;

public class RegisterActivity extends BaseRegisterActivity implements BaseRegisterActivity.ListenerRegister{

    /**
     * Class name of the screen that opened registration. It stays null when the launch carried no
     * extras.
     */
    private String fromActivity;
    /**
     * Filled from a 201 reply and copied onto the User before it is stored. It stays null when the
     * reply has neither of the two keys.
     */
    private String externalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Registering the listener before reading the bundle makes this instance the one whose
            // onSuccess receives replies.
            this.initListener(this);
            getBundle();
        }
        catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }
    /**
     * Takes an origin string rather than the caller's own name. That way the first screen's origin
     * survives a hop through MainRegisterActivity or LoginActivity.
     */
    public static void newInstance(Activity activity, String from) {
        try {
            Intent intent = new Intent(activity, RegisterActivity.class);
            Bundle extra = new Bundle();
            extra.putString("FROM", from);
            intent.putExtras(extra);
            activity.startActivity(intent);
        }
        catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }

    private void getBundle(){
        try {
            if (getIntent().getExtras() != null) {
                fromActivity = getIntent().getExtras().getString("FROM");
            }
        }
        catch (Exception ex){
            new ExceptionUtils(ex);
        }
    }
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case (R.id.close): {
                    Analytics.sendEvent("button", "click", "back");
                    Helper.finishGoTo(RegisterActivity.this, MainActivity.class);

                }break;
                case (R.id.register_btn): {
                    // Validation is delegated to the inherited validator. The request and its
                    // reply are not handled in this method, and the result comes back through
                    // onSuccess.
                    validator.validate();
                }break;
                case (R.id.already_register): {
                    // Opens login with the same origin so that screen can route back the same way.
                    LoginActivity.newInstance(RegisterActivity.this, fromActivity);
                }break;
            }
        }
        catch (Exception ex){
            new ExceptionUtils(ex);
        }

    }



    /**
     * externalId is applied before the ContentValues are taken, so the stored row carries it.
     * Skills, training and experiences are synced through DataSync before the row is written to
     * the "User" table.
     */
    private void storeUserInDB(User user) {
        try {
            if (Helper.isNotEmptyString(externalId)) {
                user.setExternalId(externalId);
            }
            ContentValues values = user.getContentValues();
            DataSync.syncUserSkills(user);
            DataSync.syncUserTraining(user);
            DataSync.syncUserExperiences(user);
            FabdroidApplication.getDatabaseAdapter().insertOrReplace("User", null, values);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Only 201 and 422 are acted on. Any other status falls to the default branch and does
     * nothing.
     */
    private void successAnswer(JSONObject response, int statusCode) {
        try {

            switch (statusCode){
                case 201: {
                    if (response.has("external_id")) {
                        externalId = response.getString("external_id");
                    }
                    // When the reply carries both keys, user_invitation_code wins, because it is
                    // read second and overwrites the external_id value.
                    if (response.has("user_invitation_code")) {
                        externalId = response.getString("user_invitation_code");
                    }
                    // The session receives the email exactly as typed in the form, together with
                    // the server's id turned into a string.
                    _session.createLoginSession(mEmailEditText.getText().toString(), response.get("id").toString(), false);
                    // Maps the JSON reply onto a fresh User, parsing date strings with the shared
                    // SingletonDate format.
                    User user = (User) Helper.parseObjectFromJSONObject(response, new User(), SingletonDate.getDateFormat());
                    storeUserInDB(user);
                    Intent connectedIntent;
                    // A user who came from NotificationActivity returns there after signing up;
                    // every other origin, including null, goes to MainActivity. Putting the
                    // constant on the left of equals keeps a null fromActivity from throwing.
                    if (NotificationActivity.class.getName().equals(fromActivity)) {
                        connectedIntent = new Intent(RegisterActivity.this, NotificationActivity.class);
                    } else {
                        connectedIntent = new Intent(RegisterActivity.this, MainActivity.class);
                    }
                    // If the target is already in the task, CLEAR_TOP removes the activities above
                    // it, so the back key does not lead into the registration screens.
                    connectedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(connectedIntent);
                    Analytics.sendEvent("sign up", "sign up", "success");
                    StringHelper.displayShortToast(_context, getString(R.string.account_created));
                }break;
                case 422:{
                    // A 422 is only reported with a toast and an analytics event. No navigation
                    // happens, so the user stays on the form to correct it.
                    StringHelper.displayShortToast(_context, getString(R.string.error_message));
                    Analytics.sendEvent("sign up", "sign up", "failed");
                }break;
                default:
                    break;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onSuccess(JSONObject response, int statusCode) {
        try {
            successAnswer(response, statusCode);
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }
}
