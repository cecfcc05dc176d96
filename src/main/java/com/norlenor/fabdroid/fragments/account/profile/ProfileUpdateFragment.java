/*
 * Dialog for editing a dated profile entry: it shows a description and a company in two text
 * fields and a start and an end date in fields that open a date picker. newInstance packs the
 * values into the arguments bundle, onCreate unpacks them and takes the target fragment as the
 * NoticeDialogListener, and onCreateDialog builds the view from them. The tag argument chooses how
 * dates are shown: month name and year for ProfileExperienceFragment, year only for
 * ProfileFormationFragment. Each picked date is written to its field for display and kept as a
 * string in the SingletonDate datetime format, which Save hands to the listener.
 */
package com.norlenor.fabdroid.fragments.account.profile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProfileUpdateFragment extends DialogFragment {
    public static final String ARG_COMPANY = "ARG_COMPANY";
    public static final String ARG_DESCRIPTION = "ARG_DESCRIPTION";
    public static final String ARG_END = "ARG_END";
    public static final String ARG_START = "ARG_START";
    public static final String TAG = "FragmentUpdateProfile";
    public static final String ARG_TAG = "ARG_TAG";
    /**
     * Taken from getTargetFragment in onCreate; a target that does not implement the interface
     * throws ClassCastException, which is caught and leaves this null.
     */
    NoticeDialogListener mListener;
    /**
     * Initial dates from the arguments; they seed the picker and are not changed by picking.
     */
    private Date mDateEnd, mDateStrat;
    private DatePickerDialog mDatePicker;
    private EditText mEndDateEditText, mStartDateEditText;
    private String mTag;
    /**
     * The date field tapped last; onDateSet writes into it and compares it with the two fields to
     * know which string to set.
     */
    private EditText mCurrentEditedDate;
    /**
     * mstartDate and mEndDate are set only in onDateSet, so Save passes null for a date the user
     * never picked.
     */
    private String mEndDate, mstartDate, mCompany, mDescription;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            mTag = getArguments().getString(ARG_TAG);
            mDateEnd = (Date) getArguments().getSerializable(ARG_END);
            mDateStrat = (Date) getArguments().getSerializable(ARG_START);
            mCompany = getArguments().getString(ARG_COMPANY);
            mDescription = getArguments().getString(ARG_DESCRIPTION);
            mListener = (NoticeDialogListener) getTargetFragment();
        } catch (Exception e) {
            new ExceptionUtils(e);    }
    }

    /**
     * The Dates are stored as Serializable values, and the tag must be the simple class name of
     * ProfileExperienceFragment or ProfileFormationFragment for a display pattern to be chosen.
     */
    static ProfileUpdateFragment newInstance(String description, String company, Date startDate, Date endDate, String tag) {
        try {
            ProfileUpdateFragment fragment = new ProfileUpdateFragment();
            Bundle args = new Bundle();
            args.putSerializable(ARG_END, endDate);
            args.putSerializable(ARG_START, startDate);
            args.putString(ARG_TAG, tag);
            args.putString(ARG_COMPANY, company);
            args.putString(ARG_DESCRIPTION, description);
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            new ExceptionUtils(e);    }
        return (null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialog = inflater.inflate(R.layout.fragment_update_account_experience, null);
            EditText title = (EditText) dialog.findViewById(R.id.update_job_title);
            title.setText(mDescription);
            EditText company = (EditText) dialog.findViewById(R.id.update_job_company);
            company.setText(mCompany);

            mEndDateEditText = ((EditText) dialog.findViewById(R.id.update_job_end));
            mStartDateEditText = ((EditText) dialog.findViewById(R.id.update_job_start));

            String display = "";
            // This pattern for the initial text matches the one onDateSet uses, so a field looks
            // the same before and after a pick.
            if (mTag.equals(ProfileExperienceFragment.class.getSimpleName())) {
                display = "MMMM yyyy";
            } else if (mTag.equals(ProfileFormationFragment.class.getSimpleName())) {
                display = "yyyy";
            }

            String endDate = Helper.parseDate(mDateEnd, display);
            String startDate = Helper.parseDate(mDateStrat, display);

            mEndDateEditText.setText(endDate);
            mStartDateEditText.setText(startDate);
            mEndDateEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Marks the end field as the one being edited, then rebuilds the picker so
                        // it opens on the stored end date.
                        mCurrentEditedDate = mEndDateEditText;
                        initPicker(mDateEnd);
                        mDatePicker.show();
                    } catch (Exception e) {
                        new ExceptionUtils(e);    }
                }
            });
            mStartDateEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mCurrentEditedDate = mStartDateEditText;
                        initPicker(mDateStrat);
                        mDatePicker.show();
                    } catch (Exception e) {
                        new ExceptionUtils(e);    }
                }
            });

            builder.setView(dialog)
                    .setPositiveButton(getActivity().getString(R.string.save), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // Only the two date strings go back to the listener; edits to the
                                // title and company fields are not read here.
                                mListener.onDialogPositiveClick(ProfileUpdateFragment.this, mstartDate, mEndDate);
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    })
                    .setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                mListener.onDialogNegativeClick(ProfileUpdateFragment.this);
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    });
            AlertDialog dialogAlert = builder.create();
            return dialogAlert;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    public void initPicker(Date date) {
        try {

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar.MONTH is zero-based, the same as the month value DatePickerDialog takes and
            // returns.
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            mDatePicker = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            try {
                                Calendar calendar;
                                // Starts from the current time, so the hour, minute and second in
                                // the sent string come from the moment of picking.
                                calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                SimpleDateFormat toDisplayFormatter = null;
                                if (mTag.equals(ProfileExperienceFragment.class.getSimpleName())) {
                                    // The month-name format uses the app's configured locale so
                                    // month names match the interface language; the year-only
                                    // format uses the default locale.
                                    toDisplayFormatter = new SimpleDateFormat("MMMM yyyy", getResources().getConfiguration().locale);
                                } else if (mTag.equals(ProfileFormationFragment.class.getSimpleName())) {
                                    toDisplayFormatter = new SimpleDateFormat("yyyy");
                                }
                                String toDisplay = toDisplayFormatter.format(calendar.getTime());
                                updateDate(mCurrentEditedDate, toDisplay);
                                // The sent string is built from the same calendar as the displayed
                                // text, so both describe the same picked day.
                                if (mCurrentEditedDate.equals(mStartDateEditText)) {
                                    SimpleDateFormat toSend = new SimpleDateFormat(SingletonDate.getDatetimeFormat());
                                    mstartDate = toSend.format(calendar.getTime());
                                } else if (mCurrentEditedDate.equals(mEndDateEditText)) {
                                    SimpleDateFormat toSend = new SimpleDateFormat(SingletonDate.getDatetimeFormat());
                                    mEndDate = toSend.format(calendar.getTime());
                                }

                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }

                        }
                    }, year, month, dayOfMonth);
        } catch (Exception e) {
            new ExceptionUtils(e);    }
    }

    public void updateDate(EditText editText, String date) {
        try {
            // Writes the formatted date into whichever field onDateSet passes in, the one held in
            // mCurrentEditedDate.
            editText.setText(date);
        } catch (Exception e) {
            new ExceptionUtils(e);    }
    }

    /**
     * Implemented by the fragment set as this dialog's target; the positive callback receives the
     * picked start and end strings, either of which may be null.
     */
    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog, String momStart, String momEnd);
        void onDialogNegativeClick(DialogFragment dialog);
    }


}
