package com.norlenor.fabdroid.activities.emergency;

import com.norlenor.fabdroid.activities.map.MyMapActivity;
import com.norlenor.fabdroid.bean.Category;
import com.norlenor.monsherif.utils.ExceptionUtils;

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

    /**
     * The "emergencies" category of the maps endpoint for the visible bounds, narrowed to the
     * emergency category chosen in the filter panel; MyMapActivity loads it and fills the list and
     * the markers.
     */
    @Override
    protected String mapUri() {
        return constructUri(CATEGORY_TAG, getFilterCategoryName(),
                southWest.latitude,
                southWest.longitude,
                northEast.latitude,
                northEast.longitude);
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
