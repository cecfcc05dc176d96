/*
 * Base for feed screens built on a fragment pager. onCreate loads the stored Settings and reads
 * the feature from the extras, possibly swapping it for the matching settings entry. It then sets
 * the action bar title and tab mode and tints the bar with the feature colour. Subclasses call
 * initPager to attach a PagerAdapter over the feature's categories, using either a swipeable pager
 * kept in step with the action bar tabs or a non-swipeable one. newInstance puts the feature and
 * its id in the extras that getBundle reads.
 */
package com.norlenor.fabdroid.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.Category;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.fabdroid.view.NonSwipeableViewPager;
import com.norlenor.fabdroid.utils.PagerAdapter;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

public abstract class BaseFeedActivity extends FragmentActivity {

    public final static String TAG                  = "BaseFeedActivity";
    public final static String PARAM_FEATURE        = "PARAM_FEATURE";
    public final static String PARAM_FEATURE_ID     = "PARAM_FEATURE_ID";
    /**
     * Read into is_push by getBundle; false when absent.
     */
    public final static String PARAM_PUSH           = "PARAM_PUSH";

    protected ViewPager mViewPager;
    protected NonSwipeableViewPager mNoSwipeViewPager;
    protected ActionBar _actionBar;


    protected boolean is_push = false;
    protected Feature mfeature;
    protected String mfeatureId;
    protected Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Must precede getBundle, which looks mfeatureId up in settings.features.
            initSettings();
            getBundle();
            // Runs after getBundle, because it reads mfeature.title and mfeature.categories.
            initActionBar();

            // A null mfeature throws here, and the outer catch handles it, so no tint is applied.
            // The inner try handles a colour string that Color.parseColor cannot read.
            if (mfeature.color != null) {
                try {
                    Helper.changeActionBarColor(Color.parseColor(mfeature.color), _actionBar);
                } catch (Exception e) {
                    new ExceptionUtils(e);
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    protected void initSettings() {
        try {
        settings = ComplexPreferences.getComplexPreferences(this, "mypref", MODE_PRIVATE).getObject("current_settings", Settings.class);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void initActionBar() {

        try {
            _actionBar = getActionBar();

            TypefaceSpan.setActionBarBase(getApplicationContext(), _actionBar, mfeature.title);


            // Tab navigation is turned on only when the feature has at least one category; a null
            // or empty list keeps the standard mode.
            if (mfeature.categories != null && mfeature.categories.size() > 0) {
                _actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            }

            if (Build.VERSION.SDK_INT > 18) {
                _actionBar.setDisplayHomeAsUpEnabled(true);
                _actionBar.setDisplayShowHomeEnabled(false);

            } else{
                _actionBar.setDisplayHomeAsUpEnabled(true);
                _actionBar.setIcon(android.R.color.transparent);
                }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public static void newInstance(Object from, Class toClass, Feature feature) {
        try {
            Intent i = new Intent((Activity) from, toClass);
            Bundle bundle = new Bundle();
            bundle.putParcelable(PARAM_FEATURE, feature);
            // The id is stored as String.valueOf(feature.id), the same form getBundle compares
            // against. A null feature throws here, so no activity is started.
            bundle.putString(PARAM_FEATURE_ID, String.valueOf(feature.id));
            i.putExtras(bundle);
            ((Activity) from).startActivity(i);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back. Other items are passed to super, and an exception returns false.
        try {
            switch (item.getItemId())
            {
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
            return false;
        }
    }


    protected void initPager(final ActionBar actionBar, String key, List<Category> categories) {
        try {
            PagerAdapter pagerAdapter =  new PagerAdapter(getSupportFragmentManager(), categories, key, mfeature);
            // When display_categories is true, the swipeable pager is used and each page change
            // selects the action bar tab at the same index, so tab i must match category i.
            // Otherwise the non-swipeable pager gets the adapter with no listener. Each branch
            // needs its pager id in the layout.
            if (mfeature.display_categories)
            {
                mViewPager = (ViewPager) findViewById(R.id.pager);
                mViewPager.setVisibility(View.VISIBLE);

                // On view pager page selected, change ActionBar selected navigation item
                ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        try {
                            super.onPageSelected(position);
                            actionBar.setSelectedNavigationItem(position);
                            } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                };
                mViewPager.setAdapter(pagerAdapter);
                mViewPager.setOnPageChangeListener(pageChangeListener);
            }
            else {
                mNoSwipeViewPager = (NonSwipeableViewPager) findViewById(R.id.no_swipe_pager);
                mNoSwipeViewPager.setVisibility(View.VISIBLE);
                mNoSwipeViewPager.setAdapter(pagerAdapter);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * When Helper.isNotEmptyString(mfeatureId) holds, the feature is replaced by the settings entry
     * with the same id. The last match wins, and no match keeps the parcelled feature.
     */
    private void getBundle() {
        try {
            if (getIntent().getExtras() != null) {
                Bundle b = getIntent().getExtras();
                // The parcelled feature is read first, so it is kept when the id is missing or
                // empty. If settings is null, the loop throws and the catch also keeps it.
                is_push = b.getBoolean(PARAM_PUSH);
                mfeature = (Feature) b.getParcelable(PARAM_FEATURE);
           		mfeatureId = b.getString(PARAM_FEATURE_ID);
                if (Helper.isNotEmptyString(mfeatureId))
                	for(int i=0; i<settings.features.size(); i++)
                		if(String.valueOf(settings.features.get(i).id).equals(mfeatureId))
                			mfeature = settings.features.get(i);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    
}
