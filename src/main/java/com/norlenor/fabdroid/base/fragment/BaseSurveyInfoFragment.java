/*
 * Base fragment for a survey's profile step. It collects birth date, gender and postcode, adds the
 * survey id, and passes the map to one of two listener callbacks. initView reads editMod and
 * reponse set by getBundle, and fillViews reads user set by checkForUser, so those must run first.
 * checkForUser and sendSurvey use the session created by init. The birth date and its TextView are
 * static, so the date picker can deliver its result through the static onDateSet without a
 * fragment reference. sendSurvey picks the callback from login state, edit mode, a stored
 * survey_id and whether an earlier answer is present.
 */
package com.norlenor.fabdroid.base.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.base.BaseApp;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.Survey;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.fragments.DatePickerDialogFragment;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.DateHelper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseSurveyInfoFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = BaseSurveyInfoFragment.class.getSimpleName();



    private ListenerSurvey  _listener;

    // ___________________ views :
    private Spinner         spinGender;
    /**
     * Static so onDateSet can reach it; shared by all instances and released in onDestroyView.
     */
    private static TextView        birthDateTv;
    private EditText        sPostCodeEdit;
    private TextView        button_survey;
    private static String  birthDate;

    // ___________________ Fields :

    protected SessionManager        _session;
    protected SharedPreferences     mPrefs;
    private Survey                  mCurrentSurvey;
    /**
     * Earlier entries read in getBundle from "SURVEY_USER_INFOS"; the code reads the keys
     * birthdate, gender, zip_code, answer and comment.
     */
    private Map<String, String>                reponse;
    /**
     * Read from "SURVEY_MOD"; it stays false when the fragment has no arguments.
     */
    private boolean                 editMod;
    private User                    user;
    private ArrayAdapter adapter;
    protected Feature               mFeature;


    // ___________________ Interface :

    public interface ListenerSurvey {
        /**
         * Called when the map also carries an answer and comment.
         */
        void onSurveySaved(Map<String, String> response);

        /**
         * Called when only profile fields are sent.
         */
        void onInfoSaved(Map<String, String> response);
    }



    //___________________ Methods :

    /**
     * Init listener
     * @param listener listener of Fragment
     */
    protected void initListener(ListenerSurvey listener) {
        _listener = listener;
    }

    protected void checkForUser() {
        try {
            // Only a logged-in session looks up a user; otherwise user stays null and fillViews
            // skips it.
            if (_session.getUserId() != null) {
                user = User.getUserByIdFromDb(BaseApp.getRepository(), _session.getUserId());
            }
        }
        catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    /**
     * Init class
     */
    protected void init() {

        try {

            _session = new SessionManager(getActivity().getApplicationContext());
            mPrefs = getActivity().getApplicationContext().getSharedPreferences("mypref", Activity.MODE_PRIVATE);

        }
        catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    /**
     * Load the current survey from the database
     */
    protected void initSurvey() {

        try {
            // check if there are any survey that already exists and store it in mCurrentSurvey

            mCurrentSurvey = Survey.getSurveyFromDb(BaseApp.getRepository());

        }
        catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    /**
     * Init activity views
     */
    protected void initView(final View v) {

        try {

            TextView mDescriptionTitleTextView = (TextView) v.findViewById(R.id.survey_mod_title);
            spinGender = (Spinner)  v.findViewById(R.id.spin_gender);
            birthDateTv = (TextView)  v.findViewById(R.id.survey_birthdate_text);
            // Reset on every view creation so a date from an earlier screen does not carry over;
            // fillViews may set it again.
            birthDate = null;
            button_survey = (TextView) v.findViewById(R.id.survey_button);
            sPostCodeEdit = (EditText) v.findViewById(R.id.survey_postcode_edit);


            // Tapping a row routes to onClick, which the subclass implements, for example to call
            // showSelectDate or showEditPostCode.
            v.findViewById(R.id.sex_layout).setOnClickListener(this);
            v.findViewById(R.id.birth_layout).setOnClickListener(this);
            v.findViewById(R.id.postcode_layout).setOnClickListener(this);
            TypefaceSpan.setRalewayTypeface(getActivity(),button_survey);

            button_survey.setOnClickListener(this);
            // Edit mode only changes the title here; sendSurvey also treats it separately.
            if (editMod){
                mDescriptionTitleTextView.setText(getActivity().getResources().getString(R.string.modif_survey));
            }
            // The spinner's order comes from R.array.survey_gender. The index mapping in fillViews
            // and the label check in sendSurvey both depend on that array.
            adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_textview, getResources().getStringArray(R.array.survey_gender));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinGender.setAdapter(adapter);

            // Saved values are restored only when the bundle carried a non-empty response map.
            if (reponse!=null && !reponse.isEmpty()){
                fillViews();
            }

        }
        catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    private void fillViews() {
        try {
            // The stored user's birth date is the fallback, and a birthdate entry in the saved
            // responses overrides it.
            if (user != null){
                if (user.getBirthdate() != null){
                    birthDate = DateHelper.dateToFrenchDate(user.getBirthdate());
                }
            }

            if (reponse.containsKey("birthdate")) {
                birthDate = reponse.get("birthdate");
            }
            if (birthDate != null) {
                birthDateTv.setText(birthDate);
            }
            if (reponse.containsKey("gender")){
                Log.d("GENRER", reponse.get("gender"));
                // Only "male" selects position 0; any other value selects position 1, so "female"
                // gives 1.
                if(reponse.get("gender").equals("male")){
                    spinGender.setSelection(0);
                }else{
                    spinGender.setSelection(1);
                }

                adapter.notifyDataSetChanged();
            }

            if (reponse.containsKey("zip_code")){
                sPostCodeEdit.setText(reponse.get("zip_code"));
            }
        }
        catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    /**
     * initialise map user response
     * @param key bundle key
     */
    protected void getBundle(String key){
        try {
            if (getArguments() != null) {
                mCurrentSurvey = (Survey) getArguments().getSerializable(key);
                reponse = (Map<String, String>) getArguments().getSerializable("SURVEY_USER_INFOS");
                // getBoolean returns false when the key is absent.
                editMod = getArguments().getBoolean("SURVEY_MOD");
                mFeature = getArguments().getParcelable("PARAM_FEATURE");
            }
        }
        catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    /**
     * Listener when set datepicker dialog fragment
     * @param date date selected in dateDialogFragment
     */
    public static void onDateSet(String date) {
        try {
            // Stores the date even with no view attached, so sendSurvey still sends it; the label
            // updates only while a view exists.
            birthDate = date;
            if (birthDateTv != null) {
                birthDateTv.setText(birthDate);
            }

        }
        catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // Clears the static view only when it still belongs to this fragment's layout, so
        // destroying one instance does not drop a view set later by another. It also stops the
        // static field from holding the destroyed view.
        if (root != null && birthDateTv == root.findViewById(R.id.survey_birthdate_text)) {
            birthDateTv = null;
        }
        super.onDestroyView();
    }

    /**
     * show dateDialogFragment
     */
    protected void showSelectDate() {
        try {
            DatePickerDialogFragment newFragment = DatePickerDialogFragment.newInstance("Select", getActivity().getResources().getColor(R.color.bg_alert_gray));
            newFragment.show(getFragmentManager(), "dialog");
        }
        catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    /**
     * Show edit postcode field
     */
    protected void showEditPostCode() {
        try {
            sPostCodeEdit.setVisibility(View.VISIBLE);
        }
        catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    /**
     * Build the user info map and hand it to the listener
     */
    protected void sendSurvey() {

        try {
            Map<String, String> fields = new HashMap<>();

            if(birthDate != null){
                fields.put("birthdate",birthDate);
            }

            // Only the label "Homme" maps to male; any other selection is sent as female.
            if(spinGender.getSelectedItem().toString().equals("Homme")){
                fields.put("gender","male");
            }else{
                fields.put("gender","female");
            }

            // An empty postcode is left out of the map rather than sent as an empty string.
            if (sPostCodeEdit.getText() != null && !sPostCodeEdit.getText().toString().isEmpty()){
                fields.put("zip_code", sPostCodeEdit.getText().toString());
            }

            fields.put("survey_id",String.valueOf(mCurrentSurvey.id));

            // Logged-in: user_id is added, and an earlier answer in reponse sends a full survey,
            // otherwise profile fields only.
            if(_session != null && _session.getUserId() != null){
                fields.put("user_id", _session.getUserId());
                if(reponse != null && reponse.containsKey("answer") ){
                    fields.put("answer", reponse.get("answer"));
                    fields.put("comment", reponse.get("comment"));
                    _listener.onSurveySaved(fields);
                }else{
                    _listener.onInfoSaved(fields);
                }
            } else if (editMod) {
                _listener.onInfoSaved(fields);
            }else if(mPrefs.getInt("survey_id",0) == 0 ){
                fields.put("answer", reponse.get("answer"));
                fields.put("comment", reponse.get("comment"));
                _listener.onSurveySaved(fields);
            }else{
                StringHelper.displayShortToast(getActivity(), getString(R.string.survey_already_send));
            }
        }
        catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }
}
