/*
 * Base for list screens that load a JSON list one page at a time and hand each non-empty page to a
 * subclass-supplied ListenerRefresh. A subclass wires it up through initPb, initListview,
 * handleSwipe and initListFragment. After that, a pull-to-refresh gesture calls updateList, which
 * queries QueriesGetList for currentPage. A successful load advances the page, and either outcome
 * hides every progress indicator. The page counter is shared state: it is advanced by loads and
 * reset to 1 by the general-tab refresh and by onPause.
 */
package com.norlenor.fabdroid.base.fragment;

import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.queries.QueriesGetList;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.view.TabListener;
import com.norlenor.monsherif.utils.ExceptionUtils;

import org.json.JSONArray;

public abstract class BaseListFragment extends ListFragment implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	public static final String TAG = "BaseListFragment";
	public static final String PARAM_FEATURE = "PARAM_FEATURE";
	protected static final String PARAM_CATEGORY = "CATEGORY";


	protected String uri;
	protected Feature mFeature;
	protected String tag;

	protected ProgressBar mProgressBarFirstLoad;
	protected ProgressBar mProgressBarLoadMess;

	protected int drawableEmpty;
	protected String textEmpty;
	protected int scrollState = -1;

	/**
	 * Pages are 1-based. After a non-empty first page this becomes 2, so the next request asks for
	 * page 2; an empty page leaves it unchanged.
	 */
	protected int currentPage = 1;
	protected boolean isLastPage = false;
	protected boolean isBack = false;
	protected ListView lv;

	protected Integer categorie_id;
	private SwipeRefreshLayout swipeLayout;

	private ListenerRefresh _listener;


	public interface ListenerRefresh {
		void onRefreshSuccess(JSONArray jsonArray);
	}


	/**
	 * Must be called before any load succeeds. onSuccess calls this listener without a null check,
	 * and the resulting exception is only passed to ExceptionUtils.
	 */
	protected void initListFragment(ListenerRefresh lis) {
		_listener = lis;
	}


	protected void setEmpty(String logo, View view) {
		try {
			((TextView) view.findViewById(R.id.empty_text)).setText(logo);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	protected void setEmpty(int empty, View view) {
		try {
			((ImageView) view.findViewById(R.id.empty_logo)).setImageResource(empty);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}


	/**
	 * initPb must run first, because the footer added here is the load-more bar that initPb
	 * creates. The empty view starts hidden and is shown only after a finished load leaves the
	 * adapter with no items.
	 */
	protected void initListview() {
		try {
			getListView().setOnItemClickListener(this);
			getListView().setOnScrollListener(this);
			getListView().addFooterView(mProgressBarLoadMess);
			getListView().getEmptyView().setVisibility(View.GONE);
		} catch (Exception e){new ExceptionUtils(e);}
	}

	/**
	 * The load-more bar is built in code because it is used as a list footer rather than being
	 * part of the layout. The first-load bar is shown right away and hidden by the updateList
	 * callbacks.
	 */
	protected void initPb(View rootView, int progressBarId) {
		try {
			mProgressBarLoadMess = new ProgressBar(getActivity());
			mProgressBarFirstLoad = (ProgressBar) rootView.findViewById(progressBarId);
			mProgressBarFirstLoad.setVisibility(View.VISIBLE);
		} catch (Exception e){new ExceptionUtils(e);}
	}


	/**
	 * Each refresh branch either starts a query or stops the swipe spinner itself, so the spinner
	 * never stays on without a request behind it.
	 */
	protected void handleSwipe(View rootView) {
		try {
			swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

			swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					try {
						Analytics.sendEvent("refresh", "pull", "refresh");
						if (TabListener.tabTag.equals("G\u00e9n\u00e9ral")) {
							// The general tab reloads from the first page
							currentPage = 1;
							updateList(10, uri);
						} else if (isLastPage == false) {
							if (isBack == false) {
								lv.addFooterView(mProgressBarLoadMess);
								updateList(10, uri);
							} else {
								swipeLayout.setRefreshing(false);
								mProgressBarFirstLoad.setVisibility(View.GONE);
								if (lv != null)
									lv.removeFooterView(mProgressBarLoadMess);
							}
						} else {
							swipeLayout.setRefreshing(false);
						}
					} catch (Exception e){new ExceptionUtils(e);}
				}
			});

		} catch (Exception e){new ExceptionUtils(e);}
	}


	/**
	 * per_page is passed through unchanged. The page number is the shared currentPage, which only
	 * this method's success callback advances.
	 */
	public void updateList(final int per_page, final String getUri) {
		try {
			QueriesGetList query = new QueriesGetList(getActivity(), new QueriesGetList.Listener() {

				@Override
				public void onError(Exception e) {
					try {
						if (lv != null) {
							lv.removeFooterView(mProgressBarLoadMess);
							if (lv.getAdapter().getCount() == 0)
								lv.getEmptyView().setVisibility(View.VISIBLE);
						}
						swipeLayout.setRefreshing(false);
						mProgressBarFirstLoad.setVisibility(View.GONE);
					} catch (Exception e2) {
						new ExceptionUtils(e2);
					}
				}

				@Override
				public void onSuccess(JSONArray array) {
					try {

						// An empty page neither advances currentPage nor reaches the listener, so
						// the next refresh asks for the same page again.
						if (array.length() > 0) {
							currentPage++;
							_listener.onRefreshSuccess(array);
						}

						swipeLayout.setRefreshing(false);
						mProgressBarFirstLoad.setVisibility(View.GONE);

						if (lv != null)
							lv.removeFooterView(mProgressBarLoadMess);

						// Without lv, the footer bar is hidden directly instead of being removed
						// from a list.
						if (lv == null)
							mProgressBarLoadMess.setVisibility(View.GONE);
						else if (lv.getAdapter().getCount() == 0) {
							lv.removeFooterView(mProgressBarLoadMess);
							lv.getEmptyView().setVisibility(View.VISIBLE);
						}

					} catch (Exception e){new ExceptionUtils(e);}
				}
			});
			// The current feature's id goes with every request, so mFeature must be set before the
			// first load.
			query.getJSONArray(getUri, currentPage, per_page, this.mFeature.id,
					"application/version.v2");
		} catch (Exception e){new ExceptionUtils(e);}
	}


	@Override
	public void onPause() {
		try {
			super.onPause();
			// The page resets only when not returning through isBack, so the next load starts
			// again at page 1.
			if (!isBack)
				currentPage = 1;
		} catch (Exception e){new ExceptionUtils(e);}
	}

}
