/*
 * Provides shared behaviour for map screens that list points of interest near the user under a
 * category filter. initView runs the setup in a fixed order: settings, town borders, a copy of the
 * feature's categories, empty POI lists and adapter, and finally the filter grid in the hidden
 * panel. Subclasses fill mPoiBaseList, and getDIstanceToUser then pairs its entries with distances
 * to the current location and refreshes the list. Tapping a category toggles the static
 * CATEGORY_FILTER_ID, refreshes through initAdapter and closes the panel. The list, buttons,
 * progress bars, panel, API client and location are inherited from BaseMapSDKActivity.
 */
package com.norlenor.fabdroid.base.activity;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.CategoryAdapter;
import com.norlenor.fabdroid.adapter.PoiAdapter;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseMapSDKActivity;
import com.norlenor.fabdroid.bean.Category;
import com.norlenor.fabdroid.bean.GeolocableBean;
import com.norlenor.fabdroid.bean.POI;
import com.norlenor.fabdroid.bean.POIBase;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMapActivity extends BaseMapSDKActivity implements View.OnClickListener {

    public final static String TAG = BaseMapActivity.class.getSimpleName();

    // Filter
    private GridView mGridView;
    private CategoryAdapter mAdapter;


    private Settings settings;

    private List<POI> mPoiList;
    protected PoiAdapter mPoiAdapter;

    private ListView listview_map;


    protected List<POIBase> mPoiBaseList;
    protected List<Category> categoryList;
    /**
     * This is the index into mPoiBaseList advanced by getDIstanceToUser; starting at -1, the first
     * increment gives 0.
     */
    protected int position = -1;


    /**
     * It is static, so the selected category survives across instances of these screens; null
     * means no filter.
     */
    public static Integer CATEGORY_FILTER_ID;

    /**
     * Values meant for the from argument of initView.
     */
    public static final int MAP = 0;
    public static final int EMERGENCY = 1;


    /**
     * The order matters: town limits need settings, and initPanel needs categoryList from
     * initList.
     */
    protected void initView(int from) {
        try {
            initSettings();
            initTownLimit();
            initList(from);
            init();
            initPanel();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void initSettings() {
        try {
            // Settings from BuildConfigData take precedence, and the stored current_settings are
            // read only when they are null.
            settings = BuildConfigData.getSETTINGS();
            if (settings == null) {
                settings = ComplexPreferences.getComplexPreferences(this, "mypref", Context.MODE_PRIVATE).getObject("current_settings", Settings.class);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void initTownLimit() {
        try {
            getTownLimit(settings.general_settings.town_hall_coordinates, settings.general_settings.north_east_border, settings.general_settings.north_west_border,
                    settings.general_settings.south_east_border, settings.general_settings.south_west_border);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void initList(int from) {
        try {
            categoryList = new ArrayList<Category>();
            // Copying item by item means that later changes to categoryList do not alter
            // mFeature.categories.
            for (int i = 0; i < mFeature.categories.size(); i++) {
                categoryList.add(mFeature.categories.get(i));
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    private void init() {
        try {
            mPoiBaseList = new ArrayList<>();
            mPoiList = new ArrayList<>();
            // The adapter holds the same mPoiList instance, so when getDIstanceToUser clears and
            // refills it, notifyDataSetChanged is enough to redraw.
            mPoiAdapter = new PoiAdapter(this, mPoiList, this.getClass().getSimpleName(), mFeature.color);
            mListView.setAdapter(mPoiAdapter);
            mFilterBtn.setOnClickListener(this);
            // The list stays hidden behind the progress bars until getDIstanceToUser shows it.
            mListView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBarFilter.setVisibility(View.VISIBLE);
            mFilterBtn.setText("");
            findViewById(R.id.arrow_slide).setOnClickListener(this);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    private void initPanel() {
        try {
            // Guards the case where initList threw before assigning the list.
            if (null == categoryList) {
                categoryList = new ArrayList<>();
            }
            mAdapter = new CategoryAdapter(this, categoryList, CATEGORY_FILTER_ID);
            mGridView = (GridView) hiddenPanel.findViewById(R.id.gridview_map);
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // This toggles the filter. With filter 5, tapping id "5" clears it to
                        // null, and tapping "7" sets it to 7. When the filter is null,
                        // String.valueOf gives "null", so any tap selects a category.
                        if (((Category) mGridView.getAdapter().getItem(position)).id.equals(String.valueOf(CATEGORY_FILTER_ID))) {
                            CATEGORY_FILTER_ID = null;
                            ((CategoryAdapter) mGridView.getAdapter()).setCategory(CATEGORY_FILTER_ID);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            CATEGORY_FILTER_ID = Integer.parseInt(((Category) mGridView.getAdapter().getItem(position)).id);
                            ((CategoryAdapter) mGridView.getAdapter()).setCategory(CATEGORY_FILTER_ID);
                            mAdapter.notifyDataSetChanged();
                        }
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



    /**
     * When the client is not connected or there is no location, the list is still cleared and then
     * shown, only empty.
     */
    protected List<POI> getDIstanceToUser(List<? extends GeolocableBean> poiList) {
        try {
            mPoiList.clear();
            if (mGoogleApiClient.isConnected() && getLocation() != null) {
                for (GeolocableBean poi : poiList) {
                    // Each item consumes the next mPoiBaseList index. For example, if position is
                    // -1, a list of three items uses indices 0, 1 and 2. Position is not reset
                    // here, so a second call continues from 3.
                    position++;
                    Location location = new Location("a");
                    location.setLatitude(poi.getLatitude());
                    location.setLongitude(poi.getLongitude());
                    if (getLocation() != null) {
                        // distanceTo gives the distance in meters between the item and the current
                        // location.
                        float distance = location.distanceTo(getLocation());
                        mPoiList.add(new POI(mPoiBaseList.get(position), distance));
                    } else {
                        mPoiList.add(new POI(mPoiBaseList.get(position), 0));
                    }
                }
            }
            mPoiAdapter.notifyDataSetChanged();
            mProgressBar.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            return mPoiList;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // The filter button and the slide arrow both toggle the same hidden panel.
            if (id == R.id.button_filter) {
                showHidenPanel();
            } else if (id == R.id.arrow_slide) {
                showHidenPanel();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }
}
