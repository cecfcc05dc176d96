/*
 * Lists points of interest for a map's visible area and puts them on the map. initAdapter builds a
 * bounds-based address in mapUri, narrowed by category when a filter is set, and fetches it. On
 * success it replaces the shared POI list, refreshes the adapter and adds markers. On failure it
 * shows the empty-data view. A flavor check chosen from three string resources decides whether
 * rows and markers open PoiV2ActivityRefactor or PoiDetailsActivity, and both paths must pick the
 * same screen. The filter button and the arrow both toggle the filter panel.
 */
package com.norlenor.fabdroid.activities.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.base.activity.BaseMapActivity;
import com.norlenor.fabdroid.bean.POI;
import com.norlenor.fabdroid.bean.POIBase;
import com.norlenor.fabdroid.queries.QueriesGetList;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

import org.json.JSONArray;

public class MyMapActivity extends BaseMapActivity implements View.OnClickListener {


    public static final String TAG = "MyMapActivity";
    @SuppressWarnings("unused")
    public static void newInstance(Object activity) {
        try{
            Intent intent = new Intent((Activity)activity, MyMapActivity.class);
            ((Activity)activity).startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            // The filter panel layout is added before initView and the click setup, and
            // initDetailclick uses mListView, which must exist by the time it runs.
            showUpHideIcon();
            addPanelFilter(R.layout.panel_filter_map);
            initView(0);
            initDetailclick();
            initActionBar();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
    private void initActionBar() {
        try{
            TypefaceSpan.setActionBarBase(getApplicationContext(),
                    getActionBar(), mFeature.title);
            if (Build.VERSION.SDK_INT > 18) {
                getActionBar().setDisplayHomeAsUpEnabled(true);
                getActionBar().setDisplayShowHomeEnabled(false);
            } else {
                getActionBar().setDisplayHomeAsUpEnabled(true);
                getActionBar().setIcon(android.R.color.transparent);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
    private void initDetailclick() {
        try{
            // The literal is compared with three flavor resources, and one match is enough to
            // choose the refactored detail screen.
            if ("saint_martin".equals(getString(R.string.flavor_entrel))
                    || "saint_martin".equals(getString(R.string.flavor_rueil))
                    || "saint_martin".equals(getString(R.string.flavor_sologne))) {
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        try {
                            PoiV2ActivityRefactor.newInstance(MyMapActivity.this,
                                    (POI) mListView.getAdapter().getItem(position), mFeature);
                            // After opening the detail screen, the clicked POI's coordinates are
                            // passed to saveValues.
                            saveValues(((POI) mListView.getAdapter().getItem(position)).getLatitude(),
                                    ((POI) mListView.getAdapter().getItem(position)).getLongitude());
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
            }else {
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        try {
                            PoiDetailsActivity.newInstance(MyMapActivity.this,
                                    (POI) mListView.getAdapter().getItem(position), mFeature);
                            saveValues(((POI) mListView.getAdapter().getItem(position)).getLatitude(),
                                    ((POI) mListView.getAdapter().getItem(position)).getLongitude());
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void initAdapter() {
        try{
            super.initAdapter();
            // The spinner replaces the filter button's label while the request runs, and both
            // callbacks restore the label.
            mProgressBarFilter.setVisibility(View.VISIBLE);
            mFilterBtn.setText("");
            String uri = mapUri();
            // The listener's callbacks touch the views directly, and each reports its own
            // exceptions so a failure in one cannot escape into the request code.
            QueriesGetList query = new QueriesGetList(this, new QueriesGetList.Listener() {
                @Override
                public void onSuccess(JSONArray response) {
                    try {
                        // The JSON array is parsed into POIBase items, and dates are read with the
                        // shared datetime format.
                        List<POIBase> poiItem = (List<POIBase>) Helper
                                .parseObjectFromJSONArray(response, new POIBase(), SingletonDate.getDatetimeFormat());
                        System.out.println("SUCCESS : " + poiItem.size());
                        // Resets the inherited position to -1 because the list is about to be
                        // replaced.
                        position = -1;
                        // The list is cleared and refilled in place rather than reassigned, so any
                        // holder of this same list object sees the new items.
                        mPoiBaseList.clear();
                        mPoiBaseList.addAll(poiItem);
                        // The refreshed list goes through getDIstanceToUser and Helper.sortList
                        // before the adapter is told to redraw.
                        Helper.sortList(getDIstanceToUser(mPoiBaseList));
                        mPoiAdapter.notifyDataSetChanged();
                        if ("saint_martin".equals(getString(R.string.flavor_entrel))
                                || "saint_martin".equals(getString(R.string.flavor_rueil))
                                || "saint_martin".equals(getString(R.string.flavor_sologne))){
                            // The marker target class repeats the choice made in initDetailclick,
                            // so a marker tap and a row tap open the same kind of screen.
                            addMarkers(mPoiBaseList, MyMapActivity.this, PoiV2ActivityRefactor.class);
                        }else {
                            addMarkers(mPoiBaseList, MyMapActivity.this, PoiDetailsActivity.class);
                        }
                        mProgressBarFilter.setVisibility(View.GONE);
                        mFilterBtn.setText(getString(R.string.filter).toUpperCase());
                        findViewById(R.id.empty_data).setVisibility(View.GONE);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }

                }

                @Override
                public void onError(Exception error) {
                    try{
                        System.out.println("URI : " + error.getLocalizedMessage());
                        // Also hides the main progress bar, which the success path leaves alone.
                        mProgressBar.setVisibility(View.GONE);
                        findViewById(R.id.empty_data).setVisibility(View.VISIBLE);
                        mProgressBarFilter.setVisibility(View.GONE);
                        mFilterBtn.setText(getString(R.string.filter).toUpperCase());

                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
            // The two zeros, the feature id and the version media type are passed unchanged to
            // QueriesGetList.
            query.getJSONArray(uri, 0, 0,
                    mFeature.id, "application/version.v2");
            System.out.println("URI : " + uri);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The maps endpoint's address for the visible bounds, narrowed to the filter's category when
     * one is set. EmergencyActivity asks for its own category here.
     */
    protected String mapUri() {
        String uri = null;
        // With a category filter, the category id goes first and the south-west and north-east
        // corners follow. Without one, only the four corner coordinates are sent.
        if(CATEGORY_FILTER_ID != null) {
            uri = constructUri(CATEGORY_FILTER_ID,
                    southWest.latitude,
                    southWest.longitude,
                    northEast.latitude,
                    northEast.longitude);
        } else {
            uri = constructUri(southWest.latitude,
                    southWest.longitude,
                    northEast.latitude,
                    northEast.longitude);
        }
        return uri;
    }

    @Override
    public void onClick(View v) {
        try{
            // Both the filter button and the slide arrow toggle the same panel.
            switch (v.getId()){
                case R.id.button_filter:
                    showHidenPanel();
                    break;
                case R.id.arrow_slide:
                    showHidenPanel();
                    break;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    protected void onDestroy() {
        try{
            // Clears the category filter before the base teardown, so a later mapUri call does not
            // keep this category.
            CATEGORY_FILTER_ID = null;
            super.onDestroy();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
