/*
 * Lists directory entries for one category, reusing the list, refresh and search members of
 * BaseDirectoryFragment. newInstance puts the category and feature id into the arguments.
 * onCreateView then inflates the layout, reads those arguments plus the application's last known
 * location, initialises settings, the URI and the RecyclerView, and calls showByCat. The host
 * drives search through onSearchSubmit and onCloseSearch, which switch between showByName over the
 * contacts URI and showByCat while toggling the header decoration and pull-to-refresh.
 */
package com.norlenor.fabdroid.fragments.directory;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.base.fragment.BaseDirectoryFragment;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.providers.FabProvider;
import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * DirectoryFragment.java : use by category directory 
 */
public class DirectoryFragment extends BaseDirectoryFragment {
    public static final String TAG = "DirectoryFragment";
    /**
     * Captured once in getBundle and passed to initRecyclerView. It is not refreshed afterwards.
     */
    Location mLocation;

    /**
     * putInt unboxes both parameters, so a null argument throws NullPointerException after the log
     * line and the method returns null.
     */
    public static DirectoryFragment newInstance(Integer category, Integer param_feature_id) {
        try {
            DirectoryFragment fragment = new DirectoryFragment();
            Bundle args = new Bundle();
            Log.d("category", "" + category);
            args.putInt("CATEGORY", category);
            args.putInt("PARAM_FEATURE_ID", param_feature_id);
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    private void getBundle() {
        try {

            mLocation = ((FabdroidApplication) getActivity().getApplication()).getLastKnownLocation();
            // newInstance does not store PARAM_FEATURE, so mFeature is set only if a caller adds
            // that key to the arguments. Otherwise getParcelable yields null.
            mFeature = (Feature) getArguments().getParcelable("PARAM_FEATURE");
            // getInt returns 0 for a missing key.
            categorie_id = getArguments().getInt("CATEGORY");
            feature_id = getArguments().getInt("PARAM_FEATURE_ID");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * ----------------------
     * Create View / Init Views
     * ----------------------
     * onCreateView()
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            v = inflater.inflate(R.layout.fragment_annuary, container, false);
            // getBundle must run before initRecyclerView because it supplies mLocation, which that
            // call receives.
            getBundle();
            initSettings();
            initUri();
            initRecyclerView(mLocation, getResources().getColor(R.color.hub_color));
            diplayPb(true);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        showByCat();
                        // After a refresh, the header decoration used in search mode is removed so
                        // the category list shows without it.
                        reclyclerView.removeItemDecoration(headersDecor);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
            noContactsView = v.findViewById(R.id.nocontacts_layout);

            showByCat();
            // In search mode the header is attached and pull-to-refresh is disabled, since a
            // refresh calls showByCat and removes headersDecor.
            if (isSearch) {
                initHeader(reclyclerView);
                mSwipeRefreshLayout.setEnabled(false);
            }
            return v;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    /**
     * ----------------------
     * Callbacks External (Used when use Search Mode MenuItem)
     * ----------------------
     * onSearchSubmit()
     * onCloseSearch()
     */

    public void onSearchSubmit(String text) {
        try {
            Log.d("onSearchSubmit", text);
            /* Search Mode */
            showByName(text, FabProvider.CONTACTS_URI);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void onCloseSearch() {
        try {

            /* Normal Mode - Restore the normal content */
            showByCat();
            // Reverses search mode: category content, no header decoration, and refresh enabled
            // again.
            reclyclerView.removeItemDecoration(headersDecor);
            mSwipeRefreshLayout.setEnabled(true);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * ----------------------
     * Life Cycle Fragment - Final
     * ----------------------
     */

    @Override
    public void onDetach() {
        try {
            super.onDetach();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

}
