/*
 * Lets the signed-in user list, add and delete syndical-history records on the server from one
 * Android fragment that holds both a list and a slide-up add form. onCreateView binds the views,
 * session and repository, an empty adapter over mMandatsList and a date picker, then fetches the
 * user's JSON and fills the list from its "syndical_histories" array. Adding runs validateForm,
 * which copies non-empty field text into the *_validator strings, then postMandat, which sends
 * them and appends the parsed reply. Deleting runs swipe, confirmation dialog, then deleteMandat,
 * which drops the item only after the server answers. mMandatsList, read by the adapter, and
 * mIsvisible, flipped by slide(), are the shared state, and most methods catch any Exception and
 * pass it to ExceptionUtils instead of rethrowing.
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.SyndicalHistoriesMandatAdapter;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.SyndicalHistories;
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

/***
 * fragment
 */

public class SyndicalHistoriesFragment extends Fragment implements View.OnClickListener , Validator.ValidationListener {


    /**
     * Tag stored in STATE_DATE_PICKER when the date field opens the picker; onDateSet compares
     * against it to decide whether the picked date becomes the join date sent to the server.
     */
    private static final String DATE_PICKER_START = "DATE_PICKER_START";
    // list
    private ListView lv_syndical_histories_mandates;
    /**
     * Wraps mMandatsList, so every change to that list must be followed by notifyDataSetChanged
     * for the ListView to show it.
     */
    private SyndicalHistoriesMandatAdapter mMandatAdapter;
    // header
    private TextView tv_add_syndical_histories_mandates;
    /**
     * The add form; slide() moves it vertically between off-screen and its laid-out position
     * rather than changing its visibility to hide it.
     */
    private RelativeLayout rl_add_syndical_histories_mandates;
    private ImageView close;
    // form
    @Required(order = 1)
    private EditText et_add_syndical_histories_entreprise ;
    /**
     * Holds the last non-empty company text accepted by validateForm; postMandat sends this copy,
     * not the live EditText text.
     */
    private String et_add_syndical_histories_entreprise_validator;
    @Required(order = 2)
    private EditText et_add_syndical_histories_degree ;
    private String et_add_syndical_histories_degree_validator;
    @Required(order = 3)
    private EditText et_add_syndical_histories_date ;
    private String et_add_syndical_histories_date_validator;
    @Required(order = 4)
    private EditText et_add_syndical_histories_internal_nubmer ;
    private String et_add_syndical_histories_internal_nubmer_validator;
    @Required(order = 4)
    private Switch sch_add_syndical_histories_insurance ;
    /**
     * Starts as "false" in init and is rewritten by the switch listener, so postMandat always
     * sends the string "true" or "false" for insurance.
     */
    private String sch_add_syndical_histories_insurance_validator;
    // Btn
    private TextView tv_add_syndical_histories_btn ;
    // data of fragment
    private String STATE_DATE_PICKER = "";
    /**
     * Built once in initPicker with today's date; onClick only shows it, so the dialog keeps
     * whatever date was last chosen.
     */
    private DatePickerDialog mDatePicker;
    // Session
    private SessionManager session;
    /**
     * Set in initGlobal but not read anywhere else in this fragment.
     */
    private Repository repository;
    // model list
    private List<SyndicalHistories> mMandatsList ;
    // animation
    private boolean mIsvisible = false ;
    // validate
    @Required(order = 1)
    private Validator validator;
    // dates
    Calendar calendarStart;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * newInstance is the intended way to build one.
     */
    public SyndicalHistoriesFragment() {
        // Required empty public constructor
    }

    /*In line with the factory method pattern
    name is newInstance  */
    public static SyndicalHistoriesFragment newInstance() {
        // Passes no arguments Bundle, because the fragment gets all its data from the session and
        // the server.
        SyndicalHistoriesFragment fragment = new SyndicalHistoriesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Wrapping super.onCreate means a failure there is only reported through ExceptionUtils
        // and the fragment keeps going.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            new ExceptionUtils(e);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            // Inflated with attachToRoot false because the framework attaches the returned view to
            // container itself.
            View view = inflater.inflate(R.layout.fragment_syndical_histories_mandates, container, false);
            // The call order matters: init binds the ListView that initAdapter needs, initGlobal
            // sets the session that getCurrentUser reads, and getCurrentUser comes last because
            // its callback fills the list and adapter that initAdapter creates. If any step
            // throws, the method returns null instead of a view.
            init(view);
            initGlobal();
            initAdapter();
            initPicker();
            getCurrentUser();
        return view;
        } catch (Exception e) {
            new ExceptionUtils(e);

            return null;
        }

    }

    /***
     * init global Variable
     */
    public void initGlobal() {
        try {
            // Both come from application-wide getters, so this fragment shares one session with
            // the rest of the app; session.getUserId() is used in every request URL.
            session = FabdroidApplication.getSession();
            repository = FabdroidApplication.getRepository();

        } catch (Exception e) {
            new ExceptionUtils(e);

        }
    }

    /***
     * init components
     *
     * @param view
     */
    public void init(View view) {
        try {
            // A missing id makes a later call on the null view throw, and the catch below then
            // skips every remaining listener set-up in this method.
            lv_syndical_histories_mandates = (ListView) view.findViewById(R.id.lv_syndical_histories_mandates);
            // header
            tv_add_syndical_histories_mandates = (TextView) view.findViewById(R.id.tv_add_syndical_histories_mandates);
            rl_add_syndical_histories_mandates = (RelativeLayout) view.findViewById(R.id.rl_add_syndical_histories_mandates);
            // form
            et_add_syndical_histories_entreprise = (EditText) view.findViewById(R.id.et_add_syndical_histories_entreprise);
            et_add_syndical_histories_degree = (EditText) view.findViewById(R.id.et_add_syndical_histories_degree);
            et_add_syndical_histories_date = (EditText) view.findViewById(R.id.et_add_syndical_histories_date);
            et_add_syndical_histories_internal_nubmer = (EditText) view.findViewById(R.id.et_add_syndical_histories_internal_nubmer);
            sch_add_syndical_histories_insurance = (Switch) view.findViewById(R.id.sch_add_syndical_histories_insurance);
            // Btn
            tv_add_syndical_histories_btn = (TextView) view.findViewById(R.id.tv_add_syndical_histories_btn);
            // close
            close = (ImageView) view.findViewById(R.id.close);

            // The fragment itself handles clicks for close, the add header, the date field and the
            // submit button, all of which are dispatched by id in onClick.
            close.setOnClickListener(this);
            // setChecked runs before the listener is attached, so it does not fire
            // onCheckedChanged; the next line sets the matching string by hand.
            sch_add_syndical_histories_insurance.setChecked(false);
            // Keeps the sent value in step with the unchecked switch so a form submitted without
            // touching the switch sends "false".
            sch_add_syndical_histories_insurance_validator = "false";
            // Mirrors every toggle into the string field, because postMandat builds a String map
            // and reads only that field.
            sch_add_syndical_histories_insurance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        if (isChecked) {
                            sch_add_syndical_histories_insurance_validator = "true";
                        } else {
                            sch_add_syndical_histories_insurance_validator = "false";
                        }
                    } catch (Exception e) {
                        new ExceptionUtils(e);

                    }
                }
            });

            //validate
            validator = new Validator(this);
            // Routes results of the annotation validator to onValidationSucceeded and
            // onValidationFailed; the submit button in onClick goes through validateForm instead.
            validator.setValidationListener(this);

            // click listener
            tv_add_syndical_histories_mandates.setOnClickListener(this);
            et_add_syndical_histories_date.setOnClickListener(this);
            tv_add_syndical_histories_btn.setOnClickListener(this);
            // list view listener
            SwipeDismissListViewTouchListener touchListener =
                    new SwipeDismissListViewTouchListener(
                            lv_syndical_histories_mandates,
                            new SwipeDismissListViewTouchListener.DismissCallbacks() {
                                // Any row may be swiped; nothing is removed at swipe time, because
                                // onDismiss only asks for confirmation.
                                @Override
                                public boolean canDismiss(int position) {
                                    // Returning true for every position lets the header-free list
                                    // treat all rows alike.
                                    return true;
                                }

                                @Override
                                public void onDismiss(ListView listView, final int[] reverseSortedPositions) {
                                    try {
                                        // Opens one confirmation dialog per reported position, so
                                        // a multi-row dismiss stacks several dialogs, each tied to
                                        // the item found at its position now.
                                        for (int position : reverseSortedPositions) {
                                           // Passes the adapter position, which validateRemove
                                           // turns into the object immediately, before any later
                                           // list change could shift positions.
                                           validateRemove(position);
                                        }

                                    } catch (Exception e) {
                                        new ExceptionUtils(e);

                                    }

                                }
                            });
            // The swipe listener is installed as the ListView's touch handler, so it sees every
            // touch on the list to detect horizontal swipes.
            lv_syndical_histories_mandates.setOnTouchListener(touchListener);
        } catch (Exception e) {
            new ExceptionUtils(e);

        }
    }

    /***
     * Validate Remove
     * @param position
     */
    public void validateRemove(int position){
        // Any failure, such as a position outside the adapter, is only logged and no dialog
        // appears.
        try {
            // get object removed, at swipe time
            final SyndicalHistories syndicalHistories = (SyndicalHistories) mMandatAdapter.getItem(position);

            // Display AlertDialogue to confirm the deletion
            AlertDialog.Builder alertDialogue = new AlertDialog.Builder(getActivity());
            // The row stays in the list while the dialog is open, and choosing "no" leaves both
            // list and server unchanged. The positive button captures the object fetched at swipe
            // time, so the record deleted is the swiped one even if the list changes before the
            // tap.
            alertDialogue.setMessage(getResources().getString(R.string.delete_mandate)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // deleteMandat does its own connectivity check and error toast, so this
                    // handler adds nothing beyond the catch.
                    try {
                        // delete object from server, then from memory once the server answers
                        deleteMandat(syndicalHistories);

                    } catch (Exception e) {
                        new ExceptionUtils(e);

                    }
                }
            })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    });
            // show dialogue
            alertDialogue.create();
            // The dialog is not marked non-cancelable, so back or an outside tap dismisses it like
            // "no".
            alertDialogue.show();
        } catch(Exception e){
            new ExceptionUtils(e);

        }
    }

    /***
     * Init adapter
     */

    public void initAdapter() {
        try {
            // The adapter keeps a reference to this same list instance, which is why later code
            // always clears, adds to or removes from it in place and never reassigns it.
            mMandatsList = new ArrayList<>();
            // getActivity() is non-null here because this runs inside onCreateView.
            mMandatAdapter = new SyndicalHistoriesMandatAdapter(getActivity(), mMandatsList);
            lv_syndical_histories_mandates.setAdapter(mMandatAdapter);
        } catch (Exception e) {
            new ExceptionUtils(e);

        }

    }

    /***
     * getCurrentUser
     */

    public void getCurrentUser() {
        try {
            // Offline, no request is sent and the list stays empty, with only a toast shown.
            if (QueriesHelper.isInternetWorking()) {
                QueriesGetObject queriesGetObject = new QueriesGetObject(FabdroidApplication.getContext(), new QueriesGetObject.Listener() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            // The list is cleared first and refilled in one addAll from listTmp,
                            // so the adapter is notified once with the complete result. If parsing
                            // throws partway, the cleared list keeps none of the partial entries
                            // and the adapter is not notified.
                            mMandatsList.clear();
                            // Collects parsed items so that mMandatsList is touched only after the
                            // whole array has been read.
                            List<SyndicalHistories> listTmp = new ArrayList<SyndicalHistories>();
                            // get array jsonArray
                            JSONArray jsonArray = object.getJSONArray("syndical_histories");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Reading each element with getString and re-parsing it accepts
                                // elements that are JSON objects as well as elements that are JSON
                                // text.
                                JSONObject object1 = new JSONObject(jsonArray.getString(i));
                                // check object temp
                                if(object1.isNull("enterprise")){
                                    // A JSON null enterprise is swapped for an empty string before
                                    // parsing, so the parser receives a string value for that key;
                                    // postMandat does the same for the server's reply.
                                    object1.remove("enterprise");
                                    object1.put("enterprise","");
                                }
                                // parseMandat
                                SyndicalHistories syndicalHistories = (SyndicalHistories) Helper.parseObjectFromJSONObject(object1, new SyndicalHistories(), SingletonDate.getDateYearFormat());
                                listTmp.add(syndicalHistories);
                            }
                            // Any order the server uses is kept, because items are appended as
                            // they appear in the array.
                            mMandatsList.addAll(listTmp);
                            // Must run on the main thread; the QueriesGetObject callbacks are
                            // taken to arrive there, as they update views directly.
                            mMandatAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        try {
                            // Network errors and the offline case show the same no_connexion
                            // message, so the user cannot tell them apart.
                            Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            new ExceptionUtils(ex);
                        }
                    }
                });
                // The record list comes embedded in the user resource for the session's user id
                // rather than from a dedicated endpoint.
                String url = Helper.concatUrl(ConstantsSDK.URL_USERS, session.getUserId());
                queriesGetObject.getJSONObject(url);

            } else {
                // NO internet
                Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);

        }
    }


    /***
     * delete object
     * @param syndicalHistories
     */
    public void deleteMandat(final SyndicalHistories syndicalHistories) {
        try {
            // The record's id is appended to the user's collection path; for example user "42" and
            // id 7 give URL_USERS + "/42/syndical_histories/7".
            String url = ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/syndical_histories/" + syndicalHistories.id;
            // The URL is built before the connectivity check, but nothing is sent when offline.
            if (QueriesHelper.isInternetWorking()) {
                QueriesModifyObject queriesModifyObject = new QueriesModifyObject(FabdroidApplication.getContext(), new QueriesModifyObject.Listener() {
                    @Override
                    public void onSuccess(String object, int codeResponse) {
                        try {
                            // Removal by object rather than by index removes the first element
                            // equal to the captured item, so positions shifted since the swipe do
                            // not matter.
                            mMandatsList.remove(syndicalHistories);
                            mMandatAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        try {
                            // On failure the item stays in the list, which matches the server
                            // still holding it.
                            Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            new ExceptionUtils(ex);
                        }
                    }
                });
                // Passes request code 3 with no parameter map and no last argument, unlike the add
                // request in postMandat.
                queriesModifyObject.modifyObject(url, 3, null,null);
            } else {
                // NO internet
                Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);

        }
    }


    /***
     * Animation on TOP
     */
    private void slide() {
        try {
            // mIsvisible false means the form is off-screen, so it animates up from one screen
            // height to 0, for example from 1920 to 0 pixels over 500 ms on a 1920-pixel-tall
            // screen.
            if (!mIsvisible) {
                // Animates the view's translationY property by name, so the layout position of the
                // form stays fixed and only its drawn offset changes.
                ObjectAnimator animation = ObjectAnimator.ofFloat(rl_add_syndical_histories_mandates, "TranslationY", Helper.getHeightScreen(getActivity()), 0f);
                animation.setDuration(500);
                animation.start();

            } else {
                // Reverse path: moves the form from its place down to one screen height, which
                // pushes it below the visible area.
                ObjectAnimator animation = ObjectAnimator.ofFloat(rl_add_syndical_histories_mandates, "TranslationY", 0f, Helper.getHeightScreen(getActivity()));
                animation.setDuration(500);
                animation.start();
            }
            // slide() only toggles, so the add and close paths must alternate for mIsvisible to
            // match where the form really is; two slides in a row move it out and back.
            mIsvisible = !mIsvisible;
        } catch (Exception e) {
            new ExceptionUtils(e);

        }
    }

    /***
     * SHOW OPACITY LAYOUT - VISIBLE
     */
    public void showBg(){
        try{
            // Reaches outside this fragment into the host activity's layout; if the activity has
            // no sub_layout_account view, the call throws and the two lines below are skipped.
            getActivity().findViewById(R.id.sub_layout_account).setVisibility(View.VISIBLE);
            tv_add_syndical_histories_mandates.setVisibility(View.VISIBLE);
            lv_syndical_histories_mandates.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            new ExceptionUtils(e);

        }
    }

    /***
     * show form, hide list
     */
    public void hideBg(){
        try{
            // Makes the form, the list and the add header mutually exclusive; the form is never
            // set back to GONE, because showBg relies on slide() having moved it off-screen.
            rl_add_syndical_histories_mandates.setVisibility(View.VISIBLE);
            tv_add_syndical_histories_mandates.setVisibility(View.GONE);
            lv_syndical_histories_mandates.setVisibility(View.GONE);
        } catch (Exception e) {
            new ExceptionUtils(e);

        }
    }

    /***
     * onClick
     * @param v
     */

    @Override
    public void onClick(View v) {
        try {
            // Ids not listed fall through with no action.
            switch (v.getId()) {
                // update ET on click with date picker
                case R.id.et_add_syndical_histories_date:
                    // Records which field the picker serves before showing it, so onDateSet knows
                    // where the picked date belongs.
                    STATE_DATE_PICKER = DATE_PICKER_START;
                    mDatePicker.show();
                    break;
                // Order: slide starts moving the form in, then hideBg makes it visible and hides
                // the list and header underneath.
                case R.id.tv_add_syndical_histories_mandates:
                    slide();
                    hideBg();
                    break;
                // Submit runs the manual checks in validateForm, which calls postMandat only when
                // all four text fields are non-empty.
                case R.id.tv_add_syndical_histories_btn:
                   validateForm();
                    break;
                // Clears errors first so that a reopened form starts without old error icons, then
                // slides it out and restores the list.
                case R.id.close:
                    // hide error message
                    et_add_syndical_histories_entreprise.setError(null);
                    et_add_syndical_histories_degree.setError(null);
                    et_add_syndical_histories_date.setError(null);
                    et_add_syndical_histories_internal_nubmer.setError(null);
                    // request of animation
                    slide();
                    // show background and click
                    showBg();
                    break;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);

        }
    }


    /***
     * init Picker
     */
    public void initPicker(){
        try{
            /**
             * *********DATE PICKER START**********
             */
            // init datePick
            final Calendar c = Calendar.getInstance();
            // set year, month and day
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects and
            // returns.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // The dialog opens on today's date; i, i1 and i2 in onDateSet are year, zero-based
            // month and day, so 3 February 2016 arrives as 2016, 1 and 3.
            mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                    try {
                        // set pick date to calendar
                        Calendar date = Calendar.getInstance();
                        // Calendar.getInstance() carries the current time of day, so only year,
                        // month and day reflect the pick and the hour and minute are those of the
                        // moment of picking.
                        date.set(Calendar.YEAR, i);
                        date.set(Calendar.MONTH, i1);
                        date.set(Calendar.DAY_OF_MONTH, i2);
                        // month and year, e.g. "February 2016"
                        String dateChoosen = new SimpleDateFormat("MMMM yyyy", getResources().getConfiguration().locale).format(date.getTime());
                        // update Date format

                        updateDate(et_add_syndical_histories_date, dateChoosen);
                        // Only the start tag updates the stored join date; with any other tag the
                        // field text changes but nothing new is sent.
                        if (STATE_DATE_PICKER.equals(DATE_PICKER_START)) {
                            // calendarStart is kept as a field but not read elsewhere in this
                            // fragment.
                            calendarStart = date;
                            // The server value uses SingletonDate's datetime format in the default
                            // locale, while the visible text uses the device configuration's
                            // locale and a month-and-year pattern, so the two strings differ.
                            et_add_syndical_histories_date_validator = new SimpleDateFormat(SingletonDate.getDatetimeFormat()).format(date.getTime());
                        }

                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            }, year, month, day);
        }catch (Exception e){
            new ExceptionUtils(e);

        }
    }

    /***
     * update TEXT Date
     * @param editText
     * @param date
     */
    public void updateDate(EditText editText,String date){
        try{
            editText.setText(date);
        }catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    /***
     * Check fields mandate
     */
    public void validateForm(){
        try {
            // hide error by default all ET
            et_add_syndical_histories_entreprise.setError(null);
            // All four fields are cleared together so that only errors from this run remain
            // visible.
            et_add_syndical_histories_degree.setError(null);
            et_add_syndical_histories_date.setError(null);
            et_add_syndical_histories_internal_nubmer.setError(null);
            // return result of form valid or not
            boolean resultCheckForm = true;
            // check text fields
            if (et_add_syndical_histories_entreprise.getText().toString().isEmpty()) {
                // Each empty field takes focus in turn, so the last empty one in this order keeps
                // it; with company and date both empty, focus ends on the date field.
                et_add_syndical_histories_entreprise.requestFocus();
                et_add_syndical_histories_entreprise.setError(getResources().getString(R.string.mandatory_field));
                resultCheckForm = false;
            } else {
                et_add_syndical_histories_entreprise_validator = et_add_syndical_histories_entreprise.getText().toString();
            }
            if (et_add_syndical_histories_degree.getText().toString().isEmpty()) {
                et_add_syndical_histories_degree.requestFocus();
                et_add_syndical_histories_degree.setError(getResources().getString(R.string.mandatory_field));
                resultCheckForm = false;
            } else {
                et_add_syndical_histories_degree_validator = et_add_syndical_histories_degree.getText().toString();

            }
            // The date has no else branch because its value for the request was already stored by
            // onDateSet when the user picked it.
            if (et_add_syndical_histories_date.getText().toString().isEmpty()) {
                et_add_syndical_histories_date.requestFocus();
                et_add_syndical_histories_date.setError(getResources().getString(R.string.mandatory_field));
                resultCheckForm = false;
            }

            // Every check runs even after a failure, so all empty fields get their error at once
            // instead of one per tap.
            if (et_add_syndical_histories_internal_nubmer.getText().toString().isEmpty()) {
                et_add_syndical_histories_internal_nubmer.requestFocus();
                et_add_syndical_histories_internal_nubmer.setError(getResources().getString(R.string.mandatory_field));
                resultCheckForm = false;
            } else {
                et_add_syndical_histories_internal_nubmer_validator = et_add_syndical_histories_internal_nubmer.getText().toString();
            }
            Field[] declaredFields = getClass().getDeclaredFields();
            for (Field field : declaredFields) {
                if (field.getGenericType().equals(EditText.class)) {
                    field.setAccessible(true);
                }
            }
            // On failure nothing is sent, and the *_validator fields keep the values from the last
            // valid entries.
            if (!resultCheckForm) {
                // cancel Request
            } else {
                // form is valid : send the mandate to the server; the form closes and the list
                // is displayed once the server answers
                postMandat();
            }

        } catch(Exception e){
            new ExceptionUtils(e);

        }
    }

    /***
     * postMandat
     */
    public void postMandat(){
        try {

            // The values come from the *_validator fields that validateForm and the listeners
            // filled, not from the EditTexts directly.
            Map<String, String> hashMapPostMandat = new HashMap<String, String>();
            // add mandate into current user
            hashMapPostMandat.put("user_id", session.getUserId());
            // The company, degree and internal-number values sent are the ones copied by the
            // validateForm run that called this method.
            hashMapPostMandat.put("enterprise", et_add_syndical_histories_entreprise_validator);
            hashMapPostMandat.put("degree", et_add_syndical_histories_degree_validator);
            // The join date is the value formatted in onDateSet, or null if no date was ever
            // picked.
            hashMapPostMandat.put("join_date", et_add_syndical_histories_date_validator);
            hashMapPostMandat.put("internal_number", et_add_syndical_histories_internal_nubmer_validator);
            // Insurance travels as the literal string "true" or "false".
            hashMapPostMandat.put("insurance", sch_add_syndical_histories_insurance_validator);

            // Posts to the user's collection path, the same base that deleteMandat extends with a
            // record id.
            String url = ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/syndical_histories";
            if (QueriesHelper.isInternetWorking()) {
                QueriesModifyObject queriesModifyObject = new QueriesModifyObject(FabdroidApplication.getContext(), new QueriesModifyObject.Listener() {
                    @Override
                    public void onSuccess(String object, int codeResponse) {
                        try {
                            // The reply body is parsed as a single record object, not as an array.
                            JSONObject o = new JSONObject(object);
                            // The null enterprise is normalised the same way as in getCurrentUser,
                            // so parsed items from both paths are consistent.
                            if(o.isNull("enterprise")){
                                o.remove("enterprise");
                                o.put("enterprise","");
                            }
                            // parseMandat
                            SyndicalHistories mandate = (SyndicalHistories) Helper.parseObjectFromJSONObject(o, new SyndicalHistories(), SingletonDate.getDateYearFormat());
                            // if parsed, add the mandate to the list and notify the user
                            if (mandate != null) {
                                // add element to list
                                mMandatsList.add(mandate);
                                // update adapter
                                mMandatAdapter.notifyDataSetChanged();
                                // show alert
                                StringHelper.displayShortToast(getActivity(), getString(R.string.mandat_added));
                                // close form and display the list
                                slide();
                                // slide() flips mIsvisible back, and showBg restores the list, the
                                // header and the activity's overlay layout.
                                showBg();

                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);

                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // show the form again with the entered values so it can be sent again
                        try {
                            // The toast is wrapped separately so that a failure showing it, such
                            // as the fragment having no activity, still lets hideBg run.
                            Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            new ExceptionUtils(ex);
                        }
                        // mIsvisible is left alone here because the form was never slid away, so
                        // the next close still slides it correctly.
                        hideBg();
                    }
                });
                // Request code 1 with the field map, compared with 3 and no map for deletion.
                queriesModifyObject.modifyObject(url, 1, hashMapPostMandat,null);
            } else {
                // NO internet
                Toast.makeText(getActivity(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        } catch(Exception e){
            new ExceptionUtils(e);

        }

    }

    /***
     * onValidationSucceeded
     */

    @Override
    public void onValidationSucceeded() {

        try {
            // This path posts and calls showBg straight away without waiting for the server,
            // unlike the submit path, which changes the view only in the callbacks.
            postMandat();

            // close form and display the list
            showBg();
        }catch(Exception e){
            new ExceptionUtils(e);

        }
    }

    /***
     * onValidationFailed
     * @param view
     * @param rule
     */
    @Override
    public void onValidationFailed(View view, Rule<?> rule) {

        try {
            // The failure message comes from the rule that failed.
            String message = rule.getFailureMessage();
            // Text fields get focus and an inline error; any other annotated view, such as the
            // insurance Switch, gets a toast instead because it has no setError.
            if (view instanceof EditText) {
                view.requestFocus();
                ((EditText) view).setError(message);
            } else {
                // A short toast is the only feedback for a non-text view failing validation.
                StringHelper.displayShortToast(getActivity(), message);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);

        }
    }
}
