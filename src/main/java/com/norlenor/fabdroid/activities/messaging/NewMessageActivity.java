/*
 * Lets the user search for a person and start a new conversation with them. newInstance passes the
 * current user id and a Feature; onCreate stores them in static fields, styles the action bar from
 * the Feature and adds a PlaceholderFragment on first creation. The fragment lists users, runs a
 * search on each query change or submit, and opens ConversationActivity with IS_NEW set for the
 * tapped user. The static fields let the static nested fragment read the values, so getBundle must
 * run before the fragment view is built.
 */
package com.norlenor.fabdroid.activities.messaging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.base.fragment.BaseMessagingFragment;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class NewMessageActivity extends FragmentActivity {

    /**
     * Static, so PlaceholderFragment, a static nested class, can reach them; each onCreate with
     * extras overwrites them for every instance.
     */
    protected static String user_id;
    /**
     * Private key: only newInstance writes it, so callers outside this class pass the user id
     * through that method.
     */
    private static final String PARAM = "PARAM";
    public static final String PARAM_FEATURE = "PARAM_FEATURE";
    private SearchView mSearchView;
    private MenuItem searchItem;
    protected static Feature mFeature;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_new_message);

            // Must run before getCustomActionBar, which reads mFeature.title and mFeature.color.
            getBundle();

            getCustomActionBar();

            // The fragment is added only on first creation; after recreation the FragmentManager
            // restores it.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, new PlaceholderFragment())
                        .commit();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void getCustomActionBar() {
        try {
            // If no Feature was passed, mFeature is null and this throws, so the catch leaves the
            // action bar unstyled and the Up button is never enabled.
            TypefaceSpan.setActionBarBase(getApplicationContext(), getActionBar(), mFeature.title);

            //on change la couleur de support si nécéssaire
            if (mFeature.color != null) {
                // Color.parseColor rejects a badly formed color string with
                // IllegalArgumentException; swallowing it keeps the default color and still
                // enables the Up button below.
                try {
                    Helper.changeActionBarColor(Color.parseColor(mFeature.color), getActionBar());
                } catch (IllegalArgumentException e) {
                }
            }

            // Show the Up button in the action bar.
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void getBundle() {
        try {
            // With no extras the static fields keep whatever an earlier instance stored in them.
            if (getIntent().getExtras() != null) {
                Bundle params = getIntent().getExtras();
                user_id = params.getString(PARAM);
                mFeature = (Feature) params.getParcelable(PARAM_FEATURE);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public static void newInstance(Object activity, String id, Feature mFeature) {

        try {
            // A context that is not an Activity makes the cast throw, and the catch then starts
            // nothing.
            Intent i = new Intent((Activity) activity, NewMessageActivity.class);
            Bundle params = new Bundle();
            params.putString(PARAM, id);
            params.putParcelable(PARAM_FEATURE, mFeature);
            i.putExtras(params);
            ((Activity) activity).startActivity(i);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_directory_search, menu);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The action bar Up button is treated as back, and the item is still passed on to the
            // superclass.
            if (id == android.R.id.home) {
                this.onBackPressed();
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            new ExceptionUtils(e);
            // False is returned only when handling threw.
            return false;
        }
    }


    public static class PlaceholderFragment extends BaseMessagingFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            try {
                super.onCreate(savedInstanceState);
                // Lets the fragment take part in the options menu, where the search menu inflated
                // by the activity sits.
                setHasOptionsMenu(true);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            try {

                // initData runs with the static user_id before initClick, which attaches the
                // handler to the ls ListView held by the base fragment.
                rootView = inflater.inflate(R.layout.fragment_new_message, container, false);
                initData(user_id);
                initClick(ls);

            } catch (Exception e) {
                new ExceptionUtils(e);
                // A null view leaves the fragment without any content.
                return null;
            }
            return rootView;
        }

        private void initClick(final ListView listView) {
            try {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        try {
                            Intent intent = new Intent(getActivity(), ConversationActivity.class);
                            // IS_NEW makes ConversationActivity's onBackPressed relaunch
                            // MessagingActivity, so back leads to the inbox rather than to this
                            // screen.
                            intent.putExtra(ConversationActivity.IS_NEW, true);
                            // Each extra takes the adapter item at the tapped position and casts
                            // it to User; an item of another type throws, and the catch skips the
                            // launch.
                            intent.putExtra(ConversationActivity.RECEIVER_ID, ((User) listView.getAdapter().getItem(position)).getId());
                            intent.putExtra(ConversationActivity.RECEIVER_NAME, ((User) listView.getAdapter().getItem(position)).getFullName());
                            intent.putExtra(ConversationActivity.RECEIVER_AVATAR, ((User) listView.getAdapter().getItem(position)).getAvatar());
                            intent.putExtra(PARAM_FEATURE, mFeature);
                            // CLEAR_TOP reuses a running ConversationActivity by closing what sits
                            // above it, and NEW_TASK starts it in a new task only when none
                            // already holds it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }


        @Override
        public boolean onQueryTextSubmit(String query) {
            try {
                // Both listeners run the same search with the static user_id; returning false
                // leaves the SearchView to perform its default action.
                searchUser(query, user_id);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            try {
                // Runs on every keystroke, including when the field is cleared to an empty string.
                searchUser(newText, user_id);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return false;
        }

    }


}
