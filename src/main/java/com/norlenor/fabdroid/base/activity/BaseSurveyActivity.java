/*
 * Provides shared survey behaviour for subclasses: showing a survey fragment, caching the user's
 * answers and sending them. initPrefs must run first, because mPrefs and cPrefs, both on the
 * "mypref" file, are used by saveSurvey, initSurveyInfos and saveSurveyInfos. surveyQuery stores
 * the answers locally and then POSTs them to the survey answer URL. A 409 code shows an "already
 * sent" toast, while any other success goes through surveySended, which records the survey id and
 * closes the activity.
 */
package com.norlenor.fabdroid.base.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Survey;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.HashMap;
import java.util.Map;

public class BaseSurveyActivity extends BaseActivity {

    public static final String TAG = "BaseSurvey";

    public static final String PARAM_SURVEY = "CURRENT_SURVEY";

    /**
     * Casts the argument to Activity and starts this screen without extras; a non-Activity
     * argument throws a ClassCastException, which is caught.
     */
    public static void newInstance(Object beforeActivity) {
        try {
            Intent intent = new Intent((Activity) beforeActivity,
                    BaseSurveyActivity.class);
            ((Activity) beforeActivity).startActivity(intent);
        }catch (Exception e){
            new ExceptionUtils(e);
        }

    }

    /**
     * Answers restored by initSurveyInfos; they are kept only when they belong to the current
     * session state.
     */
    protected HashMap surveyInfos;
    ComplexPreferences cPrefs;
    SharedPreferences mPrefs;
    protected Survey survey;

    /**
     * Shows the given fragment with the survey and the user's saved infos.
     */
    public void showSurveyInfos(Survey surveyInfos, HashMap<String, String> surveyUserHashmap,
                                boolean editMode, Fragment surveyFragment){
        try {
            this.survey = surveyInfos;
            Bundle bundle = new Bundle();
            bundle.putSerializable("SURVEY_USER_INFOS", surveyUserHashmap);
            bundle.putSerializable(PARAM_SURVEY, survey);
            bundle.putBoolean("SURVEY_MOD", editMode);
            bundle.putParcelable("PARAM_FEATURE", mFeature);
            surveyFragment.setArguments(bundle);
            getFragmentManager().beginTransaction()
                    .add(R.id.container, surveyFragment).addToBackStack(null)
                    .commit();
        }catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    protected void surveySended(){

        try {
            StringHelper.displayShortToast(_context,getString(R.string.survey_send));
            saveSurvey(survey.id);
            finish();
        }catch (Exception e){
            new ExceptionUtils(e);
        }

    }

    boolean isFullInfosForCurrentUser(int _id_feature) {
        return false;

    }

    /**
     * Only one survey id is kept, so each call overwrites the previous one; apply writes
     * asynchronously.
     */
    public void saveSurvey(int id){
        try {
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putInt("survey_id", id);
            prefsEditor.apply();
        }catch (Exception e){
            new ExceptionUtils(e);
        }

    }

    protected void initPrefs(){
        try {
            mPrefs = getApplicationContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
            cPrefs = ComplexPreferences.getComplexPreferences(this, "mypref", Context.MODE_PRIVATE);
        }catch (Exception e){
            new ExceptionUtils(e);
        }

    }

    protected void initSurveyInfos(SessionManager sessionManager) {
        // When logged in, the saved map is used only if its user_id equals the session user id;
        // when logged out, only if it has no user_id. For example, answers saved by user "42" are
        // ignored while user "7" is logged in.
        try {
            if (cPrefs.getObject("SURVEY_USER_INFOS", HashMap.class) != null) {
                if (sessionManager.isLoggedIn()) {
                    if (cPrefs.getObject("SURVEY_USER_INFOS", HashMap.class)
                            .containsKey("user_id")) {
                        if (sessionManager.getUserId().equals(cPrefs
                                .getObject("SURVEY_USER_INFOS", HashMap.class)
                                .get("user_id"))) {
                            surveyInfos = cPrefs.getObject("SURVEY_USER_INFOS", HashMap.class);
                        }
                    }
                } else {
                    if (!cPrefs.getObject("SURVEY_USER_INFOS", HashMap.class)
                            .containsKey("user_id")) {
                        surveyInfos = cPrefs.getObject("SURVEY_USER_INFOS", HashMap.class);
                    }
                }
            }
        }catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    public void saveSurveyInfos(Map<String, String> aHashMap) {
        // Writes user_id into the caller's map itself, so the map that surveyQuery then POSTs also
        // carries user_id.
        try {
            if (_session != null && _session.getUserId() != null) {
                aHashMap.put("user_id", _session.getUserId());
            }
            cPrefs.putObject("SURVEY_USER_INFOS", aHashMap);
            cPrefs.commit();
        }catch (Exception e){
            new ExceptionUtils(e);
        }

    }

    public void surveyQuery(Map<String, String> aHashMap, Context context
                            ){
        // The passed context is used for the toasts; answers are saved locally before the request,
        // whatever its outcome.
        try {
            saveSurveyInfos(aHashMap);
            QueriesModifyObject queryModifyObject = new QueriesModifyObject(
                    context, new QueriesModifyObject.Listener() {

                @Override
                public void onSuccess(String response, int code) {
                    try {
                        // A 409 arrives through onSuccess and is treated as an already-submitted
                        // survey, so surveySended is not called and the activity stays open.
                        if (code == 409) {
                            StringHelper.displayShortToast(context,
                                    context.getResources().getString(
                                            R.string.survey_already_send));
                        } else {
                            surveySended();
                        }
                    }catch (Exception e){
                        new ExceptionUtils(e);
                    }

                }

                @Override
                public void onError(Exception e) {
                    try {
                        StringHelper.displayShortToast(context, context.getResources().getString(R.string.error_message));
                    }catch (Exception e1){
                        new ExceptionUtils(e1);
                    }

                }

            });
            // 1 = POST
            queryModifyObject.modifyObject(ConstantsSDK.URL_SURVEY_ANS,
                    1, aHashMap, null);
        }catch (Exception e){
            new ExceptionUtils(e);
        }

    }
}
