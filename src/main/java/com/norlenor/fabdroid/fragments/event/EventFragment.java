/*
 * A list fragment shows the events of one category, loaded ten at a time through
 * BaseListFragment.updateList. onCreateView reads the category and feature, builds the request
 * uri, starts the first load and creates the adapter over mEventList. onRefreshSuccess, the
 * ListenerRefresh method passed to initListFragment, merges each parsed page into that list. It
 * marks the last page when fewer than ten events arrive and can open a lone event directly. Item
 * clicks open EventItemActivity, sometimes after a login prompt, and an event it returns as
 * modified is copied back into the list.
 */
package com.norlenor.fabdroid.fragments.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.event.EventItemActivity;
import com.norlenor.fabdroid.activities.register.MainRegisterActivity;
import com.norlenor.fabdroid.adapter.EventAdapter;
import com.norlenor.fabdroid.base.fragment.BaseListFragment;
import com.norlenor.fabdroid.bean.Event;
import com.norlenor.fabdroid.bean.Feature;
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

public class EventFragment extends BaseListFragment implements BaseListFragment.ListenerRefresh {

	/**
	 * Backing list of the adapter. After onCreateView it is only changed in place, so the adapter
	 * keeps seeing the same object.
	 */
	public List<Event> mEventList;
	public EventAdapter mAdapter;

	/**
	 * The most recently parsed page, used for the last-page test and the single-event check.
	 */
	private List<Event> listEvents;

	public static EventFragment newInstance() {
		try {
			EventFragment f = new EventFragment();
			return f;
		} catch (Exception e) {
			new ExceptionUtils(e);
			return null;
		}
	}

	/**
	 * index is stored as CATEGORY and used as the category id in the uri. A null index fails when
	 * unboxed in putInt; the exception is caught and null is returned.
	 */
	public static EventFragment newInstance(Integer index, Feature feature) {
		try {
			EventFragment f = new EventFragment();
			Bundle args = new Bundle();
			args.putInt("CATEGORY", index);
			args.putParcelable("PARAM_FEATURE", feature);
			f.setArguments(args);
			return f;
		} catch (Exception e) {
			new ExceptionUtils(e);
			return null;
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
			View rootView = inflater.inflate(R.layout.fragment_baselist, container, false);
			getbundle();
			// The static tab tag defaults to "Général", and onRefreshSuccess compares against it
			// to choose between replacing and merging.
			if (TabListener.tabTag==null) {
				TabListener.tabTag = "Général";
			}

			// The general category id gives plain URL_EVENTS; any other id, for example 5, gives
			// URL_EVENTS + "?category=5".
			uri = categorie_id.equals(ConstantsSDK.TAB_GENERAL_ID) ? ConstantsSDK.URL_EVENTS :ConstantsSDK.URL_EVENTS + "?category="+categorie_id;

			// Global init
			textEmpty = getString(R.string.empty_event);
			drawableEmpty = R.drawable.empty_event;

			// Initialisation de tout ce qui concerne le swipe
			handleSwipe(rootView);

			// Initialisation de l'element progressbar
			initPb(rootView, R.id.progressbar_listview);

			// Init de la liste and make request
			initAdapter();

			// Registers this fragment as the ListenerRefresh that receives loaded pages.
			initListFragment(this);

			// Created after initAdapter so it wraps the list that initAdapter just created.
			mAdapter = new EventAdapter(getActivity().getApplicationContext(), mEventList);

			return rootView;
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
			setListAdapter(mAdapter);
			// lv is kept for adding and removing the loading footer; the footer code checks it for
			// null.
			lv = getListView();
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	public void getbundle() {
		try {
			categorie_id = getArguments().getInt("CATEGORY");
			mFeature = (Feature) getArguments().getParcelable("PARAM_FEATURE");
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	private void initAdapter() {
		try {
			mEventList = new ArrayList<>();
			// Asks for 10 events, the same size onRefreshSuccess uses to detect the last page.
			updateList(10, uri);
			mProgressBarFirstLoad.setVisibility(View.GONE);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Analytics.ID = String.valueOf(id);
			Analytics.sendEvent("news post", "click", Analytics.ID);
			SessionManager session = new SessionManager(getActivity());

			// When login_prompt_on is "item", a logged-out user is sent to registration instead.
			// Any other non-empty value, or an empty one, opens the event directly with the same
			// extras.
			if (Helper.isNotEmptyString(mFeature.login_prompt_on)) {
				if (mFeature.login_prompt_on.equals("item")) {
					if (!session.isLoggedIn()) {
						MainRegisterActivity.newInstance(getActivity(), mFeature);
					} else {
						Intent mIntent = new Intent(getActivity().getApplicationContext(), EventItemActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("EVENT", mEventList.get(position));
						mBundle.putString("category", tag);
						mBundle.putParcelable("PARAM_FEATURE", mFeature);
						mIntent.putExtras(mBundle);
						getActivity().startActivityFromFragment(this, mIntent, EventItemActivity.RESULT_CODE_EVENT);
					}
				} else {
					Intent mIntent = new Intent(getActivity().getApplicationContext(), EventItemActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("EVENT", mEventList.get(position));
					mBundle.putString("category", tag);
					mBundle.putParcelable("PARAM_FEATURE", mFeature);
					mIntent.putExtras(mBundle);
					getActivity().startActivityFromFragment(this, mIntent, EventItemActivity.RESULT_CODE_EVENT);
				}
			} else {
				Intent mIntent = new Intent(getActivity().getApplicationContext(), EventItemActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("EVENT", mEventList.get(position));
				mBundle.putString("category", tag);
				mBundle.putParcelable("PARAM_FEATURE", mFeature);
				mIntent.putExtras(mBundle);
				getActivity().startActivityFromFragment(this, mIntent, EventItemActivity.RESULT_CODE_EVENT);
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//Not used
	}

	@Override
	public void onRefreshSuccess(JSONArray response) {
		try {

			// On the general tab: when currentPage is 2 the list is replaced, and when the list is
			// empty the page is appended. Otherwise only events not already contained, judged by
			// Event.equals, are added. Other tabs always use that de-duplicating merge.
			if (TabListener.tabTag.equals("Général")) {
				if (currentPage ==2) {
					listEvents = (List<Event>) (List) Helper.parseObjectFromJSONArray(response, new Event(), SingletonDate.getDatetimeFormat());
					// Clears in place instead of reassigning, so the adapter's reference stays
					// valid.
					mEventList.removeAll(mEventList);
					mEventList.addAll(listEvents);
				} else if (mEventList.size() == 0) {
					listEvents = (List<Event>) (List) Helper.parseObjectFromJSONArray(response, new Event(), SingletonDate.getDatetimeFormat());
					mEventList.addAll(listEvents);

				} else {
					listEvents = (List<Event>) (List) Helper.parseObjectFromJSONArray(response, new Event(), SingletonDate.getDatetimeFormat());
					for (Event event : listEvents) {
						if (!mEventList.contains(event)) {
							mEventList.add(event);
						}
					}
				}
			} else {
				listEvents = (List<Event>) (List) Helper.parseObjectFromJSONArray(response, new Event(), SingletonDate.getDatetimeFormat());
				for (Event event : listEvents) {
					if (!mEventList.contains(event)) {
						mEventList.add(event);
					}
				}
			}

			mAdapter.notifyDataSetChanged();

			// Example: a page of 7 events sets isLastPage, so the next touch-then-idle scroll
			// removes the footer instead of loading.
			isLastPage = listEvents.size() < 10 || listEvents.size() == 0;


			/**
			 * Si un seul événement est renvoyé par l'API et que le paramètre auto_open_when_single est set à true on ouvre l'événement directement.
			 */

			if (listEvents.size() == 1) {
				// A single result also removes the loading footer.
				if (lv != null) {
					lv.removeFooterView(mProgressBarLoadMess);
				}
				// Opens the one event just returned.
				if (Boolean.valueOf(mFeature.auto_open_when_single)) {

					Intent mIntent = new Intent(getActivity().getApplicationContext(), EventItemActivity.class);
					Bundle mBundle = new Bundle();
					// Uses the lone event of this page, listEvents.get(0), not an entry of the
					// merged mEventList.
					mBundle.putSerializable("EVENT", listEvents.get(0));
					mBundle.putString("category", tag);
					mBundle.putParcelable("PARAM_FEATURE", mFeature);
					mIntent.putExtras(mBundle);
					getActivity().startActivityFromFragment(this, mIntent, EventItemActivity.RESULT_CODE_EVENT);
				}
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			// A page loads only on a TOUCH_SCROLL to IDLE change. TOUCH_SCROLL, then FLING, then
			// IDLE does not load, because the state before IDLE is FLING.
			if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isLastPage) {
					if (lv != null) {
						lv.addFooterView(mProgressBarLoadMess);
					}
					updateList(10, uri);
				} else {
					if (lv != null) {
						lv.removeFooterView(mProgressBarLoadMess);
					}
				}
			} else {
				// Any other change of scroll state removes the loading footer.
				if (lv != null) {
					lv.removeFooterView(mProgressBarLoadMess);
				}
			}
			// Stored after the check, so the next call compares against this state.
			this.scrollState = scrollState;
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Handles only results of EventItemActivity started from this fragment and reported as
			// modified.
			if (requestCode == EventItemActivity.RESULT_CODE_EVENT && resultCode == EventItemActivity.RESULT_CODE_EVENT_IS_MODIFIED) {
				if (data != null) {
					Bundle mBundle = data.getExtras();
					Event mEvent = (Event) mBundle.getSerializable("EVENT");
					if (mEvent != null) {
						if (mEventList != null) {
							// Apply the returned changes to the matching event
							for (Event event : mEventList) {
								// Events are matched by id; only the first match is updated, in
								// place.
								if (event.id == mEvent.id) {
									event.updateFrom(mEvent);
									break;
								}
							}
						}
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
			isBack = true;
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}
}
