/*
 * Shows the signed-in user's training entries (school, description, start and end) in a list and
 * lets the user add, edit and delete them against the server and the local repository.
 * onCreateView wires everything in order: views first, then session and repository, then the
 * adapter over mTrainingList, then the date picker, and only then loads rows, first from the local
 * database and, when the user is not stored locally, from the server. Adding goes through a form
 * that slides up. The date fields share one picker, which writes back to whichever field opened
 * it, and validateForm checks the form before createTraining POSTs it. Tapping a row opens
 * ProfileUpdateFragment and its positive click sends a PUT for the remembered id; swiping a row
 * asks for confirmation and sends a DELETE. The list only changes in request success callbacks,
 * always followed by notifyDataSetChanged.
 */
package com.norlenor.fabdroid.fragments.account.profile;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.TrainingAdapter;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.Training;
import com.norlenor.fabdroid.bean.User;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Listens for clicks on its own views and for validation results, and is set as the edit dialog's
 * target fragment in showNoticeDialog so it can receive onDialogPositiveClick and
 * onDialogNegativeClick.
 */
public class ProfileFormationFragment extends Fragment implements View.OnClickListener, ProfileUpdateFragment.NoticeDialogListener, Validator.ValidationListener {
    public static final String TAG = "ProfileFormationFragment";
    /**
     * Stored in STATE_DATE_PICKER by onClick so the shared picker callback knows whether the start
     * or the end date was being edited.
     */
    private static final String DATE_PICKER_START = "DATE_PICKER_START";
    private static final String DATE_PICKER_END = "DATE_PICKER_END";
    private ListView mSchoolListView;
    private TextView mAddSchoolTextView;
    private RelativeLayout myFrame;
    /**
     * True while the add form is slid up; slide reads it to pick the animation direction and then
     * flips it.
     */
    private boolean mIsvisible = false;
    @Required(order = 1)
    private EditText mSchoolEditText;
    @Required(order = 4)
    private EditText mDateEndEditText;
    @Required(order = 3)
    private EditText mDateStartEditText;
    @Required(order = 2)
    private EditText mDesciptionEditText;
    /**
     * Backing list of mTrainingAdapter, created empty by initAdapter; every change to it here is
     * followed by notifyDataSetChanged.
     */
    private List<Training> mTrainingList;
    private TrainingAdapter mTrainingAdapter;
    private SessionManager session;
    private DatePickerDialog mDatePicker;
    private Repository repository;
    /**
     * Id of the tapped training as a string, set on item click and appended to the PUT URL in
     * onDialogPositiveClick.
     */
    private String mClickedItem;
    /**
     * Full datetime strings sent as end_year and start_year; only the picker callback sets them,
     * so the text fields, which show just the year, are not what is sent.
     */
    private String mEndDate;
    private String mStartDate;
    /**
     * Picked start and end days, null until the matching date is picked; validateForm refuses the
     * form while either is null.
     */
    Calendar calendarStart;
    Calendar calendarEnd;
    /**
     * The date EditText that opened the picker, which receives the formatted year in onDateSet.
     */
    private EditText mCurrentEditedDate;
    /**
     * Adapter position of the tapped row, replaced with the server's answer when an update
     * succeeds.
     */
    private int mItemUpdated;
    /**
     * Empty until a date field is clicked; with neither tag set, onDateSet fills in the text but
     * stores no calendar or date string.
     */
    private String STATE_DATE_PICKER = "";
    private Validator validator;

    public static ProfileFormationFragment newInstance() {
        return new ProfileFormationFragment();
    }

    public ProfileFormationFragment() {

    }

    /**
     * Any exception from the super call is handed to ExceptionUtils instead of propagating.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The order of the init calls matters: init finds the list view that initAdapter binds,
        // and initGlobal sets session and repository before getTrainings and getCurrentUser use
        // them. On any exception the failure is logged and null is returned as the view.
        try {
            View v = inflater.inflate(R.layout.fragment_profile_formation,
                    container, false);
            validator = new Validator(this);
            validator.setValidationListener(this);
            init(v);
            initGlobal();

            initAdapter();
            initPicker();
            getCurrentUser();
            // getTrainings fills the list from the local database; getCurrentUser may later clear
            // it and refill it from the server when the user is not in the database.
            getTrainings();

            // Every row can be swiped away, and onDismiss receives the positions in descending
            // order. Each position only goes to validateRemove for confirmation, so mTrainingList
            // itself is not touched here.
            SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(mSchoolListView,
                    new SwipeDismissListViewTouchListener.DismissCallbacks() {
                        @Override
                        public boolean canDismiss(int position) {
                            return true;
                        }

                        @Override
                        public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                            try {
                                for (int position : reverseSortedPositions) {
                                    validateRemove(position);
                                }
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }

                    });
            mSchoolListView.setOnTouchListener(touchListener);
            mSchoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Id and position are saved before the dialog opens because
                    // onDialogPositiveClick runs later and needs them for the URL and for the row
                    // to replace.
                    Training training = (Training) mTrainingAdapter.getItem(position);

                    mClickedItem = String.valueOf(training.id);
                    mItemUpdated = position;
                    showNoticeDialog(training.description, training.school, training.start_year, training.end_year);
                }
            });
            return v;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Appends the stored trainings of the session user without clearing the list first. A
     * non-numeric user id throws inside parseInt; the exception is logged and the list stays as it
     * was.
     */
    public void getTrainings() {
        try {
            List<Training> trainingByUser = Training.getTrainingByUserId(repository, Integer.parseInt(session.getUserId()));
            mTrainingList.addAll(trainingByUser);
            mTrainingAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Shows a yes/no dialog for the swiped row; the delete request is only sent on yes.
     */
    public void validateRemove(final int position) {
        try {
            // The training is read when the row is swiped, as the position is only valid against
            // the list as it was then.
            final Training training = (Training) mTrainingAdapter.getItem(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.delete_school))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // The row leaves the list together with the local database row,
                                // only when the DELETE request succeeds.
                                deleteTraining(training);
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        // A no answer sends nothing, so the training stays in the list and in the
                        // database.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            builder.create();
            builder.show();

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Takes the session and repository from the application object; every query and database call
     * in this fragment depends on these two fields.
     */
    public void initGlobal() {
        try {
            session = FabdroidApplication.getSession();
            repository = FabdroidApplication.getRepository();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Opens the edit dialog with the tapped row's values and TAG, and makes this fragment its
     * target so the dialog's button results come back here. It is shown under the simple name of
     * ProfileExperienceFragment.
     */
    public void showNoticeDialog(String desc, String train, Date start, Date end) {
        // Create an instance of the dialog fragment and show it
        try {
            DialogFragment dialog = ProfileUpdateFragment.newInstance(desc, train, start, end, TAG);
            dialog.setTargetFragment(this, 0);
            dialog.show(getActivity().getFragmentManager(),
                    ProfileExperienceFragment.class.getSimpleName());
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Binds the form, list and buttons from the inflated layout. This fragment handles the clicks
     * on both date fields, the add label, the close button and the submit button.
     */
    public void init(View v) {
        try {
            myFrame = (RelativeLayout) v.findViewById(R.id.add_school_layout);
            mSchoolEditText = (EditText) v
                    .findViewById(R.id.add_school_title);
            mSchoolListView = (ListView) v.findViewById(R.id.listview_school);
            mDateEndEditText = (EditText) v.findViewById(R.id.add_school_end);
            mAddSchoolTextView = (TextView) v.findViewById(R.id.add_school);
            mDateStartEditText = (EditText) v.findViewById(R.id.add_school_start);
            mDesciptionEditText = (EditText) v.findViewById(R.id.add_school_degree);

            mDateEndEditText.setOnClickListener(this);
            mDateStartEditText.setOnClickListener(this);
            mAddSchoolTextView.setOnClickListener(this);

            v.findViewById(R.id.close).setOnClickListener(this);
            v.findViewById(R.id.add_school_btn).setOnClickListener(this);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Each call builds a new empty list and adapter, so any rows loaded before the call are lost
     * from the view.
     */
    public void initAdapter() {
        try {
            mTrainingList = new ArrayList<>();
            mTrainingAdapter = new TrainingAdapter(getActivity(), mTrainingList);
            mSchoolListView.setAdapter(mTrainingAdapter);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Effect slide
     */
    private void slide() {
        // When the form is hidden it animates from the screen height to 0, moving it up from below
        // the screen; otherwise it runs from 0 back to the screen height. With a screen height of
        // 1920, for example, the form moves from translationY 1920 to 0 over 500 ms.
        try {
            if (!mIsvisible) {

                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                        myFrame, "TranslationY", new float[]{
                                Helper.getHeightScreen(getActivity()),
                                0});
                objectAnimator.setDuration(500);
                objectAnimator.start();
            } else {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                        myFrame,
                        "TranslationY",
                        new float[]{
                                0,
                                Helper.getHeightScreen(getActivity())});
                objectAnimator.setDuration(500);
                objectAnimator.start();
            }
            // Each call flips mIsvisible, so opening and closing must alternate. A successful
            // create calls slide once to move the form back down, then runs showBg.
            mIsvisible = !mIsvisible;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Brings back the account sub layout, the add label and the list. myFrame stays VISIBLE and is
     * only moved off screen by slide.
     */
    public void showBg() {
        try {
            getActivity().findViewById(R.id.sub_layout_account).setVisibility(View.VISIBLE);
            mAddSchoolTextView.setVisibility(View.VISIBLE);
            mSchoolListView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Makes the form frame visible and hides the add label and list while the form is open.
     */
    public void hideBg() {
        try {
            myFrame.setVisibility(View.VISIBLE);
            mAddSchoolTextView.setVisibility(View.GONE);
            mSchoolListView.setVisibility(View.GONE);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Dispatches every click this fragment registered in init; an unknown id does nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Opens the form: slide moves it up while mIsvisible is false, then the list is
                // hidden.
                case R.id.add_school:
                    slide();
                    hideBg();
                    break;
                // Closes the form without submitting; the entered text stays in the fields.
                case R.id.close:
                    slide();
                    showBg();
                    break;
                // Submitting only validates here; nothing is sent unless validateForm reaches
                // createTraining.
                case R.id.add_school_btn:
                    validateForm();
                    break;
                // Both date fields use the same picker, so the tag and the target field must be
                // set before show; otherwise onDateSet would write to the previously edited field.
                case R.id.add_school_end:
                    STATE_DATE_PICKER = DATE_PICKER_END;
                    mCurrentEditedDate = mDateEndEditText;
                    mDatePicker.show();
                    break;
                case R.id.add_school_start:
                    STATE_DATE_PICKER = DATE_PICKER_START;
                    mCurrentEditedDate = mDateStartEditText;
                    mDatePicker.show();
                    break;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Allow the user to create a new Training.
     * <p/>
     * Validation have been done on all required fields, if there missing one the form is not going to be submitted.
     * *
     */
    public void validateForm() {
        // Checks every required field even after one fails, so all empty fields are marked at
        // once. Focus ends on the last empty one: with school and end date both empty, both show
        // the mandatory message and the end date field keeps focus.
        try {

            boolean cancel = false;

            // Reset errors.
            mSchoolEditText.setError(null);
            mDesciptionEditText.setError(null);
            mDateStartEditText.setError(null);
            mDateEndEditText.setError(null);

            // school field validation
            if (mSchoolEditText.getText().toString().isEmpty()) {

                cancel = true;
                mSchoolEditText.requestFocus();
                mSchoolEditText.setError(getResources().getString(R.string.mandatory_field));
            }
            // description field validation
            if (mDesciptionEditText.getText().toString().isEmpty()) {

                cancel = true;
                mDesciptionEditText.requestFocus();
                mDesciptionEditText.setError(getResources().getString(R.string.mandatory_field));
            }
            // date start field validation
            if (mDateStartEditText.getText().toString().isEmpty()) {

                cancel = true;
                mDateStartEditText.requestFocus();
                mDateStartEditText.setError(getResources().getString(R.string.mandatory_field));
            }
            // date end field validation
            if (mDateEndEditText.getText().toString().isEmpty()) {

                cancel = true;
                mDateEndEditText.requestFocus();
                mDateEndEditText.setError(getResources().getString(R.string.mandatory_field));
            }

            for (Field currentField : this.getClass().getDeclaredFields()) {
                if (currentField.getGenericType().equals(EditText.class)) {
                    currentField.setAccessible(true);
                }
            }

            // Check that both dates are set and the end is not before the start.
            if (!cancel) {
                // Only the picked days are compared, so the same day for both dates passes
                // whatever the order of picking.
                if (calendarEnd == null || calendarStart == null || (calendarEnd.before(calendarStart)
                        && !(calendarEnd.get(Calendar.YEAR) == calendarStart.get(Calendar.YEAR)
                        && calendarEnd.get(Calendar.DAY_OF_YEAR) == calendarStart.get(Calendar.DAY_OF_YEAR)))) {
                    StringHelper.displayShortToast(getActivity(), getString(R.string.check_date));
                    cancel = true;
                }
            }

            // A cancelled submit does nothing more; the field errors or the toast have already
            // been shown.
            if (cancel) {
            } else {
                // createTraining only sends the request. The list append, slide, showBg and
                // clearForm wait for a successful response.
                createTraining();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Builds the POST body from the picker's datetime strings, the session user id and the two
     * text fields. The URL is URL_USERS, then "/", the user id and "/trainings", so user id 7
     * gives URL_USERS + "/7/trainings".
     */
    public void createTraining() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("end_year", mEndDate);
            params.put("start_year", mStartDate);
            params.put("user_id", session.getUserId());
            params.put("school", mSchoolEditText.getText().toString());
            params.put("description", mDesciptionEditText.getText().toString());

            String query = new StringBuilder().append(ConstantsSDK.URL_USERS).append("/").append(session.getUserId()).append("/trainings").toString();
            // When there is no connection a toast is shown and no request is made, so the form
            // stays open and filled.
            if (QueriesHelper.isInternetWorking()) {
                QueriesModifyObject queriesModifyObject = new QueriesModifyObject(FabdroidApplication.getContext(), new QueriesModifyObject.Listener() {
                    @Override
                    public void onSuccess(String response, int statusCode) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The response is parsed with the year-only date format into a new
                            // Training.
                            Training training = (Training) Helper.parseObjectFromJSONObject(jsonObject, new Training(), SingletonDate.getDateYearFormat());
                            // A null parse or a -1 insert result leaves the list, the form and its
                            // position untouched.
                            if (training != null && Training.insertTraining(repository, training) != -1) {
                                mTrainingList.add(training);
                                mTrainingAdapter.notifyDataSetChanged();
                                StringHelper.displayShortToast(getActivity(), getString(R.string.add_formation));
                                // This slide is the one that moves the form back down, since the
                                // form is up at this point.
                                slide();
                                showBg();
                                clearForm();
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
                // POST with the form parameters; the last argument is null.
                queriesModifyObject.modifyObject(query, com.android.volley.Request.Method.POST, params, null);
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Does nothing when the session user is already in the local database, so the rows from
     * getTrainings stay. Otherwise it fetches the user from the server, or shows the no-connection
     * toast when offline.
     */
    public void getCurrentUser() {
        try {

            User user = User.getUserByIdFromDb(repository, String.valueOf(session.getUserId()));
            if (user == null) {
                if (QueriesHelper.isInternetWorking()) {
                    QueriesGetObject queriesGetObject = new QueriesGetObject(FabdroidApplication.getContext(), new QueriesGetObject.Listener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                // Clearing first makes the server's list replace whatever
                                // getTrainings added instead of doubling it.
                                mTrainingList.clear();
                                List<Training> trainingList = new ArrayList<>();
                                // The user and its nested trainings are parsed with the year-only
                                // date format, like the other responses here.
                                User user = (User) Helper.parseObjectFromJSONObject(response, new User(), SingletonDate.getDateYearFormat());
                                for (Training training : user.getTrainings()) {
                                    trainingList.add(training);
                                }
                                mTrainingList.addAll(trainingList);
                                mTrainingAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            try {
                                Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                new ExceptionUtils(ex);
                            }
                        }
                    });
                    // GET on URL_USERS joined with the session user id through Helper.concatUrl.
                    queriesGetObject.getJSONObject(Helper.concatUrl(ConstantsSDK.URL_USERS, session.getUserId()));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Sends a DELETE to URL_USERS + "/" + user id + "/trainings/" + training id with no
     * parameters. Only when it succeeds is the row removed from the database and the same Training
     * object removed from the list.
     */
    public void deleteTraining(final Training training) {
        try {

            String query = new StringBuilder().append(ConstantsSDK.URL_USERS).append("/").append(session.getUserId()).append("/trainings/").append(training.id).toString();

            if (QueriesHelper.isInternetWorking()) {
                QueriesModifyObject queriesModifyObject = new QueriesModifyObject(FabdroidApplication.getContext(), new QueriesModifyObject.Listener() {
                    @Override
                    public void onSuccess(String response, int statusCode) {
                        try {
                            Training.deleteTraining(repository, training);
                            mTrainingList.remove(training);
                            mTrainingAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
                // Unlike create and update, no response body is parsed; success alone triggers the
                // local removal.
                queriesModifyObject.modifyObject(query, com.android.volley.Request.Method.DELETE, null, null);
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Only the four text fields are reset; calendarStart, calendarEnd, mStartDate and mEndDate
     * keep the last picked values, while validateForm still refuses empty date text.
     */
    public void clearForm() {
        try {
            mSchoolEditText.setText(null);
            mDateEndEditText.setText(null);
            mDateStartEditText.setText(null);
            mDesciptionEditText.setText(null);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Builds the shared picker once, opening on the current day; the listener below handles both
     * the start and the end field.
     */
    public void initPicker() {
        try {
            // use the current date as the default date in the picker

            Calendar mcurrentTime = Calendar.getInstance();
            int year = mcurrentTime.get(Calendar.YEAR);
            int month = mcurrentTime.get(Calendar.MONTH);
            int day = mcurrentTime.get(Calendar.DAY_OF_MONTH);

            // create a new instance of DatePickerDialog
            mDatePicker = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        // when dialog box is closed, below method will be
                        // called.
                        public void onDateSet(DatePicker view, int selectedYear,
                                              int selectedMonth,
                                              int selectedDay) {

                            try {
                                // set selected date into textview

                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, selectedYear);
                                calendar.set(Calendar.MONTH, selectedMonth);
                                calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                                // The field shows only the four-digit year, formatted in the app
                                // configuration's locale.
                                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy", getResources().getConfiguration().locale);
                                String resultDay = dayFormat.format(calendar.getTime());
                                updateDate(mCurrentEditedDate, resultDay);
                                // The tag set by onClick chooses which calendar and date string
                                // receive this pick.
                                if (STATE_DATE_PICKER.equals(DATE_PICKER_START)) {
                                    calendarStart = calendar;
                                    SimpleDateFormat sdf = new SimpleDateFormat(SingletonDate.getDatetimeFormat());
                                    mStartDate = sdf.format(calendar.getTime());
                                } else if (STATE_DATE_PICKER.equals(DATE_PICKER_END)) {
                                    calendarEnd = calendar;
                                    // Both branches reuse the Calendar built above, which starts
                                    // at the current moment, so only year, month and day come from
                                    // the picker while the time of day is the moment of picking.
                                    // The formatter writes the device's own time-zone offset, as
                                    // the edit dialog does, in the device's default locale.
                                    SimpleDateFormat sdf = new SimpleDateFormat(SingletonDate.getDatetimeFormat());
                                    mEndDate = sdf.format(calendar.getTime());
                                }
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    }, year, month, day);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Exceptions, such as a null target field, are logged rather than thrown.
     */
    public void updateDate(EditText editText, String date) {
        try {
            editText.setText(date);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Reads the edit dialog's update_job_title as the description and update_job_company as the
     * school. Start and end dates are added to the PUT body only when the dialog passes them
     * non-null. The URL ends in "/trainings/" plus mClickedItem, the id saved on item click.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog, String dateStart, String dateEnd) {
        try {
            EditText titleExperience = (EditText) dialog.getDialog().findViewById(R.id.update_job_title);
            String title = titleExperience.getText().toString();

            EditText company = (EditText) dialog.getDialog().findViewById(R.id.update_job_company);
            String companyName = company.getText().toString();

            Map<String, String> params = new HashMap<>();
            params.put("user_id", session.getUserId());
            params.put("school", companyName);
            params.put("description", title);
            if (dateStart != null) {
                params.put("start_year", dateStart);
            }
            if (dateEnd != null) {
                params.put("end_year", dateEnd);
            }

            String query = new StringBuilder().append(ConstantsSDK.URL_USERS).append("/").append(session.getUserId()).append("/trainings/").append(mClickedItem).toString();

            if (QueriesHelper.isInternetWorking()) {
                QueriesModifyObject queriesModifyObject = new QueriesModifyObject(FabdroidApplication.getContext(), new QueriesModifyObject.Listener() {
                    @Override
                    public void onSuccess(String response, int statusCode) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Training training = (Training) Helper.parseObjectFromJSONObject(jsonObject, new Training(), SingletonDate.getDateYearFormat());
                            if (training != null) {
                                // updateTraining returning 0 is treated as nothing updated, and
                                // the list row is then left as it was.
                                int id = Training.updateTraining(repository, training);
                                if (id != 0) {
                                    // Replaces the row at the position saved on click with the
                                    // parsed server version, then copies the database to external
                                    // storage.
                                    mTrainingList.set(mItemUpdated, training);
                                    mTrainingAdapter.notifyDataSetChanged();
                                    FabdroidApplication.getDatabaseAdapter().copyDbToSd();
                                }
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
                // PUT with the edited parameters; offline, only the no-connection toast is shown.
                queriesModifyObject.modifyObject(query, com.android.volley.Request.Method.PUT, params, null);
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Cancelling the edit dialog sends no request and changes nothing.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    /**
     * Sends the create request and shows the list at once, without the slide that the success path
     * in createTraining performs and without waiting for the response.
     */
    @Override
    public void onValidationSucceeded() {
        try {
            // Valid.
            createTraining();
            showBg();

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * A failing EditText gets the rule's message as its error and takes focus; any other view only
     * gets a short toast with that message.
     */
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
            new ExceptionUtils(e);
        }
    }
}
