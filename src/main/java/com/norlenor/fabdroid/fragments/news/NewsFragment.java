/*
 * Shows a paged list of news for one category, or for all news on the general tab, and opens an
 * item when it is tapped. onCreateView reads the fragment arguments, builds the request uri from
 * the category id and asks for the first page of 10 through initAdapter. Pages arrive in
 * onRefreshSuccess, which merges them into mNewsList and refreshes mAdapter. onScrollStateChanged
 * asks for the next page while isLastPage is false. onItemClick sends the user to registration or
 * to NewsItemActivity, depending on the feature's login_prompt_on value and the session.
 */
package com.norlenor.fabdroid.fragments.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.news.NewsItemActivity;
import com.norlenor.fabdroid.activities.register.MainRegisterActivity;
import com.norlenor.fabdroid.adapter.NewsAdapter;
import com.norlenor.fabdroid.base.fragment.BaseListFragment;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.News;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.fabdroid.view.TabListener;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * NewsFragment contains a list which displays news item and extends of baseListFragment
 */


public class NewsFragment extends BaseListFragment implements BaseListFragment.ListenerRefresh {

    // keys variables
    private final static String TAG = NewsFragment.class.getSimpleName();

    // members variables
    private List<News> listNews;
    /**
     * Backing list for mAdapter, which is built over it in onCreateView. onRefreshSuccess changes
     * this list in place and then calls notifyDataSetChanged, so the same list object has to stay
     * in use.
     */
    public List<News> mNewsList;
    public NewsAdapter mAdapter;

    /**
     * Allows to get a new instance of NewsFragment
     *
     * @param catId the category of the news to display
     * @param feature the feature the list belongs to
     * @return NewsFragment
     */
    public static NewsFragment newInstance(Integer catId, Feature feature) {
        // catId is an Integer that putInt unboxes, so a null catId throws here; the catch then
        // makes newInstance return null.
        try {
            NewsFragment newsFragment = new NewsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("CATEGORY", catId);
            bundle.putParcelable("PARAM_FEATURE", feature);
            newsFragment.setArguments(bundle);
            return newsFragment;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    /**
     * Allows to set catId in order to get the tag of the news (Tab General or not)
     */
    public void getbundle() {
        try {
            // A missing "CATEGORY" key makes getInt return 0. If there are no arguments at all,
            // the exception is caught and categorie_id and mFeature keep their previous values.
            categorie_id = getArguments().getInt("CATEGORY");
            mFeature = (Feature) getArguments().getParcelable("PARAM_FEATURE");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.fragment_baselist, container, false);
            // Must run before the uri is built below, because the uri depends on categorie_id.
            getbundle();
            getSettings();
            // onRefreshSuccess calls equals on TabListener.tabTag, so this shared static gets the
            // general label when no tab has set it yet.
            if (TabListener.tabTag == null) {
                TabListener.tabTag = "G\u00e9n\u00e9ral";
            }
            // the general tab loads every news, other tabs filter on their category
            uri = !categorie_id.equals(ConstantsSDK.TAB_GENERAL_ID)
                    ? ConstantsSDK.URL_NEWS + "?category=" + categorie_id : ConstantsSDK.URL_NEWS;
            textEmpty = getString(R.string.empty_news);
            drawableEmpty = R.drawable.empty_news;
            handleSwipe(view);
            initPb(view, R.id.progressbar_listview);
            // Creates mNewsList and requests the first page from uri, so uri has to be assigned
            // above first.
            initAdapter();
            initListFragment(this);
            // Built after initAdapter so that the adapter wraps the list created there rather than
            // null.
            mAdapter = new NewsAdapter(getActivity().getApplicationContext(), mNewsList);
            return view;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            initListview();
            // lv is null until this point, which is why the footer code in onRefreshSuccess and
            // onScrollStateChanged checks it before use.
            setListAdapter(mAdapter);
            lv = getListView();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // analytics
            Analytics.ID = String.valueOf(id);
            // The row id from the AdapterView is sent as the label of the "news post" click event.
            Analytics.sendEvent("news post", "click", Analytics.ID);

            // check whether the user is logged in or not, if there is a login requirement
            SessionManager session;
            session = new SessionManager(getActivity());
            // An empty login_prompt_on opens the item without any session check. A value of "item"
            // sends users who are not logged in to MainRegisterActivity. Any other value opens the
            // item directly.
            if (!Helper.isNotEmptyString(mFeature.login_prompt_on)) {
                if (categorie_id.equals(ConstantsSDK.TAB_GENERAL_ID)) {
                    if ("saint_martin".equals("smartcci") && mNewsList.get(position).categories != null && mNewsList.get(position).categories.size() > 0) {
                        NewsItemActivity.newInstance(getActivity(), mNewsList.get(position), mNewsList.get(position).admin, "GENERAL", mFeature);
                    } else {
                        NewsItemActivity.newInstance(getActivity(), mNewsList.get(position), mNewsList.get(position).admin, tag, mFeature);
                    }
                } else {
                    if ("saint_martin".equals("smartcci") && mNewsList.get(position).categories != null && mNewsList.get(position).categories.size() > 0) {
                        NewsItemActivity.newInstance(getActivity(), mNewsList.get(position), mNewsList.get(position).admin, mNewsList.get(position).categories.get(0).name, mFeature);
                    } else {
                        NewsItemActivity.newInstance(getActivity(), mNewsList.get(position), mNewsList.get(position).admin, tag, mFeature);
                    }
                }
            } else {
                if (mFeature.login_prompt_on.equals("item")) {
                    if (!session.isLoggedIn()) {
                        MainRegisterActivity.newInstance(getActivity(), mFeature);
                    } else {
                        if ("saint_martin".equals("smartcci") && mNewsList.get(position).categories != null && mNewsList.get(position).categories.size() > 0) {
                            NewsItemActivity.newInstance(getActivity(), mNewsList.get(position), mNewsList.get(position).admin, mNewsList.get(position).categories.get(0).name, mFeature);
                        } else {
                            NewsItemActivity.newInstance(getActivity(), mNewsList.get(position), mNewsList.get(position).admin, tag, mFeature);
                        }
                    }
                } else {
                    if ("saint_martin".equals("smartcci") && mNewsList.get(position).categories != null && mNewsList.get(position).categories.size() > 0) {
                        NewsItemActivity.newInstance(getActivity(), mNewsList.get(position), mNewsList.get(position).admin, mNewsList.get(position).categories.get(0).name, mFeature);
                    } else {
                        NewsItemActivity.newInstance(getActivity(), mNewsList.get(position), mNewsList.get(position).admin, tag, mFeature);
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void getSettings() {
    }

    /**
     * Allows to init the list and load its first page
     */
    private void initAdapter() {
        try {
            mNewsList = new ArrayList<News>();
            // Asks for pages of 10. The same 10 is the threshold that onRefreshSuccess uses to set
            // isLastPage.
            updateList(10, uri);
            // Hides the first-load spinner as soon as the request has been issued.
            mProgressBarFirstLoad.setVisibility(View.GONE);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onRefreshSuccess(JSONArray news) {
        try {
            // On the general tab there are three cases. When currentPage is 2, the list is cleared
            // and refilled with the parsed page. When the list is empty, the page is appended as
            // is. Otherwise only items that the list does not already contain, by News.equals, are
            // appended.
            if (TabListener.tabTag.equals("G\u00e9n\u00e9ral")) {
                if (currentPage == 2) {
                    listNews = (List<News>) (List) Helper.parseObjectFromJSONArray(news, new News(), SingletonDate.getDatetimeFormat());
                    // Removing the list from itself empties it while keeping the same object that
                    // the adapter wraps.
                    mNewsList.removeAll(mNewsList);
                    mNewsList.addAll(listNews);
                } else if (mNewsList.size() == 0) {
                    listNews = (List<News>) (List) Helper.parseObjectFromJSONArray(news, new News(), SingletonDate.getDatetimeFormat());
                    mNewsList.addAll(listNews);
                } else {
                    listNews = (List<News>) (List) Helper.parseObjectFromJSONArray(news, new News(), SingletonDate.getDatetimeFormat());
                    for (News n : listNews) {
                        if (!mNewsList.contains(n)) {
                            mNewsList.add(n);
                        }
                    }
                }
            } else {
                // Tabs other than the general tab always merge without duplicates. contains is a
                // linear scan, so each page costs the page size times the list size.
                listNews = (List<News>) (List) Helper.parseObjectFromJSONArray(news, new News(), SingletonDate.getDatetimeFormat());
                for (News n : listNews) {
                    if (!mNewsList.contains(n)) {
                        mNewsList.add(n);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            // A short page ends paging. For example, 7 parsed items give 7 < 10, so isLastPage
            // becomes true and onScrollStateChanged stops requesting more.
            isLastPage = listNews.size() < 10 || listNews.size() == 0;
            // Only a page of exactly one item removes the loading footer here. For other sizes,
            // the footer is removed at the next scroll state change that does not trigger a load.
            if (listNews.size() == 1 && lv != null) {
                lv.removeFooterView(mProgressBarLoadMess);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        try {
            // this.scrollState still holds the previous state, so a load starts only on a direct
            // change from touch scrolling to idle. A fling passes through SCROLL_STATE_FLING first
            // and does not match.
            if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLastPage) {
                if (lv != null) {
                    lv.addFooterView(mProgressBarLoadMess);
                    mProgressBarLoadMess.setVisibility(View.VISIBLE);
                }
                mProgressBarFirstLoad.setVisibility(View.VISIBLE);
                updateList(10, uri);
            } else if (lv != null) {
                lv.removeFooterView(mProgressBarLoadMess);
            }
            // Stored after the comparison so that the next callback can see this change.
            this.scrollState = scrollState;

        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }
}
