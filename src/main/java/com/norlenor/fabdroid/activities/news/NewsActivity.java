/*
 * Shows news as an action-bar pager, with one leading general page and one page per category of
 * the feature held by the base class. onCreate sets the layout, builds the pages and their tabs,
 * and then initAb sets up the action bar's navigation mode and up button. newInstance puts a push
 * flag in the extras under "PARAM_PUSH". When the inherited is_push flag is set, onBackPressed
 * opens MainActivity instead of returning to the previous screen. Each method catches its own
 * exceptions and hands them to ExceptionUtils.
 */
package com.norlenor.fabdroid.activities.news;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.activities.register.MainRegisterActivity;
import com.norlenor.fabdroid.base.BaseFeedActivity;
import com.norlenor.fabdroid.fragments.news.NewsFragment;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.view.TabListener;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class NewsActivity extends BaseFeedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_news);

			// The pages use NewsFragment as their class and are set up from the feature's category
			// list; fillPager then adds the matching tabs to the action bar.
			initPager(_actionBar, NewsFragment.class.getName(), mfeature.categories);
			fillPager(_actionBar);
			// initAb runs last. It reassigns _actionBar from getActionBar and sets the navigation
			// mode again, so its choice of tabs or standard mode is the one that stands.
			initAb();

			SessionManager session = new SessionManager(this);

			// Registration is only forced for the "fo" app flavor
			if("saint_martin".equals("fo") && !session.isLoggedIn())
				MainRegisterActivity.newInstance(NewsActivity.this, mfeature);

		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	/**
	 * The flag travels as a boolean extra under "PARAM_PUSH". The intent is built from the
	 * application context but started from the given activity.
	 */
	public static void newInstance(Activity activity, boolean isPush) {
		try {
			Intent intent = new Intent(activity.getApplicationContext(), NewsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("PARAM_PUSH", isPush);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	private void initAb() {
		try {
			_actionBar = getActionBar();
			TypefaceSpan.checkWhichActionBarBase(getApplicationContext() ,this, _actionBar, mfeature.title, mfeature.navbar_action_title, mfeature.navbar_action_url);
			
			// Tabs appear only for more than one category with display_categories on. For example,
			// 3 categories give tab mode, while 1 category or a null list gives standard mode.
			if (mfeature.categories != null && mfeature.categories.size() > 1 && mfeature.display_categories)
				_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			else
				_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

			// Above API 18 the home icon is hidden; at 18 and below it is replaced by a
			// transparent drawable. Either way only the up arrow shows beside the title.
			if (Build.VERSION.SDK_INT > 18) {
				_actionBar.setDisplayHomeAsUpEnabled(true);
				_actionBar.setDisplayShowHomeEnabled(false);
			} else {
				_actionBar.setDisplayHomeAsUpEnabled(true);
				_actionBar.setIcon(android.R.color.transparent);
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			Analytics.sendEvent("button", "click", "back");

			// A screen opened from a push goes to MainActivity and finishes, rather than popping
			// to whatever lies below it in the task.
			if (is_push) {
				is_push = false;
				MainActivity.newInstance(NewsActivity.this);
				finish();
			} else
				super.onBackPressed();
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	public void fillPager(ActionBar ab) {
		try {
			// "Général" is the fixed first tab. The same variable then holds each category's
			// styled title in turn.
			SpannableString titleGeneral = TypefaceSpan.setActionBarTabsTitle(getApplicationContext(), "G\u00e9n\u00e9ral");

			if (mfeature.display_categories) {
				// Only a count of exactly 1 skips the tabs. Any other count adds the general tab
				// plus one tab per category, so 2 categories give 3 tabs. Each tab is tagged with
				// its name and tied to mViewPager through a TabListener.
				if (mfeature.categories.size() != 1) {
					ab.addTab(ab.newTab().setText(titleGeneral).setTag("G\u00e9n\u00e9ral").setTabListener(new TabListener<NewsFragment>(mViewPager)));

					for (int i = 0; i < mfeature.categories.size(); i++) {
						titleGeneral = TypefaceSpan.setActionBarTabsTitle(getApplicationContext(), mfeature.categories.get(i).name);
						ab.addTab(ab.newTab().setText(titleGeneral).setTag(mfeature.categories.get(i).name).setTabListener(new TabListener<NewsFragment>(mViewPager)));
					}
				} else
					_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

			} else
				_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}
}
