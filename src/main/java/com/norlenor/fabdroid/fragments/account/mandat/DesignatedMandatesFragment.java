/*
 * Shows the signed-in user's designated mandates in a list and lets the user add one through a
 * slide-in panel or delete one by swiping a row and confirming. onCreateView wires the views,
 * reads the session and repository, creates an empty list shared with the adapter, builds the date
 * picker and then loads the list from the user resource. The spinner listeners and the date
 * callback store the chosen values in string fields; validateForm checks those fields and
 * postMandat sends them. The network listeners add rows to or remove rows from mMandatsList and
 * then notify the adapter. mIsvisible records whether the panel is on screen, and slide flips it.
 */
package com.norlenor.fabdroid.fragments.account.mandat;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.DesignatedMandatAdapter;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.DesignatedMandat;
import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.SwipeDismissListViewTouchListener;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.QueriesHelper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click handler for the close icon, the add text, the submit button and the date
 * field, and as the listener for the Saripaar validator's results.
 */
public class DesignatedMandatesFragment extends Fragment implements
        View.OnClickListener, Validator.ValidationListener {

    private ListView lv_desiganted_mandates;

    private ImageView close;

    private TextView tv_add_desiganted_mandates, tv_add_desiganted_mandates_btn;

    private RelativeLayout rl_add_desiganted_mandates;

    private Spinner sp_add_desiganted_mandates, sp_add_desiganted_by_mandates;

    /**
     * Saripaar reads this annotation when it validates the fragment. A failure on this field
     * reaches onValidationFailed, which shows the error inline.
     */
    @Required(order = 1)
    private EditText et_add_designation_date;

    /**
     * Built once in initPicker and shown again on each tap of the date field, so each pick goes
     * through the same onDateSet callback.
     */
    private DatePickerDialog mDatePicker;

    // DATA
    private List<DesignatedMandat> mMandatsList;
    private DesignatedMandatAdapter mMandatAdapter;
    /**
     * onClick sets STATE_DATE_PICKER to this tag before it shows the picker. onDateSet keeps the
     * send value only while the two match.
     */
    private static final String DATE_PICKER_START = "DATE_PICKER_START";
    /**
     * Starts empty, so a date set before any tap on the field leaves
     * et_add_designation_date_validator unset.
     */
    private String STATE_DATE_PICKER = "";
    /**
     * Holds the Calendar from the latest accepted pick.
     */
    Calendar calendarStart;
    @Required(order = 1)
    private Validator validator;
    // behavior
    private boolean mIsvisible = false;
    /**
     * Placeholder texts loaded from resources. A spinner whose selected text equals one of these
     * counts as having no real choice.
     */
    private String label_choisir_mandat;
    private String label_designated_by;
    /**
     * The three values sent by postMandat. Each spinner value is the selected item's text, and it
     * equals the placeholder while the placeholder is selected.
     */
    private String sp_add_desiganted_mandates_validator;
    /**
     * Uses the SingletonDate datetime format, while the field itself shows only month and year.
     */
    private String et_add_designation_date_validator;
    private String sp_add_desiganted_by_mandates_validator;
    private SessionManager session;
    private Repository repository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Exceptions in this and the other methods are passed to ExceptionUtils instead of being
        // rethrown.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * No arguments are put in a Bundle, so the fragment reads nothing from getArguments.
     */
    public static DesignatedMandatesFragment newInstance() {
        DesignatedMandatesFragment mFragment;
        mFragment = new DesignatedMandatesFragment();
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            View v = inflater.inflate(R.layout.fragment_designated_mandates,
                    container, false);
            // Order matters. init needs the inflated view. getCurrentUser needs the session from
            // initGlobal and the list from initAdapter, because its callback writes into
            // mMandatsList.
            init(v);
            initGlobal();
            initAdapter();
            initPicker();
            getCurrentUser();
            return v;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        // Reached only when one of the steps above threw, and the fragment then has no view.
        return null;
    }

    public void initGlobal() {

        try {
            // The session supplies the user id that every request URL is built from.
            session = FabdroidApplication.getSession();
            repository = FabdroidApplication.getRepository();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    public void init(View v) {
        try {
            lv_desiganted_mandates = (ListView) v
                    .findViewById(R.id.lv_desiganted_mandates);
            tv_add_desiganted_mandates = (TextView) v
                    .findViewById(R.id.tv_add_desiganted_mandates);
            rl_add_desiganted_mandates = (RelativeLayout) v
                    .findViewById(R.id.rl_add_desiganted_mandates);
            sp_add_desiganted_mandates = (Spinner) v
                    .findViewById(R.id.sp_add_desiganted_mandates);
            et_add_designation_date = (EditText) v
                    .findViewById(R.id.et_add_designation_date);
            sp_add_desiganted_by_mandates = (Spinner) v
                    .findViewById(R.id.sp_add_desiganted_by_mandates);
            tv_add_desiganted_mandates_btn = (TextView) v
                    .findViewById(R.id.tv_add_desiganted_mandates_btn);

            // The labels are read before the spinner listeners are attached, because those
            // listeners compare the selection against them.
            label_choisir_mandat = getString(R.string.label_choisir_mandat);
            label_designated_by = getString(R.string.label_designated_by);

            close = (ImageView) v.findViewById(R.id.close);
            close.setOnClickListener(this);
            // The validator is bound to this fragment and scans its annotated fields. Its results
            // come back through onValidationSucceeded and onValidationFailed.
            validator = new Validator(this);
            validator.setValidationListener(this);

            tv_add_desiganted_mandates.setOnClickListener(this);
            et_add_designation_date.setOnClickListener(this);
            tv_add_desiganted_mandates_btn.setOnClickListener(this);

            // Adapter for spinner

            ArrayAdapter<CharSequence> adapter1 = ArrayAdapter
                    .createFromResource(getActivity(),
                            R.array.designated_mandates,
                            R.layout.simple_spinner_item_profil);
            // Closed spinners use the app's profile item layout, and the open dropdown uses the
            // platform layout.
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_add_desiganted_mandates.setAdapter(adapter1);
            // Android normally calls onItemSelected for the initial selection after layout, so
            // this field is filled even if the user never touches the spinner.
            sp_add_desiganted_mandates
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id) {

                            try {

                                // String.valueOf turns a null selection into the text "null"
                                // instead of throwing. Both branches store the selected text,
                                // because the first branch runs only when that text already equals
                                // the label.
                                if (String.valueOf(sp_add_desiganted_mandates
                                        .getSelectedItem()).equals(
                                        label_choisir_mandat)) {

                                    sp_add_desiganted_mandates_validator = label_choisir_mandat;

                                } else {
                                    sp_add_desiganted_mandates_validator = sp_add_desiganted_mandates
                                            .getSelectedItem().toString();
                                }
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });

            // The same pattern as the mandate spinner, but it fills the designated-by value and
            // compares against label_designated_by.
            ArrayAdapter<CharSequence> adapter3 = ArrayAdapter
                    .createFromResource(getActivity(),
                            R.array.designated_by_mandates,
                            R.layout.simple_spinner_item_profil);
            adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_add_desiganted_by_mandates.setAdapter(adapter3);
            sp_add_desiganted_by_mandates
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id) {
                            try {

                                if (String
                                        .valueOf(sp_add_desiganted_by_mandates
                                                .getSelectedItem())
                                        .equals(label_designated_by)) {

                                    sp_add_desiganted_by_mandates_validator = label_designated_by;

                                } else {

                                    sp_add_desiganted_by_mandates_validator = sp_add_desiganted_by_mandates
                                            .getSelectedItem().toString();

                                }
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }
                    });

            // Ajout du swipe
            SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                    lv_desiganted_mandates,
                    new SwipeDismissListViewTouchListener.DismissCallbacks() {
                        @Override
                        public boolean canDismiss(final int position) {
                            // Every row may be swiped away, and confirmation is asked for later.
                            return true;
                        }

                        @Override
                        public void onDismiss(final ListView listView,
                                              final int[] reverseSortedPositions) {
                            try {
                                // Each dismissed position opens its own confirmation dialog.
                                // Nothing leaves mMandatsList in this loop.
                                for (int position : reverseSortedPositions) {

                                    validateRemove(position);
                                }
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }

                        }
                    }
            );

            // The list forwards its touch events to the swipe listener, and that is how swipes are
            // detected.
            lv_desiganted_mandates.setOnTouchListener(touchListener);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Asks for confirmation before deleting the mandate at the given adapter position. A swipe
     * that is cancelled leaves the data untouched.
     */
    public void validateRemove(int position) {

        try {
            // The position is resolved when the row is swiped, not when the user confirms.
            final DesignatedMandat mandat = (DesignatedMandat) mMandatAdapter.getItem(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The message comes from resources; Yes deletes and No only closes the dialog.
            builder.setMessage(getResources().getString(R.string.delete_mandate));
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The DELETE request runs on its own; the row is taken out of the list
                        // only once the request succeeds, and offline only a toast is added.
                        deleteMandat(mandat);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
            // No handler body is needed, because the dialog closes on its own and mMandatsList
            // keeps the row.
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.create();
            builder.show();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The adapter keeps this same list instance. Later code must change mMandatsList in place and
     * call notifyDataSetChanged, never assign it a new list.
     */
    public void initAdapter() {

        try {
            mMandatsList = new ArrayList<DesignatedMandat>();
            mMandatAdapter = new DesignatedMandatAdapter(getActivity(),
                    mMandatsList);
            lv_desiganted_mandates.setAdapter(mMandatAdapter);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Fetches the user resource at URL_USERS plus the user id, then rebuilds the list from its
     * designated_mandates array.
     */
    public void getCurrentUser() {
        try {

            // When offline, only a toast appears and the list stays as it was, which is empty on
            // first load.
            if (QueriesHelper.isInternetWorking()) {
                QueriesGetObject queriesGetObject = new QueriesGetObject(FabdroidApplication.getContext(), new QueriesGetObject.Listener() {
                    // Errors are reported to the user; the list keeps whatever it held.
                    @Override
                    public void onError(Exception e) {
                        showError(e);
                    }

                    @Override
                    public void onSuccess(JSONObject jsonResponse) {
                        try {

                            // Old rows are dropped first. New rows are collected in a separate
                            // list and added in one step, followed by one adapter refresh.
                            mMandatsList.clear();
                            List<DesignatedMandat> mDesignatedMandates = new ArrayList<>();
                            JSONArray mArray = jsonResponse.getJSONArray("designated_mandates");
                            for (int index = 0; index < mArray.length(); index++) {
                                // Each element is read back as a string and parsed into its own
                                // JSONObject.
                                JSONObject jsonObject = new JSONObject(mArray.getString(index));
                                // A new DesignatedMandat is filled from the JSON, with the
                                // SingletonDate year format passed for date values.
                                DesignatedMandat designatedMandate = (DesignatedMandat) Helper.parseObjectFromJSONObject(jsonObject, new DesignatedMandat(), SingletonDate.getDateYearFormat());
                                mDesignatedMandates.add(designatedMandate);
                            }

                            mMandatsList.addAll(mDesignatedMandates);
                            mMandatAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
                // The request runs with the listener above, and the list changes only when a
                // callback arrives.
                queriesGetObject.getJSONObject(Helper.concatUrl(ConstantsSDK.URL_USERS, session.getUserId()));
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.no_connexion), Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Shows the exception's localized message, or the no-connection text when the exception has
     * none.
     */
    private void showError(Exception e) {
        try {
            String message = e.getLocalizedMessage();
            Toast.makeText(getActivity(), message != null ? message : getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    public void deleteMandat(final DesignatedMandat mandat) {
        try {

            // The mandate's id is appended to the user's collection path. For user id 7 and
            // mandate id 12 this gives URL_USERS + "/7/designated_mandates/12".
            String url = ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/designated_mandates" + "/" + mandat.id;

            if (QueriesHelper.isInternetWorking()) {
                QueriesModifyObject queriesModifyObject = new QueriesModifyObject(FabdroidApplication.getContext(), new QueriesModifyObject.Listener() {
                    @Override
                    public void onError(Exception e) {
                        showError(e);
                    }

                    @Override
                    public void onSuccess(String jsonResponse, int statusCode) {
                        try {
                            // Removes the instance captured when the row was swiped, matched with
                            // equals, so rows that moved since then do not matter.
                            mMandatsList.remove(mandat);
                            mMandatAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
                // request type 3: delete
                queriesModifyObject.modifyObject(url, 3, null, null);
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    /**
     * Moves the add panel vertically over 500 ms. Opening animates TranslationY from the screen
     * height to 0, and closing animates from 0 back to the screen height.
     */
    private void slide() {

        try {
            if (!mIsvisible) {
                ObjectAnimator animation = ObjectAnimator
                        .ofFloat(rl_add_desiganted_mandates, "TranslationY", Helper.getHeightScreen(getActivity()), 0);
                animation.setDuration(500);
                animation.start();
            } else {
                ObjectAnimator animation = ObjectAnimator
                        .ofFloat(rl_add_desiganted_mandates, "TranslationY", 0, Helper.getHeightScreen(getActivity()));
                animation.setDuration(500);
                animation.start();
            }
            // The flag flips as soon as the animation starts, so a second call during the
            // animation reverses the direction again.
            mIsvisible = !mIsvisible;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    /**
     * Brings back the list, the add text and the host activity's account sub-layout. The panel
     * stays visible but is moved off screen by slide.
     */
    public void showBg() {
        try {
            // Menu
            getActivity().findViewById(R.id.sub_layout_account).setVisibility(
                    View.VISIBLE);
            tv_add_desiganted_mandates.setVisibility(View.VISIBLE);
            lv_desiganted_mandates.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    /**
     * Shows the add panel and hides the list and add text behind it. A call to slide is what
     * brings the panel into view.
     */
    public void hideBg() {
        try {
            rl_add_desiganted_mandates.setVisibility(View.VISIBLE);
            tv_add_desiganted_mandates.setVisibility(View.GONE);
            lv_desiganted_mandates.setVisibility(View.GONE);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {

                case R.id.close:

                    // Clears any leftover required-field error so it does not show the next time
                    // the panel opens.
                    et_add_designation_date.setError(null);
                    // Close first slides the panel out, which relies on mIsvisible being true
                    // because the panel was open.
                    slide();
                    showBg();

                    break;
                case R.id.tv_add_desiganted_mandates:
                    slide();
                    hideBg();
                    break;
                case R.id.tv_add_desiganted_mandates_btn:
                    validateForm();
                    break;
                case R.id.et_add_designation_date:
                    // Tags the pick as the designation date before the dialog opens, because
                    // onDateSet checks this tag.
                    STATE_DATE_PICKER = DATE_PICKER_START;
                    mDatePicker.show();
                    break;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    public void initPicker() {
        // The dialog first opens on today's year, month and day.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        mDatePicker = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view,
                                          int selectedYear, int selectedMonth, int selectedDay) {
                        try {

                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, selectedYear);
                            calendar.set(Calendar.MONTH, selectedMonth);
                            calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                            // selectedMonth is zero-based, so a value of 2 gives text like March
                            // followed by the year, in the device locale.
                            String date = new SimpleDateFormat("MMMM yyyy", getResources().getConfiguration().locale).format(calendar.getTime());

                            updateDate(et_add_designation_date, date);

                            if (STATE_DATE_PICKER
                                    .equals(DATE_PICKER_START)) {
                                calendarStart = calendar;
                                // The stored send value uses the datetime format and keeps the
                                // day. The field text only shows month and year.
                                et_add_designation_date_validator = new SimpleDateFormat(SingletonDate.getDatetimeFormat()).format(calendar.getTime());
                            }

                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                }, year, month, day);

    }

    /**
     * Sets the visible text only; the value sent comes from et_add_designation_date_validator.
     */
    public void updateDate(EditText et, String date) {
        try {
            et.setText(date);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    public void validateForm() {

        try {

            // Clears the previous error so an earlier failure does not stay shown after the field
            // is filled.
            et_add_designation_date.setError(null);
            // All three checks run even after one fails, so the user sees every problem at once. b
            // stays true only if all three pass.
            boolean b = true;

            // The check uses the shown text, so the field counts as filled after any date is set.
            if (et_add_designation_date.getText().toString().isEmpty()) {
                // then we request focus & show an error message.
                et_add_designation_date.requestFocus();
                et_add_designation_date.setError(getResources().getString(
                        R.string.mandatory_field));
                b = false;
            }

            // Compares with the value stored by the spinner listener, so that listener must
            // already have run.
            if (sp_add_desiganted_mandates_validator
                    .equals(label_choisir_mandat)) {
                Toast.makeText(getActivity(), R.string.label_choisir_mandat,
                        Toast.LENGTH_SHORT).show();
                b = false;

            }

            if (sp_add_desiganted_by_mandates_validator
                    .equals(label_designated_by)) {
                Toast.makeText(getActivity(), R.string.label_designated_by,
                        Toast.LENGTH_SHORT).show();
                b = false;

            }

            Field[] fields = this.getClass().getDeclaredFields();

            for (Field f : fields) {

                if (f.getGenericType().equals(EditText.class)) {

                    f.setAccessible(true);

                }

            }

            // The list comes back before the POST response. On error, postMandat's listener calls
            // hideBg to reopen the form.
            if (b) {
                postMandat();
                showBg();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    public void postMandat() {
        try {
            // Form-encoded fields for the POST. The user id is sent both here and in the path.
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", session.getUserId());
            params.put("mandate", sp_add_desiganted_mandates_validator);
            params.put("designation_date", et_add_designation_date_validator);
            params.put("designated_by", sp_add_desiganted_by_mandates_validator);

            // Posts to the user's designated_mandates collection, the same base path that
            // deleteMandat appends an id to.
            String url = ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/designated_mandates";

            if (QueriesHelper.isInternetWorking()) {
                QueriesModifyObject queriesModifyObject = new QueriesModifyObject(FabdroidApplication.getContext(), new QueriesModifyObject.Listener() {
                    @Override
                    public void onError(Exception e) {
                        showError(e);
                        // The panel is still open; return to the form so the user can retry.
                        hideBg();
                    }

                    @Override
                    public void onSuccess(String jsonResponse, int statusCode) {
                        try {

                            // The response body is parsed as one mandate, using the same year date
                            // format as the list load.
                            DesignatedMandat designatedMandate = (DesignatedMandat) Helper.parseObjectFromJSONObject(new JSONObject(jsonResponse), new DesignatedMandat(), SingletonDate.getDateYearFormat());
                            // When parsing gives null, nothing is added and the panel stays as it
                            // is.
                            if (designatedMandate != null) {

                                mMandatsList.add(designatedMandate);
                                mMandatAdapter.notifyDataSetChanged();

                                StringHelper.displayShortToast(getActivity(), getString(R.string.mandat_added));
                                // Closes the panel after a successful add; the error path instead
                                // keeps the form open.
                                slide();
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
                // request type 1: post
                queriesModifyObject.modifyObject(url, 1, params, null);
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Runs the same steps as the success path in validateForm: send the mandate, then restore the
     * list view.
     */
    @Override
    public void onValidationSucceeded() {

        try {

            postMandat();
            showBg();

        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    /**
     * A failing EditText gets focus and an inline error. Any other view, such as a spinner, shows
     * the rule's message as a toast.
     */
    @Override
    public void onValidationFailed(View view, Rule<?> failedRule) {

        try {
            String message = failedRule.getFailureMessage();

            if (view instanceof EditText) {

                view.requestFocus();
                ((EditText) view).setError(message);

            } else {
                StringHelper.displayShortToast(getActivity(), message);

            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }
}
