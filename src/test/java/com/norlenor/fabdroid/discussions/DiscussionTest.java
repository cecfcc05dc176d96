/*
 * Walks the forum under Robolectric: its root list, themes and nested lists, a topic's sheet and
 * wall, a message's comments, posting text and photos, reporting, and the documents list, all
 * against the BackendServer collections. browse and wall chain row taps from the hub tile,
 * rebuilding each recorded intent into a live activity, so a test names its topic by row positions
 * such as wall(0, 1). Posting goes through write, which idles the main looper before filling the
 * field and pressing the send menu item. Results are checked both on screen and in the backend
 * collections the app sent to, and every test that logs in does so with the wall already open.
 */
package com.norlenor.fabdroid.discussions;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.discussions.DiscussionCommentsWallActivity;
import com.norlenor.fabdroid.activities.discussions.DiscussionDocActivity;
import com.norlenor.fabdroid.activities.discussions.DiscussionDocsListActivity;
import com.norlenor.fabdroid.activities.discussions.DiscussionFicheActivity;
import com.norlenor.fabdroid.activities.discussions.DiscussionListActivity;
import com.norlenor.fabdroid.activities.discussions.DiscussionWallActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.FullScreenImgActivity;
import com.norlenor.fabdroid.bean.DiscussionTopic;
import com.norlenor.fabdroid.bean.Document;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscussionTest extends AppTestCase {

    /** Rows of the forum's root list: two themes, then the topic with no theme. */
    private static final int ENVIRONMENT = 1;
    private static final int WELCOME = 2;

    private static RecyclerView loaded(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Waits for any rows at all, not a given count; tests needing a count wait again.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The forum's root list, opened from its hub tile. */
    private static Activity forum(Activity main) {
        Intent hub = openFromHub(main, "discussions");
        // The hub tile must open DiscussionListActivity before it is built from that intent.
        assertEquals(DiscussionListActivity.class.getName(), hub.getComponent().getClassName());
        return Robolectric.buildActivity(DiscussionListActivity.class, hub).setup().get();
    }

    /** Taps a row of a forum list and gives the screen it opens: a theme's list or a topic's sheet. */
    private static Activity tap(Activity list, int position) {
        // The row's click records the next activity, whose class decides what is built; anything
        // other than the sheet is built as a list.
        row(loaded(list, R.id.recyclerview_discussions), position).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        return next.getComponent().getClassName().equals(DiscussionFicheActivity.class.getName())
                ? Robolectric.buildActivity(DiscussionFicheActivity.class, next).setup().get()
                : Robolectric.buildActivity(DiscussionListActivity.class, next).setup().get();
    }

    /** From the app's start and its hub tile, taps the rows of the forum's lists in turn and gives the last screen opened. */
    private static Activity browse(int... rows) {
        Activity screen = forum(startApp().get());
        // Each position applies to the screen the previous tap opened; with no rows the root list
        // itself comes back.
        for (int position : rows) screen = tap(screen, position);
        return screen;
    }

    /** The wall of the topic reached through those rows, from its sheet. */
    private static DiscussionWallActivity wall(int... rows) {
        Activity sheet = browse(rows);
        // The sheet's go button opens the wall, and the intent it recorded builds the wall
        // activity.
        sheet.findViewById(R.id.discussion_goto).performClick();
        return Robolectric.buildActivity(DiscussionWallActivity.class,
                nextStarted(sheet, DiscussionWallActivity.class)).setup().get();
    }

    private static void write(Activity screen, String message) {
        // Pending main-looper work runs first, so anything the previous click posted has run
        // before the field is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.msg_write_txt)).setText(message);
        // Sending is the send_msg menu item, not a button in the layout.
        shadowOf(screen).clickMenuItem(R.id.send_msg);
    }

    /** The report dialog a row's report button opened. */
    private static DialogFragment reportDialog(Activity wall) {
        shadowOf(Looper.getMainLooper()).idle();
        // The first DialogFragment among the wall's fragments is taken as the report dialog;
        // finding none fails the test.
        for (android.app.Fragment fragment : wall.getFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) return (DialogFragment) fragment;
        }
        throw new AssertionError("no report dialog");
    }

    private static int count(String collection) throws Exception {
        // Counts the records the backend now holds in that collection.
        return new JSONArray(BackendServer.collection(collection)).length();
    }

    @Test
    public void themesOpenOneLevelDownAndATopicOpensItsSheetThenItsWall() {
        Activity root = browse();
        RecyclerView list = loaded(root, R.id.recyclerview_discussions);
        // Two themes and the one unthemed topic make three root rows.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Bienvenue sur le forum", text(row(list, WELCOME), R.id.utilities_text));

        Activity theme = tap(root, 0);
        RecyclerView themeList = loaded(theme, R.id.recyclerview_discussions);
        assertEquals(2, themeList.getAdapter().getItemCount());
        assertEquals("Quartier des Alpins", text(row(themeList, 0), R.id.utilities_text));
        assertEquals("Fête des voisins", text(row(themeList, 1), R.id.utilities_text));

        // Row 0 of the theme, Quartier des Alpins, opens another list, whose row 0 opens the topic
        // sheet.
        Activity sheet = tap(tap(theme, 0), 0);
        assertEquals("Vos idées pour faciliter le stationnement.", text(sheet, R.id.discussion_text));
        sheet.findViewById(R.id.discussion_goto).performClick();
        // The wall gets the whole topic as a parcel under DISCUSSION_TOPIC.
        Intent wall = nextStarted(sheet, DiscussionWallActivity.class);
        assertEquals("Stationnement rue Victor-Hugo",
                ((DiscussionTopic) wall.getParcelableExtra("DISCUSSION_TOPIC")).name);
    }

    @Test
    public void aThemeWithNothingUnderItShowsThePlaceholder() {
        Activity main = startApp().get();
        // Topics are emptied after the start but before the forum opens, so only the two themes
        // are left on the root list and its placeholder stays hidden.
        BackendServer.put("discussion_topics", "[]");
        Activity root = forum(main);
        RecyclerView list = loaded(root, R.id.recyclerview_discussions);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, root.findViewById(R.id.noDiscussions_layout).getVisibility());

        row(list, ENVIRONMENT).performClick();
        Activity empty = Robolectric.buildActivity(DiscussionListActivity.class,
                nextStarted(root, DiscussionListActivity.class)).setup().get();
        // The theme at row 1 now holds nothing, so its list ends on the placeholder.
        waitFor(() -> empty.findViewById(R.id.noDiscussions_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theWallListsTheTopicsMessagesKeepsThemAndOpensAPhoto() {
        DiscussionWallActivity wall = wall(WELCOME);
        RecyclerView list = loaded(wall, R.id.discussion_recycler);
        // Two messages, the newest at row 0; row 1 is the one with two comments.
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = row(list, 0);
        assertEquals("Sophie Bernard", text(newest, R.id.msg_sender));
        assertEquals("2 commentaires", text(row(list, 1), R.id.msg_comments));

        // The wall also keeps what it loaded in the local DiscussionMessage table; the cursor is
        // closed after counting.
        Cursor rows = FabdroidApplication.getDatabaseAdapter().databaseQuery("SELECT * FROM DiscussionMessage");
        assertEquals(2, rows.getCount());
        rows.close();

        newest.findViewById(R.id.msg_image).performClick();
        Intent photo = nextStarted(wall, FullScreenImgActivity.class);
        // The photo extra is the full address: the base URL plus the message's upload path.
        assertEquals(BuildConfigData.getBASE_URL() + "/uploads/discussions/10204.png",
                photo.getStringExtra(FullScreenImgActivity.PARAM_IMG));
        ImageView full = Robolectric.buildActivity(FullScreenImgActivity.class, photo).setup().get()
                .findViewById(R.id.fullscreen_img);
        // The full-screen image counts as loaded only once its drawable is a bitmap.
        waitFor(() -> full.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aMessagesCommentsShowUnderIt() {
        DiscussionWallActivity wall = wall(WELCOME);
        row(loaded(wall, R.id.discussion_recycler), 1).findViewById(R.id.msg_comments).performClick();
        Activity comments = Robolectric.buildActivity(DiscussionCommentsWallActivity.class,
                nextStarted(wall, DiscussionCommentsWallActivity.class)).setup().get();
        RecyclerView list = loaded(comments, R.id.discussion_recycler);
        // Three rows for a message shown with two comments, so the screen lists one row beyond its
        // comments.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Bienvenue à toutes et à tous ! Merci de rester courtois.", text(row(list, 0), R.id.msg_content));
        assertEquals("Merci pour ce nouvel espace !", text(row(list, 1), R.id.msg_content));
    }

    @Test
    public void aLoggedInUserPostsAMessageThatShowsOnTheWall() throws Exception {
        DiscussionWallActivity wall = wall(WELCOME);
        // The login happens with the wall already open, and the post still goes out as user 2.
        logIn(2);
        RecyclerView list = loaded(wall, R.id.discussion_recycler);
        wall.findViewById(R.id.btn_write_msg).performClick();
        write(wall, "Bonjour à tous, je suis nouveau.");

        // The new post joins at row 0, above the two loaded ones.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Bonjour à tous, je suis nouveau.", text(row(list, 0), R.id.msg_content));
        // Index 4 is the fifth record, after the four posts the backend holds at the start.
        JSONObject post = new JSONArray(BackendServer.collection("discussion_posts")).getJSONObject(4);
        assertEquals(10103, post.getInt("discussion_topic_id"));
        assertEquals(2, post.getInt("user_id"));
    }

    @Test
    public void theFirstPostOnAnEmptyWallShowsAtOnce() throws Exception {
        // Root row 0, a theme, then its row 1, Fête des voisins, whose wall has no messages yet.
        DiscussionWallActivity wall = wall(0, 1);
        logIn(2);
        assertEquals(View.VISIBLE, wall.findViewById(R.id.empty_layout).getVisibility());
        wall.findViewById(R.id.btn_write_msg).performClick();
        write(wall, "Qui apporte les tables ?");

        // loaded returns only once the first post is on the list, and by then the empty layout is
        // hidden.
        RecyclerView list = loaded(wall, R.id.discussion_recycler);
        assertEquals("Qui apporte les tables ?", text(row(list, 0), R.id.msg_content));
        assertEquals(View.GONE, wall.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void aPhotoFromTheGalleryIsPostedWithoutText() throws Exception {
        DiscussionWallActivity wall = wall(WELCOME);
        logIn(4);
        RecyclerView list = loaded(wall, R.id.discussion_recycler);
        wall.findViewById(R.id.btn_write_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        wall.findViewById(R.id.msg_write_add_img).performClick();
        // Item 1 of the picture dialog is the choice that starts the chooser checked below.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(wall).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());

        Uri photo = Uri.parse("content://media/external/images/media/42");
        // The picked URI is given the bytes of a bundled drawable, so the app reads a real image
        // from it.
        shadowOf(wall.getContentResolver()).registerInputStream(photo,
                wall.getResources().openRawResource(R.drawable.empty_discussion));
        shadowOf(wall).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // Empty text is accepted here because a photo is attached; the same empty text without a
        // photo is refused in a later test.
        write(wall, "");

        waitFor(() -> list.getAdapter().getItemCount() == 3);
        JSONObject post = new JSONArray(BackendServer.collection("discussion_posts")).getJSONObject(4);
        assertEquals("", post.getString("message"));
        // The stored photo path lies under /uploads/discussions/, and the new row's image then
        // loads as a bitmap.
        assertTrue(post.getString("photo").startsWith("/uploads/discussions/"));
        ImageView image = row(list, 0).findViewById(R.id.msg_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aLoggedInUserCommentsAMessage() throws Exception {
        DiscussionWallActivity wall = wall(WELCOME);
        logIn(3);
        RecyclerView messages = loaded(wall, R.id.discussion_recycler);
        // Row 1 is the message with two comments, post 10201.
        row(messages, 1).findViewById(R.id.msg_comments).performClick();
        Intent opened = nextStarted(wall, DiscussionCommentsWallActivity.class);
        Activity comments = Robolectric.buildActivity(DiscussionCommentsWallActivity.class, opened).setup().get();
        RecyclerView list = loaded(comments, R.id.discussion_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        comments.findViewById(R.id.btn_write_msg).performClick();
        write(comments, "Ravie d'être là.");

        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // A new comment goes to the end of the list, at row 3.
        assertEquals("Ravie d'être là.", text(row(list, 3), R.id.msg_content));
        // Index 2, after the two comments already in the collection.
        JSONObject comment = new JSONArray(BackendServer.collection("discussion_comments")).getJSONObject(2);
        assertEquals(10201, comment.getInt("discussion_post_id"));
        assertEquals(3, comment.getInt("user_id"));

        comments.onBackPressed();
        // Robolectric does not pass a result between separately built activities, so the comments
        // screen's result is handed to the wall here, which then shows three comments.
        shadowOf(wall).receiveResult(opened, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        assertEquals("3 commentaires", text(row(messages, 1), R.id.msg_comments));
    }

    @Test
    public void aLoggedInUserReportsAMessage() throws Exception {
        DiscussionWallActivity wall = wall(WELCOME);
        logIn(1);
        // Row 0 is message 10204, whose photo was opened earlier, written by user 3.
        row(loaded(wall, R.id.discussion_recycler), 0).findViewById(R.id.msg_report).performClick();
        reportDialog(wall).getDialog().findViewById(R.id.btn_report_msg).performClick();

        // The toast comes only after the backend has answered, hence the wait before reading its
        // text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(wall.getString(R.string.report_send), ShadowToast.getTextOfLatestToast());
        JSONObject report = new JSONArray(BackendServer.collection("reports")).getJSONObject(0);
        assertEquals("discussion_message", report.getString("target_model"));
        assertEquals(10204, report.getInt("target_id"));
        assertEquals(3, report.getInt("target_user_id"));
        assertEquals(1, report.getInt("user_id"));
    }

    @Test
    public void aLoggedOutUserCanNeitherPostNorReport() throws Exception {
        DiscussionWallActivity wall = wall(WELCOME);
        logIn(1); // once the first launch's account is in place
        // Logging out after the login leaves the wall open with no session.
        FabdroidApplication.getSession().logoutUser();
        RecyclerView list = loaded(wall, R.id.discussion_recycler);
        wall.findViewById(R.id.btn_write_msg).performClick();
        write(wall, "Bonjour");
        // The refused post is told with the discussion_comment toast, and the refused report below
        // with its own text.
        assertEquals(wall.getString(R.string.discussion_comment), ShadowToast.getTextOfLatestToast());

        row(list, 0).findViewById(R.id.msg_report).performClick();
        reportDialog(wall).getDialog().findViewById(R.id.btn_report_msg).performClick();
        assertEquals(wall.getString(R.string.discussion_signaler), ShadowToast.getTextOfLatestToast());

        // Four posts and no reports: the same counts as before the two attempts.
        assertEquals(4, count("discussion_posts"));
        assertEquals(0, count("reports"));
    }

    @Test
    public void anEmptyMessageIsRefusedAndAFailedSendIsToldAndKeepsTheCard() throws Exception {
        DiscussionWallActivity wall = wall(WELCOME);
        logIn(1);
        loaded(wall, R.id.discussion_recycler);
        wall.findViewById(R.id.btn_write_msg).performClick();
        write(wall, "");
        // Empty text with no photo is refused with msg_empty.
        assertEquals(wall.getString(R.string.msg_empty), ShadowToast.getTextOfLatestToast());

        // With the backend stopped the send fails; finally restarts it, so the count read after
        // the block can reach it.
        BackendServer.stop();
        try {
            write(wall, "Bonjour");
            waitFor(() -> wall.getString(R.string.error_send_comment).equals(ShadowToast.getTextOfLatestToast()));
            // The write field is still on screen after the failure, so the write card stays open.
            assertNotNull(wall.findViewById(R.id.msg_write_txt));
        } finally {
            BackendServer.start();
        }
        assertEquals(4, count("discussion_posts"));
    }

    @Test
    public void theDocumentsListAndADocumentShow() {
        startApp();
        // Opened directly rather than from the hub; the list shows two documents.
        Activity docs = Robolectric.buildActivity(DiscussionDocsListActivity.class).setup().get();
        RecyclerView list = loaded(docs, R.id.recyclerview_discussions);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Règlement des discussions", text(row(list, 0), R.id.utilities_text));

        Bundle extras = new Bundle();
        // The document screen reads a Document under "document" inside an "extras" bundle, so one
        // is built by hand with its file URL.
        extras.putParcelable("document", new Document(1, "Règlement des discussions", "reglement.pdf", "pdf",
                BuildConfigData.getBASE_URL() + "/uploads/documents/reglement.pdf"));
        Activity doc = Robolectric.buildActivity(DiscussionDocActivity.class,
                new Intent().putExtra("extras", extras)).setup().get();
        // The document screen puts a WebView as the first child of its content view, which is
        // waited for before reading what it loaded.
        waitFor(() -> doc.findViewById(android.R.id.content) != null
                && ((ViewGroup) doc.findViewById(android.R.id.content)).getChildAt(0) instanceof WebView);
        WebView web = (WebView) ((ViewGroup) doc.findViewById(android.R.id.content)).getChildAt(0);
        // The loaded URL only has to end with the document's file name.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/reglement.pdf"));
    }
}
