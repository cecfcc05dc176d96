/*
 * Shows a date picker dialog preset to today and passes the chosen date to the host activity.
 * onAttach stores the activity as the DatePickerListener, onCreateDialog builds the dialog with
 * this fragment as its OnDateSetListener, and onDateSet forwards the picked year, month and day to
 * that stored listener, so onAttach must have run first.
 */
package com.norlenor.fabdroid.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;

import com.norlenor.fabdroid.R;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.Calendar;

/**
 * Fragment class for Date Picker
 */

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Packs the title and theme colour into the arguments Bundle under "title" and "color", which
     * the framework keeps when it re-creates the fragment.
     */
    public static DatePickerDialogFragment newInstance(final String title, final int themColor)
    {
        try {
            DatePickerDialogFragment frag = new DatePickerDialogFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putInt("color",themColor);
            frag.setArguments(args);
            return frag;
        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        try{
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int day = c.get(Calendar.DAY_OF_MONTH);
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based (January is 0), the same convention DatePickerDialog
            // uses, so it is passed on unchanged.
            int month = c.get(Calendar.MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog;

            // On API 21 and above the dialog uses R.style.SurveyDatePickerStyle; older versions
            // get the default dialog theme.
            if(Build.VERSION.SDK_INT >= 21){
                Log.w("DatePicker", "set DatePicker for Lollipop");
                dialog = new DatePickerDialog(getActivity(), R.style.SurveyDatePickerStyle, this, year, month, day);
            } else {
                dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            }

            return dialog;
        } catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Forward the chosen date to the listener
        try{
            // month arrives zero-based from the picker and is forwarded as is.
            listener.onDateSet(view, year, month, day);
        } catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    public interface DatePickerListener {
        void onDateSet(DatePicker view, int year, int month, int day);
    }

    private DatePickerListener listener;

    @Override
    public void onAttach(Activity activity) {
        try{
            super.onAttach(activity);
            // The host activity must implement DatePickerListener; otherwise the cast throws,
            // ExceptionUtils receives the exception and listener stays unset.
            listener = (DatePickerListener) activity;
        } catch (Exception e){
            new ExceptionUtils(e);
        }
    }

}
