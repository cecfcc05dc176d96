package com.norlenor.fabdroid.view;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.fragments.directory.DirectoryFragment;
import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * One listener per tab. The tag must be a decimal integer because it is also passed to the
 * fragment as its category. The fragment is created once and then shown or hidden, never
 * re-created.
 */
public class TabListenerDirectory<T extends Fragment> implements
		ActionBar.TabListener {
	private Fragment mFragment;
	private Activity mActivity;
	private String mTag;
	private Class<T> mClass;
	protected static final String PARAM_CATEGORY = "CATEGORY";
	protected static final String PARAM_FEATURE = "PARAM_FEATURE";
	
	private Feature mFeature;

	/** Constructor used each time a new tab is created. */
	public TabListenerDirectory(Activity activity, String tag, Class<T> cls, Feature feature) {
		try {
			mTag = tag;
			mClass = cls;
			mActivity = activity;
			mFeature = feature;
			// Check to see if we already have a fragment for this tab,
			// probably from a previously
			// saved state. If so, deactivate it, because our initial state
			// is that a tab isn't shown.
			mFragment = mActivity.getFragmentManager().findFragmentByTag(mTag);
			if (mFragment != null && !mFragment.isDetached()) {
				FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
				Bundle args = new Bundle();
				// If the tag is not numeric, parseInt throws, and the catch skips the hide, so the
				// restored fragment stays visible.
				args.putInt(PARAM_CATEGORY, Integer.parseInt(mTag));
				args.putParcelable(PARAM_FEATURE, mFeature);
				mFragment.setArguments(args);
				ft.hide(mFragment);
				ft.commit();
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	/* The following are each of the ActionBar.TabListener callbacks */
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		try {
			// Check if the fragment is already initialized
			if (mFragment == null) {
				// If not, instantiate and add it to the activity
				mFragment = Fragment.instantiate(mActivity, mClass.getName());
				Bundle args = new Bundle();
				args.putInt(PARAM_CATEGORY, Integer.parseInt(mTag));
				args.putParcelable(PARAM_FEATURE, mFeature);
				mFragment.setArguments(args);
				// Adding under the tag lets the constructor find this fragment again after the
				// activity is recreated.
				ft.add(android.R.id.content, mFragment, mTag);
			} else {
				// If it exists, simply show it
				ft.show(mFragment);
			}
			
			// Runs on both the first add and every re-show, so the category view is refreshed each
			// time the tab is selected.
			if (mFragment instanceof DirectoryFragment) {
				((DirectoryFragment)mFragment).showByCat();
			} 
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		try {
			// Stays null until the tab has been selected once, so there is nothing to hide before
			// that.
			if (mFragment != null) {
				// Hide the fragment, because another tab is being shown
				ft.hide(mFragment);
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	public void onTabReselected(Tab tab, FragmentTransaction ft) {
		// User selected the already selected tab. Usually do nothing.
	}
}
