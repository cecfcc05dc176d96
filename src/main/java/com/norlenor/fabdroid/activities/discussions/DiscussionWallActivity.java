/*
 * Shows the message wall of one discussion topic and lets the user post a message, report one,
 * open its photo full-screen or open its comment thread. onCreate titles the screen from the
 * inherited discussionTopicOld, prepares the RecyclerView and fetches the topic's messages. A
 * successful fetch stores the messages in the app repository and shows them through a
 * DiscussionsAdapter created on first use by initAdapter. The activity is the listener for the
 * adapter, the message-writing fragment and the report dialog, and it updates the shared messages
 * list and notifies the adapter when a new post arrives. The comment thread is opened with request
 * code 1, and its result increments that message's comment count in place.
 */
package com.norlenor.fabdroid.activities.discussions;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.DiscussionsAdapter;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.base.BaseApp;
import com.norlenor.fabdroid.base.FullScreenImgActivity;
import com.norlenor.fabdroid.bean.DiscussionMessage;
import com.norlenor.fabdroid.fragments.discussions.DiscussionMsgFragment;
import com.norlenor.fabdroid.fragments.discussions.ReportMessage;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DiscussionWallActivity extends BaseActivity implements View.OnClickListener, DiscussionsAdapter.DiscussionListener, DiscussionMsgFragment.OnFragmentInteractionListener, ReportMessage.onReportListener {
    public static final String TAG = DiscussionWallActivity.class.getSimpleName();

    /**
     * Holds the messages shown on the wall; the adapter is built over this list, and new posts are
     * inserted into it.
     */
    private List<DiscussionMessage> messages;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;


    /**
     * The caller's bundle is passed through unchanged as the intent extras.
     */
    public static void newInstance(Activity activity, Bundle bundle) {
        try {
            Intent intent = new Intent(activity, DiscussionWallActivity.class);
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
            initContext(this);
            setContentView(R.layout.discussion_wall_layout);

            // discussionTopicOld is inherited and must be set before this point; its id is also
            // used to fetch the posts and to tag new messages.
            TypefaceSpan.setActionBarBase(this.getApplicationContext(), getActionBar(), Helper.ucFirst(discussionTopicOld.name));


            initViews();
            getPostsFromServer(discussionTopicOld.id);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    void initViews() {
        try {
            // Taps on the write button reach onClick, which opens the message fragment.
            findViewById(R.id.btn_write_msg).setOnClickListener(this);


            mRecyclerView = (RecyclerView) findViewById(R.id.discussion_recycler);
            mRecyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Creates the adapter over the current messages list and attaches it to the list view.
     */
    void initAdapter() {
        try {
            if (messages != null) {
                mAdapter = new DiscussionsAdapter(messages, this, R.layout.discussion_card_message);
                mRecyclerView.setAdapter(mAdapter);
            } else findViewById(R.id.empty_layout).setVisibility(View.GONE);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_write_msg) {
                initFragmentMessage();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    @Override
    public void onReport(final DiscussionMessage message) {
        // A message with a discussion_post_id is a comment on a post, so target_model tells the
        // report dialog whether it is reporting a comment or a top-level message.
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable("message", message);
            if (message.discussion_post_id != null)
                bundle.putString("target_model", "discussion_comment");
            else bundle.putString("target_model", "discussion_message");

            DialogFragment fragment = ReportMessage.newInstance();
            fragment.setArguments(bundle);
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            fragment.show(getFragmentManager(), null);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onReportDone(DiscussionMessage message) {
        try {
            Log.w(TAG, "onReportDone delete: " + message.id);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    @Override
    public void onImageClick(DiscussionMessage message) {
        try {
            // message.photo is appended to the configured base URL to form the full image address.
            FullScreenImgActivity.newInstance(this, BuildConfigData.getBASE_URL() + message.photo);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onCommentClick(DiscussionMessage message, int item) {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable("discussion", message);
            // The message id is read from the adapter's item at the given position rather than
            // from the passed message.
            bundle.putInt("msgId", ((DiscussionsAdapter) mAdapter).getItem(item).id);
            bundle.putInt("count", message.comments.size());
            bundle.putInt("item", item);
            bundle.putParcelable("PARAM_FEATURE", mFeature);

            Intent intent = new Intent(this, DiscussionCommentsWallActivity.class);
            // The bundle is nested under the "extras" key instead of being merged into the intent
            // extras, so the comments screen must read it from there.
            intent.putExtra("extras", bundle);
            // Request code 1 is what onActivityResult checks for before updating the comment
            // count.
            startActivityForResult(intent, 1);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    void getPostsFromServer(int discussion_id) {
        try {
            String mUrl = ConstantsSDK.URL_DISCUSSIONS_TOPIC;
            // Only positive ids are appended; 0 or a negative id requests the base topic URL.
            if (discussion_id > 0)
                mUrl = mUrl + "/" + discussion_id;

            new QueriesModifyObject(this, new QueriesModifyObject.Listener() {
                @Override
                public void onSuccess(String result, int statusCode) {
                    try {
                        // The response is expected to be a top-level JSON array; dates in it are
                        // parsed with the shared datetime format.
                        JSONArray jArray = new JSONArray(result);
                        messages = Helper.parseObjectFromJSONArray(jArray, new DiscussionMessage(), SingletonDate.getDatetimeFormat());


                        // An empty or missing result changes nothing, so the empty layout stays
                        // visible.
                        if (messages != null && messages.size() > 0) {
                            // The list is copied into a List<Object> because insertListObjects
                            // takes that element type.
                            ArrayList<Object> arrayList = new ArrayList<Object>(messages);
                            BaseApp.getRepository().insertListObjects(arrayList);
                            if (mAdapter != null)
                                mAdapter.notifyDataSetChanged();
                            else
                                initAdapter();
                            findViewById(R.id.empty_layout).setVisibility(View.GONE);
                        }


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

    /**
     * Opens the message-writing fragment for this topic; msg_type 1 is passed as the fragment's
     * message type.
     */
    void initFragmentMessage() {
        try {
            DiscussionMsgFragment fragment = new DiscussionMsgFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("msg_type", 1);
            bundle.putInt("discussion_topic_id", discussionTopicOld.id);
            bundle.putParcelable("PARAM_FEATURE", mFeature);
            fragment.setArguments(bundle);
            FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
            // Adding the transaction to the back stack lets onFragmentInteraction and the back
            // button remove the fragment with popBackStack.
            mFragmentTransaction.addToBackStack("DiscussionMsgFragment");
            mFragmentTransaction.replace(R.id.frame_layout_msg, fragment);
            mFragmentTransaction.commit();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.send_msg:
                    // Returning false leaves send_msg unhandled here, so other handlers may still
                    // receive it.
                    return false;
                // The home button behaves like the back button; every other item falls through to
                // return true.
                case android.R.id.home:
                    onBackPressed();
                    break;

            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return true;
    }

    @Override
    public void onFragmentInteraction(Object object) {
        try {
            // The write button is shown again whatever the outcome.
            findViewById(R.id.btn_write_msg).setVisibility(View.VISIBLE);
            if (object instanceof Integer) {
                // Integer 0 reports a failed send: a toast is shown and the fragment stays open so
                // the user can retry.
                if ((Integer) object == 0) {
                    StringHelper.displayShortToast(_context, getString(R.string.error_send_comment));
                }
            } else if (object instanceof DiscussionMessage) {
                getFragmentManager().popBackStack();
                // The new post is inserted at index 0 so it appears at the top of the wall.
                messages.add(0, (DiscussionMessage) object);
                mRecyclerView.invalidate();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                else
                    initAdapter();
                findViewById(R.id.empty_layout).setVisibility(View.GONE);
            } else getFragmentManager().popBackStack();


        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Loads messages for a category from the local repository instead of the server; the adapter
     * is built only when at least one message is found.
     */
    void getMessagesForDiscussion(String category) {
        try {
            messages = ((FabdroidApplication) getApplication()).getRepository().getDiscussionMessagesByCategory(category);
            if (messages != null && messages.size() > 0) {
                initAdapter();
                findViewById(R.id.empty_layout).setVisibility(View.GONE);
            }


        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only results from the comments screen opened by onCommentClick with request code 1
            // and a success result are handled.
            if (requestCode == 1 && resultCode == RESULT_OK) {
                // The comments screen returns the row position; a missing extra defaults to row 0.
                int position = data.getIntExtra("itemPosition", 0);
                mRecyclerView.getChildAt(position);
                DiscussionMessage message = ((DiscussionsAdapter) mRecyclerView.getAdapter()).getItem(position);
                List<DiscussionMessage> list = message.comments;
                // An empty DiscussionMessage is appended only so that the comment list size grows
                // by one, for example from 3 to 4, and the row then shows the new count after
                // updateAt.
                list.add(new DiscussionMessage());
                message.comments = list;
                ((DiscussionsAdapter) mRecyclerView.getAdapter()).updateAt(position, message);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

}
