/*
 * Shows a map screen whose filter panel offers warning categories read from a bundled JSON asset.
 * onCreate adds the filter panel, loads the saved settings, parses the category list, builds the
 * category grid and sets the town limits. The order matters: initPanel uses the list from
 * initList, and initTownLimit uses the settings from initSettings. Tapping a category sets or
 * clears CATEGORY_FILTER_ID, then the inherited initAdapter runs and the panel is toggled.
 */
package com.norlenor.fabdroid.activities.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.CategoryAdapter;
import com.norlenor.fabdroid.base.BaseMapSDKActivity;
import com.norlenor.fabdroid.bean.Category;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.gson.AnnotatedDeserializer;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WarningActivity extends BaseMapSDKActivity implements View.OnClickListener {

    private Settings settings;
    private List<Category> mMapCategoryList;
    private GridView mGridView;
    private CategoryAdapter mAdapter;
    /**
     * Id of the selected category, or null when no filter is active; the grid click handler and
     * the adapter share it.
     */
    protected Integer CATEGORY_FILTER_ID = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            showUpHideIcon();
            addPanelFilter(R.layout.panel_filter_map);
            // The filter button only toggles the hidden panel; see onClick.
            mFilterBtn.setOnClickListener(this);

            initSettings();
            initList();
            initPanel();
            initTownLimit();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * context has to be an Activity; anything else fails the cast, and the launch is reported to
     * ExceptionUtils instead.
     */
    public static void newInstance(Object context, Feature feature) {
        try {
            Intent intent = new Intent((Activity) context, WarningActivity.class);
            intent.putExtra(PARAM_FEATURE, feature);
            ((Activity) context).startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.button_filter:
                    showHidenPanel();
                    break;
            }


        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void initSettings() {
        try {
            // Reads the Settings object stored under "current_settings" in the private "mypref"
            // preferences.
            final ComplexPreferences complex = ComplexPreferences.getComplexPreferences(WarningActivity.this, "mypref", MODE_PRIVATE);
            settings = complex.getObject("current_settings", Settings.class);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void initList() {
        try {
            mMapCategoryList = new ArrayList<Category>();

            // Dates in the category entries are parsed with the UTC millisecond pattern given to
            // AnnotatedDeserializer.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Category.class, new AnnotatedDeserializer<Category>("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
                    .create();

            final JSONArray json = Helper.readJsonArrayFromAssets(this, "warning_category.json");
            for (int i = 0; i < json.length(); i++) {
                // Each element is parsed on its own, so a bad entry is reported and skipped: with
                // three entries and a malformed second one, the list ends up with two.
                try {
                    Category category = gson.fromJson(json.get(i).toString(), Category.class);
                    mMapCategoryList.add(category);
                } catch (Exception e) {
                    new ExceptionUtils(e);
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void initPanel() {
        try {

            // Gives the adapter a non-null list even when initList failed before creating one.
            if (mMapCategoryList == null)
                mMapCategoryList = new ArrayList<Category>();

            mAdapter = new CategoryAdapter(this, mMapCategoryList, CATEGORY_FILTER_ID);

            mGridView = (GridView) hiddenPanel.findViewById(R.id.gridview_map);
            mGridView.setAdapter(mAdapter);

            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        // selecting the active category again clears the filter
                        if (!((Category) mGridView.getAdapter().getItem(position)).id.equals(String.valueOf(CATEGORY_FILTER_ID))) {
                            final String category = ((Category) mGridView.getAdapter().getItem(position)).id;
                            CATEGORY_FILTER_ID = Integer.parseInt(category);
                            ((CategoryAdapter) mGridView.getAdapter()).setCategory(CATEGORY_FILTER_ID);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            CATEGORY_FILTER_ID = null;
                            ((CategoryAdapter) mGridView.getAdapter()).setCategory(CATEGORY_FILTER_ID);
                            mAdapter.notifyDataSetChanged();
                        }
                        // Rebuilds through the inherited initAdapter with the new filter value,
                        // then toggles the panel closed.
                        initAdapter();
                        showHidenPanel();
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void initTownLimit() {
        try {
            // Passes the town hall point and the four corner borders from the general settings to
            // the base class.
            getTownLimit(settings.general_settings.town_hall_coordinates,
                    settings.general_settings.north_east_border,
                    settings.general_settings.north_west_border,
                    settings.general_settings.south_east_border,
                    settings.general_settings.south_west_border);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
