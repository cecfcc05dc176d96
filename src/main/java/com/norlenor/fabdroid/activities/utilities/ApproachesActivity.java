/*
 * Lists procedures in a RecyclerView and opens the detail of the one tapped. onCreate sets up the
 * layout and action bar, resets the inherited cityItems list, builds the adapter over an empty
 * inherited mStringList, then asks the inherited getProcedures to load the procedure category. A
 * tap passes the row position and the city item at that same index to UtilityActing.
 */
package com.norlenor.fabdroid.activities.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.UtilitiesAdapter;
import com.norlenor.fabdroid.base.ApproachBaseActivity;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.view.DividerDecoration;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;

public class ApproachesActivity extends ApproachBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_approaches);
            initActionBar();
            getCityItemsFromDB();
            initList();
            // The query string selects the procedure category; the adapter and lists this fills
            // are created by the calls just above.
            getProcedures(ConstantsSDK.URL_UTILITY + "?category=procedure", 0, 0);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void getCityItemsFromDB() {
        try {
            // Starts from an empty list rather than reading the database.
            cityItems = new ArrayList<>();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    public void initList() {
        try {
            mStringList = new ArrayList<>();
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_approaches);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            mAdapter = new UtilitiesAdapter(mStringList, this, R.layout.item_utilities);
            recyclerView.setAdapter(mAdapter);
            recyclerView.addItemDecoration(new DividerDecoration(this));


            ((UtilitiesAdapter) mAdapter).setOnItemClickListener(new UtilitiesAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    Bundle extra = new Bundle();
                    extra.putInt("utility", position);
                    // The position indexes both the adapter rows and cityItems, so the two lists
                    // must stay the same order and size; a position past the end of cityItems
                    // throws, which the catch below does not cover because this runs later inside
                    // the listener.
                    extra.putParcelable("city_item", (Parcelable) cityItems.get(position));
                    UtilityActing.newInstance(ApproachesActivity.this, extra);
                }
            });


        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    /**
     * The context is typed Object and cast to Activity; anything else throws ClassCastException,
     * which is handed to ExceptionUtils and no screen is started.
     */
    public static void newInstance(Object context, Feature feature) {
        try {
            Intent intent = new Intent((Activity) context, ApproachesActivity.class);
            intent.putExtra("PARAM_FEATURE", feature);
            ((Activity) context).startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void initActionBarApproach() {
    }

}
