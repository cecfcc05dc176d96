/*
 * Shows a two-row menu, town history and utilities, where each row opens another activity for the
 * current feature. onCreate sets up the action bar, starts a request for all utility items, then
 * builds the list and loads the stored "procedure" items from the repository. When the request
 * succeeds, the parsed items replace cityItems and are inserted into the repository. Taps are
 * dispatched by row position, and a touch listener is also attached to the list.
 */
package com.norlenor.fabdroid.activities.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.UtilitiesAdapter;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.base.BaseApp;
import com.norlenor.fabdroid.bean.CityItem;
import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.queries.QueriesGetList;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.fabdroid.view.DividerDecoration;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UtilitiesActivity extends BaseActivity {

    public static final String TAG = UtilitiesActivity.class.getSimpleName();
    public static final String LABEL = "generic_information";

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;

    private List<CityItem> cityItems;
    private List<Pair<String, Integer>> mStringList;

    private Repository repo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_utilities);
            showUpHideIcon();
            initActionBar();
            // repo has to be set before retrieveInformations, whose success callback writes into
            // it.
            repo = BaseApp.getRepository();
            retrieveInformations();

            mStringList = new ArrayList<>();
            // Row order fixes the positions used in the click switch below: 0 opens
            // HistoryActivity, 1 opens ApproachesActivity.
            mStringList.add(new Pair<>(getString(R.string.town_history), R.drawable.icon_town_story));
            mStringList.add(new Pair<>(getString(R.string.utilities), R.drawable.icon_town_form));

            mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_utilities);
            mRecyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new UtilitiesAdapter(mStringList, this, R.layout.item_utilities);
            mRecyclerView.setAdapter(mAdapter);
            // Reads whatever the repository holds at this moment, which may not yet include the
            // items from the request started above.
            cityItems = repo.getCityItems("procedure");
            mRecyclerView.addItemDecoration(new DividerDecoration(this));


            ((UtilitiesAdapter) mAdapter).setOnItemClickListener(new UtilitiesAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    try {
                        // Positions follow mStringList; with its two rows a tap yields 0 or 1.
                        switch (position) {
                            case 0: {
                                HistoryActivity.newInstance(UtilitiesActivity.this, mFeature);
                                break;
                            }
                            case 1: {
                                ApproachesActivity.newInstance(UtilitiesActivity.this, mFeature);
                                break;
                            }
                            case 2: {
                                WarningActivity.newInstance(UtilitiesActivity.this, mFeature);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });

            mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    // Returning false leaves touches to the rows, so taps reach the adapter's
                    // click listener.
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                    try {
                        ApproachesActivity.newInstance(UtilitiesActivity.this, mFeature);
                    } catch (Exception exception) {
                        new ExceptionUtils(exception);
                    }
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Same Object-to-Activity cast as the other launchers; a non-Activity context throws and
     * nothing starts.
     */
    public static void newInstance(Object context) {
        try {
            Intent intent = new Intent((Activity) context, UtilitiesActivity.class);
            ((Activity) context).startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Fetches every utility item with no category filter; on success they replace cityItems and
     * are stored through the repository, so later reads of the "procedure" category can include
     * them.
     */
    private void retrieveInformations() {
        try {
            final String url = ConstantsSDK.URL_UTILITY;
            QueriesGetList qgl = new QueriesGetList(this, new QueriesGetList.Listener() {
                @Override
                public void onSuccess(JSONArray response) {
                    try {
                        List<Object> items = Helper.parseObjectFromJSONArray(response, new CityItem(), SingletonDate.getDatetimeFormat());
                        // The cast through the raw List reuses the parsed list as List<CityItem>
                        // without copying or checking its elements.
                        cityItems = (List<CityItem>) (List) items;
                        repo.insertItems(cityItems);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
            // The request is scoped to the current feature's id.
            qgl.getJSONArray(url, 0, 0, mFeature.id, "application/version.v2");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
