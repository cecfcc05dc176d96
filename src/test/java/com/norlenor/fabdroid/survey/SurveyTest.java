/*
 * Drives the survey feature end to end under Robolectric. Each test starts the app, takes the
 * intent the hub builds for "surveys", and builds SurveyActivity from it. It then clicks an
 * answer, fills the respondent's infos and checks two results: what the fake backend's
 * "survey_answers" collection received, and what was saved in the "mypref" shared preferences.
 * Tests that replace the backend's "surveys" list do it after surveyIntent() and before
 * openSurvey(), so the screen shows the replaced list.
 */
package com.norlenor.fabdroid.survey;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.survey.SurveyActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.Survey;
import com.norlenor.fabdroid.fragments.survey.SurveyFragment;
import com.norlenor.fabdroid.fragments.survey.SurveyInfosFragment;
import com.norlenor.fabdroid.utils.ComplexPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SurveyTest extends AppTestCase {

    /**
     * Starts the app and returns the intent its hub builds for the "surveys" feature. Tests keep
     * this intent so they can open the same screen a second time.
     */
    private static Intent surveyIntent() {
        return openFromHub(startApp().get(), "surveys");
    }

    /** The survey screen, once the survey was fetched and its fragment is shown. */
    private static Activity openSurvey(Intent intent) {
        // setup() runs the activity up to resumed, but the survey fragment may not be in place or
        // have a view yet. waitFor polls until the container holds a SurveyFragment with a view,
        // so later findViewById calls do not hit a null view.
        Activity survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        waitFor(() -> top(survey) instanceof SurveyFragment && top(survey).getView() != null);
        return survey;
    }

    /**
     * The container's fragment changes as the flow moves from the question to the infos screen and
     * back. Callers therefore look it up again on each use rather than keeping it.
     */
    private static Fragment top(Activity survey) {
        return survey.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Searches only the current top fragment's view. It throws a NullPointerException if that
     * fragment has no view yet, which is why every caller waits for the view first.
     */
    private static View view(Activity survey, int id) {
        return top(survey).getView().findViewById(id);
    }

    /** The respondent's infos screen: gender, zip code, then its button. */
    private static void sendInfos(Activity survey, int gender, String zipCode) {
        // The infos fragment replaces the question asynchronously, so its widgets are only touched
        // after it has a view.
        waitFor(() -> top(survey) instanceof SurveyInfosFragment && top(survey).getView() != null);
        ((Spinner) view(survey, R.id.spin_gender)).setSelection(gender);
        view(survey, R.id.postcode_layout).performClick();
        ((EditText) view(survey, R.id.survey_postcode_edit)).setText(zipCode);
        // The same R.id.survey_button id exists on the infos screen, and clicking it here sends
        // the answer.
        view(survey, R.id.survey_button).performClick();
    }

    /**
     * Parses the backend collection again on every call. A count taken before an action can then
     * be compared with one taken after.
     */
    private static JSONArray answers() throws Exception {
        return new JSONArray(BackendServer.collection("survey_answers"));
    }

    /**
     * Returns the survey id stored once an answer is accepted; 0 is the default when nothing has
     * been stored.
     */
    private static int answeredSurveyId() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mypref", Context.MODE_PRIVATE).getInt("survey_id", 0);
    }

    @Test
    public void aChosenAnswerIsSentWithTheRespondentsInfosAndRemembered() throws Exception {
        Intent intent = surveyIntent();
        Activity survey = openSurvey(intent);
        assertEquals("Quel aménagement souhaitez-vous en priorité pour le parc des Écrins ?",
                ((TextView) view(survey, R.id.text_question)).getText().toString());
        // The fetched survey is also stored in the app's repository, and reading it back gives id
        // 7001.
        assertEquals(7001, Survey.getSurveyFromDb(FabdroidApplication.getRepository()).id);
        assertEquals("Un parcours sportif", ((TextView) view(survey, R.id.survey_button_four)).getText().toString());
        assertEquals(View.GONE, view(survey, R.id.survey_button_five).getVisibility());

        // The second answer button maps to the second response text, which is sent below as "Un
        // jardin partagé".
        view(survey, R.id.survey_button_two).performClick();
        ((EditText) view(survey, R.id.survey_comment)).setText("Près de l'école");
        view(survey, R.id.survey_button).performClick();
        // Spinner index 1 is sent as "female"; the yes/no test shows index 0 is sent as "male".
        sendInfos(survey, 1, "38400");
        // The activity finishes only after the backend accepts the answer, so the checks below
        // wait for it.
        waitFor(survey::isFinishing);

        assertEquals(survey.getString(R.string.survey_send), ShadowToast.getTextOfLatestToast());
        // The newest answer is the last element of the collection.
        JSONObject sent = answers().getJSONObject(answers().length() - 1);
        assertEquals(7001, sent.getInt("survey_id"));
        assertEquals("Un jardin partagé", sent.getString("answer"));
        assertEquals("Près de l'école", sent.getString("comment"));
        assertEquals("female", sent.getString("gender"));
        assertEquals("38400", sent.getString("zip_code"));
        assertEquals(FabdroidApplication.getSession().getUserId(), sent.getString("user_id"));
        assertEquals(7001, answeredSurveyId());

        // Reopening with the same intent shows the "already voted" label and no click listener, so
        // a second vote cannot be sent.
        Activity again = openSurvey(intent);
        TextView button = (TextView) view(again, R.id.survey_button);
        assertEquals(again.getString(R.string.deja_vote), button.getText().toString());
        assertFalse(button.hasOnClickListeners());
    }

    @Test
    public void aSurveyTheUserAlreadyAnsweredIsRefusedAndStaysOpen() throws Exception {
        Intent intent = surveyIntent();
        // Switching to user 2 after the app has started makes the backend refuse the answer as
        // already given.
        logIn(2);
        int before = answers().length();
        Activity survey = openSurvey(intent);

        view(survey, R.id.survey_button_one).performClick();
        view(survey, R.id.survey_button).performClick();
        sendInfos(survey, 0, "38400");
        // A refusal leaves the activity open, so the test waits for the toast rather than for
        // isFinishing.
        waitFor(() -> survey.getString(R.string.survey_already_send).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(survey.isFinishing());
        // Nothing was added to the answers and no survey id was saved.
        assertEquals(before, answers().length());
        assertEquals(0, answeredSurveyId());
    }

    @Test
    public void theRespondentsInfosAreKeptFromTheSettingsMenu() throws Exception {
        Intent intent = surveyIntent();
        int before = answers().length();
        Activity survey = openSurvey(intent);

        // The settings menu item opens the infos screen in edit mode, titled with modif_survey.
        shadowOf(survey).clickMenuItem(R.id.survey_settings);
        waitFor(() -> top(survey) instanceof SurveyInfosFragment && top(survey).getView() != null);
        assertEquals(survey.getString(R.string.modif_survey), ((TextView) view(survey, R.id.survey_mod_title)).getText().toString());
        view(survey, R.id.birth_layout).performClick();
        // Idling the main looper lets the date picker dialog show before ShadowDialog reads it.
        shadowOf(survey.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May and the date is shown as "12-05-1990".
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(survey.getMainLooper()).idle();
        assertEquals("12-05-1990", ((TextView) view(survey, R.id.survey_birthdate_text)).getText().toString());
        sendInfos(survey, 1, "38400");

        assertEquals(survey.getString(R.string.modify_done), ShadowToast.getTextOfLatestToast());
        // In edit mode the infos are saved as a HashMap under "SURVEY_USER_INFOS" in
        // ComplexPreferences, not sent as an answer.
        HashMap infos = ComplexPreferences.getComplexPreferences(survey, "mypref", Context.MODE_PRIVATE)
                .getObject("SURVEY_USER_INFOS", HashMap.class);
        assertEquals("female", infos.get("gender"));
        assertEquals("12-05-1990", infos.get("birthdate"));
        assertEquals("38400", infos.get("zip_code"));
        assertEquals(FabdroidApplication.getSession().getUserId(), infos.get("user_id"));
        // After the edit, SurveyActivity is started again for the "surveys" feature, and the
        // answer count stays the same.
        Intent reopened = shadowOf(survey).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals("surveys", ((Feature) reopened.getParcelableExtra(BaseActivity.PARAM_FEATURE)).kind);
        assertEquals(before, answers().length());
    }

    @Test
    public void aSurveyWithoutAnswersIsAskedWithYesOrNo() throws Exception {
        Intent intent = surveyIntent();
        // Replaces the backend list with a single survey whose six response fields are all empty
        // strings.
        BackendServer.put("surveys", "[{\"id\": 7002, \"feature_id\": 7, \"active\": true, \"photo\": \"\", "
                + "\"question\": \"Êtes-vous pour la zone piétonne ?\", \"resp1\": \"\", \"resp2\": \"\", \"resp3\": \"\", "
                + "\"resp4\": \"\", \"resp5\": \"\", \"resp6\": \"\"}]");
        Activity survey = openSurvey(intent);
        // With no response texts the yes/no buttons are shown and the multiple-choice buttons are
        // hidden.
        assertEquals(View.VISIBLE, view(survey, R.id.buttonYesNoWrapper).getVisibility());
        assertEquals(View.GONE, view(survey, R.id.buttonQuestionsWrapper).getVisibility());

        view(survey, R.id.button_yes_text).performClick();
        view(survey, R.id.survey_button).performClick();
        sendInfos(survey, 0, "38400");
        waitFor(survey::isFinishing);

        JSONObject sent = answers().getJSONObject(answers().length() - 1);
        assertEquals(7002, sent.getInt("survey_id"));
        // The yes button sends the literal answer "YES".
        assertEquals("YES", sent.getString("answer"));
        assertEquals("male", sent.getString("gender"));
    }

    @Test
    public void noSurveyOnTheServerShowsTheEmptyScreen() {
        Intent intent = surveyIntent();
        // An empty list on the backend means there is no survey to show.
        BackendServer.put("surveys", "[]");
        Activity survey = openSurvey(intent);

        assertEquals(View.VISIBLE, view(survey, R.id.no_survey).getVisibility());
        assertEquals(View.GONE, view(survey, R.id.globalLayoutWrapper).getVisibility());
        // The options menu is either absent or has no visible items, so the settings entry cannot
        // be reached.
        assertTrue(shadowOf(survey).getOptionsMenu() == null || !shadowOf(survey).getOptionsMenu().hasVisibleItems());
    }
}
