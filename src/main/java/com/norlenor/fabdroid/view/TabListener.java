package com.norlenor.fabdroid.view;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.norlenor.monsherif.utils.ExceptionUtils;

// Syncs ActionBar tab selection with the ViewPager
public class TabListener<T extends Fragment> implements ActionBar.TabListener {

    //TAG
    public static final String TAG = "TabListener";

    //View pager from Activity Layout
    ViewPager viewPager;
    /**
     * Static and shared by every listener. It holds the text of the last tab that was selected or
     * reselected.
     */
    public static String tabTag ;

    /**
     * Constructor for TabListener.
     * @param viewPager the pager to switch when a tab is selected
     */
    public TabListener(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // When the tab is selected, switch to the
        // corresponding page in the ViewPager.
        try {
                // The tab positions must match the pager's page indexes.
                viewPager.setCurrentItem(tab.getPosition());
                // A tab without text throws here after the page has already switched, so tabTag
                // keeps its old value.
                tabTag = tab.getText().toString();
        }catch (Exception e){new ExceptionUtils(e);}

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        //NOT DOING ANYTHING
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Reselecting a tab only refreshes tabTag; the page stays as it is.
        try {
                       //Tab tag
                       tabTag = tab.getText().toString();

        }catch (Exception e){new ExceptionUtils(e);}
    }



}
