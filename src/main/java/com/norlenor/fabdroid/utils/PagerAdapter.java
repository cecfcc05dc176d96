/*
 * Supplies a ViewPager with one fragment per category plus a leading General tab, building the
 * fragment class named at construction through reflection. getCount and getItem share the offset:
 * page 0 uses the general id, and page n uses category n-1.
 */
package com.norlenor.fabdroid.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norlenor.fabdroid.bean.Category;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * This adapter allows you to swipe between tabs
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    private List<Category> mCategoryList;
    private String mClassString;
    private Feature mFeature;

    public PagerAdapter(FragmentManager fm, List<Category> categoryList, String fragmentClass, Feature feature) {
        super(fm);
        mClassString = fragmentClass;
        mCategoryList = categoryList;
        mFeature = feature;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public Fragment getItem(int position) {
        try {
            Object object = null;
            Method newInstance = null;
            try {
                Class<?> clas = Class.forName(mClassString);
                object = clas.newInstance();
                // getDeclaredMethod finds only a method declared on that class itself, with
                // parameter types exactly Integer and Feature; it is invoked on the fresh instance
                // created above. If the lookup fails, newInstance stays null, invoke below throws,
                // and getItem returns null.
                newInstance = clas.getDeclaredMethod("newInstance", Integer.class, Feature.class);
                newInstance.setAccessible(true);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }

            if (position == 0) // TAB "General"
                return (Fragment) newInstance.invoke(object, ConstantsSDK.TAB_GENERAL_ID, mFeature);
            // The category id is a string parsed to int. For example, 3 categories give 4 pages,
            // and position 2 uses category index 1; a non-numeric id throws and yields null.
            return (Fragment) newInstance.invoke(object, Integer.parseInt(mCategoryList.get(position - 1).id), mFeature);
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    @Override
    public int getCount() {
        try {
            // The extra page is the General tab at position 0.
            return mCategoryList.size() + 1;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return 0;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        try {
            // Titles are 1-based, so position 0 is labelled "OBJECT 1".
            return "OBJECT " + (position + 1);
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }
}
