/*
 * Shows a one-to-one chat between the session user and another user, reading from and posting to a
 * users/conversations endpoint. newInstance stores the arguments, and onCreate reads them through
 * getBundle, which also starts a background fetch of the other user's profile for the call, email
 * and contact menu actions. onCreateView wires up the list, input and send button, and both
 * onCreateView and onResume request the message list. getMessages regroups messages into runs from
 * the same sender with updateHash and refreshes ChatAdapter. Sending posts the text and appends a
 * local copy at once; failed fetches retry through a Handler whose pending callbacks are dropped
 * in onDetach.
 */
package com.norlenor.fabdroid.fragments.messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.Message;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.queries.QueriesGetList;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationFragment extends Fragment {

    public static final String PARAM_FEATURE = "PARAM_FEATURE";

    private OnFragmentInteractionListener mListener;

    /**
     * Parcelable read from the arguments in getBundle; its id goes with every post and fetch of
     * the conversation.
     */
    public Feature mFeature;

    private Button mButtonSend;

    private List<Message> mMessagesList = new ArrayList<>();

    private ChatAdapter mChatAdapter;

    /**
     * Messages grouped into runs by the same sender, built by updateHash. The same list object is
     * passed to ChatAdapter in init, so later updates clear and refill it in place instead of
     * assigning a new list.
     */
    private List<LinkedHashMap<Integer, Message>> mHash;

    private EditText mEditTextMessage;

    private int receiver_id;
    private String receiver_avatar;

    /**
     * Carries the delayed retry of getMessages; onDetach clears it.
     */
    Handler handler = new Handler();

    private SessionManager session;

    /**
     * Profile of the other user, not the session user. It stays null until the request started in
     * getBundle succeeds, and it is left unchanged if that request fails.
     */
    private User mCurrentUser;

    public ConversationFragment() {}

    public static ConversationFragment newInstance() {
        return new ConversationFragment();
    }

    /**
     * Packs the receiver id, avatar and feature into the argument bundle under the keys getBundle
     * reads back. Returns null if building the bundle throws.
     */
    public static ConversationFragment newInstance(int receiver_id, String receiver_avatar, Feature feature) {
        try {
            ConversationFragment fragment = new ConversationFragment();
            Bundle args = new Bundle();
            args.putInt("RECEIVER_ID", receiver_id);
            args.putString("RECEIVER_AVATAR", receiver_avatar);
            args.putParcelable(PARAM_FEATURE, feature);
            fragment.setArguments(args);
            return fragment;

        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
        return null;
    }

    public void getBundle() {
        try {
            Bundle args = getArguments();
            if(args != null) {
                mFeature = args.getParcelable(PARAM_FEATURE);
                receiver_id = args.getInt("RECEIVER_ID");
                // Asynchronous: this returns before the profile arrives, so mCurrentUser can still
                // be null when a menu action runs. A failed request is ignored.
                new QueriesGetObject(getActivity(), new QueriesGetObject.Listener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            mCurrentUser = (User) Helper.parseObjectFromJSONObject(jsonObject, new User(), SingletonDate.getDateYearFormat());
                        } catch (Exception ex) {
                            new ExceptionUtils(ex);
                        }
                    }

                    @Override
                    public void onError(Exception error) {

                    }
                }).getJSONObject(ConstantsSDK.URL_USERS + "/" + receiver_id);
                receiver_avatar = args.getString("RECEIVER_AVATAR");
            }
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // onCreateView also calls initMessages, so the list is requested both when the view is
            // built and on every resume.
            initMessages();
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {

                case R.id.action_call:
                    phone(mCurrentUser);
                    return true;

                case R.id.action_compose:
                    sendEmail(mCurrentUser);
                    return true;

                case R.id.action_contact:
                    addContact(mCurrentUser);
                    return true;

                case R.id.action_report:
                    // The report item is disabled before the dialog opens, and nothing here
                    // enables it again, so it can be used once per menu item instance.
                    item.setEnabled(false);
                    createDialog().show();
                    return true;

                case android.R.id.home:
                    getActivity().onBackPressed();
                    return true;
            }

            // Items not listed above go to the default handling; an exception while handling an
            // item returns false.
            return super.onOptionsItemSelected(item);
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }

        return false;
    }

    /**
     * Sends the current text of the input box, so it must run before the send handler clears that
     * box. The success callback does nothing: the message was already added locally by the send
     * button.
     */
    private void postMessage() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", session.getUserId());
            params.put("receiver_id", String.valueOf(receiver_id));
            params.put("message", mEditTextMessage.getText().toString());

            new QueriesModifyObject(getActivity(), new QueriesModifyObject.Listener() {
                @Override
                public void onSuccess(String ResponseID, int typeQuery) {
                }

                @Override
                public void onError(Exception error) {
                    try {
                        StringHelper.displayShortToast(getActivity(), getString(R.string.error_try_later));
                    } catch (Exception ex) {
                        new ExceptionUtils(ex);
                    }
                }
            }).modifyObject(ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/conversations", 1, params, mFeature.id);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Replaces the local list only when the response holds a different number of messages than is
     * shown now. For example, 3 local and 4 fetched refills both lists and notifies the adapter,
     * while 3 and 3 leaves everything untouched.
     */
    public void getMessages() {

        try {
            new QueriesGetList(getActivity(), new QueriesGetList.Listener() {
                @Override
                public void onSuccess(JSONArray jsonArray) {
                    try {

                        List<Object> temp_messages = Helper.parseObjectFromJSONArray(jsonArray, new Message(), SingletonDate.getDatetimeFormat());

                        if (temp_messages.size() != mMessagesList.size()) {
                            mHash.clear();
                            mMessagesList.clear();
                            // Raw cast: the parser returns List<Object>, and the elements are
                            // assumed to be Message because a Message prototype was passed.
                            mMessagesList.addAll((List) temp_messages);
                            mHash.addAll(updateHash(mMessagesList));
                            mChatAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception ex) {
                        new ExceptionUtils(ex);
                    }

                }

                @Override
                public void onError(Exception error) {
                    try {
                        // retry after 5 seconds
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // Each failure schedules one more attempt, so retries repeat
                                    // every 5 seconds until a fetch succeeds or onDetach removes
                                    // the pending callback.
                                    getMessages();
                                } catch (Exception ex) {
                                    new ExceptionUtils(ex);
                                }
                            }
                        }, 5000L);

                    } catch (Exception ex) {
                        new ExceptionUtils(ex);
                    }
                }
            }).getJSONArray(ConstantsSDK.URL_USERS + "/" + session.getUserId() + "/conversations/"+ receiver_id, 0, 0, mFeature.id, "application/version.v2");
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    /**
     * Builds a confirmation dialog; confirming posts a moderation report against the other user.
     * Both target_user_id and target_id carry the receiver id, and target_model is "chat".
     * Cancelling sends nothing. Returns null if building the dialog throws.
     */
    public Dialog createDialog () {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.report_user)
                    .setPositiveButton("Signaler", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Map<String, String> params = new HashMap<>();
                            params.put("user_id", session.getUserId());
                            params.put("target_user_id",String.valueOf(receiver_id));
                            params.put("target_id", String.valueOf(receiver_id));
                            params.put("target_model", "chat");

                            String URL = ConstantsSDK.URL_MODERATION;

                            new QueriesModifyObject(getActivity(), new QueriesModifyObject.Listener() {
                                @Override
                                public void onSuccess(String ResponseID, int typeQuery) {
                                    try {
                                        StringHelper.displayShortToast(getActivity(), getString(R.string.report_conversation_ok));
                                    } catch (Exception ex) {
                                        new ExceptionUtils(ex);
                                    }
                                }

                                @Override
                                public void onError(Exception error) {
                                    try {
                                        StringHelper.displayShortToast(getActivity(), getString(R.string.error_try_later));
                                    } catch (Exception ex) {
                                        new ExceptionUtils(ex);
                                    }
                                }
                            }).modifyObject(URL, 1, params, null);
                        }
                    })
                    .setNegativeButton(R.string.undo, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
            // Create the AlertDialog
            return builder.create();
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            // Runs after onAttach in the fragment lifecycle, so session already exists here,
            // although getBundle itself does not use it.
            getBundle();
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    private void init(View view) {
        try {
            mButtonSend = (Button) view.findViewById(R.id.btSend);

            ListView listView = (ListView) view.findViewById(R.id.lvChat);

            mEditTextMessage = (EditText) view.findViewById(R.id.etMessage);
            // mMessagesList is usually still empty at this point, which gives an empty group list
            // until the first fetch succeeds.
            mHash = updateHash(mMessagesList);
            // The session user id is parsed as an int; a non-numeric id throws and is passed to
            // ExceptionUtils, leaving the view unwired.
            mChatAdapter = new ChatAdapter(getActivity(), Integer.parseInt(session.getUserId()), receiver_avatar , mHash);
            mEditTextMessage.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // warn when the maximum message length is reached
                        if (s.length() == 255) {
                            StringHelper.displayShortToast(getActivity(), getString(R.string.char_max));
                        }

                    } catch (Exception ex) {
                        new ExceptionUtils(ex);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            listView.setAdapter(mChatAdapter);

            mButtonSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // Empty input sends nothing, but the adapter is still notified below.
                        if (mEditTextMessage.getText() != null && !mEditTextMessage.getText().toString().equals("")) {
                            // The post runs before the local copy is built and before the box is
                            // cleared, because postMessage reads the text from the box.
                            postMessage();

                            // newMessagesList is an array copy of mMessagesList but new message is added at the end of newMessagesList
                            List<Message> newMessagesList = new ArrayList<>();
                            newMessagesList.addAll(mMessagesList); // add old messages

                            // add last message...
                            if(mMessagesList.size() > 0)
                                newMessagesList.add(new Message(mMessagesList.get(mMessagesList.size() - 1).id + 1, Integer.parseInt(session.getUserId()), mEditTextMessage.getText().toString(), receiver_id, new Date(), new Date()));
                            else {
                                newMessagesList.add(new Message(0, Integer.parseInt(session.getUserId()), mEditTextMessage.getText().toString(), receiver_id, new Date(), new Date()));
                            }
                            // mMessagesList and mHash are cleared and refilled instead of
                            // replaced, so the objects held by the adapter stay the ones being
                            // updated.
                            mMessagesList.clear();
                            mMessagesList.addAll(newMessagesList);
                            mHash.clear();
                            mHash.addAll(updateHash(mMessagesList));
                            mEditTextMessage.setText("");
                        }
                        mChatAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        new ExceptionUtils(ex);
                    }
                }
            });
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.fragment_conversation, container, false);
            init(view);
            // A fetch starts here, and onResume starts another; both run through getMessages.
            initMessages();
            return view;
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
        return null;
    }

    private void initMessages() {
        try {
            getMessages();
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    /**
     * Splits messages into consecutive runs by user_id. Each run is a map keyed 0, 1, 2… in order.
     * Example with senders [5,5,7,5]: i=0 has the same next sender, giving key 0; i=1 has a
     * different next sender, so the run {0,1} closes; i=2 closes {0} alone; the last item always
     * closes its run, giving {0}. The result is three groups. An empty input gives an empty list,
     * and an exception gives null.
     */
    List<LinkedHashMap<Integer, Message>> updateHash(List<Message> messages) {
        try {
            List<LinkedHashMap<Integer, Message>> new_dictionnary_list = new ArrayList<>();

            LinkedHashMap<Integer, Message> item = new LinkedHashMap<>();
            int index = 0;
            for (int i = 0; i < messages.size(); i++) {

                // The i != size-1 guard keeps messages.get(i + 1) in range. The last element
                // always takes the else branch, which adds the open run.
                if (i != messages.size() - 1 && messages.get(i + 1).user_id != messages.get(i).user_id) {
                    item.put(index, messages.get(i));
                    new_dictionnary_list.add(item);
                    item = new LinkedHashMap<>();
                    index = 0;
                } else {
                    item.put(index, messages.get(i));
                    if (i == messages.size() - 1) {

                        new_dictionnary_list.add(item);
                    }
                    index++;
                }
            }
            return new_dictionnary_list;
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }

        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            super.onAttach(activity);
            // The session is created before the listener cast, so it survives if the activity does
            // not implement OnFragmentInteractionListener. In that case the cast throws, is
            // caught, and mListener stays null.
            session = new SessionManager(getActivity().getApplicationContext());
            mListener = (OnFragmentInteractionListener) activity;
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    @Override
    public void onDetach() {
        try {
            super.onDetach();
            mListener = null;
            // Drops any pending retry so getMessages does not run after the fragment has left its
            // activity.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void addContact(User user) {
        // Nothing happens while the profile has not arrived.
        if(user != null) {
            try {
                Helper.addContact(getActivity(), user);
            } catch (Exception ex) {
                new ExceptionUtils(ex);
            }
        }
    }

    private void phone(User user) {
        try {
            // Dials only when the profile has a non-empty phone number; any exception, including
            // one from a null user, goes to ExceptionUtils.
            if(user.getPhone() != null && ! user.getPhone().isEmpty())
                Helper.callNumber(getActivity(), user.getPhone());
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    private void sendEmail(User user) {
        try {
            // Opens an email only for a non-empty address. As with phone, a null user ends in the
            // catch block instead of a null check.
            if(user.getEmail() != null && !user.getEmail().isEmpty())
                Helper.sendEmail(getActivity(), user.getEmail());
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }
}
