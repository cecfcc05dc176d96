/*
 * Shows a screen with one button in a fragment and a close item in the menu. Both the button and
 * the close item send an analytics event and hand the redirect class to Helper.finishGoTo. That
 * class comes in through the Intent extras, which getBundle reads into the activity field.
 * onCreate then copies it into PlaceholderFragment's arguments, and the fragment reads it back in
 * its own getBundle. The feature from the extras is used only to colour and title the action bar.
 */
package com.norlenor.fabdroid.alert;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class AlertSendActivity extends BaseActivity {
    static final String PARAM_REDIRECT_ACTIVITY = "PARAM_REDIRECT_ACTIVITY";
    /**
     * Redirect class read from the extras, or null when they lack it. It is used by the close menu
     * item and copied into the fragment.
     */
    private Class activityRedirctString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_alert_send);
            // getBundle must come before the fragment is built, because the redirect class is
            // copied into the fragment's arguments at creation.
            getBundle();
            // On re-creation the framework restores the fragment itself, so adding it again would
            // put a second copy in the container.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().add(R.id.container, PlaceholderFragment
                        .newInstance(activityRedirctString)).commit();
            }
            hideIcon();
            initActionBar();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The feature is stored under the literal key that getBundle reads, so the two strings must
     * match.
     */
    public static void newInstance(Activity activity, Class redirectActivity, Feature feature) {
        try {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(activity, AlertSendActivity.class);
            bundle.putParcelable("PARAM_FEATURE", feature);
            bundle.putSerializable(PARAM_REDIRECT_ACTIVITY, redirectActivity);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void getBundle() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                activityRedirctString = (Class) bundle.getSerializable(PARAM_REDIRECT_ACTIVITY);
                mFeature = bundle.getParcelable("PARAM_FEATURE");
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void initActionBar() {
        try {
            ActionBar actionBar = getActionBar();
            Helper.changeActionBarColor(Color.parseColor(mFeature.color), actionBar);
            TypefaceSpan.setActionBarBase(getApplicationContext(), actionBar, mFeature.title);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            getMenuInflater().inflate(R.menu.alert_send, menu);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        // Returns true even when inflation throws, so the menu is still shown, possibly without
        // items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();

            // Only the close item is handled here; any other item goes to the superclass.
            if (id == R.id.action_close) {
                Analytics.sendEvent("button", "click", "close alert");
                Helper.finishGoTo(this, activityRedirctString);
                return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            new ExceptionUtils(e);
            // Returning false after an exception reports the item as not handled.
            return false;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment implements View.OnClickListener {
        /**
         * Same value as the activity's key, but it is read from the fragment's arguments, not from
         * the Intent.
         */
        static final String PARAM_REDIRECT_ACTIVITY = "PARAM_REDIRECT_ACTIVITY";
        private Class activityRedirctString;

        /**
         * Returns a new instance of this fragment for the given redirect activity.
         */
        public static PlaceholderFragment newInstance(Class redirectActivity) {
            // Keeping the class in the arguments lets it survive when the framework re-creates the
            // fragment, because arguments are restored on re-creation.
            try {
                PlaceholderFragment fragment = new PlaceholderFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(PARAM_REDIRECT_ACTIVITY, redirectActivity);
                fragment.setArguments(bundle);
                return fragment;
            } catch (Exception e) {
                new ExceptionUtils(e);
                return null;
            }
        }

        /**
         * The framework re-creates fragments through this public no-argument constructor, so it
         * has to stay.
         */
        public PlaceholderFragment() {
        }

        /**
         * With null arguments the field stays null, and the click then passes null to
         * Helper.finishGoTo.
         */
        public void getBundle() {
            try {
                Bundle bundle = getArguments();
                if (bundle != null) {
                    activityRedirctString = (Class) bundle.getSerializable(PARAM_REDIRECT_ACTIVITY);
                }
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            try {
                View rootView = inflater.inflate(R.layout.fragment_alert_send, container, false);

                TextView btn = (TextView) rootView.findViewById(R.id.alert_send_btn);
                TypefaceSpan.setRalewayTypeface(getActivity(), btn);
                btn.setOnClickListener(this);
                // It is enough to read the arguments here, after the listener is attached, because
                // no click can arrive before the view is returned.
                getBundle();
                return rootView;
            } catch (Exception e) {
                new ExceptionUtils(e);
                return null;
            }
        }

        @Override
        public void onClick(View v) {
            try {
                // The check on the view id lets this listener ignore any other view that might
                // share it.
                if (v.getId() == R.id.alert_send_btn) {
                    Analytics.sendEvent("button", "click", "end alert");
                    Helper.finishGoTo(getActivity(), activityRedirctString);
                }
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

    }
}
