/*
 * Lets the signed-in user list, add and delete their elective mandates, which are stored on a
 * remote users endpoint. onCreateView binds the views, takes the shared session, builds the list
 * adapter and the date picker, then fetches the user's JSON and fills the list from its
 * "elective_mandates" array. The add form is a panel that slides in from the bottom; the spinners
 * and the date picker store the chosen values in the *_validator strings, which validateForm
 * checks and postMandat sends as a create request. Swiping a row opens a confirmation dialog, and
 * deleteMandat sends a delete request. mMandatsList is shared by the adapter and every network
 * callback, and each change to it is followed by notifyDataSetChanged.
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
import com.norlenor.fabdroid.adapter.ElectedMandatAdapter;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.ElectedMandat;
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

public class ElectedMandatesFragment extends Fragment implements View.OnClickListener, Validator.ValidationListener {
    /**
     * Tag written into STATE_DATE_PICKER before the picker opens, so onDateSet knows which date
     * field the pick belongs to.
     */
    private static final String DATE_PICKER_START = "DATE_PICKER_START";

    private ListView lv_elected_mandates;
    private ImageView close;

    private TextView tv_add_elected_mandates;
    private RelativeLayout rl_add_elected_mandates;
    private Spinner sp_add_elected_mandates;
    /**
     * Text of the mandate spinner's current selection, sent as "instance"; it equals
     * label_choisir_mandat while the placeholder is selected.
     */
    private String sp_add_elected_mandates_validator;
    /**
     * Saripaar annotation that marks the date field as required for a Validator run; validateForm
     * also checks emptiness itself.
     */
    @Required(order = 1)
    private EditText et_add_elected_date;
    /**
     * Picked date formatted with SingletonDate.getDatetimeFormat() and sent as
     * "last_election_date"; the text field only shows the "MMMM yyyy" display form.
     */
    private String et_add_elected_date_validator;
    private Spinner sp_add_elected_job_mandates;
    /**
     * Placeholder labels read from resources; a selection equal to one of them counts as "nothing
     * chosen".
     */
    private String label_choisir_mandat;
    private String label_choisir_job;
    /**
     * Text of the job spinner's current selection, sent as "job"; it equals label_choisir_job
     * while the placeholder is selected.
     */
    private String sp_add_elected_job_mandates_validator;

    private TextView tv_add_elected_mandates_btn;

    @Required(order = 1)
    private Validator validator;
    private DatePickerDialog mDatePicker;
    /**
     * Starts empty, so onDateSet stores nothing until the date field click sets it to
     * DATE_PICKER_START.
     */
    private String STATE_DATE_PICKER = "";
    /**
     * Calendar of the last date picked for the start field; the time of day comes from the moment
     * of picking.
     */
    Calendar calendarStart;

    private Repository repository;

    private SessionManager session;

    /**
     * Backing list of the adapter; it is cleared and refilled in place rather than reassigned, so
     * the adapter keeps seeing the same list object.
     */
    private List<ElectedMandat> mMandatsList;
    private ElectedMandatAdapter mMandatAdapter;

    /**
     * True while the add panel is on screen; slide reads it to choose the direction of the
     * animation and then flips it.
     */
    private boolean mIsvisible = false;

    /**
     * Returns null only if the constructor throws, after the exception is passed to
     * ExceptionUtils.
     */
    public static ElectedMandatesFragment newInstance() {
        try {
            return new ElectedMandatesFragment();
        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }
        return null;
    }

    // Called when the fragment is created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }
    }


    // The system calls when it's time for the fragment to draw its UI for the first time.
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The order matters: init binds lv_elected_mandates before initAdapter sets its adapter,
        // and initGlobal sets session before getCurrentUser reads the user id. Any exception makes
        // this return null.
        try {

            final View view = inflater.inflate(R.layout.fragment_elected_mandates, container, false);

            init(view);
            initGlobal();
            initAdapter();
            initPicker();

            getCurrentUser();

            return view;
        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }
        return null;
    }

    // Get the application-wide session and repository.
    public void initGlobal() {
        try {
            // Both come from the application object, so every screen shares the same session and
            // repository.
            session = FabdroidApplication.getSession();
            repository = FabdroidApplication.getRepository();
        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }
    }

    // Initialize XML components.
    public void init(View v) {
        try {
            lv_elected_mandates = (ListView) v.findViewById(R.id.lv_elected_mandates);
            tv_add_elected_mandates = (TextView) v.findViewById(R.id.tv_add_elected_mandates);
            rl_add_elected_mandates = (RelativeLayout) v.findViewById(R.id.rl_add_elected_mandates);
            sp_add_elected_mandates = (Spinner) v.findViewById(R.id.sp_add_elected_mandates);
            et_add_elected_date = (EditText) v.findViewById(R.id.et_add_elected_date);
            sp_add_elected_job_mandates = (Spinner) v.findViewById(R.id.sp_add_elected_job_mandates);
            tv_add_elected_mandates_btn = (TextView) v.findViewById(R.id.tv_add_elected_mandates_btn);

            // These labels are read once here; the spinner listeners and validateForm detect the
            // placeholder by comparing text with them.
            label_choisir_mandat = getString(R.string.label_choisir_mandat);
            label_choisir_job = getString(R.string.label_choisir_job);

            close = (ImageView) v.findViewById(R.id.close);
            close.setOnClickListener(this);

            // The Validator is built over this fragment and reports back through
            // onValidationSucceeded and onValidationFailed.
            validator = new Validator(this);
            validator.setValidationListener(this);

            tv_add_elected_mandates.setOnClickListener(this);
            et_add_elected_date.setOnClickListener(this);
            tv_add_elected_mandates_btn.setOnClickListener(this);

            // Fills the mandate spinner from the string array R.array.elected_mandates, with a
            // separate layout for the dropdown rows.
            ArrayAdapter<CharSequence> adapter_mandates = ArrayAdapter
                    .createFromResource(getActivity(), R.array.elected_mandates,
                            R.layout.simple_spinner_item_profil);
            adapter_mandates
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_add_elected_mandates.setAdapter(adapter_mandates);
            sp_add_elected_mandates
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // String.valueOf keeps the comparison from failing on a null
                                // selection; either branch stores the selected text, so picking
                                // the placeholder leaves the validator equal to
                                // label_choisir_mandat and validateForm rejects it.
                                if (String.valueOf(sp_add_elected_mandates.getSelectedItem()).equals(label_choisir_mandat)) {
                                    sp_add_elected_mandates_validator = label_choisir_mandat;
                                } else {
                                    sp_add_elected_mandates_validator = sp_add_elected_mandates.getSelectedItem().toString();
                                }
                            } catch (Exception e) {
                                // We catch exception
                                new ExceptionUtils(e);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

            // Same setup as the mandate spinner, fed from R.array.elected_job_mandates.
            ArrayAdapter<CharSequence> adapter_mandate_job = ArrayAdapter
                    .createFromResource(getActivity(), R.array.elected_job_mandates,
                            R.layout.simple_spinner_item_profil);
            adapter_mandate_job
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_add_elected_job_mandates.setAdapter(adapter_mandate_job);
            sp_add_elected_job_mandates
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // Mirrors the mandate spinner: picking the placeholder stores
                                // label_choisir_job, which validateForm treats as no job chosen.
                                if (String.valueOf(sp_add_elected_job_mandates.getSelectedItem()).equals(label_choisir_job)) {
                                    sp_add_elected_job_mandates_validator = label_choisir_job;
                                } else {
                                    sp_add_elected_job_mandates_validator = sp_add_elected_job_mandates.getSelectedItem().toString();
                                }
                            } catch (Exception e) {
                                // We catch exception
                                new ExceptionUtils(e);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

            // Swipe-to-dismiss on the list: every swiped item asks for
            // confirmation before being removed.
            SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                    lv_elected_mandates,
                    new SwipeDismissListViewTouchListener.DismissCallbacks() {

                        @Override
                        public boolean canDismiss(int position) {
                            // Every row can be swiped; the real guard is the confirmation dialog
                            // in validateRemove.
                            return true;
                        }

                        // Ask to confirm the removal of each dismissed item.
                        @Override
                        public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                            try {
                                // Positions arrive sorted from highest to lowest, and each one
                                // opens its own dialog, so swiping two rows shows two dialogs.
                                for (int position : reverseSortedPositions) {
                                    validateRemove(position);
                                }
                            } catch (Exception e) {
                                // We catch exception
                                new ExceptionUtils(e);
                            }
                        }
                    });

            // The swipe listener handles touches on the list itself, so it has to be attached to
            // the same ListView it was built with.
            lv_elected_mandates.setOnTouchListener(touchListener);
        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }
    }

    // Ask for confirmation, then remove the mandate from the backend and the list.
    public void validateRemove(final int position) {
        // Looks up the item at the swiped position in the adapter and captures it for the dialog.
        // "Yes" hands it to deleteMandat and "No" does nothing. The row leaves the list only when
        // the delete succeeds, so a cancelled or failed delete keeps it.
        try {
            final ElectedMandat item = (ElectedMandat) mMandatAdapter.getItem(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(
                    R.string.delete_mandate))
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    try {
                                        // The row was looked up when it was swiped, not when the
                                        // dialog is confirmed.
                                        // The delete request is sent, and the row is dropped
                                        // locally once the backend replies with success.
                                        deleteMandat(item);
                                    } catch (Exception e) {
                                        // We catch exception
                                        new ExceptionUtils(e);
                                    }
                                }
                            })
                    .setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                }
                            });
            // Create the AlertDialog object and show it

            builder.create();
            // show() builds and displays the dialog itself; the dialog from the earlier create()
            // is not kept.
            builder.show();
        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }

    }

    public void initAdapter() {
        try {
            // Creates a fresh list and adapter each time the view is built; getCurrentUser and
            // postMandat later fill this same list.
            mMandatsList = new ArrayList<>();
            mMandatAdapter = new ElectedMandatAdapter(getActivity(),
                    mMandatsList);
            lv_elected_mandates.setAdapter(mMandatAdapter);
        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }
    }

    /**
     * Fetches the user object at URL_USERS joined with the session's user id through
     * Helper.concatUrl, and rebuilds the list from its "elective_mandates" array. Without a
     * connection it only shows the no_connexion toast, and the list stays empty.
     */
    public void getCurrentUser() {
        try {

            if (QueriesHelper.isInternetWorking()) {
                QueriesGetObject queriesGetObject = new QueriesGetObject(
                        FabdroidApplication.getContext(),
                        new QueriesGetObject.Listener() {

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                try {
                                    // Clearing first keeps a reload from doubling the rows.
                                    // Entries are parsed into a separate list and added in one
                                    // step afterwards. For example, if the second of three entries
                                    // fails to parse, the exception ends the loop, the shown list
                                    // stays empty and the adapter is not notified.
                                    mMandatsList.clear();
                                    List<ElectedMandat> ojects = new ArrayList<>();

                                    JSONArray jsonArray = jsonObject
                                            .getJSONArray("elective_mandates");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each array element is read back as a string, parsed
                                        // again into a JSONObject, and mapped onto a new
                                        // ElectedMandat using the year date format.
                                        ElectedMandat object = (ElectedMandat) Helper
                                                .parseObjectFromJSONObject(
                                                        new JSONObject(
                                                                jsonArray.getString(i)),
                                                        new ElectedMandat(), SingletonDate.getDateYearFormat());
                                        ojects.add(object);
                                    }
                                    mMandatsList.addAll(ojects);
                                    mMandatAdapter.notifyDataSetChanged();

                                } catch (Exception e) {
                                    // We catch exception
                                    new ExceptionUtils(e);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                try {
                                    Toast.makeText(getActivity(),
                                            getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                                } catch (Exception ex) {
                                    // We catch exception
                                    new ExceptionUtils(ex);
                                }
                            }

                        });
                queriesGetObject.getJSONObject(Helper.concatUrl(
                        ConstantsSDK.URL_USERS, session.getUserId()));
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }
    }

    /**
     * Builds the URL URL_USERS/{userId}/elective_mandates/{id}; for user id 42 and mandate id 7
     * that gives URL_USERS + "/42/elective_mandates/7". Without a connection it only shows a
     * toast, and nothing is removed.
     */
    public void deleteMandat(final ElectedMandat mandat) {
        try {
            String url = ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/elective_mandates/" + mandat.id;
            if (QueriesHelper.isInternetWorking()) {
                QueriesModifyObject queriesModifyObject = new QueriesModifyObject(
                        FabdroidApplication.getContext(),
                        new QueriesModifyObject.Listener() {

                            @Override
                            public void onSuccess(String name,
                                                  int responseCode) {
                                try {
                                    // remove matches with equals, and the mandate is the very
                                    // instance read from the adapter, so it finds its own row.
                                    mMandatsList.remove(mandat);
                                    mMandatAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    // We catch exception
                                    new ExceptionUtils(e);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        });
                // Request type 3: delete
                queriesModifyObject.modifyObject(url,
                        3, null, null);
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }
    }

    /**
     * Moves the add panel between translationY = screen height, which is off the bottom edge, and
     * 0, which is in place, over 500 ms. For example, the first call with mIsvisible false
     * animates from the height to 0 and sets the flag to true. ObjectAnimator drives the property
     * through the view's setTranslationY.
     */
    private void slide() {
        try {
            if (!mIsvisible) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(
                        rl_add_elected_mandates, "TranslationY",
                        Helper.getHeightScreen(getActivity()), 0);
                animator.setDuration(500);
                animator.start();
            } else {
                ObjectAnimator animator = ObjectAnimator.ofFloat(
                        rl_add_elected_mandates, "TranslationY", 0,
                        Helper.getHeightScreen(getActivity()));
                animator.setDuration(500);
                animator.start();
            }
            // The flag flips as soon as the animation starts, not when it ends.
            mIsvisible = !mIsvisible;
        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }
    }

    /**
     * Reveals the account sub-layout in the host activity, along with the add button and the list.
     * The panel keeps its visibility; slide moves it off screen instead.
     */
    public void showBg() {
        try {

            getActivity().findViewById(R.id.sub_layout_account).setVisibility(
                    View.VISIBLE);
            tv_add_elected_mandates.setVisibility(View.VISIBLE);
            lv_elected_mandates.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }
    }

    /**
     * Makes the panel visible and hides the add button and the list, so only the form shows while
     * the panel slides in.
     */
    public void hideBg() {
        try {

            rl_add_elected_mandates.setVisibility(View.VISIBLE);
            tv_add_elected_mandates.setVisibility(View.GONE);
            lv_elected_mandates.setVisibility(View.GONE);
        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // "close" and "add" are mirror images: one slides the panel out and shows the list,
            // the other slides it in and hides the list.
            switch (v.getId()) {
                case R.id.close:
                    // Clears a leftover "mandatory" error so it is not shown the next time the
                    // form opens.
                    et_add_elected_date.setError(null);
                    slide();
                    showBg();

                    break;

                case R.id.et_add_elected_date:
                    // Marks the start date as the one being picked, so onDateSet stores it in
                    // calendarStart and the validator string.
                    STATE_DATE_PICKER = DATE_PICKER_START;
                    // The dialog was built once in initPicker, so it opens on today's date or on
                    // the date last picked in it.
                    mDatePicker.show();

                    break;

                case R.id.tv_add_elected_mandates:
                    slide();
                    hideBg();
                    break;

                case R.id.tv_add_elected_mandates_btn:
                    validateForm();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }
    }

    // Init the date picker dialog.
    public void initPicker() {
        // Seeds the dialog with today's year, month and day; the values are only read here, so the
        // default date is fixed when the view is created.
        try {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            mDatePicker = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            try {
                                // newDate starts as the current moment, and only year, month and
                                // day are replaced; monthOfYear is zero-based like Calendar.MONTH,
                                // so it is set directly.
                                Calendar newDate = Calendar.getInstance();
                                newDate.set(Calendar.YEAR, year);
                                newDate.set(Calendar.MONTH, monthOfYear);
                                newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                // Uses the configuration locale for month names; picking 15 March
                                // 2020 shows "March 2020" on an English device, while the
                                // validator string keeps the full datetime format.
                                SimpleDateFormat format = new SimpleDateFormat(
                                        "MMMM yyyy", getResources()
                                        .getConfiguration().locale);

                                String date = format.format(newDate.getTime());

                                updateDate(et_add_elected_date, date);

                                // State date passed in parameter allow us to
                                // know
                                // which date is been define.
                                if (STATE_DATE_PICKER.equals(DATE_PICKER_START)) {
                                    // Only this branch sets et_add_elected_date_validator, so a
                                    // pick made while STATE_DATE_PICKER is still empty changes the
                                    // text but not the value that is sent.
                                    calendarStart = newDate;
                                    et_add_elected_date_validator = new SimpleDateFormat(
                                            SingletonDate.getDatetimeFormat()).format(newDate.getTime());
                                }

                            } catch (Exception e) {
                                // We catch exception
                                new ExceptionUtils(e);
                            }

                        }
                    }, year, month, day);
        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }

    }

    /**
     * updateDate with the current state of the date picker
     */
    public void updateDate(EditText viewDate, String date) {
        try {
            // Sets only the visible text; the value sent to the backend is stored separately in
            // onDateSet.
            viewDate.setText(date);

        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }
    }

    /**
     * Runs every check before deciding, so several problems are reported at once. For example, an
     * empty date together with the mandate placeholder gives an inline error plus a toast, isValid
     * ends false, and nothing is posted.
     */
    public void validateForm() {
        try {
            boolean isValid = true;

            // Reset errors
            et_add_elected_date.setError(null);

            // Tests the shown text, which is set only through the date picker.
            if (et_add_elected_date.getText().toString().isEmpty()) {
                et_add_elected_date.requestFocus();
                et_add_elected_date.setError(getResources().getString(
                        R.string.mandatory_field));
                isValid = false;
            }

            // Depends on the spinner listener having filled this string; a placeholder selection
            // matches the label and blocks the post.
            if (sp_add_elected_mandates_validator.equals(label_choisir_mandat)) {
                Toast.makeText(getActivity(),
                                R.string.label_choisir_mandat, Toast.LENGTH_SHORT)
                        .show();
                isValid = false;
            }
            // Same check for the job spinner; each failing spinner adds its own toast.
            if (sp_add_elected_job_mandates_validator.equals(label_choisir_job)) {
                Toast.makeText(getActivity(),
                                R.string.label_choisir_job, Toast.LENGTH_SHORT)
                        .show();
                isValid = false;
            }
            Field[] listField = getClass().getDeclaredFields();
            for (Field field : listField) {
                if (field.getGenericType().equals(EditText.class)) {
                    field.setAccessible(true);
                }
            }
            if (isValid) {
                // The form slides away and showBg runs only in the request's onSuccess.
                postMandat();
            }
        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }
    }

    /**
     * Sends the user id, the chosen mandate text, the picked datetime and the job as the form
     * parameters of a create request. The user id appears both in the body and in the URL.
     */
    public void postMandat() {
        try {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("user_id", session.getUserId());
            parameters.put("instance", sp_add_elected_mandates_validator);
            parameters.put("last_election_date", et_add_elected_date_validator);
            parameters.put("job", sp_add_elected_job_mandates_validator);

            // Collection URL URL_USERS/{userId}/elective_mandates, the parent of the per-item URL
            // that deleteMandat uses.
            String url = ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/elective_mandates" ;
            if (QueriesHelper.isInternetWorking()) {
                QueriesModifyObject queriesGetObject = new QueriesModifyObject(
                        FabdroidApplication.getContext(),
                        new QueriesModifyObject.Listener() {

                            @Override
                            public void onSuccess(String name,
                                                  int responseCode) {
                                try {

                                    // On success, the response body carries the created mandate as
                                    // a JSON object and is parsed the same way as the list
                                    // entries.
                                    JSONObject jsonObject = new JSONObject(
                                            name);

                                    ElectedMandat mandat = (ElectedMandat) Helper
                                            .parseObjectFromJSONObject(
                                                    jsonObject,
                                                    new ElectedMandat(),
                                                    SingletonDate.getDateYearFormat());
                                    // A null parse result adds nothing and leaves the panel open;
                                    // otherwise the row is added and the user is told.
                                    if (mandat != null) {
                                        mMandatsList.add(mandat);
                                        mMandatAdapter.notifyDataSetChanged();
                                        StringHelper.displayShortToast(
                                                getActivity(),
                                                getString(R.string.mandat_added));
                                        // The panel is open here, so mIsvisible is true and slide
                                        // moves it down; showBg then brings back the list and the
                                        // add button.
                                        slide();
                                        showBg();

                                    }
                                } catch (Exception e) {
                                    // We catch exception
                                    new ExceptionUtils(e);
                                }

                            }

                            @Override
                            public void onError(Exception e) {
                                try {
                                    Toast.makeText(getActivity(),
                                            getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                                } catch (Exception ex) {
                                    // We catch exception
                                    new ExceptionUtils(ex);
                                }
                            }
                        });
                // Request type 1: post
                queriesGetObject.modifyObject(url,
                        1, parameters, null);
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }

    }

    /**
     * Posts the mandate and shows the list at once.
     */
    @Override
    public void onValidationSucceeded() {
        // Reached through the Validator rather than through validateForm. Here showBg runs right
        // away, before the request returns; the panel slides out only later, in postMandat's
        // success callback.
        try {
            postMandat();
            showBg();
        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        try {
            String message = failedRule.getFailureMessage();
            if (failedView instanceof EditText) {
                failedView.requestFocus();
                ((EditText) failedView).setError(message);
            } else {
                StringHelper.displayShortToast(getActivity(), message);
            }

        } catch (Exception e) {
            // We catch exception
            new ExceptionUtils(e);
        }
    }

}
