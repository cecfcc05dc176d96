/*
 * Shows a paged list of users in a ContactAdapter and supports search from the action bar.
 * initData needs rootView to be set first. It requests page 1 from URL_USERS, binds the views and
 * adapter, and then loads each further page when the list is scrolled to its end. initAdapter
 * appends each page to the shared mUserList, leaving out any user whose id matches user_id. Paging
 * is coordinated by currentPage, isLoading and isFinish. searchUser replaces the list contents and
 * sets isFinish, which keeps scrolling from appending contact pages afterwards.
 */
package com.norlenor.fabdroid.base.fragment;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.ContactAdapter;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.queries.QueriesGetList;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public abstract class BaseMessagingFragment extends Fragment implements SearchView.OnQueryTextListener {

    public static final String TAG = "BaseFragment";
    /**
     * This is both the page size sent with each request and the threshold for detecting the last
     * page: any page shorter than 20 ends paging.
     */
    private static final int PER_PAGE = 20;
    public List<User> mUserList;
    protected ListView ls;
    protected View rootView;
    /**
     * This holds the page most recently requested. initAdapter's error callback rolls it back so
     * the failed page is requested again.
     */
    private int currentPage = 1;
    /**
     * Once true, no further scroll loads are started. It is set by a short or empty page and by
     * any successful search.
     */
    private boolean isFinish = false;
    /**
     * Blocks overlapping requests while one page is in flight, since onScroll fires repeatedly at
     * the list end.
     */
    private boolean isLoading = false;

    private ProgressBar mProgressBar;
    private ContactAdapter mAdapter;
    private View mNothingToShow;

    /**
     * The custom title bar is hidden while the search field is open and shown again when it
     * closes. Returning false from onClose keeps SearchView's default close behaviour.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            super.onCreateOptionsMenu(menu, inflater);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

            SearchView searchView = (SearchView) searchItem.getActionView();

            final TextView mTitleCustomBar = (TextView) getActivity().findViewById(R.id.title_custom_bar);
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mTitleCustomBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    try {
                        mTitleCustomBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                    return false;
                }
            });

            searchView.setOnQueryTextListener(this);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    /**
     * The first page is requested before the views and adapter are assigned here, so its callback
     * relies on them being set by the time it runs.
     */
    protected void initData(final String user_id) {
        try {
            mUserList = new ArrayList<>();

            initAdapter(currentPage, user_id);

            mProgressBar = (ProgressBar) rootView.findViewById(R.id.new_message_pb);
            mNothingToShow = rootView.findViewById(R.id.nothing_to_show);
            ls = (ListView) rootView.findViewById(R.id.listview);

            mAdapter = new ContactAdapter(getActivity(), mUserList);
            ls.setAdapter(mAdapter);

            ls.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    try {
                        // Load the next page once the end of the list is reached
                        if (totalItemCount + firstVisibleItem + visibleItemCount != 0)
                            if (totalItemCount == (firstVisibleItem + visibleItemCount)) {
                                // The page is advanced before the request starts. The isLoading
                                // flag then keeps further scroll events from issuing another
                                // request until this one calls back.
                                if (isFinish == false && !isLoading) {
                                    mProgressBar.setVisibility(View.VISIBLE);

                                    isLoading = true;
                                    currentPage++;
                                    initAdapter(currentPage, user_id);
                                }
                            }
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
     * page is captured by the callbacks so that a failure can restore the counter relative to the
     * page actually requested.
     */
    protected void initAdapter(final int page, final String user_id) {
        try {
            final String url = ConstantsSDK.URL_USERS;
            QueriesGetList queriesGetList = new QueriesGetList(getActivity(), new QueriesGetList.Listener() {
                @Override
                public void onError(Exception e) {
                    try {
                        isLoading = false;
                        // If page 3 fails, currentPage drops back to 2, and the next scroll to the
                        // end increments it and retries page 3.
                        currentPage = page - 1;
                        mProgressBar.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        new ExceptionUtils(ex);
                    }
                }

                @Override
                public void onSuccess(JSONArray array) {
                    try {
                        isLoading = false;
                        // An empty page while the list is still empty shows the placeholder, any
                        // other empty page ends paging, and a non-empty page is appended.
                        if (mUserList.isEmpty() && array.length() == 0)
                            mNothingToShow.setVisibility(View.VISIBLE);
                        else if (array.length() == 0) {
                            isFinish = true;
                            mProgressBar.setVisibility(View.GONE);
                        } else {

                            // A full page of 20 keeps paging open; a page of 13, for example,
                            // marks the end. The check uses the raw array length, so filtered-out
                            // users do not affect it.
                            if (array.length() < PER_PAGE)
                                isFinish = true;

                            // The parsed result is cast through Object so it can be treated as a
                            // List of User.
                            List<User> tempUsers = (List<User>) (Object) Helper.
                                    parseObjectFromJSONArray(array, new User(), SingletonDate.getDateYearFormat());
                            // Ids are compared as strings, so only the entry whose id text equals
                            // user_id is left out.
                            for (User user : tempUsers)
                                if (!String.valueOf(user.getId()).equals(user_id))
                                    mUserList.add(user);
                            mAdapter.notifyDataSetChanged();
                            mProgressBar.setVisibility(View.GONE);
                            mNothingToShow.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
            queriesGetList.getJSONArray(url, page, PER_PAGE, null, "application/version.v2");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * If encoding fails or the query is empty, tempUser stays empty and the bare search URL is
     * requested without a search parameter. isFinish is never reset here, so after any successful
     * search, scrolling no longer appends contact pages for the life of this fragment.
     */
    protected void searchUser(final String user, final String user_id) {
        try {
            String tempUser = "";
            try {
                tempUser = URLEncoder.encode(user, "utf-8");
            } catch (Exception e) {
                new ExceptionUtils(e);
            }

            final String url = tempUser.isEmpty() ? ConstantsSDK.URL_SEARCH : ConstantsSDK.URL_SEARCH + "?search=" + tempUser;

            QueriesGetList queriesGetList = new QueriesGetList(getActivity(), new QueriesGetList.Listener() {
                // On failure the current list and the placeholder are left exactly as they were.
                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onSuccess(JSONArray array) {
                    try {
                        isFinish = true;
                        if (array.length() == 0) {
                            mNothingToShow.setVisibility(View.VISIBLE);
                            // Search results replace the list instead of appending, and an empty
                            // result clears it. isFinish is set so contact pages are not appended.
                            mUserList.clear();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            List<User> tempUsers = (List<User>) (Object) Helper.parseObjectFromJSONArray
                                    (array, new User(), SingletonDate.getDateYearFormat());
                            mUserList.clear();
                            for (User user : tempUsers)
                                if (!String.valueOf(user.getId()).equals(user_id))
                                    mUserList.add(user);
                            mAdapter.notifyDataSetChanged();
                            mNothingToShow.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
            queriesGetList.getJSONArray(url, 0, 0, null, "application/version.v2");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
