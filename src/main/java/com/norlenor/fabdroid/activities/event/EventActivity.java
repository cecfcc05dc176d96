/*
 * Shows a feed of events in a ViewPager whose pages are switched by action-bar tabs: one general
 * tab followed by one tab per category of the current feature. onCreate sets the layout, sets up
 * the pager with EventFragment pages, adds the tabs through fillPager, then lets initAb choose
 * tabbed or standard navigation. initAb runs last, so its navigation mode is the one that stays.
 * When the screen was opened from a push, back leads to the main screen instead. Every method
 * catches any exception and hands it to ExceptionUtils rather than letting it propagate.
 */
package com.norlenor.fabdroid.activities.event;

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
import com.norlenor.fabdroid.fragments.event.EventFragment;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.view.TabListener;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class EventActivity extends BaseFeedActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	try{
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.activity_event);
    		
    		initPager(_actionBar, EventFragment.class.getName(), mfeature.categories);
    		// Tabs are added before initAb sets the navigation mode, so any tab added here is
    		// hidden when initAb picks standard mode.
    		fillPager(_actionBar);
    		initAb();
    		
    		SessionManager sm = new SessionManager(this);

    		// registration is only required for the saint_martin flavor (this build is "fo")
    		if ("saint_martin".equals("fo")) {
    			if(!sm.isLoggedIn()) {
    				MainRegisterActivity.newInstance(this,mfeature);
    				
    			}
    		}
    	}catch(Exception e){
    		new ExceptionUtils(e);
    	}
    }
    
    /**
     * The flag is stored in the extras under PARAM_PUSH, and the intent is built on the
     * application context.
     */
    public static void newInstance(Activity fa,boolean is_push) {
    	try{
    		Intent i = new Intent(fa.getApplicationContext(), EventActivity.class);
    		Bundle b = new Bundle();
    		b.putBoolean("PARAM_PUSH", is_push);
    		i.putExtras(b);
    		fa.startActivity(i);
    	}catch(Exception e){
    		new ExceptionUtils(e);
    	}

    }
    
    /**
     * permet d'initialiser la actionbar principal (avec ou sans navigation mode)
     */
    private void initAb()
    {
    	try{
    		_actionBar = getActionBar();
    		
    		TypefaceSpan.checkWhichActionBarBase(getApplicationContext(), this, _actionBar, mfeature.title, mfeature.navbar_action_title, mfeature.navbar_action_url);
    	    // Tabs are shown only when display_categories is set and there are at least two
    	    // categories. For example, two categories give tab mode, while one or none give
    	    // standard mode.
    	    if(mfeature.categories != null && mfeature.categories.size() > 1 && mfeature.display_categories)
    	    	_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    	    else
    	    	_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    	    // Above API 18 the home icon is hidden outright; on older versions it is replaced by a
    	    // transparent drawable, so in both cases only the up arrow shows.
    	    if(Build.VERSION.SDK_INT > 18) {
    	    	_actionBar.setDisplayHomeAsUpEnabled(true);
    	    	_actionBar.setDisplayShowHomeEnabled(false);
    	    } else {
    	    	_actionBar.setDisplayHomeAsUpEnabled(true);
    	    	_actionBar.setIcon(android.R.color.transparent);
    	    }
    	}catch(Exception e){
    		new ExceptionUtils(e);
    	}

    }
    
    @Override
    public void onBackPressed() {
    	try{
    		Analytics.sendEvent("button", "click", "back");
    		// When opened from a push, back starts MainActivity and finishes this screen instead
    		// of taking the default back path; the flag is cleared first.
    		if(is_push) {
    			is_push = false;
    			MainActivity.newInstance(this);
    			finish();
    		}
    		else
    			super.onBackPressed();
    	}catch(Exception e){
    		new ExceptionUtils(e);
    	}

    }

	public void fillPager(ActionBar ab) {
		try{
			SpannableString sTitle = TypefaceSpan.setActionBarTabsTitle(getApplicationContext(), "Général"); // rajouter une police
			if(mfeature.display_categories) {
			    // With three categories this adds four tabs: "Général" at position 0, then the
			    // categories in list order, each tagged with its name. With exactly one category
			    // no tab is added and the bar is put in standard mode. With zero categories only
			    // the general tab is added.
			    if(mfeature.categories.size() != 1) {
			    	ab.addTab(ab.newTab()
				            .setText(sTitle)
				            .setTag("Général")
				            .setTabListener(new TabListener<>(mViewPager)));
					for(int i = 0; i < mfeature.categories.size(); i++) {
						sTitle = TypefaceSpan.setActionBarTabsTitle(getApplicationContext(), mfeature.categories.get(i).name); // rajouter une police
						ab.addTab(ab.newTab()
					            .setText(sTitle)
					            .setTag(mfeature.categories.get(i).name)
					            .setTabListener(new TabListener<>(mViewPager)));
			       
					}
				} else {
					_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD); 
				}	
			} else {
				_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD); 
			}
		}catch(Exception e){
			new ExceptionUtils(e);
		}

	}
}
