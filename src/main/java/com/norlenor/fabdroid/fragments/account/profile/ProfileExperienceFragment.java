/*
 * Shows the signed-in user's work experiences in a list and lets the user add, edit and delete
 * them, keeping a local database and a remote server in step. onCreateView wires the views and
 * fills the list from the database. When the user is missing locally, it also fills the list from
 * the server. A slide-in form with one shared date picker creates new entries through validateForm
 * and postExperience. Tapping a row opens ProfileUpdateFragment, whose positive answer comes back
 * here to send an update, and swiping a row asks for confirmation before deleteExperience runs.
 * After loading, the list changes only inside server success callbacks, and nearly every method
 * hands its exceptions to ExceptionUtils and returns normally.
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
import com.norlenor.fabdroid.adapter.ExperienceAdapter;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.Experience;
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

public class ProfileExperienceFragment extends Fragment implements
        View.OnClickListener, ProfileUpdateFragment.NoticeDialogListener {

    /**
     * Passed to ProfileUpdateFragment.newInstance with each edit dialog.
     */
    public static final String TAG = "ProfileExperienceFragment";
    @Required(order = 1)
    private EditText mTitleEditText;
    @Required(order = 2)
    private EditText mCompanyEditText;
    @Required(order = 3)
    private EditText mStartEditText;
    @Required(order = 4)
    private EditText mEndEditText;
    /**
     * Set only by the date picker while the end field is being edited; it stays null until then,
     * which makes validateForm reject the form.
     */
    Calendar calendarEnd;
    /**
     * Set only by the date picker while the start field is being edited; null until a start date
     * is picked, which also makes validateForm reject the form.
     */
    Calendar calendarStart;
    private ListView mListView;
    /**
     * Backing list owned by mExperienceAdapter; every change to it must be followed by
     * notifyDataSetChanged for the rows to refresh.
     */
    private List<Experience> mExperienceList;
    private ExperienceAdapter mExperienceAdapter;
    private SessionManager session;
    private Repository repository;
    /**
     * Field the next picked date is written into; onClick sets it just before the picker is shown.
     */
    private EditText mCurrentEditedDate;
    /**
     * One dialog serves both date fields; STATE_DATE_PICKER and mCurrentEditedDate decide where
     * its result goes.
     */
    private DatePickerDialog mDatePicker;
    /**
     * Tracks whether the form is on screen; slide flips it on every call, so calls must alternate
     * between showing and hiding.
     */
    private boolean mIsvisible = false;
    /**
     * Holds DATE_PICKER_START or DATE_PICKER_END once a date field has been tapped; while it is
     * still empty, a picked date updates neither calendar.
     */
    private String STATE_DATE_PICKER = "";
    private RelativeLayout myFrame;
    private TextView mAddExpTextView;
    private TextView mAddExpBtnTextView;
    private static final String DATE_PICKER_START = "DATE_PICKER_START";
    private static final String DATE_PICKER_END = "DATE_PICKER_END";
    /**
     * Adapter position of the row last tapped; onDialogPositiveClick replaces the item at this
     * position, so it must still match the edited row when the update response arrives.
     */
    private int mItemUpdated;
    /**
     * Server id of the row last tapped, as text, appended to the update URL.
     */
    private String mClickedItem;
    /**
     * Start date as sent to the server, in SingletonDate's datetime format rather than the
     * month-and-year text shown in the field.
     */
    private String mstartDate;
    /**
     * End date as sent to the server, in the same datetime format as mstartDate.
     */
    private String mEndDate;

    /**
     * Takes no arguments; views, adapter, picker and data are all set up in onCreateView.
     */
    public static ProfileExperienceFragment newInstance() {
        ProfileExperienceFragment fragment = new ProfileExperienceFragment();

        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ProfileExperienceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only defers to the base class; a failure is passed to ExceptionUtils instead of
        // propagating.
        try {
            super.onCreate(savedInstanceState);

        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: init finds mListView before initAdapter attaches the adapter, and
        // initGlobal sets session and repository before getCurrentUser and getExperiences read
        // them. If any step throws, the method returns null.
        try {
            View view = inflater.inflate(R.layout.fragment_profile_experience, container, false);
            init(view);
            initAdapter();
            initGlobal();
            initPicker();
            getCurrentUser();
            getExperiences();

            // Swiping a row out does not remove it directly; each dismissed position only opens a
            // confirmation dialog.
            SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                    mListView,
                    new SwipeDismissListViewTouchListener.DismissCallbacks() {
                        @Override
                        public boolean canDismiss(int position) {
                            // Every row may be swiped.
                            return true;
                        }

                        @Override
                        public void onDismiss(ListView listView,
                                              int[] reverseSortedPositions) {
                            try {
                                // Positions arrive highest first, and each one gets its own
                                // dialog, so swiping several rows opens several confirmations.
                                for (int position : reverseSortedPositions) {
                                    validateRemove(position);

                                }
                            } catch (Exception localException) {
                                new ExceptionUtils(localException);
                            }
                        }
                    });
            mListView.setOnTouchListener(touchListener);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The description is passed as the dialog's title, matching how postExperience
                    // and onDialogPositiveClick send the job title under "description".
                    Experience exp = (Experience) mExperienceAdapter.getItem(position);
                    // These two fields are read back by onDialogPositiveClick when the dialog is
                    // confirmed.
                    mClickedItem = String.valueOf(exp.id);
                    mItemUpdated = position;
                    showNoticeDialog(exp.description, exp.company, exp.date_start, exp.date_end);
                }
            });
            return view;
        } catch (
                Exception localException
                )

        {
            new ExceptionUtils(localException);
        }
        return null;
    }

    /**
     * Confirms a swipe removal; "no" does nothing, and the row stays in the list until the server
     * confirms a delete.
     */
    public void validateRemove(final int position) {
        try {
            // The experience is read when the row is swiped, not when "yes" is pressed.
            final Experience experience = (Experience) mExperienceAdapter.getItem(position);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder
                    .setMessage(getResources().getString(R.string.delete_experience))
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The row leaves the list together with the local
                                        // database row, only in the server success callback.
                                        deleteExperience(experience);
                                    } catch (Exception localException) {
                                        new ExceptionUtils(localException);
                                    }
                                }
                            }
                    )
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

            alertDialogBuilder.create();
            alertDialogBuilder.show();
        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }
    }

    public void showNoticeDialog(String title, String company, Date date_start, Date date_end) {
        try {
            // This fragment is set as the dialog's target and implements
            // ProfileUpdateFragment.NoticeDialogListener, whose onDialogPositiveClick sends the
            // update.
            DialogFragment dialog = ProfileUpdateFragment.newInstance(title, company, date_start, date_end, TAG);
            dialog.setTargetFragment(this, 0);
            dialog.show(getActivity().getFragmentManager(), ProfileExperienceFragment.class.getSimpleName());

        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }
    }

    public void initAdapter() {
        try {

            // The adapter wraps this same list object, so later code changes mExperienceList in
            // place rather than replacing it.
            mExperienceList = new ArrayList<>();
            mExperienceAdapter = new ExperienceAdapter(getActivity(), mExperienceList);
            mListView.setAdapter(mExperienceAdapter);

        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }
    }

    public void initGlobal() {
        try {
            // Both come from the application object; getCurrentUser, getExperiences and every
            // request callback depend on them.
            session = FabdroidApplication.getSession();
            repository = FabdroidApplication.getRepository();
        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }
    }

    public void init(View view) {
        try {

            mEndEditText = (EditText) view.findViewById(R.id.add_job_end);
            mTitleEditText = (EditText) view.findViewById(R.id.add_job_title);
            mStartEditText = (EditText) view.findViewById(R.id.add_job_start);
            mAddExpTextView = (TextView) view.findViewById(R.id.add_experience);
            mCompanyEditText = (EditText) view.findViewById(R.id.add_job_company);
            mAddExpBtnTextView = (TextView) view.findViewById(R.id.add_experience_btn);
            mListView = (ListView) view.findViewById(R.id.listview_experience);
            myFrame = (RelativeLayout) view.findViewById(R.id.add_experience_layout);
            // One listener, this fragment's onClick, handles the close button, both date fields
            // and both add buttons by view id.
            view.findViewById(R.id.close).setOnClickListener(this);
            mEndEditText.setOnClickListener(this);
            mStartEditText.setOnClickListener(this);
            mAddExpTextView.setOnClickListener(this);
            mAddExpBtnTextView.setOnClickListener(this);

        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }
    }

    public void initPicker() {
        try {

            // The picker opens on today's date when first shown.
            Calendar calendar = Calendar.getInstance();

            int year = calendar.get(Calendar.YEAR);

            int month = calendar.get(Calendar.MONTH);

            int day = calendar.get(Calendar.DAY_OF_MONTH);

            mDatePicker = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datepicker, int year,
                                              int month, int day) {
                            try {

                                // getInstance starts from the current moment, so only year, month
                                // and day are replaced and the time of day stays the time of
                                // picking. Two picks of the same day can therefore still differ, a
                                // case validateForm handles by comparing year and day of year.
                                Calendar calendarNew = Calendar.getInstance();
                                // The picker's month is zero-based like Calendar.MONTH, so it is
                                // stored without any offset.
                                calendarNew.set(Calendar.YEAR, year);
                                calendarNew.set(Calendar.MONTH, month);
                                calendarNew.set(Calendar.DAY_OF_MONTH, day);

                                // The field shows the month name and year in the configuration
                                // locale, so the picked day is not visible in the form, though it
                                // is kept in the calendar.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", getResources().getConfiguration().locale);
                                String FormattedDate = dateFormat.format(calendarNew.getTime());

                                // The text goes to whichever field onClick selected; the branch
                                // below then stores the calendar and the server string for the
                                // same side.
                                updateDate(mCurrentEditedDate, FormattedDate);
                                if (STATE_DATE_PICKER.equals(DATE_PICKER_START)) {
                                    calendarStart = calendarNew;
                                    // Server format from SingletonDate; the display string built
                                    // above is never sent.
                                    SimpleDateFormat dateFormatter = new SimpleDateFormat(SingletonDate.getDatetimeFormat());
                                    mstartDate = dateFormatter.format(calendarStart.getTime());

                                } else if (STATE_DATE_PICKER.equals(DATE_PICKER_END)) {
                                    calendarEnd = calendarNew;
                                    SimpleDateFormat dateFormatter = new SimpleDateFormat(SingletonDate.getDatetimeFormat());
                                    mEndDate = dateFormatter.format(calendarEnd.getTime());

                                }
                            } catch (Exception localException) {
                                new ExceptionUtils(localException);
                            }
                        }
                    }, year, month, day);


        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }
    }


    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Closing clears any error marks before sliding the form away and restoring the
                // list.
                case R.id.close:
                    mEndEditText.setError(null);
                    mTitleEditText.setError(null);
                    mStartEditText.setError(null);
                    mCompanyEditText.setError(null);
                    slide();
                    showBg();
                    break;
                // Opening slides the form in and hides the add link and the list behind it.
                case R.id.add_experience:
                    slide();
                    hideBg();
                    break;
                // Only validateForm decides whether a create request is sent.
                case R.id.add_experience_btn:
                    validateForm();
                    break;
                case R.id.add_job_end:
                    // State and target field must be set before show, since the shared picker's
                    // callback reads them when a date is set.
                    STATE_DATE_PICKER = DATE_PICKER_END;
                    mCurrentEditedDate = mEndEditText;
                    mDatePicker.show();
                    break;
                case R.id.add_job_start:
                    STATE_DATE_PICKER = DATE_PICKER_START;
                    mCurrentEditedDate = mStartEditText;
                    mDatePicker.show();
                    break;

            }
        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }
    }


    /**
     * Writes the formatted date into the given field.
     */
    public void updateDate(EditText currentMovie, String date) {
        try {
            currentMovie.setText(date);
        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }
    }

    public void showBg() {
        try {
            // This view is looked up in the activity, not in this fragment's layout, so the
            // fragment must be attached.
            getActivity().findViewById(R.id.sub_layout_account).setVisibility(View.VISIBLE);
            mAddExpTextView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }
    }

    public void hideBg() {
        try {
            // myFrame is made visible here and never hidden again; moving it off screen is left to
            // slide.
            mAddExpTextView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            myFrame.setVisibility(View.VISIBLE);
        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }
    }

    /**
     * Setting null text leaves the fields empty. The picked calendars and server date strings are
     * kept, but the empty date fields still make validateForm fail until dates are picked again.
     */
    public void clearForm() {
        try {
            mEndEditText.setText(null);
            mTitleEditText.setText(null);
            mStartEditText.setText(null);
            mCompanyEditText.setText(null);
        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }
    }

    private void slide() {
        try {
            // Form hidden: animate TranslationY from the value of Helper.getHeightScreen down to 0
            // over 500 ms, bringing the form up into place.
            if (!mIsvisible) {
                float slideY = (float) Helper.getHeightScreen(getActivity());
                ObjectAnimator anim = ObjectAnimator.ofFloat(myFrame, "TranslationY", slideY, 0f).setDuration(500);
                anim.start();
            } else {
                float slideY = (float) Helper.getHeightScreen(getActivity());
                ObjectAnimator anim = ObjectAnimator.ofFloat(myFrame, "TranslationY", 0f, slideY).setDuration(500);
                anim.start();
            }
            // Flipped once the animation has started, whichever direction was taken.
            mIsvisible = !mIsvisible;
        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }
    }


    public void getCurrentUser() {
        try {

            // The server is queried only when the user is missing from the local database;
            // otherwise the list comes only from getExperiences.
            if (User.getUserByIdFromDb(repository, String.valueOf(session.getUserId())) == null) {

                // With no connection, only a toast is shown and the list keeps what getExperiences
                // loaded.
                if (QueriesHelper.isInternetWorking()) {

                    QueriesGetObject queriesGetObject = new QueriesGetObject(FabdroidApplication.getContext(), new QueriesGetObject.Listener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {

                                // Clearing first means anything getExperiences added before this
                                // callback runs is replaced by the server's list, so rows are not
                                // shown twice.
                                mExperienceList.clear();
                                List<Experience> list = new ArrayList<>();
                                User user = (User) Helper.parseObjectFromJSONObject(response, new User(), SingletonDate.getDateFormat());
                                for (Experience exp : user.getExperiences()) {
                                    list.add(exp);
                                }

                                mExperienceList.addAll(list);
                                mExperienceAdapter.notifyDataSetChanged();


                            } catch (Exception localException) {
                                new ExceptionUtils(localException);
                            }

                        }


                        @Override
                        public void onError(Exception error) {
                            try {
                                Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                            } catch (Exception localException) {
                                new ExceptionUtils(localException);
                            }
                        }
                    });
                    // The request goes to the users URL joined with the session's user id.
                    String url = Helper.concatUrl(ConstantsSDK.URL_USERS, session.getUserId());
                    queriesGetObject.getJSONObject(url);

                } else {

                    Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();

                }
            }
        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }
    }


    public void getExperiences() {
        try {

            // The session id is stored as text; if it is not a number, parseInt throws, the
            // exception goes to ExceptionUtils and the list stays empty.
            int userId = Integer.parseInt(session.getUserId());
            List<Experience> list = Experience.getExperiencesByUserId(repository, userId);

            // Appends rather than replaces, so the list must be empty beforehand, as it is right
            // after initAdapter.
            mExperienceList.addAll(list);
            mExperienceAdapter.notifyDataSetChanged();


        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }
    }

    /**
     * Sends a delete for one experience; the local row and the list entry go only after success,
     * and on error nothing changes and nothing is shown.
     */
    public void deleteExperience(final Experience experience) {
        try {
            // The URL is the users URL, then the user id, "experiences" and the experience id,
            // separated by slashes.
            String url = ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/experiences/" + experience.id;

            QueriesModifyObject queriesPostObject = new QueriesModifyObject(FabdroidApplication.getContext(), new QueriesModifyObject.Listener() {
                @Override
                public void onSuccess(String response, int next) {
                    try {
                        Experience.deleteExperience(repository, experience);
                        // Removes by object rather than by position, so the entry read at swipe
                        // time is the one removed even if positions have shifted since.
                        mExperienceList.remove(experience);
                        mExperienceAdapter.notifyDataSetChanged();
                    } catch (Exception localException) {
                        new ExceptionUtils(localException);
                    }
                }


                @Override
                public void onError(Exception error) {

                }
            });

            // 3 = delete request
            queriesPostObject.modifyObject(url, 3, null, null);
        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }
    }


    /**
     * Builds the create request from the form; the dates come from mstartDate and mEndDate set by
     * the picker, not from the displayed text.
     */
    public void postExperience() {
        try {
            // Prepare parameters for HTTP request

            Map<String, String> params = new HashMap<>();
            params.put("date_end", mEndDate);
            params.put("date_start", mstartDate);
            params.put("user_id", session.getUserId());
            params.put("company", mCompanyEditText.getText().toString());
            // The job title field is sent under "description".
            params.put("description", mTitleEditText.getText().toString());

            String url = ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/experiences/";
            QueriesModifyObject queriesPostObject = new QueriesModifyObject(FabdroidApplication.getContext(), new QueriesModifyObject.Listener() {
                @Override
                public void onSuccess(String response, int next) {
                    try {

                        // The server's reply, not the form values, becomes the stored and listed
                        // entry, so it carries the id and values the server returned.
                        Experience expResponse = (Experience) Helper.parseObjectFromJSONObject(new JSONObject(response), new Experience(), SingletonDate.getDateFormat());

                        if (expResponse != null) {
                            long rowId = Experience.insertExperience(repository, expResponse);
                            // A result of -1 is treated as a failed insert; then nothing is listed
                            // and the form stays open.
                            if (rowId != -1) {
                                mExperienceList.add(expResponse);
                                mExperienceAdapter.notifyDataSetChanged();
                                StringHelper.displayShortToast(getActivity(), getString(R.string.add_experience));
                                // The form slides away, the list is shown and the form is
                                // cleared only after a successful insert.
                                slide();
                                showBg();
                                clearForm();
                            }
                        }

                    } catch (Exception localException) {
                        new ExceptionUtils(localException);
                    }
                }


                @Override
                public void onError(Exception error) {
                    try {
                        // A failed request leaves the form open with its values, so the user can
                        // retry.
                        Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                    } catch (Exception localException) {
                        new ExceptionUtils(localException);
                    }
                }
            });

            // 1 = create request
            queriesPostObject.modifyObject(url, 1, params, null);

        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, String dateStart, String dateEnd) {
        try {
            String jobTitle = ((EditText) dialog.getDialog().findViewById(R.id.update_job_title)).getText().toString();
            String company = ((EditText) dialog.getDialog().findViewById(R.id.update_job_company)).getText().toString();

            Map<String, String> params = new HashMap<>();
            params.put("user_id", session.getUserId());
            params.put("company", company);
            params.put("description", jobTitle);
            // Dates are sent only when the dialog passed them; a null date leaves its key out of
            // the request.
            if (dateStart != null) {
                params.put("date_start", dateStart);
            }
            if (dateEnd != null) {
                params.put("date_end", dateEnd);
            }

            // mClickedItem supplies the experience id at the end of the URL.
            String url = ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/experiences/" + mClickedItem;
            QueriesModifyObject queriesPostObject = new QueriesModifyObject(FabdroidApplication.getContext(), new QueriesModifyObject.Listener() {
                @Override
                public void onSuccess(String response, int next) {
                    try {

                        Experience expResponse = (Experience) Helper.parseObjectFromJSONObject(new JSONObject(response), new Experience(), SingletonDate.getDateFormat());

                        if (expResponse != null) {
                            // Updates first; when no local row matched, the reply is inserted
                            // instead, and the list changes only if one of the two touched a row.
                            // For example, updateExperience returns 0, insertExperience returns a
                            // row id other than -1, rows becomes 1 and the item at mItemUpdated is
                            // replaced.
                            int rows = Experience.updateExperience(repository, expResponse);
                            if (rows == 0 && Experience.insertExperience(repository, expResponse) != -1) {
                                rows = 1;
                            }
                            if (rows != 0) {
                                mExperienceList.set(mItemUpdated, expResponse);
                                mExperienceAdapter.notifyDataSetChanged();
                            }
                        }

                    } catch (Exception localException) {
                        new ExceptionUtils(localException);
                    }
                }


                @Override
                public void onError(Exception error) {

                }
            });

            // 2 = update request
            queriesPostObject.modifyObject(url, 2, params, null);

        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    /**
     * Checks the add form and, if it passes, calls postExperience; otherwise it marks the
     * problems.
     */
    public void validateForm() {

        try {
            // Old error marks are cleared so that only this run's results show.
            mEndEditText.setError(null);
            mTitleEditText.setError(null);
            mStartEditText.setError(null);
            mCompanyEditText.setError(null);

            // Despite its name, true here means the form is valid so far.
            boolean error = true;
            // The four checks run in this order and each empty field takes focus, so the last
            // empty one keeps it. With company and end both empty, both show errors and the end
            // field ends up focused.
            if (mCompanyEditText.getText().toString().isEmpty()) {
                mCompanyEditText.requestFocus();
                mCompanyEditText.setError(getResources().getString(R.string.mandatory_field));
                error = false;
            }
            if (mStartEditText.getText().toString().isEmpty()) {
                mStartEditText.requestFocus();
                mStartEditText.setError(getResources().getString(R.string.mandatory_field));
                error = false;
            }
            if (mTitleEditText.getText().toString().isEmpty()) {
                mTitleEditText.requestFocus();
                mTitleEditText.setError(getResources().getString(R.string.mandatory_field));
                error = false;
            }
            if (mEndEditText.getText().toString().isEmpty()) {
                mEndEditText.requestFocus();
                mEndEditText.setError(getResources().getString(R.string.mandatory_field));
                error = false;
            }


            for (final Field f : this.getClass().getDeclaredFields()) {
                if (f.getGenericType().equals(EditText.class)) {
                    f.setAccessible(true);

                }
            }

            // The date check runs only when every field is filled. Both dates must come from the
            // picker and the end may not fall before the start. Only the picked days are compared,
            // so the same day for both dates passes whatever the order of picking.
            if (error && (calendarEnd == null || calendarStart == null || (calendarEnd.before(calendarStart)
                    && !(calendarEnd.get(Calendar.YEAR) == calendarStart.get(Calendar.YEAR)
                    && calendarEnd.get(Calendar.DAY_OF_YEAR) == calendarStart.get(Calendar.DAY_OF_YEAR))))) {
                // Reached, for example, when the end is picked in an earlier month than the start:
                // before() is true and the days differ, so the toast shows and nothing is sent.
                StringHelper.displayShortToast(getActivity(), getString(R.string.check_date));
                error = false;
            }

            // Still true only when all four fields are filled and the dates passed the check
            // above.
            if (error) {

                // postExperience is asynchronous; the list is shown again only once the request
                // succeeds.
                postExperience();
            }
        } catch (Exception localException) {
            new ExceptionUtils(localException);
        }

    }


}
