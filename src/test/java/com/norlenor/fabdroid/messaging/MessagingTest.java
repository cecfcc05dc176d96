/*
 * Exercises the messaging screens against the test backend; each test starts the app, logs in a
 * user by id and opens the chats hub tile. Helpers wait for conversation and chat lists to reach
 * an expected content, drive swipe actions and alert dialogs, and read the messages, spammed_users
 * and moderations collections to check what an action stored. Assertions made right after a tap
 * check the local list update. Checks on the backend wait with waitFor, and dialog answers and
 * retries are advanced by idling the main looper.
 */
package com.norlenor.fabdroid.messaging;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.messaging.ConversationActivity;
import com.norlenor.fabdroid.activities.messaging.MessagingActivity;
import com.norlenor.fabdroid.activities.messaging.NewMessageActivity;
import com.norlenor.fabdroid.activities.register.MainRegisterActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagingTest extends AppTestCase {

    /**
     * User ids as the backend knows them; they are compared with ids stored in spammed_users,
     * messages and moderations, and passed as RECEIVER_ID.
     */
    private static final int MARIE = 1;
    private static final int PAUL = 2;
    private static final int SOPHIE = 3;
    private static final int LUCAS = 4;

    /** The app started, that user logged in, and the messaging screen opened from its hub tile. */
    private static MessagingActivity inbox(int user) throws Exception {
        Activity main = startApp().get();
        // Logs in before the screen is built, since with a logged-out session the screen starts
        // registration instead.
        logIn(user);
        Intent hub = openFromHub(main, "chats");
        // Fails early if the hub tile points to another screen, instead of building the wrong
        // activity.
        assertEquals(MessagingActivity.class.getName(), hub.getComponent().getClassName());
        return Robolectric.buildActivity(MessagingActivity.class, hub).setup().get();
    }

    /** The conversation list of a tab (0 inbox, 1 spam), once it shows the conversations with those users. */
    private static RecyclerView tab(MessagingActivity messaging, int position, String... names) {
        // Fragments are taken in the manager's order, which the callers treat as tab 0 then tab 1.
        RecyclerView list = (RecyclerView) messaging.getSupportFragmentManager().getFragments()
                .get(position).getView().findViewById(R.id.reclyclerview);
        // The comparison is order-sensitive, so the names must match exactly and in order; a tab
        // that never reaches them makes waitFor fail.
        waitFor(() -> names(list).equals(Arrays.asList(names)));
        return list;
    }

    /**
     * Collects the name of every adapter position in order, not only the rows laid out on screen.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(row(list, i), R.id.textview_name));
        return names;
    }

    /** The options menu as the window builds it (the activity's, then its fragments' items). */
    private static Menu optionsMenu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    private static void answer(int button) {
        // Taps that button of the most recently shown dialog, then idles the main looper so the
        // work its listener posts runs before the caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the row's swipe layout and taps the button it shows (bottom1 spam, bottom2 delete). */
    private static void swipeAction(RecyclerView list, int position, int button) {
        // The swipe layout is opened without animation before one of its bottom buttons is tapped.
        View row = row(list, position);
        ((SwipeLayout) row.findViewById(R.id.swipelayout)).open(false);
        row.findViewById(button).performClick();
    }

    /** The users that one marked as spam, as the backend holds them. */
    private static List<Integer> spammedBy(int user) {
        // JSON errors become an AssertionError, so waitFor conditions can call this without a try
        // block.
        try {
            JSONArray all = new JSONArray(BackendServer.collection("spammed_users"));
            List<Integer> ids = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                // Keeps one entry per record, so a user marked twice would appear twice.
                if (all.getJSONObject(i).getInt("user_id") == user) ids.add(all.getJSONObject(i).getInt("spammed_user_id"));
            }
            return ids;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static ConversationActivity conversation(Intent intent) {
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
    }

    /** Marie's conversation with Paul, opened from her inbox. */
    private static ConversationActivity withPaul(MessagingActivity messaging) {
        // Row 1 is the second conversation in the inbox order that tab waits for, the one with
        // PAUL.
        row(tab(messaging, 0, "Lucas Petit", "Paul Martin"), 1).performClick();
        return conversation(nextStarted(messaging, ConversationActivity.class));
    }

    /** The new-message screen, from the messaging screen's menu, once it lists the other users. */
    private static Activity newMessage(MessagingActivity messaging) {
        // The menu item is clicked by id on the shadow, and the picker is built from the intent
        // that click started.
        shadowOf(messaging).clickMenuItem(R.id.action_new_message);
        Activity picker = Robolectric.buildActivity(NewMessageActivity.class,
                nextStarted(messaging, NewMessageActivity.class)).setup().get();
        ListView users = picker.findViewById(R.id.listview);
        // Three rows are expected: the other users besides the one logged in.
        waitFor(() -> users.getAdapter().getCount() == 3);
        return picker;
    }

    /**
     * setQuery with submit true fires the search view's submit listener, using the menu rebuilt by
     * optionsMenu.
     */
    private static void search(Activity picker, String query) {
        ((SearchView) optionsMenu(picker).findItem(R.id.action_search).getActionView()).setQuery(query, true);
    }

    private static ListView chat(Activity conversation, int messages) {
        ListView list = conversation.findViewById(R.id.lvChat);
        // The adapter may be unset until the thread has loaded, hence the null check before
        // counting.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == messages);
        return list;
    }

    @Test
    public void theInboxListsTheConversationsWithTheirLastMessageAndAvatar() throws Exception {
        // MARIE's inbox is expected to list the conversation with LUCAS first, then the one with
        // PAUL.
        MessagingActivity messaging = inbox(MARIE);
        RecyclerView list = tab(messaging, 0, "Lucas Petit", "Paul Martin");
        View lucas = row(list, 0);
        assertEquals("Lucas Petit", text(lucas, R.id.textview_name));
        assertEquals("Bonjour, la boulangerie peut fournir le goûter du cross.", text(lucas, R.id.textview_description));
        assertEquals("13 Dec", text(lucas, R.id.textview_date));
        assertEquals("Paul Martin", text(row(list, 1), R.id.textview_name));
        ImageView avatar = lucas.findViewById(R.id.imageview_profile);
        // The avatar is fetched asynchronously, and the row's image becomes a BitmapDrawable only
        // once it arrives.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void anOpenedConversationShowsAsRead() throws Exception {
        MessagingActivity messaging = inbox(MARIE);
        RecyclerView list = tab(messaging, 0, "Lucas Petit", "Paul Martin");
        row(list, 0).performClick();
        Intent opened = nextStarted(messaging, ConversationActivity.class);
        ConversationActivity conversation = conversation(opened);
        // Going back sets the conversation's result, which Robolectric does not deliver by itself,
        // so receiveResult hands it to the inbox.
        conversation.onBackPressed();
        shadowOf(messaging).receiveResult(opened, shadowOf(conversation).getResultCode(), shadowOf(conversation).getResultIntent());

        // The opened conversation's name takes the tertiary text colour, and the unopened one must
        // differ from it.
        int read = messaging.getResources().getColor(android.R.color.tertiary_text_light);
        assertEquals(read, ((TextView) row(list, 0).findViewById(R.id.textview_name)).getCurrentTextColor());
        assertFalse(read == ((TextView) row(list, 1).findViewById(R.id.textview_name)).getCurrentTextColor());
    }

    @Test
    public void theSpamBoxListsTheConversationsOfUsersMarkedAsSpam() throws Exception {
        MessagingActivity messaging = inbox(PAUL);
        // Before its tab is selected, the spam page shows the same conversations as the inbox.
        // Selecting tab 1 reloads it with the spam list, which holds LUCAS for PAUL.
        tab(messaging, 0, "Marie Dupont");
        tab(messaging, 1, "Marie Dupont");
        messaging.getActionBar().getTabAt(1).select();
        tab(messaging, 1, "Lucas Petit");
    }

    @Test
    public void aLoggedOutUserIsSentToRegister() throws Exception {
        Activity main = startApp().get();
        logIn(MARIE);
        // The session is logged out after logging in, so the screen meets a logged-out session
        // when it is created.
        FabdroidApplication.getSession().logoutUser();
        Activity messaging = Robolectric.buildActivity(MessagingActivity.class, openFromHub(main, "chats")).setup().get();
        // The messaging screen must start registration rather than load the inbox.
        nextStarted(messaging, MainRegisterActivity.class);
    }

    @Test
    public void aSwipeDeletesAConversationForThisUserOnly() throws Exception {
        MessagingActivity messaging = inbox(MARIE);
        RecyclerView list = tab(messaging, 0, "Lucas Petit", "Paul Martin");
        // bottom2 is the delete button; the row leaves the list at once, before the backend
        // answers.
        swipeAction(list, 0, R.id.bottom2);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Paul Martin", text(row(list, 0), R.id.textview_name));

        // The delete reaches the backend asynchronously. hidden_for [1] hides the message for user
        // 1 only, leaving the other user's view unchanged.
        waitFor(() -> BackendServer.collection("messages").contains("\"hidden_for\":[1]"));
        // Index 2 is expected to be the message of that conversation, and its hidden_for must hold
        // a single id.
        JSONObject fromLucas = new JSONArray(BackendServer.collection("messages")).getJSONObject(2);
        assertEquals(1, fromLucas.getJSONArray("hidden_for").length());
    }

    @Test
    public void aSwipeMarksAUserAsSpamAfterConfirmationAndBack() throws Exception {
        MessagingActivity messaging = inbox(MARIE);
        RecyclerView inbox = tab(messaging, 0, "Lucas Petit", "Paul Martin");
        // The spam page is waited for too; it shows the inbox's conversations until its tab is
        // selected.
        tab(messaging, 1, "Lucas Petit", "Paul Martin");
        swipeAction(inbox, 0, R.id.bottom1);
        // The positive answer confirms. The row leaves the list at once, and the spammed_users
        // record follows asynchronously.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Paul Martin"), names(inbox));
        waitFor(() -> spammedBy(MARIE).contains(LUCAS));

        messaging.getActionBar().getTabAt(1).select();
        RecyclerView spam = tab(messaging, 1, "Lucas Petit");
        // In the spam tab the same bottom1 button reads Un-Spam and removes the mark.
        assertEquals("Un-Spam", text(row(spam, 0), R.id.bottom1));
        swipeAction(spam, 0, R.id.bottom1);
        assertEquals(0, spam.getAdapter().getItemCount());
        waitFor(() -> spammedBy(MARIE).isEmpty());
    }

    @Test
    public void aCancelledSpamKeepsTheConversation() throws Exception {
        MessagingActivity messaging = inbox(MARIE);
        RecyclerView inbox = tab(messaging, 0, "Lucas Petit", "Paul Martin");
        swipeAction(inbox, 0, R.id.bottom1);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, inbox.getAdapter().getItemCount());
        // Read without waiting, so this only shows that nothing was stored by the time the dialog
        // closed.
        assertTrue(spammedBy(MARIE).isEmpty());
    }

    @Test
    public void aNewMessagePicksAUserFromTheListOrTheSearchAndStartsTheConversation() throws Exception {
        Activity picker = newMessage(inbox(MARIE));
        ListView users = picker.findViewById(R.id.listview);
        assertEquals("Paul Martin", ((User) users.getAdapter().getItem(0)).getFullName());
        // The query is lowercase while the shown name is capitalised, so the filter is expected to
        // ignore case.
        search(picker, "sophie");
        waitFor(() -> users.getAdapter().getCount() == 1);
        assertEquals("Sophie Bernard", ((User) users.getAdapter().getItem(0)).getFullName());

        // performItemClick needs a view, so a fresh one from the adapter is passed for position 0.
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        Intent started = nextStarted(picker, ConversationActivity.class);
        assertEquals(SOPHIE, started.getIntExtra(ConversationActivity.RECEIVER_ID, 0));
        ConversationActivity conversation = conversation(started);
        ListView chat = conversation.findViewById(R.id.lvChat);
        ((EditText) conversation.findViewById(R.id.etMessage)).setText("Bonjour Sophie !");
        conversation.findViewById(R.id.btSend).performClick();
        // The sent message shows at once, before the backend has stored it.
        assertEquals(1, chat.getAdapter().getCount());

        waitFor(() -> BackendServer.collection("messages").contains("Bonjour Sophie !"));
        conversation.onBackPressed();
        // Going back is expected to start the messaging screen.
        assertEquals(MessagingActivity.class.getName(), shadowOf(conversation).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSearchWithNoMatchShowsNothingFound() throws Exception {
        Activity picker = newMessage(inbox(MARIE));
        ListView users = picker.findViewById(R.id.listview);
        search(picker, "personne");
        waitFor(() -> users.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.nothing_to_show).getVisibility());
    }

    @Test
    public void theConversationShowsTheThreadAndASentMessageAtOnceAndToTheOtherUser() throws Exception {
        MessagingActivity messaging = inbox(MARIE);
        ConversationActivity conversation = withPaul(messaging);
        // The thread with PAUL holds two messages before anything is sent.
        ListView chat = chat(conversation, 2);
        assertEquals("Oui, le gymnase est réservé toute la journée.",
                text(chat.getAdapter().getView(1, null, chat), R.id.tvBody));

        ((EditText) conversation.findViewById(R.id.etMessage)).setText("Parfait, merci !");
        conversation.findViewById(R.id.btSend).performClick();
        assertEquals(3, chat.getAdapter().getCount());
        assertEquals("Parfait, merci !", text(chat.getAdapter().getView(2, null, chat), R.id.tvBody));
        waitFor(() -> BackendServer.collection("messages").contains("Parfait, merci !"));

        // Switching the session to PAUL and opening a conversation with MARIE under the same
        // feature shows the thread from the other side. It now has three messages, with the new
        // one last.
        logIn(PAUL);
        // The intent is built by hand with RECEIVER_ID and the feature copied from the inbox's
        // intent under the key "PARAM_FEATURE".
        Intent toMarie = new Intent().putExtra(ConversationActivity.RECEIVER_ID, MARIE)
                .putExtra("PARAM_FEATURE", (Feature) messaging.getIntent().getParcelableExtra("PARAM_FEATURE"));
        ListView paulsChat = chat(conversation(toMarie), 3);
        assertEquals("Parfait, merci !", text(paulsChat.getAdapter().getView(2, null, paulsChat), R.id.tvBody));
    }

    @Test
    public void aThreadThatFailsToLoadIsFetchedAgainFiveSecondsLater() throws Exception {
        MessagingActivity messaging = inbox(MARIE);
        row(tab(messaging, 0, "Lucas Petit", "Paul Martin"), 1).performClick();
        Intent opened = nextStarted(messaging, ConversationActivity.class);
        ConversationActivity conversation;
        // Stopping the backend before the activity is built makes its first thread requests fail.
        BackendServer.stop(); // the thread's first loads fail
        try {
            conversation = conversation(opened);
            // The real sleep gives the background request time to fail, and idling the looper then
            // runs its failure handling.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restarted in finally, so the backend runs again even if building the activity
            // throws.
            BackendServer.start();
        }
        ListView chat = conversation.findViewById(R.id.lvChat);
        assertEquals(0, chat.getAdapter().getCount());
        // Advancing the main looper's clock by five seconds runs the scheduled retry, which now
        // reaches the restarted backend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        chat(conversation, 2);
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        MessagingActivity messaging = inbox(MARIE);
        ConversationActivity conversation = withPaul(messaging);
        ListView chat = chat(conversation, 2);
        // The input is still empty, so the tap must add nothing either locally or in the backend.
        conversation.findViewById(R.id.btSend).performClick();
        assertEquals(2, chat.getAdapter().getCount());
        // Four is the size of the messages collection the test expects when nothing has been sent.
        assertEquals(4, new JSONArray(BackendServer.collection("messages")).length());
    }

    @Test
    public void theOtherUserCanBeCalledMailedAndAddedAsAContact() throws Exception {
        MessagingActivity messaging = inbox(MARIE);
        ConversationActivity conversation = withPaul(messaging);
        chat(conversation, 2);
        // The call item is clicked repeatedly until it starts an activity, since the first clicks
        // may start nothing while the other user's details load.
        waitFor(() -> {
            shadowOf(conversation).clickMenuItem(R.id.action_call);
            return shadowOf(conversation).peekNextStartedActivity() != null;
        });
        // The call, mail and add-contact intents carry the other user's phone, email and name.
        assertEquals("tel:06 98 76 54 32", shadowOf(conversation).getNextStartedActivity().getData().toString());
        shadowOf(conversation).clickMenuItem(R.id.action_compose);
        assertEquals("mailto:paul.martin@saint-martin.example", shadowOf(conversation).getNextStartedActivity().getData().toString());
        shadowOf(conversation).clickMenuItem(R.id.action_contact);
        assertEquals("Paul Martin", shadowOf(conversation).getNextStartedActivity().getStringExtra(ContactsContract.Intents.Insert.NAME));
    }

    @Test
    public void reportingIsOnlyInTheOtherFlavorsMenuAndSendsAModeration() throws Exception {
        MessagingActivity messaging = inbox(MARIE);
        ConversationActivity conversation = withPaul(messaging);
        chat(conversation, 2);
        // The menu as built has no report item in this flavor, and the flavor string is checked to
        // be another flavor.
        assertNull(optionsMenu(conversation).findItem(R.id.action_report));
        assertFalse(conversation.getString(R.string.flavor_entrel).equals("saint_martin"));

        // The report item is clicked by id on the shadow to drive its handler, and the
        // confirmation dialog is accepted.
        shadowOf(conversation).clickMenuItem(R.id.action_report);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The report's success shows as a toast once the backend has answered.
        waitFor(() -> conversation.getString(R.string.report_conversation_ok).equals(ShadowToast.getTextOfLatestToast()));
        // The first moderation record holds the report: target_model chat, PAUL as the target and
        // MARIE as the reporter.
        JSONObject report = new JSONArray(BackendServer.collection("moderations")).getJSONObject(0);
        assertEquals("chat", report.getString("target_model"));
        assertEquals(PAUL, report.getInt("target_user_id"));
        assertEquals(MARIE, report.getInt("user_id"));
    }
}
