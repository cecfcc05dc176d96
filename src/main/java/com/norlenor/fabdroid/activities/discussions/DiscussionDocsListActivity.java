/*
 * Lists the documents described in the assets file documents.json, each row showing a name and an
 * icon. onCreate parses the JSON array into Document objects, picks an icon for each document from
 * its type, builds name and icon pairs, and hands them to a UtilitiesAdapter in a vertical
 * RecyclerView with dividers.
 */
package com.norlenor.fabdroid.activities.discussions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.UtilitiesAdapter;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Document;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.fabdroid.view.DividerDecoration;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents activity
 * <p>
 * Shows the documents list read from the assets.
 * <p>
 * <p>Use the  {@link DiscussionDocsListActivity#newInstance} method factory for
 * creating this activities.</p>
 * <p/>
 */
public class DiscussionDocsListActivity extends BaseActivity {

    public static final String TAG = "DiscussionDocsList";
    public static final String LABEL = "documents";

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private List<Document> documents;

    private List<Pair<String, Integer>> mStringList = new ArrayList<>();

    /**
     * The context is cast to Activity; passing anything else throws ClassCastException, which the
     * catch absorbs, and nothing starts.
     */
    public static void newInstance(Object mContext, Bundle bundle) {
        try {
            Intent mIntent = new Intent((Activity) mContext, DiscussionDocsListActivity.class);
            mIntent.putExtra("extras", bundle);
            ((Activity) mContext).startActivity(mIntent);
        }catch (Exception e){new ExceptionUtils(e);}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.discussions_layout);
            showUpHideIcon();

            // Dates in the JSON are parsed with the shared datetime format; the cast through the
            // raw List type changes the element type without a check.
            documents =(List<Document>) (List) Helper.parseObjectFromJSONArray(Helper.readJsonArrayFromAssets(this,"documents.json"), new Document(), SingletonDate.getDatetimeFormat());

            int imgRes = R.drawable.document_img;
            int defaultRes = R.drawable.document_img;
            for (Document document:documents) {
                // Reset for each document so one document's icon does not carry over to the next.
                imgRes = defaultRes;
                if(document.type!= null) {
                    // Builds the drawable name from the type, so a type "pdf" looks up
                    // "document_pdf"; getIdentifier returns 0 when no such drawable exists.
                    imgRes = getResources().getIdentifier("document_" + document.type,
                            "drawable", getApplicationContext().getPackageName());
                    // Only a found icon is stored in imgResId; otherwise the row uses the default
                    // image and imgResId keeps whatever value it had.
                    if(imgRes  > 0)
                        document.imgResId= imgRes;
                    else
                        imgRes = defaultRes;
                }
                // Pairs are added in the order of the JSON array, so the rows keep the asset
                // order.
                mStringList.add(new Pair<>(document.name, imgRes));
            }
            mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_discussions);
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            mRecyclerView.setHasFixedSize(true);
            // use a linear layout manager
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new UtilitiesAdapter(mStringList, this, R.layout.discussion_row);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addItemDecoration(new DividerDecoration(this));
            ((UtilitiesAdapter) mAdapter).setOnItemClickListener(new UtilitiesAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int pos) {
                }

            });

        }catch (Exception e){ new ExceptionUtils(e);}

    }
}
