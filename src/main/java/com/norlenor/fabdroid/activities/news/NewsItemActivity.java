/*
 * Shows one news article. It is passed as parcelables under "NEWS" and "ADMIN", with a category
 * string and, in one overload, a feature under "PARAM_FEATURE". onCreate reads these through
 * getBundle and getPushNews, runs init and displayNews, titles the action bar with the capitalized
 * category, and colors it from the feature. Tapping an article image opens NewsFullScreenActivity
 * with the picture path appended to the configured base URL; the website link opens a
 * WebviewActivity. Back from a push-opened article leads to the news list instead of the previous
 * screen.
 */
package com.norlenor.fabdroid.activities.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.activity.WebviewActivity;
import com.norlenor.fabdroid.base.activity.YtubeBaseActivity;
import com.norlenor.fabdroid.bean.Admin;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.News;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class NewsItemActivity extends YtubeBaseActivity {

	/*******************************
	 * 			SDK Method
	 ******************************/

	public static void newInstance(Activity activity, News news, Admin admin, String category) {
		try {
			Intent intent = new Intent(activity, NewsItemActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("NEWS", news);
			bundle.putParcelable("ADMIN", admin);
			bundle.putString("category", category);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	/**
	 * Same as the four-argument form plus the feature. LoginActivity rebuilds these extras under
	 * the same keys when it returns to this screen after sign-in.
	 */
	public static void newInstance(Activity activity, News news, Admin admin, String category, Feature feature) {
		try {
			Intent intent = new Intent(activity, NewsItemActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("NEWS", news);
			bundle.putParcelable("ADMIN", admin);
			bundle.putString("category", category);
			bundle.putParcelable("PARAM_FEATURE", feature);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	/*******************************
	 * 			Activity Method
	 ******************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_news_item);

			getBundle();
			getPushNews();
			init();
			displayNews();

			// The action bar is set up only when a category was passed. Without one, _actionBar
			// keeps whatever value the base class gave it for the color call below.
			if (category != null) {
				_actionBar = getActionBar();
				TypefaceSpan.setActionBarBase(getApplicationContext(), _actionBar, Helper.ucFirst(category).toString());
				if (Build.VERSION.SDK_INT > 18) {
					_actionBar.setDisplayHomeAsUpEnabled(true);
					_actionBar.setDisplayShowHomeEnabled(false);
				} else {
					_actionBar.setDisplayHomeAsUpEnabled(true);
					_actionBar.setIcon(android.R.color.transparent);
				}
			}
			// mFeature.color must be a string Color.parseColor accepts, such as "#RRGGBB". Any
			// other value throws, and ExceptionUtils receives the exception.
			Helper.changeActionBarColor(Color.parseColor(mFeature.color), _actionBar);

		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.news_img_article:
				NewsFullScreenActivity.newInstance(NewsItemActivity.this, BuildConfigData.getBASE_URL() + currentNews.secondary_picture);
				break;
			case R.id.news_img_header:
				// An empty main picture path opens nothing, so the base URL alone is never shown.
				if(!currentNews.main_picture.isEmpty())
					NewsFullScreenActivity.newInstance(NewsItemActivity.this, BuildConfigData.getBASE_URL() + currentNews.main_picture);
				break;
			case R.id.news_website_link:
				// The article url goes to the web view as-is, without the base URL prefix used for
				// pictures.
				WebviewActivity.newInstance(NewsItemActivity.this, currentNews.url, true, "");		
				break;
			default:
				break;
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		try {
			// Here is_push is an object tested against null. A push-opened article clears it,
			// opens NewsActivity with isPush true so that its own back leads to MainActivity, and
			// finishes. Returning true marks the back key as handled.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (is_push != null) {
					is_push = null;
					NewsActivity.newInstance(NewsItemActivity.this, true);
					finish();	
					return true;
				} else {
					return super.onKeyDown(keyCode, event);
				}
			}
			return super.onKeyDown(keyCode, event);
		} catch (Exception e) {
			new ExceptionUtils(e);
			// If an exception is thrown, the key is reported as not handled.
			return false;
		}

	}

	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
			Analytics.sendEvent("button", "click", "back");
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

}
