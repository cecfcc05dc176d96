/*
 * Shared base for directory screens: it builds action bar tabs for the directory feature and
 * connects a search view that filters the loaded contacts. initBase must run before searching,
 * since it supplies the URI for reloading contacts and the listener that receives query text and
 * close events. Typing builds a suggestion list from contactEntities entries whose name or phone
 * matches, and forwards the lowercased text to the listener; submitting forwards the text as
 * typed. The search view's own close listener notifies the listener and shows the title again,
 * while this class's onClose reloads contactEntities from the URI.
 */
package com.norlenor.fabdroid.base.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.base.BaseFeedActivity;
import com.norlenor.fabdroid.bean.Category;
import com.norlenor.fabdroid.bean.Directory;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.QueriesHelper;
import com.norlenor.fabdroid.view.TabListenerDirectory;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDirectoryActivity extends BaseFeedActivity implements SearchView.OnCloseListener, SearchView.OnQueryTextListener, View.OnClickListener {


    public static final String TAG = "BaseDirectoryActivity";
    /**
     * Static, so it outlives a single activity; onDestroy clears it only while it still belongs to
     * this activity's menu, so a newer instance's view is kept.
     */
    public static SearchView mSearchView;
    private MenuItem searchItem;
    private ListenerDirectory _listener;
    /**
     * The list searched by onQueryTextChange; onClose replaces it with a fresh load from _uri.
     */
    protected List<Directory> contactEntities = new ArrayList<>();
    protected Uri _uri;

    /**
     * Callbacks a subclass passes to initBase: onSuccess gets the current query text and
     * onCloseSearch runs when the search view closes.
     */
    public interface ListenerDirectory{

        void onSuccess(String text);
        void onCloseSearch();
    }


    protected void initBase(Uri uri, ListenerDirectory _listener) {

        this._uri = uri;
        this._listener = _listener;
    }

    /**
     * Switches the action bar to tab mode. Only when the activity's simple class name is
     * DirectoryActivity does it add a fixed "Général" tab tagged with the general id, then one tab
     * per category of mfeature tagged with that category's id. Each tab gets a
     * TabListenerDirectory built with anonymousClass, and any other activity is left in tab mode
     * with no tabs.
     */
    protected void generateSlipTab(Activity activity, Class anonymousClass) {
        try {
            _actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            String tmpNameClass = activity.getClass().getSimpleName();

            if (tmpNameClass.equals("DirectoryActivity")) {

                List<Category> c = mfeature.categories;
                TabListenerDirectory tabListenerGeneral = new TabListenerDirectory(this, String.valueOf(ConstantsSDK.TAB_GENERAL_ID), anonymousClass, mfeature);
                SpannableString title = TypefaceSpan.setActionBarTabsTitle(getApplicationContext(), "Général");
                ActionBar.Tab tab = _actionBar.newTab().setText(title).setTabListener(tabListenerGeneral).setTag(ConstantsSDK.TAB_GENERAL_ID);
                _actionBar.addTab(tab);

                // A null category list leaves only the general tab.
                if (c != null) {
                    for (Category cat : c) {
                        TabListenerDirectory tabListener = new TabListenerDirectory(this, cat.id, anonymousClass, mfeature);
                        SpannableString t = TypefaceSpan.setActionBarTabsTitle(getApplicationContext(), cat.name);
                        ActionBar.Tab t1 = _actionBar.newTab().setText(t).setTabListener(tabListener).setTag(cat.id);
                        _actionBar.addTab(t1);
                    }
                }
            }
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            getMenuInflater().inflate(R.menu.menu_directory_search, menu);
            searchItem = menu.findItem(R.id.action_search);
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mSearchView = (SearchView) searchItem.getActionView();
            mSearchView.setOnSearchClickListener(this);
            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    try {
                        _listener.onCloseSearch();
                        TextView tv = (TextView) findViewById(R.id.title_custom_bar);
                        tv.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        new ExceptionUtils(ex);
                    }
                    // Returning false lets the search view carry out its default close behaviour.
                    return false;
                }

            });
            mSearchView.setOnQueryTextListener(this);
        } catch (Exception ex) {

            new ExceptionUtils(ex);
        }
        return true;
    }

    @Override
    public void onClick(View view) {

        try {
            TextView tv = (TextView) findViewById(R.id.title_custom_bar);
            // Hides the custom title while the search field is open; the close listener shows it
            // again.
            tv.setVisibility(View.GONE);
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    @Override
    public boolean onClose() {

        try {
            contactEntities.clear();
            // The list is replaced by a new one, so the clear above only empties the old list
            // object.
            contactEntities = QueriesHelper.getContactEntities( this, _uri);
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {

        try {
            // Matching ignores case because both the query and each name and phone are lowercased,
            // so an empty query matches every contact. A contact with a null name or phone throws,
            // which skips the listener call.
            String queryString = text.toLowerCase();
            final String[] columns = {"_id",
                    "name",
                    "subtitle",
                    "category",
                    "phone",
                    "email"};
            int i = 0;
            MatrixCursor cursor = new MatrixCursor(columns);
            // One array is reused for every row, since addRow copies its values. Only the id and
            // name columns are filled; the other columns stay null.
            String[] temp = new String[6];
            for (Directory it : contactEntities) {
                if (it.name.toLowerCase().contains(queryString) || it.phone.toLowerCase().contains(queryString)) {
                    // Row ids count matches only: 0, 1, 2, and so on.
                    temp[0] = Integer.toString(i++);
                    temp[1] = it.name;
                    cursor.addRow(temp);
                }
            }

            final String[] from = new String[]{"name",
                    "subtitle",
                    "phone",
                    "email"};
            // There are four source columns but one target view, and SimpleCursorAdapter binds
            // columns only up to the number of view ids, so only name reaches search_item.
            final int to[] = new int[]{R.id.search_item};

            final SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(this, R.layout.search_item, cursor, from, to, 0);
            final SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setSuggestionsAdapter(cursorAdapter);

            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int position) {
                    return true;
                }

                @Override
                public boolean onSuggestionClick(int position) {

                    try {
                        MatrixCursor cursor = (MatrixCursor) cursorAdapter.getItem(position);
                        // Column 1 is name, so the tapped suggestion's name becomes the query
                        // without submitting it.
                        searchView.setQuery(cursor.getString(1), false);
                        searchView.clearFocus();
                    } catch (Exception ex) {
                        new ExceptionUtils(ex);
                    }
                    return true;
                }
            });


            // The listener gets the lowercased text on every change.
            _listener.onSuccess(queryString);
        } catch (Exception ex) {

            new ExceptionUtils(ex);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        try {
            // Unlike onQueryTextChange, this passes the text as typed, without lowercasing it.
            _listener.onSuccess(text);
            ((SearchView) searchItem.getActionView()).clearFocus();
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
        // Returning true marks the submit as handled, so the search view takes no default action.
        return true;
    }

    @Override
    protected void onDestroy() {
        if (searchItem != null && mSearchView == searchItem.getActionView()) {
            mSearchView = null;
        }
        super.onDestroy();
    }


}
