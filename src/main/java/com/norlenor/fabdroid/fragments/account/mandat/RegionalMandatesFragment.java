/*
 * Shows the signed-in user's regional mandates in a list and lets the user add or delete them
 * through a remote users endpoint. onCreateView binds the views, takes the session and repository
 * from the application, attaches an empty list to its adapter, builds the date picker and then
 * loads the mandates from the user's JSON. Adding goes through a panel that slides up over the
 * list: validateForm checks the form, postMandat sends it, and the mandate the server returns is
 * appended before the panel slides away. Deleting starts with a swipe, asks for confirmation, and
 * drops the row only after the server call succeeds. The list is shared by the adapter and the
 * network success callbacks, and each callback notifies the adapter after changing it.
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
import com.norlenor.fabdroid.adapter.RegionalMandatAdapter;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.RegionalMandat;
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
 * Acts as the click listener for the close button, the add button, the date field and the submit
 * button, all routed through onClick by view id, and as the listener for the Saripaar validator.
 */
public class RegionalMandatesFragment extends Fragment implements View.OnClickListener, Validator.ValidationListener {

    @Required(order = 1)
    private Validator validator;
    /**
     * Shows mMandatsList through mMandatAdapter and carries the swipe-to-dismiss touch listener.
     */
    private ListView lv_regional_mandates;
    private RegionalMandatAdapter mMandatAdapter;
    /**
     * Backing list owned by this fragment and handed to the adapter. The adapter is built on this
     * same instance, so rows only change when this list is mutated and notifyDataSetChanged is
     * called.
     */
    private List<RegionalMandat> mMandatsList;
    private TextView tv_add_regional_mandates, tv_add_regional_mandates_btn;
    /**
     * Add-mandate panel that slide moves vertically; tv_add_regional_mandates opens it and close
     * hides it.
     */
    private RelativeLayout rl_add_regional_mandates;
    private SessionManager session;
    private Repository repository;
    private ImageView close;
    private static final String DATE_PICKER_START = "DATE_PICKER_START";
    /**
     * Set to DATE_PICKER_START just before the picker opens; onDateSet stores the server-format
     * date only while it holds that value.
     */
    private String STATE_DATE_PICKER = "";
    private DatePickerDialog mDatePicker;
    /**
     * Calendar of the last picked date, kept when STATE_DATE_PICKER matched DATE_PICKER_START.
     */
    Calendar calendarStart;
    @Required(order = 1)
    private EditText et_add_regional;
    @Required(order = 2)
    private EditText et_add_regional_date;
    private Spinner sp_add_regional_job_mandates;
    /**
     * Name typed into et_add_regional, copied here by validateForm when non-empty and sent as
     * "instance".
     */
    private String et_add_regional_validator;
    /**
     * Picked date in SingletonDate's datetime format and sent as "last_election_date". It is
     * separate from the month-and-year text shown in the field.
     */
    private String et_add_regional_date_validator;
    /**
     * Text of the current spinner selection, sent as "job". It equals label_choisir_job while that
     * entry is selected, which validateForm rejects.
     */
    private String sp_add_regional_job_mandates_validator;
    /**
     * Tracks whether the add panel is slid in. slide flips it on every call, so show and hide must
     * alternate.
     */
    private boolean mIsvisible = false;
    private String label_choisir_job;

    public static RegionalMandatesFragment newInstance() {
        return new RegionalMandatesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View rootView = inflater.inflate(R.layout.fragment_regional_mandates, container, false);
            init(rootView);
            initGlobal();
            initAdapter();
            initPicker();
            getCurrentUser();
            return rootView;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    public void initGlobal() {
        try {
            session = FabdroidApplication.getSession();
            repository = FabdroidApplication.getRepository();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void init(View rootView) {
        try {
            lv_regional_mandates = (ListView) rootView.findViewById(R.id.lv_regional_mandates);
            tv_add_regional_mandates = (TextView) rootView.findViewById(R.id.tv_add_regional_mandates);
            rl_add_regional_mandates = (RelativeLayout) rootView.findViewById(R.id.rl_add_regional_mandates);
            et_add_regional = (EditText) rootView.findViewById(R.id.et_add_regional);
            et_add_regional_date = (EditText) rootView.findViewById(R.id.et_add_regional_date);
            sp_add_regional_job_mandates = (Spinner) rootView.findViewById(R.id.sp_add_regional_job_mandates);
            tv_add_regional_mandates_btn = (TextView) rootView.findViewById(R.id.tv_add_regional_mandates_btn);
            label_choisir_job = getString(R.string.label_choisir_job);
            close = (ImageView) rootView.findViewById(R.id.close);
            close.setOnClickListener(this);
            validator = new Validator(this);
            validator.setValidationListener(this);
            tv_add_regional_mandates.setOnClickListener(this);
            et_add_regional_date.setOnClickListener(this);
            tv_add_regional_mandates_btn.setOnClickListener(this);

            // The spinner entries come from the regional_job_mandates array resource, using a
            // custom item layout and the platform dropdown layout.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.regional_job_mandates, R.layout.simple_spinner_item_profil);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_add_regional_job_mandates.setAdapter(adapter);
            sp_add_regional_job_mandates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // Compares the selected text with the placeholder label, so choosing the
                        // placeholder leaves the validator value equal to label_choisir_job.
                        if (String.valueOf(sp_add_regional_job_mandates.getSelectedItem()).equals(label_choisir_job)) {
                            sp_add_regional_job_mandates_validator = label_choisir_job;
                        } else {
                            sp_add_regional_job_mandates_validator = sp_add_regional_job_mandates.getSelectedItem().toString();
                        }
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                    lv_regional_mandates, new SwipeDismissListViewTouchListener.DismissCallbacks() {

                @Override
                public boolean canDismiss(int position) {
                    // Every row can be swiped away, but nothing is removed until the user confirms
                    // and the server replies.
                    return true;
                }

                @Override
                public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                    try {
                        // Each swiped position goes to validateRemove, which reads its item right
                        // away. Later removals therefore do not shift which object a dialog refers
                        // to, whatever order the positions come in.
                        for (final int position : reverseSortedPositions) {
                            validateRemove(position);
                        }
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
            lv_regional_mandates.setOnTouchListener(touchListener);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void validateRemove(final int position) {
        try {
            // The mandate is captured at dialog creation, so the confirm handler deletes that
            // object even if the list changes while the dialog is open.
            final RegionalMandat object = (RegionalMandat) mMandatAdapter.getItem(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.delete_mandate))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // The delete request is sent here. The row is dropped locally only
                                // once the server confirms the deletion.
                                deleteMandat(object);
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog

                        }
                    });
            // create's result is discarded; show builds and displays its own dialog.
            builder.create();
            builder.show();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void initAdapter() {
        try {
            mMandatsList = new ArrayList<>();
            mMandatAdapter = new RegionalMandatAdapter(getActivity(), mMandatsList);
            lv_regional_mandates.setAdapter(mMandatAdapter);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void getCurrentUser() {
        try {
            // When the connection check fails, only a no-connection toast appears and the list
            // keeps its current rows.
            if (QueriesHelper.isInternetWorking()) {
                new QueriesGetObject(FabdroidApplication.getContext(), new QueriesGetObject.Listener() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            // The list is cleared before the response is parsed. A response
                            // without "regional_mandates", or with an element that cannot be
                            // parsed, therefore leaves the list empty, and that path skips the
                            // adapter refresh.
                            mMandatsList.clear();
                            List<RegionalMandat> regionalMandats = new ArrayList<RegionalMandat>();
                            JSONArray jsonArray = object.getJSONArray("regional_mandates");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each array element is read as a string and parsed again as a
                                // JSONObject, then mapped onto a new RegionalMandat, with dates
                                // read in SingletonDate's date-year format.
                                RegionalMandat mandat = (RegionalMandat) Helper.parseObjectFromJSONObject(new JSONObject(jsonArray.getString(i)), new RegionalMandat(), SingletonDate.getDateYearFormat());
                                regionalMandats.add(mandat);
                            }
                            mMandatsList.addAll(regionalMandats);
                            mMandatAdapter.notifyDataSetChanged();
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
                }).getJSONObject(Helper.concatUrl(ConstantsSDK.URL_USERS, session.getUserId()));
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void deleteMandat(RegionalMandat object) {
        try {
            // Builds URL_USERS/{userId}/regional_mandates/{id}, using the id of the mandate taken
            // from the adapter.
            String endPoint = ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/regional_mandates/" + object.id;
            final RegionalMandat mandat = object;
            if (QueriesHelper.isInternetWorking()) {
                new QueriesModifyObject(FabdroidApplication.getContext(), new QueriesModifyObject.Listener() {
                    @Override
                    public void onSuccess(String object, int statusCode) {
                        try {
                            // Removes the object captured by the confirm dialog, not a position,
                            // so rows added or removed since the swipe do not shift the target.
                            mMandatsList.remove(mandat);
                            mMandatAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                }).modifyObject(endPoint, 3, null, null);
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void slide() {
        try {
            // When hidden, the panel moves from one screen height below its place up to zero
            // offset; when shown, it moves back down. Both take 500 ms. For example, starting
            // hidden, the add button shows the panel and sets the flag true, and close then hides
            // it and sets the flag back to false.
            if (!mIsvisible) {
                //Show
                ObjectAnimator animator = ObjectAnimator
                        .ofFloat(rl_add_regional_mandates, "TranslationY",
                                new float[]{Helper.getHeightScreen(getActivity()), 0});
                animator.setDuration(500).start();
            } else {
                //hide
                ObjectAnimator animator = ObjectAnimator
                        .ofFloat(rl_add_regional_mandates, "TranslationY",
                                new float[]{0, Helper.getHeightScreen(getActivity())});
                animator.setDuration(500).start();
            }
            mIsvisible = !mIsvisible;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void showBg() {
        // Restores the list and the add button after the panel is closed, and makes the activity's
        // sub_layout_account visible again. The panel itself stays VISIBLE, because slide has
        // already moved it off screen.
        try {
            getActivity().findViewById(R.id.sub_layout_account).setVisibility(View.VISIBLE);
            tv_add_regional_mandates.setVisibility(View.VISIBLE);
            lv_regional_mandates.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    public void hideBg() {
        // Makes the panel visible before or while it slides in, and hides the list and the add
        // button so only the form shows.
        try {
            rl_add_regional_mandates.setVisibility(View.VISIBLE);
            tv_add_regional_mandates.setVisibility(View.GONE);
            lv_regional_mandates.setVisibility(View.GONE);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {

                // Clears any leftover field errors so they are not shown the next time the panel
                // opens.
                case R.id.close:
                    et_add_regional.setError(null);
                    et_add_regional_date.setError(null);
                    slide();
                    showBg();

                    break;

                case R.id.tv_add_regional_mandates:
                    slide();
                    hideBg();

                    break;

                case R.id.et_add_regional_date:
                    // Marks the picker as opened for the start date so onDateSet records the
                    // server-format value.
                    STATE_DATE_PICKER = DATE_PICKER_START;
                    mDatePicker.show();
                    break;

                case R.id.tv_add_regional_mandates_btn:
                    validateForm();
                    break;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void initPicker() {
        try {
            // The picker opens on today's date.
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedyear,
                                      int selectedmonth, int selectedday) {
                    try {
                        // Starts from the current time and replaces year, month and day. The
                        // picker's month is zero-based, like Calendar.MONTH, so it can be set
                        // directly.
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.set(Calendar.YEAR, selectedyear);
                        mCalendar.set(Calendar.MONTH, selectedmonth);
                        mCalendar.set(Calendar.DAY_OF_MONTH, selectedday);
                        // The field shows the full month name and four-digit year in the device
                        // locale; the day is not shown.
                        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MMMM yyyy", getResources().getConfiguration().locale);
                        String date = mSimpleDateFormat.format(mCalendar.getTime());
                        updateDate(et_add_regional_date, date);

                        if (STATE_DATE_PICKER.equals(DATE_PICKER_START)) {
                            calendarStart = mCalendar;
                            // The value sent to the server uses SingletonDate's datetime format
                            // without a locale, so it does not depend on the text shown in the
                            // field.
                            mSimpleDateFormat = new SimpleDateFormat(SingletonDate.getDatetimeFormat());
                            et_add_regional_date_validator = mSimpleDateFormat.format(mCalendar.getTime());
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

    public void updateDate(EditText container, String date) {
        try {
            container.setText(date);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void validateForm() {
        try {
            // Checks every rule before deciding, so all failing fields are marked at once. When
            // both text fields are empty, both get errors and focus ends on the date field,
            // because it asks for focus last.
            boolean validate = true;
            et_add_regional.setError(null);
            et_add_regional_date.setError(null);
            if (et_add_regional.getText().toString().isEmpty()) {
                validate = false;
                et_add_regional.requestFocus();
                et_add_regional.setError(getResources().getString(R.string.mandatory_field));
            } else {
                // The name is copied only when present, so a failed attempt leaves the previous
                // value in place. The date value comes from onDateSet, not from here.
                et_add_regional_validator = et_add_regional.getText().toString();
            }

            if (et_add_regional_date.getText().toString().isEmpty()) {
                validate = false;
                et_add_regional_date.requestFocus();
                et_add_regional_date.setError(getResources().getString(R.string.mandatory_field));
            }

            // Rejects the form while the spinner still shows the placeholder entry, with a toast
            // instead of a field error.
            if (sp_add_regional_job_mandates_validator.equals(label_choisir_job)) {
                validate = false;
                Toast.makeText(getActivity(), R.string.label_choisir_job, Toast.LENGTH_SHORT).show();
            }

            Field[] fieldss = this.getClass().getDeclaredFields();

            for (Field field : fieldss) {
                if (field.getGenericType().equals(EditText.class)) {
                    field.setAccessible(true);
                }
            }

            // Hiding the add panel and restoring the list wait for the server response in
            // postMandat.
            if (validate) {
                postMandat();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void postMandat() {
        try {
            Map<String, String> formValues = new HashMap<String, String>();
            // Form body: the session's user id, the typed name, the picked date in server format
            // and the selected job text.
            formValues.put("user_id", session.getUserId());
            formValues.put("instance", et_add_regional_validator);
            formValues.put("last_election_date", et_add_regional_date_validator);
            formValues.put("job", sp_add_regional_job_mandates_validator);

            // Same collection path as the delete URL, without a mandate id.
            String endPoint = ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/regional_mandates";

            if (QueriesHelper.isInternetWorking()) {
                new QueriesModifyObject(FabdroidApplication.getContext(), new QueriesModifyObject.Listener() {
                    @Override
                    public void onSuccess(String object, int statusCode) {
                        try {
                            // The response body is parsed as a single mandate object. Only a
                            // non-null result is appended, shown in a toast, and followed by slide
                            // and showBg; otherwise the panel stays open.
                            RegionalMandat mandat = (RegionalMandat) Helper.parseObjectFromJSONObject(new JSONObject(object), new RegionalMandat(), SingletonDate.getDateYearFormat());
                            if (mandat != null) {
                                mMandatsList.add(mandat);
                                mMandatAdapter.notifyDataSetChanged();
                                StringHelper.displayShortToast(getActivity(), getString(R.string.mandat_added));
                                // At this point the panel is shown, so this slide call hides it
                                // and resets mIsvisible.
                                slide();
                                showBg();
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        try {
                            // Any request failure shows the no-connection toast and leaves the
                            // panel open with its entries.
                            Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            new ExceptionUtils(ex);
                        }
                    }
                }).modifyObject(endPoint, 1, formValues, null);
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onValidationSucceeded() {
        try {
            // Posts the stored form values and shows the list and add button right away, without
            // waiting for the server response.
            postMandat();
            showBg();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        try {
            String message = failedRule.getFailureMessage();
            // Text fields show the rule's failure message inline and take focus. Any other view
            // reports the message as a short toast.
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
