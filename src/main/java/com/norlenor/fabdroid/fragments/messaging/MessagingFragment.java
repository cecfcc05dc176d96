/*
 * Shows the signed-in user's conversations for one feature as a swipeable list, loading either
 * received or spammed conversations from the server. newInstance stores a tag and a Feature in the
 * arguments, and onCreateView reads them back through getbundle before init builds the list,
 * attaches the adapter and starts the first fetch. getConversations refills the single
 * mConversationList instance that the adapter also holds as mDataset, so a notifyDataSetChanged
 * call is enough to show new data. Swipe buttons on each row delete, spam or un-spam the
 * conversation through server requests and drop the row locally. Tapping a row records its last
 * message as read in the "mypref" preferences and opens the conversation screen; that screen's
 * result redraws the row. Most methods catch every exception and pass it to ExceptionUtils instead
 * of throwing it.
 */
package com.norlenor.fabdroid.fragments.messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.messaging.ConversationActivity;
import com.norlenor.fabdroid.activities.messaging.MessagingActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.Conversation;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.queries.QueriesGetList;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.DateHelper;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.PreferencesHelper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.fabdroid.view.CircleNetworkImageView;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class MessagingFragment extends Fragment {

    /**
     * Argument key for the tag string, which getbundle copies into mTag.
     */
    private static final String STATE = "STATE";

    /**
     * Argument key for the Feature parcelable; its id is sent with every server request this
     * fragment makes, so it must be set before any fetch, delete or spam call.
     */
    private static final String PARAM_FEATURE = "PARAM_FEATURE";

    /**
     * Opened in onCreate on the "mypref" file, the same file name updateReadedList writes to, so
     * onBindViewHolder can see which last messages were already opened.
     */
    private SharedPreferences sp;

    /**
     * Null until getbundle runs in onCreateView; getConversations, deleteMessage and spamMessage
     * all dereference it.
     */
    private     Feature mFeature;
    private SessionManager session;

  RecyclerView reclyclerView;
    /**
     * The adapter keeps this same list object as mDataset, so the list is cleared and refilled in
     * place rather than replaced; assigning a new list would leave the adapter showing the old
     * one.
     */
    private List<Conversation>                                    mConversationList;
    private RecyclerView.Adapter mAdapter;
    public  String mTag;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set from the host in onAttach and cleared in onDetach. The adapter copies this reference
     * when it is created in init, and onAttach runs before onCreateView, so the adapter receives
     * the host listener.
     */
    private OnFragmentInteractionListener mListener;
    private View  emptyView;
    private TextView emptyViewText;

    /**
     * Builds the fragment with the tag and feature in its arguments bundle; returns null if
     * anything throws.
     */
    public static MessagingFragment newInstance(String tag, Feature feature) {
        try {
            MessagingFragment fragment = new MessagingFragment();
            Bundle            args     = new Bundle();
            args.putString(STATE, tag);
            args.putParcelable(PARAM_FEATURE, feature);
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Must run before init, because the first fetch started there reads mFeature.id; if the
     * arguments are missing, the exception is caught and both fields keep their previous values.
     */
    public void getbundle() {
        try {
            mTag = getArguments().getString(STATE);
            mFeature = getArguments().getParcelable(PARAM_FEATURE);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Creates the fragment with no arguments bundle; only the two-argument factory supplies the
     * tag and feature that getbundle reads.
     */
    static MessagingFragment newInstance() {
        try {
            return new MessagingFragment();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

        return null;
    }

    public MessagingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The session supplies the current user id used to build every request URL in this
            // class and to tell the user's own messages apart in onBindViewHolder.
            session = new SessionManager(getActivity().getApplicationContext());
            // Mode 0 is Context.MODE_PRIVATE.
            sp = getActivity().getSharedPreferences("mypref", 0);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.fragment_messaging, container, false);
            // getbundle comes before init so that mFeature is set when init triggers the first
            // request.
            getbundle();
            init(view);
            return view;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }
    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Wires the views in this order: the list object, the first fetch, the adapter that shares the
     * list, the layout manager, the empty-state views and the pull-to-refresh listener.
     */
    private void init(View view) {
        try {
            reclyclerView = (RecyclerView) view.findViewById(R.id.reclyclerview);
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.listview_conversation_swipe_refresh_layout);

            // Initialize the ArrayList that will contain the data
            mConversationList = new ArrayList<>();

            // The first load always asks for received conversations, whichever tab the host
            // activity is showing.
            getConversations(Conversation.Status.RECEPTION);

            // Initialize the adapter and attach it to the RecyclerView
            mAdapter = new RecyclerViewAdapter(getActivity(), mConversationList, mListener);

            // Set Layout Manager
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            // Row changes do not resize the RecyclerView itself, so it can skip a relayout when
            // items change.
            reclyclerView.setHasFixedSize(true);
            reclyclerView.setLayoutManager(linearLayoutManager);
            reclyclerView.setAdapter(mAdapter);

            emptyView = view.findViewById(R.id.empty_list);
            emptyViewText = (TextView) view.findViewById(R.id.empty_list_text);

            // Refresh reloads the tab shown by the host: currentPosition 0 gives RECEPTION and any
            // other value gives SPAM. The cast needs a MessagingActivity host; with any other host
            // the exception is caught and no request is sent.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        Conversation.Status status = ((MessagingActivity)(getActivity())).currentPosition == 0 ?
                                Conversation.Status.RECEPTION : Conversation.Status.SPAM;
                        getConversations(status);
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
     * Appends the ids of receivers stored in Archived_Conversations for this sender as a query.
     * Example: uri "/users/5/conversations" with rows 7 and 9 gives
     * "/users/5/conversations?excluded_receiver_ids=7,9", and the substring drops the trailing
     * comma. With no rows the loop is skipped and the substring removes the "=" instead. Without a
     * session user id, or when the cursor is null, the uri comes back unchanged; on an exception
     * it returns "".
     */
    private String setExcludedToUri(String uri) {
        try {
            if (session != null && session.getUserId() != null) {
                Cursor userSpammedCursor = FabdroidApplication.getRepository().getWithIntParam("Archived_Conversations",
                        "sender_id", Integer.parseInt(session.getUserId()));
                if (userSpammedCursor != null) {
                    String text = uri + "?excluded_receiver_ids=";
                    userSpammedCursor.moveToFirst();
                    while (!userSpammedCursor.isAfterLast()) {
                        text += userSpammedCursor.getString(userSpammedCursor.getColumnIndex("receiver_id")) + ",";
                        userSpammedCursor.moveToNext();
                    }
                    userSpammedCursor.close();
                    // Drops the final character, which is the comma after the last id when at
                    // least one row was read.
                    text = text.substring(0, text.length() - 1);

                    return text;
                }
            }
            return uri;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

        return "";
    }

    /**
     * Shows the empty-state view with a message matching the tab (no_message for RECEPTION,
     * no_spam otherwise) when the shared list is empty, and hides it when the list has any rows.
     */
    private void setEmptyVisibility(Conversation.Status status) {
        try {
            if (mConversationList.size() == 0) {
                if (status.equals(Conversation.Status.RECEPTION)) {
                    emptyViewText.setText(getResources().getString(R.string.no_message));
                } else {
                    emptyViewText.setText(getResources().getString(R.string.no_spam));
                }
                emptyView.setVisibility(View.VISIBLE);
            } else
                emptyView.setVisibility(View.GONE);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
    /**
     * Get conversations with different status
     * @param status Status to filter conversations by their status
     */
    public void getConversations(final Conversation.Status status) {
        try {
            String url = status.equals(Conversation.Status.RECEPTION) ?
                    ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/conversations" :
                    ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/conversations/spammed_conversations";

            new QueriesGetList(getActivity(), new QueriesGetList.Listener() {
                @Override
                public void onSuccess(JSONArray response) {
                    try {
                        // The datetime format lets last_message.created_at be parsed as a Date,
                        // which onBindViewHolder later puts into a Calendar.
                        List<Conversation> objects =Helper.parseObjectFromJSONArray(response,new Conversation(), SingletonDate.getDatetimeFormat());
                        // Cleared and refilled in place so the adapter, which holds this same
                        // list, sees the new rows.
                        mConversationList.clear();
                        mConversationList.addAll(objects);

                        // Set visibility of emptyView
                        setEmptyVisibility(status);

                        mAdapter.notifyDataSetChanged();
                        // Stops the pull-to-refresh indicator. The same call also runs after the
                        // first load, when no refresh was started.
                        mSwipeRefreshLayout.setRefreshing(false);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
                @Override
                public void onError(Exception error) {
                    try {
                        // Stopping the indicator here as well keeps a failed refresh from spinning
                        // forever.
                        mSwipeRefreshLayout.setRefreshing(false);

                        // Set visibility of emptyView
                        setEmptyVisibility(status);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            }).getJSONArray(url, 0, 0,mFeature.id,"application/version.v2");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
    /**
     * The host activity must implement OnFragmentInteractionListener. Otherwise the cast throws,
     * the exception is caught, and mListener stays null, so the adapter's row taps fail inside
     * their own catch.
     */
    @Override
    public void onAttach(Activity activity) {
        try {
            super.onAttach(activity);
            mListener = (OnFragmentInteractionListener) activity;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onDetach() {
        try {
            super.onDetach();
            // Clears only the fragment's field; the adapter keeps the reference it was given in
            // init.
            mListener = null;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Expects a "position" extra, which the row click puts on the intent sent to
     * ConversationActivity, and redraws only that row so its read styling is updated. The request
     * code is not checked, and a result without data throws and is caught.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            reclyclerView.getAdapter().notifyItemChanged(Integer.parseInt(data.getExtras().get("position").toString()));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Implemented by the host, which receives the tapped row's position as a string just before
     * the conversation opens.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String position);
    }

    // Adapter Class
    public class RecyclerViewAdapter extends RecyclerSwipeAdapter<RecyclerViewAdapter.SimpleViewHolder> {

        /**
         * Used to load the alert_spam string and as the application context for avatar loading.
         */
        private Context mContext;
        /**
         * The same list object as the fragment's mConversationList; rows removed here also
         * disappear from the fragment's list.
         */
        private List<Conversation> mDataset;
        /**
         * Copy of the fragment's listener taken at construction; onDetach does not clear it.
         */
        private OnFragmentInteractionListener mListener;

        /**
         * Records each row view's default text colors and typefaces when the holder is created, so
         * onBindViewHolder can restore them before styling. Without this, a recycled view would
         * keep the bold or grey style of the row it showed before.
         */
        public class SimpleViewHolder extends RecyclerView.ViewHolder {

            TextView spam;
            TextView delete;
            SwipeLayout swipeLayout;

            TextView textViewName,textViewDate;
            CircleNetworkImageView imageViewAvatar;
            TextView textViewDescription;
            ColorStateList defaultNameColors, defaultDateColors, defaultDescriptionColors;
            Typeface defaultNameTypeface, defaultDateTypeface, defaultDescriptionTypeface;

            public SimpleViewHolder(View itemView) {
                super(itemView);
                try {
                    spam = (TextView) itemView.findViewById(R.id.bottom1);
                    delete = (TextView) itemView.findViewById(R.id.bottom2);
                    swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipelayout);
                    textViewName = (TextView) itemView.findViewById(R.id.textview_name);
                    textViewDate = (TextView) itemView.findViewById(R.id.textview_date);
                    imageViewAvatar = (CircleNetworkImageView) itemView.findViewById(R.id.imageview_profile);
                    textViewDescription = (TextView) itemView.findViewById(R.id.textview_description);
                    defaultNameColors = textViewName.getTextColors();
                    defaultDateColors = textViewDate.getTextColors();
                    defaultDescriptionColors = textViewDescription.getTextColors();
                    defaultNameTypeface = textViewName.getTypeface();
                    defaultDateTypeface = textViewDate.getTypeface();
                    defaultDescriptionTypeface = textViewDescription.getTypeface();
                    // On a tap the host is told the position first, then the last message is
                    // marked read, then the conversation screen opens with the receiver's id, name
                    // and avatar, the feature and the row position.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                mListener.onFragmentInteraction(String.valueOf(getPosition()));
                                // Storing the last message id makes the row draw in normal weight
                                // and grey the next time it is bound, for example when
                                // onActivityResult notifies it.
                                updateReadedList(mDataset.get(getPosition()));
                                Intent intent = new Intent(getActivity(), ConversationActivity.class);
                                intent.putExtra("RECEIVER_ID", mDataset.get(getPosition()).receiver_id);
                                intent.putExtra("RECEIVER_NAME", mDataset.get(getPosition()).receiver_name);
                                intent.putExtra("RECEIVER_AVATAR", mDataset.get(getPosition()).receiver_avatar);
                                intent.putExtra("PARAM_FEATURE", mFeature);
                                intent.putExtra("position", getPosition());
                                // Started from the fragment so the result, carrying the "position"
                                // extra back, reaches this fragment's onActivityResult; 2510 is
                                // the request code.
                                startActivityForResult(intent, 2510);
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    new ExceptionUtils(e);
                }
            }

        }
        /**
         * Keeps the given list by reference rather than copying it, which is what lets the
         * fragment refill it and just call notifyDataSetChanged.
         */
        public RecyclerViewAdapter(Context context, List<Conversation> dataset,OnFragmentInteractionListener listener) {
            mContext = context;
            mDataset = dataset;
            mListener = listener;
        }
        @Override
        public int getItemCount() {
            try {
                // Reads the size of the shared list directly, so it reflects the fragment's
                // in-place updates.
                return mDataset.size();
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return 0;
        }
        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            try {
                // Each row uses item_messaging, which must contain the swipelayout id returned by
                // getSwipeLayoutResourceId.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messaging, parent, false);
                return new SimpleViewHolder(view);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return null;
        }
        /**
         * Saves, under the receiver id as key in "mypref", a set holding only the id of the
         * conversation's last message; onBindViewHolder checks that same key and id.
         */
        private void updateReadedList(Conversation conversation) {
            try {
                HashSet<String> messagesId = new HashSet<>();
                messagesId.add(String.valueOf(conversation.last_message.id));
                PreferencesHelper.saveSet(getActivity(), "mypref", String.valueOf(conversation.receiver_id), messagesId);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }
        @Override
        public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {
            try {
                final Conversation conversation = mDataset.get(position);
                // LayDown keeps the action buttons fixed underneath while the front layer slides
                // off them.
                viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                // The row is removed locally right after the delete request is issued, without
                // waiting for the server; deleteMessage reloads the list only if the request
                // reports an error.
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            deleteMessage(Integer.parseInt(session.getUserId()), mDataset.get(position).receiver_id);
                            // The swipe layout is unregistered before the item is removed so that
                            // the manager no longer tracks it as open.
                            mItemManger.removeShownLayouts(viewHolder.swipeLayout);
                            mDataset.remove(position);
                            notifyItemRemoved(position);
                            // Listeners capture the position they were bound with, so the rows
                            // after the removed one are rebound to pick up their new positions.
                            // For example, deleting position 1 of 4 rebinds the rows now at
                            // positions 1 to 2.
                            notifyItemRangeChanged(position, mDataset.size());
                            mItemManger.closeAllItems();
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
                // createDialog returns a confirmation dialog only for a conversation that is not
                // spammed. For an already spammed one it returns null, and the conversation is
                // un-spammed at once with action 3, marked as not spammed and removed from this
                // spam list.
                viewHolder.spam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Dialog dialog = createDialog(conversation, mItemManger);
                            if (dialog != null)
                                dialog.show();
                            else {
                                spamMessage(3, session.getUserId(), conversation.receiver_id);
                                conversation.spam_status = false;
                                mConversationList.remove(conversation);
                                mAdapter.notifyDataSetChanged();
                                mItemManger.closeAllItems();
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
                // Spammed conversations show an "Un-Spam" button on a green background, others
                // show "Spam"; the delete button reads "Effacer" either way.
                if (conversation.spam_status) {
                    viewHolder.spam.setText("Un-Spam");
                    viewHolder.spam.setBackgroundColor(getResources().getColor(android.R.color.holo_green_light));
                    viewHolder.delete.setText("Effacer");
                } else {
                    viewHolder.spam.setText("Spam");
                    viewHolder.delete.setText("Effacer");
                }

        	String name = mDataset.get(position).receiver_name;
            viewHolder.textViewName.setText(name);
        	String description = mDataset.get(position).last_message.message;
            viewHolder.textViewDescription.setText(description);

            Calendar calendarMesageDate = Calendar.getInstance();
            Calendar calendarToday = Calendar.getInstance();
            calendarMesageDate.setTime(mDataset.get(position).last_message.created_at);
            // Messages from today show the time, older ones the day and month
            if (calendarToday.get(Calendar.YEAR) == calendarMesageDate.get(Calendar.YEAR)
                    && calendarToday.get(Calendar.DAY_OF_YEAR) == calendarMesageDate.get(Calendar.DAY_OF_YEAR)) {
            	// Minutes under 10 are padded, so 9:05 shows as "9:05" rather than "9:5", while
            	// the hour is not padded. Older dates show the day number and the month name from
            	// DateHelper, such as "3 " followed by the month.
            	if (calendarMesageDate.get(Calendar.MINUTE) < 10)
            		viewHolder.textViewDate.setText(String.valueOf(calendarMesageDate.get(Calendar.HOUR_OF_DAY))+":0"+String.valueOf(calendarMesageDate.get(Calendar.MINUTE)));
            	else
            		viewHolder.textViewDate.setText(String.valueOf(calendarMesageDate.get(Calendar.HOUR_OF_DAY))+":"+String.valueOf(calendarMesageDate.get(Calendar.MINUTE)));
            }
            else
            	viewHolder.textViewDate.setText(String.valueOf((calendarMesageDate.get(Calendar.DAY_OF_MONTH)+" "+ DateHelper.getMonth(calendarMesageDate.get(Calendar.MONTH)))));

            // Restores the defaults saved in the holder before the read or unread checks, because
            // a recycled holder may still carry the previous row's style.
            viewHolder.textViewName.setTypeface(viewHolder.defaultNameTypeface);
            viewHolder.textViewDate.setTypeface(viewHolder.defaultDateTypeface);
            viewHolder.textViewDescription.setTypeface(viewHolder.defaultDescriptionTypeface);
            viewHolder.textViewName.setTextColor(viewHolder.defaultNameColors);
            viewHolder.textViewDate.setTextColor(viewHolder.defaultDateColors);
            viewHolder.textViewDescription.setTextColor(viewHolder.defaultDescriptionColors);
            // Three outcomes are possible. If a stored set exists and holds the last message id,
            // the row is normal weight and grey. If the set exists without that id and the last
            // message came from someone else, the row is bold, black with the date in hub_color.
            // In every other case, including a conversation never opened and so with no set
            // stored, the defaults restored above remain.
            if (sp.getStringSet(String.valueOf(mDataset.get(position).receiver_id), null) != null) {
                Set<String> isReaded = sp.getStringSet(String.valueOf(mDataset.get(position).receiver_id), null);

                if (isReaded != null) {
                    if (isReaded.contains(String.valueOf(mDataset.get(position).last_message.id))) {
                        viewHolder.textViewDate.setTypeface(null, Typeface.NORMAL);
                        viewHolder.textViewName.setTypeface(null, Typeface.NORMAL);
                        viewHolder.textViewDescription.setTypeface(null, Typeface.NORMAL);
                        viewHolder.textViewName.setTextColor(getResources().getColor(android.R.color.tertiary_text_light));
                        viewHolder.textViewDate.setTextColor(getResources().getColor(android.R.color.tertiary_text_light));
                        viewHolder.textViewDescription.setTextColor(getResources().getColor(android.R.color.tertiary_text_light));
                    } else {
                        if (!session.getUserId().equals(String.valueOf(mDataset.get(position).last_message.user_id))) {
                            viewHolder.textViewDate.setTypeface(null, Typeface.BOLD);
                            viewHolder.textViewName.setTypeface(null, Typeface.BOLD);
                            viewHolder.textViewDescription.setTypeface(null, Typeface.BOLD);
                            viewHolder.textViewDate.setTextColor(getResources().getColor(R.color.hub_color));
                            viewHolder.textViewName.setTextColor(getResources().getColor(android.R.color.black));
                            viewHolder.textViewDescription.setTextColor(getResources().getColor(android.R.color.black));
                        }
                    }
                }
            }

            // The avatar path is appended to the base URL, and empty_avatar is the placeholder
            // image.
            Helper.setImage(BuildConfigData.getBASE_URL() + mDataset.get(position).receiver_avatar, viewHolder.imageViewAvatar, R.drawable.empty_avatar, mContext.getApplicationContext());

                // Lets the swipe manager track the open or closed state of the row at this
                // position.
                mItemManger.bindView(viewHolder.itemView, position);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

        /**
         * Delete a conversation using 'user_ids' as a parameter
         * @param user_id_1 First user's Id
         * @param user_id_2 Second user's Id
         */
        private void deleteMessage(int user_id_1, int user_id_2) {
            try {
                new QueriesModifyObject(getActivity(), new QueriesModifyObject.Listener() {
                    @Override
                    public void onSuccess(String response, int responseCode) {
                    }
                    @Override
                    public void onError(Exception error) {
                        // A failed delete restores the list from the server for the tab currently
                        // shown, using the same currentPosition rule as pull-to-refresh.
                        try {
                            // Reload from the server so the conversation that was not deleted
                            // shows again.
                            Conversation.Status status = ((MessagingActivity)(getActivity())).currentPosition == 0 ?
                                    Conversation.Status.RECEPTION : Conversation.Status.SPAM;
                            getConversations(status);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                }).modifyObject(ConstantsSDK.URL_USERS + "/" + user_id_1 + "/conversations/" + user_id_2,
                        3, null, mFeature.id);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

        /**
         * Send a http request to spam or unspam a message
         * @param action Need's to be filled with 1 to spam and 3 to un-spam
         * @param user_id First user Id
         * @param spammedUserId Second user Id, sending the message
         */
        public void spamMessage(final int action,final String user_id,final int spammedUserId) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(user_id));

                String url = null;
                if (action == 3) {
                    url = ConstantsSDK.URL_USERS + "/" + user_id + "/" + "/spammed_users" + "/" + spammedUserId;
                    params.put("id", String.valueOf(spammedUserId));
                } else {
                    url = ConstantsSDK.URL_USERS + "/" + user_id + "/" + "/spammed_users";
                    params.put("spammed_user_id", String.valueOf(spammedUserId));
                }

                new QueriesModifyObject(getActivity(), new QueriesModifyObject.Listener() {
                    @Override
                    public void onSuccess(String response, int responseCode) {
                    }
                    @Override
                    public void onError(Exception error) {
                    }
                }).modifyObject(url, action, params, mFeature.id);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

        /**
         * Create a confirmation dialog with a positive button that spams the conversation
         * and a negative button that cancels
         * @param conversation Object containing all informations of conversations
         * @param mItemManger Item's manager used to close the opened items
         * @return Dialog, or null if the conversation is already spammed
         */
        public Dialog createDialog(final Conversation conversation,final SwipeItemRecyclerMangerImpl mItemManger) {
            try {
                if (conversation.spam_status == false) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setMessage(mContext.getString(R.string.alert_spam))
                            .setTitle("Attention")
                            .setPositiveButton("Continuer", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        mConversationList.remove(conversation);
                                        spamMessage(1, session.getUserId(), conversation.receiver_id);
                                        mAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        new ExceptionUtils(e);
                                    }
                                }
                            })
                            .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    mItemManger.closeAllItems();
                    return builder.create();
                } else
                    return null;
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return null;
        }

        /**
         * Every row uses the same swipe layout id, whatever its position.
         */
        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipelayout;
        }
    }
}
