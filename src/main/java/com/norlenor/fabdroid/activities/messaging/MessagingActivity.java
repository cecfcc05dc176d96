/*
 * Presents the messaging inbox as two action-bar tabs, inbox and spam, linked to a pager that
 * holds one MessagingFragment per tab. onCreate opens the registration screen when the session is
 * not logged in, builds the pager and tabs, and then restores the saved tab. Selecting a page
 * selects the matching tab, records the position and asks that page's fragment to load
 * conversations of the matching status. The tab index is saved under "tab" in onSaveInstanceState.
 * The new-message menu item opens NewMessageActivity for the current session user.
 */
package com.norlenor.fabdroid.activities.messaging;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.register.MainRegisterActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.base.BaseFeedActivity;
import com.norlenor.fabdroid.bean.Conversation;
import com.norlenor.fabdroid.fragments.messaging.MessagingFragment;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.PagerAdapterString;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.view.NonSwipeableViewPager;
import com.norlenor.fabdroid.view.TabListener;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

public class MessagingActivity extends BaseFeedActivity implements MessagingFragment.OnFragmentInteractionListener {

    public static final String LABEL = "messaging";
    /**
     * Tab titles, also used as tab tags; their order fixes the page index, and index 0 is the one
     * mapped to the reception status.
     */
    public static final String RECPETION = "Boite de réception";
    public static final String SPAM = "Indésirables";
    /**
     * Updated by the page listener to the index of the page last selected.
     */
    public int currentPosition;
    public static String tag;
    ViewPager mViewPager;
    private SessionManager session;
    private SearchView mSearchView;

    public static void newInstance(Object context) {

        try {
            Activity mActivity = (Activity) context;
            Intent myIntent = new Intent(mActivity, MessagingActivity.class);
            mActivity.startActivity(myIntent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_messaging);

            // Session manager
            session = new SessionManager(getApplicationContext());

            // The registration screen is only launched on top; this activity still goes on to
            // build its pager below it.
            if (!session.isLoggedIn()) {
                displayOverlay();
            }

            initPager();
            // Has to follow initPager, because the tabs it selects are only added there; 0 is the
            // default when no "tab" value was saved.
            if (savedInstanceState != null) {
                _actionBar.setSelectedNavigationItem(savedInstanceState.getInt("tab", 0));
            }
        } catch (Exception e) {
            new ExceptionUtils(e);

        }
    }


    public void displayOverlay() {
        try {
            MainRegisterActivity.newInstance(this, mfeature);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void initPager() {
        try {
            // Tab navigation mode is set before any tab is added in the loop below.
            _actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            List<String> titles = new ArrayList<String>();
            titles.add(RECPETION);
            titles.add(SPAM);
            //Populate Viewpager
            PagerAdapterString pagerAdapter = new PagerAdapterString(getSupportFragmentManager(), titles, MessagingFragment.class.getName(), mfeature
            );
            mViewPager = (NonSwipeableViewPager) findViewById(R.id.pager);
            ViewPager.SimpleOnPageChangeListener pagelistener = new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    try {
                        super.onPageSelected(position);
                        _actionBar.setSelectedNavigationItem(position);
                        currentPosition = position;
                        // Position 0 maps to RECEPTION and any other position to SPAM; with the
                        // two titles that is index 1.
                        Conversation.Status status = position == 0 ? Conversation.Status.RECEPTION : Conversation.Status.SPAM;
                        // The fragment is looked up from the adapter each time, so a failing
                        // lookup or cast only lands in the catch and no list is loaded.
                        MessagingFragment mFragment = (MessagingFragment) pagerAdapter.getRegisteredFragment(position);
                        mFragment.getConversations(status);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

            };
            pagerAdapter.getRegisteredFragment(0);
            mViewPager.setAdapter(pagerAdapter);
            mViewPager.setOnPageChangeListener(pagelistener);


            // Tabs are added in the same order as titles, so each tab index matches its page
            // index, which the page listener relies on.
            for (String title : titles) {
                // chargement de la police
                SpannableString s = TypefaceSpan.setActionBarTabsTitle(getApplicationContext(), title);
                // Each tab gets a title styled through TypefaceSpan, uses the plain title as its
                // tag and receives a TabListener built on the pager.
                ActionBar.Tab tab = _actionBar.newTab().setText(s)
                        .setTag(title)
                        .setTabListener(new TabListener<>(
                                mViewPager));
                _actionBar.addTab(tab);
            }

        } catch (Exception e) {
            new ExceptionUtils(e);

        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // Stores the selected tab under "tab", the key onCreate reads back after the pager has
            // been rebuilt.
            outState.putInt("tab", getActionBar().getSelectedNavigationIndex());
        } catch (Exception e) {
            new ExceptionUtils(e);

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_messaging, menu);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The new-message item opens NewMessageActivity with the session's user id; any other
            // item goes to the superclass.
            if (id == R.id.action_new_message) {
                NewMessageActivity.newInstance(this, FabdroidApplication.getSession().getUserId(), mfeature);
                return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {

            new ExceptionUtils(e);
        }
        // Reached only when the handling above threw, so the item is reported as not handled.
        return false;
    }

    @Override
    public void onFragmentInteraction(String id) {

    }

}
