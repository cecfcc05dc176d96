/*
 * Shows one level of a discussion tree (themes and topics fetched from the server for the current
 * feature) and routes each tap either one level deeper or to a topic's detail screen. onCreate
 * sets the action bar title, installs an empty list and starts the request. The request's success
 * callback parses the JSON into discussionThemes, and initTopics then turns each entry into a
 * name/photo pair in mStringList and installs a new adapter with a click listener. Pairs are
 * appended in the same order as discussionThemes, so a clicked position is used directly to look
 * up the parsed object. Each deeper theme opens a new instance of this activity.
 */
package com.norlenor.fabdroid.activities.discussions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.UtilitiesAdapter;
import com.norlenor.fabdroid.base.activity.BaseDiscussionActivity;
import com.norlenor.fabdroid.bean.DiscussionTheme;
import com.norlenor.fabdroid.bean.DiscussionTopic;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.view.DividerDecoration;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DiscussionListActivity extends BaseDiscussionActivity {

    public static final String TAG = DiscussionListActivity.class.getSimpleName();
    public final static String LABEL = "discussions";

    private List<DiscussionTheme> discussionThemes;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;

    private List<Pair<String, String>> mStringList = new ArrayList<>();

    /**
     * Takes an Object and casts it to Activity; a non-Activity argument throws ClassCastException,
     * which is caught. The screen starts with no extras.
     */
    public static void newInstance(Object activity) {
        try {
            Intent intent = new Intent((Activity) activity, DiscussionListActivity.class);
            ((Activity) activity).startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The three extras carry the feature, the clicked position and the theme to open; their keys
     * must match the ones the receiving side reads.
     */
    public static void newInstance(Activity activity, Integer itemState, DiscussionTheme discussionTheme, Feature feature) {
        try {
            Intent intent = new Intent(activity, DiscussionListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("PARAM_FEATURE", feature);
            bundle.putInt("POSITION", itemState);
            bundle.putParcelable("DISCUSSION_THEME", discussionTheme);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.discussions_layout);

            // mFeature is inherited and must already be filled in by the base class's onCreate, or
            // reading its title throws.
            TypefaceSpan.setActionBarBase(this.getApplicationContext(), getActionBar(), Helper.ucFirst(mFeature.title));


            // discussionTheme is inherited; it is null at the top level, and id 0 makes
            // getDiscussionsFromServer request the unfiltered theme URL.
            if (discussionTheme != null) {
                getDiscussionsFromServer(discussionTheme.id);
            } else getDiscussionsFromServer(0);

            mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_discussions);
            mRecyclerView.setHasFixedSize(true);

            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // An adapter is installed now so the list exists, showing empty rows, until the server
            // answer replaces it in initTopics.
            mAdapter = new UtilitiesAdapter(mStringList, this, R.layout.discussion_row, R.drawable.empty_discussion);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addItemDecoration(new DividerDecoration(this));

            initActionBar();

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    void initTopics() {
        try {

            // With no themes and no topics, the "no discussions" layout is shown over the empty
            // list.
            if (discussionThemes.size() == 0) {
                findViewById(R.id.noDiscussions_layout).setVisibility(View.VISIBLE);
            }
            for (DiscussionTheme discussionTheme : discussionThemes) {
                mStringList.add(new Pair<String, String>(discussionTheme.name, discussionTheme.photo));
            }

            mAdapter = new UtilitiesAdapter(mStringList, this, R.layout.discussion_row, R.drawable.empty_discussion);

            mRecyclerView.setAdapter(mAdapter);
            ((UtilitiesAdapter) mAdapter).setOnItemClickListener(new UtilitiesAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {


                        // The list mixes themes and topics, so the concrete type of the clicked
                        // entry decides where the tap leads.
                        if (discussionThemes.get(position) instanceof DiscussionTopic) {
                            DiscussionTopic discussion = (DiscussionTopic) discussionThemes.get(position);

                            DiscussionFicheActivity.newInstance(DiscussionListActivity.this, position, discussion, mFeature);
                        } else
                            DiscussionListActivity.newInstance(DiscussionListActivity.this, position, discussionThemes.get(position), mFeature);

                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void getDiscussionsFromServer(int theme_id) {
        try {
            String mUrl = ConstantsSDK.URL_DISCUSSIONS_THEME;
            // Zero means the root level; for example, theme 12 gives URL_DISCUSSIONS_THEME +
            // "/12".
            if (theme_id != 0)
                mUrl = mUrl + "/" + theme_id;
            // The request is sent with method code 0 (a GET, per the trailing comment), no body,
            // and the feature id; the callbacks run when it completes.
            new QueriesModifyObject(this, new QueriesModifyObject.Listener() {
                @Override
                public void onSuccess(String result, int statusCode) {
                    Log.w(TAG, "success query: " + result.toString());
                    try {
                        JSONObject jResult = new JSONObject(result);

                        // Themes are parsed first and topics appended after them, so every theme
                        // is listed before every topic.
                        discussionThemes = Helper.parseObjectFromJSONArray(jResult.getJSONArray("themes"), new DiscussionTheme(), null);
                        discussionThemes.addAll(Helper.parseObjectFromJSONArray(jResult.getJSONArray("topics"), new DiscussionTopic(), null));

                        if (discussionThemes != null)
                            initTopics();
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

                @Override
                public void onError(Exception e) {
                    try {
                        Log.w(TAG, "error query: " + e.toString());
                    } catch (Exception e1) {
                        new ExceptionUtils(e1);
                    }
                }


            }).modifyObject(mUrl, 0, null, mFeature.id); // 0: GET request

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

}
