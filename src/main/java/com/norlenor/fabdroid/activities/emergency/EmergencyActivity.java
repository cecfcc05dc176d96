package com.norlenor.fabdroid.activities.emergency;

import android.view.View;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.map.MyMapActivity;
import com.norlenor.fabdroid.activities.map.PoiDetailsActivity;
import com.norlenor.fabdroid.activities.map.PoiV2ActivityRefactor;
import com.norlenor.fabdroid.bean.Category;
import com.norlenor.fabdroid.bean.POIBase;
import com.norlenor.fabdroid.queries.QueriesGetList;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * Map and list of the emergency places (kind "emergencies") inside the visible bounds. It is the
 * map screen of MyMapActivity (list, filter panel, detail screens), loading the "emergencies"
 * category of the maps endpoint; the filter panel narrows it to one emergency category. The class
 * name contains "Emergency", which makes the markers and rows use the emergency pictos.
 */
public class EmergencyActivity extends MyMapActivity {

    public static final String TAG = "EmergencyActivity";

    /**
     * Category tag of the maps endpoint for emergency places.
     */
    private static final String CATEGORY_TAG = "emergencies";

    @Override
    public void initAdapter() {
        try {
            mProgressBarFilter.setVisibility(View.VISIBLE);
            mFilterBtn.setText("");
            String uri = constructUri(CATEGORY_TAG, getFilterCategoryName(),
                    southWest.latitude,
                    southWest.longitude,
                    northEast.latitude,
                    northEast.longitude);
            QueriesGetList query = new QueriesGetList(this, new QueriesGetList.Listener() {
                @Override
                public void onSuccess(JSONArray response) {
                    try {
                        // As in MyMapActivity: the response replaces the list, sorted by distance
                        // before the adapter redraws, then the markers are rebuilt from it.
                        List<POIBase> poiItem = (List<POIBase>) Helper
                                .parseObjectFromJSONArray(response, new POIBase(), SingletonDate.getDatetimeFormat());
                        position = -1;
                        mPoiBaseList.clear();
                        mPoiBaseList.addAll(poiItem);
                        Helper.sortList(getDIstanceToUser(mPoiBaseList));
                        mPoiAdapter.notifyDataSetChanged();
                        if ("saint_martin".equals(getString(R.string.flavor_entrel))
                                || "saint_martin".equals(getString(R.string.flavor_rueil))
                                || "saint_martin".equals(getString(R.string.flavor_sologne))) {
                            addMarkers(mPoiBaseList, EmergencyActivity.this, PoiV2ActivityRefactor.class);
                        } else {
                            addMarkers(mPoiBaseList, EmergencyActivity.this, PoiDetailsActivity.class);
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
                    try {
                        mProgressBar.setVisibility(View.GONE);
                        findViewById(R.id.empty_data).setVisibility(View.VISIBLE);
                        mProgressBarFilter.setVisibility(View.GONE);
                        mFilterBtn.setText(getString(R.string.filter).toUpperCase());
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
            query.getJSONArray(uri, 0, 0,
                    mFeature.id, "application/version.v2");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The label of the category chosen in the filter panel (the value POIs carry in
     * emergencies_category), or null when no filter is set, which loads every emergency place.
     */
    private String getFilterCategoryName() {
        try {
            if (CATEGORY_FILTER_ID != null && categoryList != null) {
                for (Category category : categoryList) {
                    if (String.valueOf(CATEGORY_FILTER_ID).equals(category.id)) {
                        return category.label;
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }
}
