package com.norlenor.fabdroid.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.norlenor.fabdroid.view.TabListener;
import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Tab listener that creates its fragment on first selection, then only hides and shows it. The
 * fragment is never removed, so its state survives tab switches.
 */
public class ActionbarListener<T extends Fragment> extends TabListener implements
		ActionBar.TabListener {
	
	//INSTANCES VARIABLES
	private Activity mActivity;
	private String mTag;
	private Class<? extends Class> mClass;
	
	private Fragment mFragment;
	
	private TagListener mListener;
	
	public interface TagListener {
		public void getTagSelected(String tag);
	}

	/** Constructor used each time a new tab is created.
	 * @param activity  The host Activity, used to instantiate the fragment
	 * @param tag  The identifier tag for the fragment
	 * @param cls  The fragment's Class, used to instantiate the fragment
	 */
	public ActionbarListener(Activity activity, String tag, Class<? extends Class> cls, TagListener listener) {
		super(null);
		try {
			mTag = tag;
			mClass = cls;
			mActivity = activity;
			
			mListener = listener;
			
			// Check to see if we already have a fragment for this tab, probably
			// from a previously saved state.  If so, deactivate it, because our
			// initial state is that a tab isn't shown.
			mFragment = mActivity.getFragmentManager().findFragmentByTag(mTag);
			// Only a still-attached fragment is hidden here. Either way the fragment is kept in
			// mFragment, so selection later shows it rather than adding a second copy.
			if (mFragment != null && !mFragment.isDetached()) {
				FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
				ft.hide(mFragment);
				ft.commit();
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}
	
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The listener is told first. If the listener or the tab tag is null, the exception skips
		// the fragment step for this selection.
		try {
			//ACTION UPON SELECTED TAB
			mListener.getTagSelected(tab.getTag().toString());
			
			if (mFragment == null) {
				mFragment = Fragment.instantiate(mActivity, mClass.getName());
				// Added under mTag so the constructor's findFragmentByTag can recover it after
				// recreation.
				ft.add(android.R.id.content, mFragment, mTag);
			} else {
				ft.show(mFragment);
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		try {			
			if (mFragment != null) {
				ft.hide(mFragment);
			}
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		//nothing
	}

}
