package com.norlenor.fabdroid.alert;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.AlertAdapter;
import com.norlenor.fabdroid.bean.Category;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.fragments.alert.AlertListFragment;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.AsyncTaskCompleteListener;
import com.norlenor.fabdroid.utils.WaitForLocTask;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to display the alert category buttons using the "alertAdapter" class this class will deal with
 * the display and the action of clicking an element of the list
 */
public class AlertFragment extends Fragment implements AsyncTaskCompleteListener<Location>, View.OnClickListener {
    /**
     * Request code for the location settings screen, matched in onActivityResult. It shares only
     * its name with Settings.ACTION_LOCATION_SOURCE_SETTINGS, which is the intent action string.
     */
    public static final int ACTION_LOCATION_SOURCE_SETTINGS = 0;
    /**
     * These keys must equal the ones AlertInfoActivity reads, since both classes exchange values
     * under the same names.
     */
    static final String PARAM_FEATURE = "PARAM_FEATURE";
    static final String PARAM_REDIRECT_ACTIVITY = "PARAM_REDIRECT_ACTIVITY";
    static final String BOOLEAN_BACK = "BOOLEAN_BACK";
    private static final String TAG = "AlertFragment";
    private GridView mGridView;
    private List<Category> mCategoryAlertList;
    private ProgressDialog pd;
    private AlertDialog dialog;
    private Class redirectCAClass;
    private Feature mFeature;

    /**
     * Creation of the fragment with two parameters the redirection class in case of a return to the page and the
     * feature
     */
    public static AlertFragment newInstance(Class redirectActivity, Feature feature) {
        // Returns null if building the arguments throws, so callers get either a ready fragment or
        // null. BOOLEAN_BACK is not stored here, so getBundle later reads it as false.
        try {
            AlertFragment fragment = new AlertFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(PARAM_FEATURE, feature);
            bundle.putSerializable(PARAM_REDIRECT_ACTIVITY, redirectActivity);
            fragment.setArguments(bundle);
            return fragment;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    /**
     * @param redirectActivity redirection class in case of a return to the page
     * @param feature          Simple feature
     * @param booleanBack      used in order to return to the main page or return to the parent fragment (case of a
     *                         display from mainActivity)
     */
    public static AlertFragment newInstance(Class redirectActivity, Feature feature, Boolean booleanBack) {
        try {
            AlertFragment fragment = new AlertFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(PARAM_FEATURE, feature);
            bundle.putSerializable(PARAM_REDIRECT_ACTIVITY, redirectActivity);
            bundle.putBoolean(BOOLEAN_BACK, booleanBack);
            fragment.setArguments(bundle);
            return fragment;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    /**
     * This method will get the parameters from the previous class that instanciate the fragment
     */
    public void getBundle() {
        try {
            Bundle bundle = getArguments();
            // If getArguments() is null, the exception is caught and mFeature stays null. Every
            // later method that reads mFeature then ends in its own catch.
            mFeature = bundle.getParcelable(PARAM_FEATURE);
            redirectCAClass = (Class) bundle.getSerializable(PARAM_REDIRECT_ACTIVITY);
            // Writes the shared static AlertInfoActivity.bool, and a missing BOOLEAN_BACK key
            // yields false. The last AlertFragment or AlertInfoActivity to run getBundle decides
            // where Back goes.
            AlertInfoActivity.bool = bundle.getBoolean(BOOLEAN_BACK);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Runs in onCreate, where getActivity() is already attached, so the GPS dialog appears
            // before the view is built. The boolean result is not used here.
            checkForGPS();

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * This method will create the view containing the category buttons, a button for show Alert list and set the
     * color of actionBar
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View rootView = inflater.inflate(R.layout.fragment_alert, container, false);
            // Must come before initButton, initList, initActionBar and the analytics call, which
            // all dereference mFeature.
            getBundle();
            if (rootView != null) {
                initButton(rootView);
            }
            // Runs even when inflation returned null, so the category list is always rebuilt.
            initList();
            if (rootView != null) {
                initAdapter(rootView);
            }
            initActionBar();
            // Analytics.ID is a shared static, overwritten with the feature id before each display
            // event.
            Analytics.ID = String.valueOf(mFeature.id);
            Analytics.sendEvent("alert category", "display", Analytics.ID);
            return rootView;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    /**
     * This method is going to set ActionBar color from the feature color
     */
    public void initActionBar() {
        try {
            ActionBar actionBar = getActivity().getActionBar();
            Helper.changeActionBarColor(Color.parseColor(mFeature.color), actionBar);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * This method is used in order to display or not the button concerning the Alert list This
     * method is going to initialize the "see reported alerts" button configuring the visibility case
     * invisible an click listener
     */
    public void initButton(View result) {
        try {
            LinearLayout ll_btn_alert = (LinearLayout) result.findViewById(R.id.ll_button_alerts);
            // Only the exact strings "true" and "false" are handled, and null hides the button.
            // Any other value leaves the layout's own visibility and sets no click listener.
            if (mFeature.display_users_alerts != null) {
                if (mFeature.display_users_alerts.equals("true")) {
                    if (ll_btn_alert != null) {
                        ll_btn_alert.setVisibility(View.VISIBLE);
                        ll_btn_alert.setOnClickListener(this);
                    }
                } else if (mFeature.display_users_alerts.equals("false")) {
                    if (ll_btn_alert != null) {
                        ll_btn_alert.setVisibility(View.GONE);
                    }
                }
            } else {
                if (ll_btn_alert != null) {
                    ll_btn_alert.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Click on the button concerning the Alert list. This method will add the fragment to its container
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.ll_button_alerts) {
                Fragment fragment = new AlertListFragment();
                // Create bundle
                Bundle bundle = new Bundle();
                bundle.putParcelable(PARAM_FEATURE, mFeature);
                fragment.setArguments(bundle);
                // replace() targets main_layout_alert, which is found in the hosting activity's
                // layout. No addToBackStack call is made, so Back does not bring this fragment
                // back.
                getFragmentManager().beginTransaction().replace(R.id.main_layout_alert, fragment).commit();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * This method will nitialize the Category alert list from the categories of the feature
     */
    public void initList() {
        try {
            // Recreated on every onCreateView, so building the view again never duplicates
            // entries.
            mCategoryAlertList = new ArrayList<>();
            if (mFeature.categories != null && mFeature.categories.size() > 0) {
                for (Category category : mFeature.categories) {
                    // Each copy keeps the id, name, label and icon fields, sets the fourth field
                    // to "" and the next two to null, and derives two names from the label. For
                    // example, label "x" gives "alert_banner_x" and "alert_bg_x".
                    mCategoryAlertList.add(new Category(
                            category.id,
                            category.name,
                            category.label,
                            "",
                            null,
                            null,
                            "alert_banner_" + category.label,
                            "alert_bg_" + category.label,
                            category.isIcon,
                            category.icon_id,
                            category.icon_name,
                            category.icon_small,
                            category.icon_medium,
                            category.icon_large,
                            category.icon_updated_at));
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /***
     * Set alert list in adapter.
     */
    public void initAdapter(View view) {
        try {
            // Covers initList having thrown before assigning the list, so the adapter always gets
            // a non-null list, possibly empty.
            if (mCategoryAlertList == null) {
                mCategoryAlertList = new ArrayList<Category>();
            }
            AlertAdapter alertAdapter = new AlertAdapter(getActivity(), mCategoryAlertList);
            mGridView = (GridView) view.findViewById(R.id.gridview_alert);
            mGridView.setAdapter(alertAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    try {
                        Analytics.ID = String.valueOf(mFeature.id);
                        Analytics.sendEvent("alert category", "click", Analytics.ID);
                        // Reads the item from the adapter, so the opened category is the object
                        // shown in the clicked cell.
                        Category category = (Category) mGridView.getAdapter().getItem(position);

                        // Passes boolBack true, so Back in AlertInfoActivity rebuilds this
                        // fragment instead of going to MainActivity.
                        AlertInfoActivity.newInstance(getActivity(), category, redirectCAClass, mFeature, true);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * This method will check if the GPS is enables or not in order to show message in case of no gps activated
     */
    private boolean checkForGPS() {
        try {
            final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider is checked; network-based location being on does not count.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showAlertNoGPGS();
                return false;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
            // A failed check counts as GPS off, which also keeps onActivityResult from starting
            // the location task.
            return false;
        }
        return true;
    }

    /**
     * This method will alert the user in case of a turned off GPS and redirect the user to the settings
     */
    void showAlertNoGPGS() {
        try {
            // Dismisses a dialog left from an earlier check, so a re-check from onActivityResult
            // never stacks two dialogs.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Pour utiliser ce module, veuillez activer la localisation de votre " +
                    "téléphone\nAccéder au panneau de configuration ?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Uses the fragment's startActivityForResult, so the result
                                // reaches this fragment's onActivityResult with request code 0.
                                startActivityForResult(new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                        ACTION_LOCATION_SOURCE_SETTINGS);
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Declining closes the whole hosting activity, not just this
                                // fragment.
                                getActivity().finish();
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling with Back or an outside touch finishes the activity, the
                            // same as the negative button.
                            getActivity().finish();
                        }
                    });
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * This method will listen to the results returned from the location settings page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // resultCode and data are ignored; the provider state is checked again instead, which
            // shows the dialog again if GPS is still off.
            switch (requestCode) {
                case ACTION_LOCATION_SOURCE_SETTINGS:
                    if (checkForGPS()) {
                        // Started only once GPS is on, and the resulting location is delivered to
                        // onTaskComplete.
                        new WaitForLocTask(getActivity(), this).execute();
                    }
                // The case above falls through into default, which only breaks.
                default:
                    break;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * This method will listen to the results returned from the async task
     */
    @Override
    public void onTaskComplete(Location result) {
        try {
            // The location is only logged; this class keeps nothing from it.
            Log.w(TAG, "onTaskComplete");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Fragment has no Back callback, so this runs only if the host activity calls it, and it only
     * records the analytics event.
     */
    public void onBackPressed() {
        try {
            Analytics.sendEvent("button", "click", "back");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
