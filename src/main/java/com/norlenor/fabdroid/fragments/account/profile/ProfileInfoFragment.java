/*
 * Runs a dialog screen where the signed-in user views and edits their profile, saving each field
 * to the server as soon as it changes. onCreateView first takes the shared session and database
 * adapter, then binds views and pickers, then fills the fields from an empty User so the screen
 * shows at once, and fills them again when the server's user record arrives. init must run before
 * setFieldsValues, because setFieldsValues writes into the views that init looks up. Every edit
 * goes through patchUser, which sends one key and value for the current user id and, on success,
 * writes the in-memory user to the local database. Which extra fields appear depends on comparing
 * APP_FLAVOR with "smartcci" and with the FO and ENTREL flavor strings.
 */
package com.norlenor.fabdroid.fragments.account.profile;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.database.DbAdapter;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.QueriesHelper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener, which opens the date pickers, and its own focus listener, which
 * saves a text field when it loses focus.
 */
public class ProfileInfoFragment extends DialogFragment
        implements View.OnClickListener, View.OnFocusChangeListener, Validator.ValidationListener {

    // Build flavor this fragment was compiled for
    private static final String APP_FLAVOR = "saint_martin";

    @Email(order = 1, message = "Email non valide")
    private EditText mProfileEmail;
    private EditText mProfileBirthday;
    private EditText mProfileLastname;
    private EditText mProfileFirstname;
    private EditText mProfileExternalId;
    private EditText mProfileInvitationCode;
    private EditText mProfilEnterprise;
    private DatePickerDialog mDatePicker,mMendatDatePicker;
    /**
     * Birthday picker state, using Calendar's zero-based month. A value of -1 means not yet set,
     * and init replaces only -1 values with today, so a date loaded or picked earlier survives a
     * rebuilt view. For 15 March 1990 the three fields hold 15, 2 and 1990.
     */
    private int mUpdatedDay = -1;
    private int mUpdatedYear = -1;
    private int mUpdatedMonth = -1;
    /**
     * Same scheme for the mandate date picker, kept apart from the birthday so each dialog reopens
     * on its own last date.
     */
    private int mMendatDateUpdatedDay = -1;
    private int mMendatDateUpdatedYear = -1;
    private int mMendatDateUpdatedMonth = -1;
    /**
     * Area spinner state for the ENTREL flavor: the position is kept as text, and the name is the
     * label sent to the server as area.
     */
    private Spinner mProfilSpinnerArea;
    private String mProfileAreaName;
    private String mProfileAreaPosition;
    /**
     * Activity spinner state for the FO flavor, following the same scheme as the area fields and
     * sent as activity.
     */
    private Spinner mProfilActivities;
    private String mProfileActivityName;
    private String mProfileActivityPosition;
    private View mProfileInvitationLayout;
    /**
     * Containers that init makes visible only for the matching flavor.
     */
    private View mProfileLayoutExternalId;
    private View mProfileEntrel;
    private View mProfileFo;
    /**
     * App-wide session, read for the current user id when building every request URL.
     */
    private SessionManager session;
    private DbAdapter dbAdapter;
    /**
     * In-memory copy of the profile. It starts as an empty User, is replaced by the parsed server
     * response, and each edit updates it so that patchUser's success callback can write the full
     * record to the database.
     */
    private User user;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Any exception from the base call is handed to ExceptionUtils instead of propagating.
            super.onCreate(savedInstanceState);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.fragment_profile_info, container, false);

            // The order matters: getCurrentUser needs the session for the user id, and init must
            // bind the views before setFieldsValues writes into them.
            initGlobal();
            init(view);
            getCurrentUser();
            setFieldsValues();


            return view;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        // Reached only when an exception escaped the steps above, in which case the fragment gets
        // no view.
        return null;
    }

    public void initGlobal() {
        try {
            session = FabdroidApplication.getSession();
            dbAdapter = FabdroidApplication.getDatabaseAdapter();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void getCurrentUser() {
        try {
            // Starts with an empty User so that setFieldsValues, called right after this method,
            // has non-null data before the request answers. When offline, the user stays empty and
            // only a toast is shown.
            user = new User();
            // Requests the users endpoint joined with the session's user id, and the response is
            // handled in onSuccess below.
            if (QueriesHelper.isInternetWorking()) new QueriesGetObject(FabdroidApplication.getContext(), new QueriesGetObject.Listener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Maps the response onto a fresh User, reading dates with SingletonDate's
                        // year-style format. The fields below are then read explicitly from the
                        // JSON on top of that result.
                        user = (User) Helper.parseObjectFromJSONObject(response, new User(), SingletonDate.getDateYearFormat());
                        // Each optional field is read in its own try, so a missing or malformed
                        // one stops neither the others nor the database write.
                        try {
                            if (response.has("enterprise")) {
                                user.setEnterprise(response.getString("enterprise"));
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                        try {
                            if (response.has("external_id")) {
                                user.setExternalId(response.getString("external_id"));
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                        try {
                            if (response.has("activity")) {
                                user.setActivity(response.getString("activity"));
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                        try {
                            if (response.has("birthdate")) {
                                // The birthdate arrives as a plain date such as 1990-03-15, and
                                // parsing it here replaces whatever the generic mapping set.
                                SimpleDateFormat pFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.FRENCH);
                                user.setBirthdate(pFormat.parse(response.getString("birthdate")));
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                        // The local database copy is written after the birthdate above is parsed,
                        // so it carries that parsed birthdate too.
                        User.updateUserByIdInDb(dbAdapter, user);

                        // Refills the views with the loaded data. Date text fields are written
                        // only while they are still empty.
                        setFieldsValues();
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            }).getJSONObject(Helper.concatUrl(ConstantsSDK.URL_USERS, session.getUserId()));

            else Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Wraps one selectable title for the search dialog, which lists and filters its items through
     * getTitle.
     */
    public class SampleSearchModel implements Searchable {
        private String mTitle;

        public SampleSearchModel(String title) {
            mTitle = title;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        /**
         * Returns this so that calls can be chained.
         */
        public SampleSearchModel setTitle(String title) {
            mTitle = title;
            return this;
        }
    }

    /**
     * Builds a fresh list each time the dialog opens, with one model per entry of
     * FabdroidApplication.in_charge_of_list, in the same order.
     */
    private ArrayList<SampleSearchModel> createSampleData() {
        ArrayList<SampleSearchModel> searchModels = new ArrayList<>();

        for (String title : FabdroidApplication.in_charge_of_list) {
            searchModels.add(new SampleSearchModel(title));
        }

        return searchModels;
    }

    /**
     * Last title picked in the in-charge search dialog.
     */
    private String eluInChargeSelected;
    /**
     * Views for the smartcci fields. They are bound only in that branch of init, and
     * setFieldsValues uses them only under the same flavor check.
     */
    private AppCompatSpinner expertise_spinner;
    private EditText profile_activity_area;
    private EditText profile_enterprise;


    private AppCompatSpinner fonction_entreprise_spinner;
    /**
     * A button rather than a spinner: it opens a searchable list and then shows the chosen title
     * as its text.
     */
    private Button elu_charge_cci_spinner;
    private EditText profile_mandat_date;


    public void init(View view) {
        try {

            // Fills any unset (-1) date part with today's value so that both pickers have a
            // starting date.
            Calendar now = Calendar.getInstance();
            if (mUpdatedYear == -1)
                mUpdatedYear = now.get(Calendar.YEAR);
            if (mUpdatedMonth == -1)
                mUpdatedMonth = now.get(Calendar.MONTH);
            if (mUpdatedDay == -1)
                mUpdatedDay = now.get(Calendar.DATE);

            if (mMendatDateUpdatedYear == -1)
                mMendatDateUpdatedYear = now.get(Calendar.YEAR);
            if (mMendatDateUpdatedMonth == -1)
                mMendatDateUpdatedMonth = now.get(Calendar.MONTH);
            if (mMendatDateUpdatedDay == -1)
                mMendatDateUpdatedDay = now.get(Calendar.DATE);

            // Only the smartcci flavor shows and wires this group of fields.
            if (!APP_FLAVOR.equals("smartcci")){
                view.findViewById(R.id.wrapperSmartCCIProfilFields).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.wrapperSmartCCIProfilFields).setVisibility(View.VISIBLE);

                fonction_entreprise_spinner = view.findViewById(R.id.fonction_en_enterpriseSpinner);
                elu_charge_cci_spinner = view.findViewById(R.id.elu_en_chargeSpinner);
                expertise_spinner = view.findViewById(R.id.expertiseSpinner);
                // The expertise spinner is hidden but still receives an adapter, so
                // setFieldsValues can select in it and its listener can read positions.
                expertise_spinner.setVisibility(View.GONE);

                // The adapter shows FabdroidApplication.pos_in_company_list, the same list the
                // listener in setFieldsValues indexes by position, so a position maps straight to
                // the value sent.
                ArrayAdapter<String> spinnerDataAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, FabdroidApplication.pos_in_company_list);
                spinnerDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fonction_entreprise_spinner.setAdapter(spinnerDataAdapter);

                elu_charge_cci_spinner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            new SimpleSearchDialogCompat<>(ProfileInfoFragment.this.getActivity(), "Chercher...",
                                    "Elu en charge de la CCI de...?", null, createSampleData(),
                                    new SearchResultListener<SampleSearchModel>() {
                                        @Override
                                        public void onSelected(BaseSearchDialogCompat dialog,
                                                               SampleSearchModel item, int position) {
                                            // The chosen title is shown on the button, sent as
                                            // in_charge_of and copied to the user, then the dialog
                                            // is closed.
                                            eluInChargeSelected = item.getTitle();
                                            elu_charge_cci_spinner.setText(item.getTitle());
                                            patchUser("in_charge_of", item.getTitle());
                                            if(user != null)user.in_charge_of = item.getTitle();
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                spinnerDataAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, FabdroidApplication.expertise_list);
                spinnerDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                expertise_spinner.setAdapter(spinnerDataAdapter);

                profile_mandat_date = view.findViewById(R.id.profile_mandat_date);
                profile_activity_area = view.findViewById(R.id.profile_activity_area);
                profile_enterprise = view.findViewById(R.id.profile_enterprise_cci);

                // This newer group of smartcci fields stays hidden even in the smartcci flavor.
                view.findViewById(R.id.wrapperSmartCCIProfilFieldsNew).setVisibility(View.GONE);

                profile_mandat_date.setOnClickListener(this);
                // Picking a mandate date stores its parts for reopening, shows them as day / month
                // / year, sends the date under mandate_date formatted with SingletonDate's
                // datetime pattern, and keeps it on the user.
                mMendatDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            Calendar newDate = Calendar.getInstance();

                            newDate.set(Calendar.YEAR, year);
                            newDate.set(Calendar.MONTH, monthOfYear);
                            newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            mMendatDateUpdatedDay = dayOfMonth;
                            mMendatDateUpdatedMonth = monthOfYear;
                            mMendatDateUpdatedYear = year;
                            profile_mandat_date.setText(mMendatDateUpdatedDay + " / " + mMendatDateUpdatedMonth + " / " + mMendatDateUpdatedYear);
                            SimpleDateFormat inputFormat = new SimpleDateFormat(SingletonDate.getDatetimeFormat());
                            patchUser("mandate_date", inputFormat.format(newDate.getTime()));
                            user.profile_mandat_date = newDate.getTime();
                        }catch (Exception e){
                            new ExceptionUtils(e);
                        }
                    }
                }, mUpdatedYear, mUpdatedMonth, mUpdatedDay);
                // Dates after the current moment cannot be picked.
                mMendatDatePicker.getDatePicker().setMaxDate(new Date().getTime());
                profile_activity_area.setOnFocusChangeListener(this);
                profile_enterprise.setOnFocusChangeListener(this);
            }

            mProfileEmail = view.findViewById(R.id.profile_mail);
            mProfileBirthday = view.findViewById(R.id.profile_birthday);
            mProfileLastname = view.findViewById(R.id.profile_lastname);
            mProfileFirstname = view.findViewById(R.id.profile_firstname);

            mProfileBirthday.setOnClickListener(this);

            // The birthday field shows the age computed by Helper.getAge followed by the year
            // label, not the date. The date itself is sent under birthdate, formatted with
            // SingletonDate's datetime pattern.
            mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    try {
                        Calendar newDate = Calendar.getInstance();

                        newDate.set(Calendar.YEAR, year);
                        newDate.set(Calendar.MONTH, monthOfYear);
                        newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        mUpdatedDay = dayOfMonth;
                        mUpdatedMonth = monthOfYear;
                        mUpdatedYear = year;

                        mProfileBirthday.setText(Helper.getAge(mUpdatedYear, mUpdatedMonth, mUpdatedDay) + " " + getResources().getString(R.string.year));
                        SimpleDateFormat inputFormat = new SimpleDateFormat(SingletonDate.getDatetimeFormat());

                        patchUser("birthdate", inputFormat.format(newDate.getTime()));
                        user.setBirthdate(newDate.getTime());
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }

                }
            }, mUpdatedYear, mUpdatedMonth, mUpdatedDay);
            mDatePicker.getDatePicker().setMaxDate(new Date().getTime());

            // These text fields are saved when they lose focus, through onFocusChange.
            mProfileEmail.setOnFocusChangeListener(this);
            mProfileLastname.setOnFocusChangeListener(this);
            mProfileFirstname.setOnFocusChangeListener(this);

            //Print Flavor FO parameters
            if (getString(R.string.flavor_fo).equals(APP_FLAVOR)) {

                // FO flavor: reveals the options and external id layouts and wires the external
                // id, enterprise and activity fields.
                mProfileFo = view.findViewById(R.id.layout_profil_option);
                mProfileLayoutExternalId = view.findViewById(R.id.layout_external_id);

                mProfileFo.setVisibility(View.VISIBLE);
                mProfileLayoutExternalId.setVisibility(View.VISIBLE);

                // Init Views
                mProfileExternalId = view.findViewById(R.id.profile_external_id);
                mProfilEnterprise = view.findViewById(R.id.profile_enterprise);
                mProfilActivities = view.findViewById(R.id.profile_activities_spinner);
                // Activities come from a resource array, so the values sent as activity are that
                // array's labels.
                ArrayAdapter<CharSequence> adapter_activities = ArrayAdapter.createFromResource(getActivity(), R.array.activities_fo_array, R.layout.simple_spinner_item_profil);
                adapter_activities.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mProfilActivities.setAdapter(adapter_activities);
                mProfilActivities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // Saves the activity as soon as an item is selected and mirrors it
                            // into the user when one is loaded.
                            mProfileActivityPosition = String.valueOf(position);
                            mProfileActivityName = mProfilActivities.getSelectedItem().toString();
                            patchUser("activity", mProfileActivityName);
                            if (user != null) user.setActivity(mProfileActivityName);


                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                mProfileExternalId.setOnFocusChangeListener(this);
                mProfilEnterprise.setOnFocusChangeListener(this);
                // The spinner is registered for focus changes, but onFocusChange has no case for
                // its id. It saves through its item listener instead.
                mProfilActivities.setOnFocusChangeListener(this);
            }
            //Print Flavor ENTREL parameters
            if (getString(R.string.flavor_entrel).equals(APP_FLAVOR)) {

                // ENTREL flavor: reveals the area layout, applies the optional last name length
                // limit and wires the area spinner.
                mProfileEntrel = view.findViewById(R.id.layout_area);
                mProfileEntrel.setVisibility(View.VISIBLE);
                // The parse and the length filter run only when Helper.isNotEmptyString returns true
                // for the setting. A value of -1 leaves the last name without a limit, and 30
                // would cap it at 30 characters.
                if (Helper.isNotEmptyString(BuildConfigData.getSETTINGS().general_settings.user_lastname_max_length)) {
                    int range = Integer.parseInt(BuildConfigData.getSETTINGS().general_settings.user_lastname_max_length);
                    if (range != -1) {
                        mProfileLastname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(range)});
                    }
                }
                mProfilSpinnerArea = view.findViewById(R.id.profile_area_spinner);
                // Areas come from a resource array, so the values sent as area are that array's
                // labels.
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.area_entrel_array, R.layout.simple_spinner_item_profil);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mProfilSpinnerArea.setAdapter(adapter);
                mProfilSpinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // Saves the area as soon as an item is selected and mirrors it into
                            // the user when one is loaded.
                            mProfileAreaPosition = String.valueOf(position);
                            mProfileAreaName = mProfilSpinnerArea.getSelectedItem().toString();

                            patchUser("area", mProfileAreaName);
                            if (user != null) user.setArea(mProfileAreaName);

                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                mProfilSpinnerArea.setOnFocusChangeListener(this);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Returns the first position whose label equals myString, ignoring case, or 0 when nothing
     * matches or an error occurs. With the items Nord and Sud, "sud" gives 1 and "Est" gives 0, so
     * an unknown value selects the first entry.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        try {

            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                    index = i;
                    return index;
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return index;
    }

    /**
     * Creates the fragment with no arguments, because all of its data is fetched in onCreateView.
     * Returns null only if construction throws.
     */
    public static ProfileInfoFragment newInstance() {
        try {
            ProfileInfoFragment fragment = new ProfileInfoFragment();
            return fragment;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Sends one field for the current user id to the users endpoint through QueriesModifyObject,
     * passing 2 and null as the other arguments. Callers usually update the in-memory user right
     * after this call starts.
     */
    private void patchUser(String paramKey, String paramValue) {
        try {

            Map<String, String> params = new HashMap<>();
            params.put(paramKey, paramValue);
            String url = Helper.concatUrl(ConstantsSDK.URL_USERS, session.getUserId());

            new QueriesModifyObject(getActivity(), new QueriesModifyObject.Listener() {
                @Override
                public void onSuccess(String result, int code) {
                    try {
                        // Writes the whole user to the database, not just this field, so any other
                        // changes already made in memory are stored too.
                        if (user != null) User.updateUserByIdInDb(dbAdapter, user);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

                @Override
                public void onError(Exception error) {

                }
            }).modifyObject(url, 2, params, null);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    @Override
    public void onClick(View v) {
        try {

            // Each picker is reset to its stored date before it is shown, so it opens on the last
            // loaded or picked date instead of the one it was built with.
            switch (v.getId()) {
                case R.id.profile_birthday:
                    mDatePicker.updateDate(mUpdatedYear, mUpdatedMonth, mUpdatedDay);
                    mDatePicker.show();
                    break;
                case R.id.profile_mandat_date:
                    mMendatDatePicker.updateDate(mMendatDateUpdatedYear, mMendatDateUpdatedMonth, mMendatDateUpdatedDay);
                    mMendatDatePicker.show();
                    break;

            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }


    }
    /**
     * Copies the user into the views. It is called once with the empty user from onCreateView and
     * again after the server response, and it does nothing while user is null.
     */
    public void setFieldsValues() {
        try {
            if (user != null) {

                if (APP_FLAVOR.equals("smartcci")) {
                    // A case-insensitive linear search in the same list the adapter shows, so pos
                    // is the matching spinner position. When nothing matches, the current
                    // selection is left as it is.
                    if(user.expertise != null && !user.expertise.equals("")){
                        int pos = 0;
                        for (String v : FabdroidApplication.expertise_list) {
                            if(v.toLowerCase().equals(user.expertise.toLowerCase())){
                                expertise_spinner.setSelection(pos);
                                break;
                            }
                            pos++;
                        }
                    }

                    if(user.pos_in_company != null && !user.pos_in_company.equals("")){
                        int pos = 0;
                        for (String v : FabdroidApplication.pos_in_company_list) {
                            if(v.toLowerCase().equals(user.pos_in_company.toLowerCase())){
                                fonction_entreprise_spinner.setSelection(pos);
                                break;
                            }
                            pos++;
                        }
                    }

                    // The saved in-charge title is shown only when it is non-empty, and otherwise
                    // the button keeps its layout text.
                    if(user.in_charge_of != null && !user.in_charge_of.equals("")){
                        elu_charge_cci_spinner.setText(user.in_charge_of);
                    }

                    // The listeners are attached after the selection is set, and each call
                    // replaces the previous ones. The position indexes pos_in_company_list
                    // directly, the list the adapter was built from.
                    fonction_entreprise_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                patchUser("pos_in_company",FabdroidApplication.pos_in_company_list.get(position));
                                if(user != null)user.pos_in_company = FabdroidApplication.pos_in_company_list.get(position);
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    // Same pattern for expertise, indexing expertise_list by the selected
                    // position.
                    expertise_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                patchUser("expertise",FabdroidApplication.expertise_list.get(position));
                                if(user != null)user.expertise = FabdroidApplication.expertise_list.get(position);
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    profile_enterprise.setText(user.getEnterprise());
                    profile_activity_area.setText(user.profile_activity_area);

                    // The mandate date parts are refreshed for the picker on every call, but the
                    // text is written only while the field is empty, so a date picked during this
                    // session stays shown.
                    if (user.profile_mandat_date != null) {
                        Calendar now = Calendar.getInstance();
                        now.setTime(user.profile_mandat_date);

                        mMendatDateUpdatedYear = now.get(Calendar.YEAR);
                        mMendatDateUpdatedMonth = now.get(Calendar.MONTH);
                        mMendatDateUpdatedDay = now.get(Calendar.DATE);

                        if (getActivity() != null && profile_mandat_date.getText().toString().equals(""))
                            profile_mandat_date.setText(mMendatDateUpdatedDay + " / " + mMendatDateUpdatedMonth + " / " + mMendatDateUpdatedYear);
                    }
                }

                // Fields shared by every flavor are overwritten on each call.
                mProfileEmail.setText(user.getEmail());
                mProfileLastname.setText(user.getLastname());
                mProfileFirstname.setText(user.getFirstname());

                //FO Values
                if (getString(R.string.flavor_fo).equals(APP_FLAVOR)) {
                    // The FO fields are filled from the user, and the activity spinner is
                    // positioned through getIndex.
                    mProfileExternalId.setText(user.getExternalId());
                    if (mProfilEnterprise.getText().toString() != null) {
                        mProfilEnterprise.setText(user.getEnterprise());
                    }
                    // The user's activity is looked up only when Helper.isNotEmptyString returns
                    // true. Otherwise, the first entry is selected.
                    if (Helper.isNotEmptyString(user.getActivity())) {
                        mProfilActivities.setSelection(getIndex(mProfilActivities, user.getActivity()));
                    } else {
                        mProfilActivities.setSelection(0);
                    }

                }

                //ENTREL Values
                if (getString(R.string.flavor_entrel).equals(APP_FLAVOR)) {
                    // The same rule applies to area: look it up when Helper.isNotEmptyString is true,
                    // otherwise select the first entry.
                    if (Helper.isNotEmptyString(user.getArea())) {
                        mProfilSpinnerArea.setSelection(getIndex(mProfilSpinnerArea, user.getArea()));
                    } else {
                        mProfilSpinnerArea.setSelection(0);
                    }
                }

                // Calendar months are zero-based, matching DatePickerDialog, so 15 March 1990
                // yields 1990, 2 and 15. The age text needs an attached activity for getResources
                // and is written only while the field is empty.
                if (user.getBirthdate() != null) {
                    Calendar now = Calendar.getInstance();
                    now.setTime(user.getBirthdate());

                    mUpdatedYear = now.get(Calendar.YEAR);
                    mUpdatedMonth = now.get(Calendar.MONTH);
                    mUpdatedDay = now.get(Calendar.DATE);

                    if (getActivity() != null && mProfileBirthday.getText().toString().equals(""))
                        mProfileBirthday.setText(Helper.getAge(mUpdatedYear, mUpdatedMonth, mUpdatedDay) + " " + getResources().getString(R.string.year));
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onValidationSucceeded() {

    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {

    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        try {

            switch (v.getId()) {
                // Two ids map to the enterprise key: this one for the smartcci field, and
                // profile_enterprise for the FO field.
                case R.id.profile_enterprise_cci:
                    if (!hasFocus) {

                        patchUser("enterprise", profile_enterprise.getText().toString());
                        if (user != null) user.setEnterprise(profile_enterprise.getText().toString());
                    }
                    break;
                case R.id.profile_activity_area:
                    if (!hasFocus) {

                        patchUser("activity_area", profile_activity_area.getText().toString());
                        if (user != null) user.profile_activity_area = profile_activity_area.getText().toString();
                    }
                    break;
                case R.id.profile_mail:
                    if (!hasFocus) {

                        // An invalid address disables the birthday and name fields, shows the
                        // error and pulls focus back to the email field, and nothing is sent. A
                        // valid address re-enables those fields and is saved.
                        if (!Helper.isValidEmail(mProfileEmail.getText().toString())) {
                            mProfileBirthday.setEnabled(false);
                            mProfileLastname.setEnabled(false);
                            mProfileFirstname.setEnabled(false);
                            mProfileEmail.setError(getResources().getString(R.string.error_email));
                            mProfileEmail.requestFocus();

                        } else {
                            mProfileBirthday.setEnabled(true);
                            mProfileLastname.setEnabled(true);
                            mProfileFirstname.setEnabled(true);
                            patchUser("email", mProfileEmail.getText().toString());
                            if (user != null) user.setEmail(mProfileEmail.getText().toString());
                        }
                    }
                    break;
                case R.id.profile_lastname:
                    if (!hasFocus) {

                        patchUser("lastname", mProfileLastname.getText().toString());
                        if (user != null) user.setLastname(mProfileLastname.getText().toString());
                    }
                    break;
                case R.id.profile_firstname:
                    if (!hasFocus) {

                        patchUser("firstname", mProfileFirstname.getText().toString());
                        if (user != null) user.setFirstname(mProfileFirstname.getText().toString());
                    }
                    break;
                case R.id.profile_external_id:
                    if (!hasFocus) {

                        patchUser("external_id", mProfileExternalId.getText().toString());
                        if (user != null)
                            user.setExternalId(mProfileExternalId.getText().toString());
                    }
                    break;
                case R.id.profile_enterprise:
                    if (!hasFocus) {
                        patchUser("enterprise", mProfilEnterprise.getText().toString());
                        if (user != null) user.setEnterprise(mProfilEnterprise.getText().toString());
                    }
                    break;

            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

}
