/*
 * A ViewPager adapter that builds one fragment per string in a list, creating the fragment class
 * named at construction through reflection and passing it each string with the Feature. Class
 * names containing NewsFragment or EventFragment get an extra leading "Général" tab, and getCount
 * and getItem both apply that offset. instantiateItem records each fragment by position, so
 * callers can later reach the live fragment with getRegisteredFragment.
 */
package com.norlenor.fabdroid.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * This adapter allows you to swipe between tabs
 */
public class PagerAdapterString extends FragmentStatePagerAdapter {
    private List<String> mList;
    private String mClassString;
    private FragmentManager mFragmentManager;
    private Feature mFeature;
    /**
     * Maps each position to the fragment last returned for it by instantiateItem.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public PagerAdapterString(FragmentManager fm, List<String> categoryList, String fragmentClass, Feature feature) {
        super(fm);
        mList = categoryList;
        mClassString = fragmentClass;
        mFragmentManager = fm;
        mFeature = feature;
    }

    @Override
    public Fragment getItem(int position) {
        Log.w("mClassString", mClassString);
        try {
            Object object = null;
            Method newInstance = null;
            try {
                Class<?> clas = Class.forName(mClassString);
                object = clas.newInstance();
                // getMethod finds only public methods, inherited ones included, with the signature
                // (String, Feature).
                newInstance = clas.getMethod("newInstance", String.class, Feature.class);
                newInstance.setAccessible(true);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }

            // A substring test on the full class name. For example, a News class with 2 strings
            // gives 3 pages: 0 is "Général", 1 is the first string and 2 is the second.
            if (mClassString.contains("NewsFragment") || mClassString.contains("EventFragment")) {
                if (position == 0) // TAB "General"
                    return (Fragment) newInstance.invoke(object, "G\u00e9n\u00e9ral", mFeature);

                return (Fragment) newInstance.invoke(object, mList.get(position - 1), mFeature);
            } else
                return (Fragment) newInstance.invoke(object, mList.get(position), mFeature);
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {
            // super either returns the fragment the manager already holds or creates one through
            // getItem; either way it is recorded under this position.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    @Override
    public int getCount() {
        try {
            if (mClassString.contains("NewsFragment") || mClassString.contains("EventFragment")) {
                return mList.size() + 1;
            } else {
                return mList.size();
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
            return 0;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "OBJECT " + (position + 1);
    }

    public Fragment getRegisteredFragment(int position) {
        try {
            // Returns null for a position that was never instantiated.
            return registeredFragments.get(position);
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }
}
