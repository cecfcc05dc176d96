/*
 * Shows one discussion message followed by its comments, and lets the user add and report
 * comments. onCreate reads the launch extras, sets up the list, then fetches the message with its
 * comments from the server. The reply fills fullMsgsList, which the adapter renders with the main
 * message first. Writing a comment goes through a DiscussionMsgFragment placed on the back stack,
 * and its result comes back to onFragmentInteraction, which pops the fragment and appends the new
 * comment. Once a comment was added, newCom makes onBackPressed return a RESULT_OK intent naming
 * the discussion and its list position.
 */
package com.norlenor.fabdroid.activities.discussions;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.DiscussionCommentsAdapter;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.base.FullScreenImgActivity;
import com.norlenor.fabdroid.bean.DiscussionMessage;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.fragments.discussions.DiscussionMsgFragment;
import com.norlenor.fabdroid.fragments.discussions.ReportMessage;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * comments wall :  main message followed by its comments
 */
public class DiscussionCommentsWallActivity extends BaseActivity implements View.OnClickListener
        ,DiscussionCommentsAdapter.DiscussionCommentsListener, DiscussionMsgFragment.OnFragmentInteractionListener, ReportMessage.onReportListener {

    public static final String TAG = "DiscussionCommentsWall";
    /**
     * Shared by the adapter and both update paths: the server reply adds the main message and its
     * comments, and each posted comment is appended at the end.
     */
    List<DiscussionMessage> fullMsgsList = new ArrayList<>();
    private RecyclerView  mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private DiscussionMessage discussion;
    /**
     * Position of this discussion in the caller's list, read from the extras and only sent back in
     * the result intent.
     */
    int item;
    int count;
    int msgId;
    /**
     * Becomes true once a comment is posted here and never goes back to false, so onBackPressed
     * reports the change.
     */
    boolean newCom = false;

    /**
     * Wraps the caller's bundle under the "extras" key, which getBundle unpacks.
     */
    public static void newInstance(Activity activity, Bundle extras) {
        try {
            Intent intent = new Intent(activity, DiscussionCommentsWallActivity.class);
            intent.putExtra("extras", extras);
            activity.startActivity(intent);
        }catch (Exception e){new ExceptionUtils(e);}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            initContext(this);
            setContentView(R.layout.discussion_wall_layout);
            // Must run before the title and the fetch, since both read mFeature, discussion and
            // msgId that it fills.
            getBundle();
            initViews();
            TypefaceSpan.setActionBarBase(getApplicationContext(), getActionBar(), Helper.ucFirst(mFeature.title));
            // Without a discussion in the extras nothing is fetched and the empty layout is not
            // hidden.
            if(discussion !=null){
                getCommentsForMessage();
                // The size check uses the parcelled discussion, not the server copy, because the
                // fetch answers later; with no comments the compose card opens right away.
                if(discussion.comments.size() ==0)
                    initFragmentMessage();

                findViewById(R.id.empty_layout).setVisibility(View.GONE);
            }
        }catch (Exception e){new ExceptionUtils(e);}
    }

    void initViews() {
        try {
            //send message
            Button btn_write_msg = (Button) findViewById(R.id.btn_write_msg);
            TypefaceSpan.setRalewayTypeface(getApplicationContext(), btn_write_msg);
            btn_write_msg.setText(getResources().getString(R.string.comment));
            //comentaires button
            btn_write_msg.setOnClickListener(this);

            mRecyclerView = (RecyclerView) findViewById(R.id.discussion_recycler);
            // use a linear layout manager
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
        }catch (Exception e){new ExceptionUtils(e);}
    }


    /**
     * The response arrives through the listener, so the list is only built or refreshed inside
     * onSuccess.
     */
    void getCommentsFromServer() {
        try{
            QueriesGetObject queries = new QueriesGetObject(this, new QueriesGetObject.Listener() {
                @Override
                public void onSuccess(JSONObject object) {
                    try{
                        // The server copy replaces the parcelled discussion, so later reads in
                        // initFragmentMessage and onBackPressed use it.
                        discussion = new Gson().fromJson(object.toString(), DiscussionMessage.class);//to refresh comments after add
                        // The main message goes first, at position 0, then its comments in the
                        // order the server sent them.
                        fullMsgsList.add(discussion);
                        fullMsgsList.addAll(discussion.comments);

                        // The adapter is created on the first data; later calls only signal the
                        // change on the same list instance.
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                        else
                            initAdapter();
                    }catch (Exception e){new ExceptionUtils(e);}

                }

                @Override
                public void onError(Exception exception) {
                    try{
                        // On failure the empty layout is shown instead of the list.
                        findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
                    }catch (Exception e){new ExceptionUtils(e);}
                }
            });

            // The message id is appended as a path segment: msgId 42 gives URL_DISCUSSIONS_POST
            // followed by "/42"; when the extras held no msgId it is 0.
            queries.getJSONObject(ConstantsSDK.URL_DISCUSSIONS_POST+"/"+msgId);

        }catch (Exception e){new ExceptionUtils(e);}
    }

    void initAdapter() {
        try {
            // Passes the same list instance, so appending to fullMsgsList and calling
            // notifyDataSetChanged is enough to refresh the rows.
            mAdapter = new DiscussionCommentsAdapter(fullMsgsList, this, R.layout.discussion_comment_message,R.layout.discussion_card_message);
            mRecyclerView.setAdapter(mAdapter);
        }catch (Exception e){new ExceptionUtils(e);}
    }

    /**
     * get discussion  & item
     */
    public void getBundle() {
        try {
           if (getIntent().getExtras() != null) {
                // If extras exist but hold no "extras" bundle, bundle is null and the next line
                // throws; the catch leaves the remaining fields at their defaults.
                Bundle bundle = getIntent().getExtras().getBundle("extras");
                discussion = bundle.getParcelable("discussion");
                item = bundle.getInt("item");
                count = bundle.getInt("count");
                msgId = bundle.getInt("msgId");// id of the message to fetch from server
               mFeature = bundle.getParcelable("PARAM_FEATURE");
                Log.d("msgId",""+msgId);
            }
        }catch (Exception e){new ExceptionUtils(e);}
    }

    /**
     * send message
     * @param view
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btn_write_msg :
                    Log.w(TAG, "btn_write comment");
                      initFragmentMessage();
                    break;
                default:
                    Log.w(TAG,"connais pas cet id");
                    break;
            }
        }catch (Exception e){new ExceptionUtils(e);}
    }

    /**
     * report comment
     * @param message
     */
    @Override
    public void onReport(DiscussionMessage message) {
        try{
            Bundle bundle = new Bundle();
            bundle.putParcelable("message",message);
            // comments carry a post id, main messages don't
            if(message.discussion_post_id != null)
                bundle.putString("target_model","discussion_comment");
            else
                bundle.putString("target_model","discussion_message");
            // The dialog gets the message and the target_model chosen above, e.g. a comment with a
            // non-null discussion_post_id is reported as "discussion_comment".
            DialogFragment report = ReportMessage.newInstance();
            report.setArguments(bundle);
            report.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            report.show(getFragmentManager(), null);
        }catch (Exception e){new ExceptionUtils(e);}
    }
    @Override
    public void onReportDone(DiscussionMessage message) {
        try {
            Log.w(TAG,"onReportDone");
        }catch (Exception e){new ExceptionUtils(e);}
    }

    public void reportMessage(DiscussionMessage message) {
        try {
            FabdroidApplication app = (FabdroidApplication) getApplication();
            SessionManager session = FabdroidApplication.getSession();
            Log.w(TAG, "onReport: " + message.id + " Userr: "+session.getUserId());
        }catch (Exception e){new ExceptionUtils(e);}
    }

    @Override
    public void onImageClick(DiscussionMessage message) {
        try {
            // The photo path is appended to the base URL as it is, with no separator added.
            FullScreenImgActivity.newInstance(this, BuildConfigData.getBASE_URL() + message.photo);

        }catch (Exception e){new ExceptionUtils(e);}
    }

    @Override
    public void onCommentClick(DiscussionMessage message) {
        try{
            Log.w(TAG,"onCommentClick");
        }catch (Exception e){new ExceptionUtils(e);}
    }

    /**
     * get the message and its comments from server
     */
    void getCommentsForMessage(){
        try{
            getCommentsFromServer();
        }catch (Exception e){new ExceptionUtils(e);}
    }

    /**
     * message card
     */
    void initFragmentMessage(){
        try{
            Fragment fragment = new DiscussionMsgFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("msg_type", 2);
            // msg and msg_cat both come from discussion, so a null discussion throws here and the
            // card is not shown.
            bundle.putParcelable("msg",discussion);
            bundle.putString("msg_cat", discussion.category);
            bundle.putParcelable("PARAM_FEATURE",mFeature);
            fragment.setArguments(bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // The back-stack entry is what lets onFragmentInteraction and the back key remove the
            // card with popBackStack.
            ft.addToBackStack("DiscussionMsgFragment");
            ft.replace(R.id.frame_layout_msg, fragment);
            ft.commit();
        }catch (Exception e){new ExceptionUtils(e);}
    }

    @Override
    public void onFragmentInteraction(Object objectType) {
        try{
            // The fragment reports through one Object: an Integer 0 shows an error toast and keeps
            // the card open, other Integers do nothing, a DiscussionMessage is the posted comment,
            // and anything else just closes the card.
            if( objectType instanceof Integer) {
                if((Integer)objectType==0)  //erreur envoi commentaire
                    StringHelper.displayShortToast(_context,getString(R.string.error_send_comment));
            }else if( objectType instanceof DiscussionMessage) {
                DiscussionMessage message = (DiscussionMessage)objectType;
                getFragmentManager().popBackStack();
                // The new comment goes to the end of the list, after the existing comments,
                // without refetching from the server.
                fullMsgsList.add(message);
                mRecyclerView.invalidate();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                 else
                     initAdapter();
                newCom=true;// to know if there is new comment  for returned message
            }else
                getFragmentManager().popBackStack();// comment card

        }catch (Exception e){new ExceptionUtils(e);}

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Routes the up button through onBackPressed so the result intent is set on
                    // that path too.
                    onBackPressed();
                    return true;
                case R.id.send_msg:
                    // Returning false leaves send_msg to other handlers; any other id falls
                    // through to return true.
                    return false;
            }
        }catch (Exception e){new ExceptionUtils(e);}
        return true;
    }


    /**
     * @see //android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        try {
            // A result is only set when a comment was added; otherwise the activity finishes
            // without setting one.
            if(newCom) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isNew",newCom);
                // When the fetch succeeded, discussion.id here comes from the server copy.
                returnIntent.putExtra("discussionId",discussion.id);
                returnIntent.putExtra("itemPosition",item);
                setResult(RESULT_OK,returnIntent);
            }
            super.onBackPressed();
        }catch (Exception e){new ExceptionUtils(e);}
    }
}
