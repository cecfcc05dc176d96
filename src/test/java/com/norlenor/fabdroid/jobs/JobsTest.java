/*
 * Tests the job-offer feature end to end against a fake backend, one screen at a time. Each helper
 * clicks something on one screen, takes the intent that screen started, and builds the next
 * activity from it with Robolectric. That is why the helpers must run in order: form, then search,
 * then open, then applyButton. Assertions read the fake server's collections and the local
 * starred-jobs table to check what the UI actually sent or stored. The tests cover search,
 * filters, starring, applications with and without a profile, email checks, visitors and the older
 * detail screen.
 */
package com.norlenor.fabdroid.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.account.AccountActivity;
import com.norlenor.fabdroid.activities.employment.JobDetailActivityOld;
import com.norlenor.fabdroid.activities.job.CandidateActivity;
import com.norlenor.fabdroid.activities.job.FilterJobActivity;
import com.norlenor.fabdroid.activities.job.JobActivity;
import com.norlenor.fabdroid.activities.job.JobDetailActivity;
import com.norlenor.fabdroid.activities.job.JobStarActivity;
import com.norlenor.fabdroid.activities.job.SearchResultActivity;
import com.norlenor.fabdroid.activities.register.LoginActivity;
import com.norlenor.fabdroid.adapter.FilterAdapter;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.Job;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JobsTest extends AppTestCase {

    /** The job search form, opened from the hub. */
    private static JobActivity form() {
        Activity main = startApp().get();
        // Takes the intent the hub fires for the job_offers feature. The assertion checks that it
        // targets JobActivity before the screen is built from that same intent.
        Intent hub = openFromHub(main, "job_offers");
        assertEquals(JobActivity.class.getName(), hub.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so the returned form has its
        // views inflated and its click listeners in place.
        return Robolectric.buildActivity(JobActivity.class, hub).setup().get();
    }

    /** Searches the text and waits for the results. */
    private static SearchResultActivity search(Activity form, String text) {
        ((EditText) form.findViewById(R.id.search_job_et)).setText(text);
        // Clicking search makes the form start the results screen. Building that screen from the
        // captured intent hands it the typed text.
        form.findViewById(R.id.search_job_button).performClick();
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                nextStarted(form, SearchResultActivity.class)).setup().get();
        // Results arrive asynchronously. The wait ends when either the count label or the
        // empty-state label becomes visible, so the helper works for searches with and without
        // hits.
        waitFor(() -> results.findViewById(R.id.result_count).getVisibility() == View.VISIBLE
                || results.findViewById(R.id.result_empty_tv).getVisibility() == View.VISIBLE);
        return results;
    }

    /** Taps a row of the list and gives the screen it opens. */
    private static JobDetailActivity open(SearchResultActivity results, int row) {
        // The row is tapped through real touch events, and the detail screen is built from the
        // intent the results screen then started.
        tap(results.findViewById(R.id.result_search_rv), row);
        return Robolectric.buildActivity(JobDetailActivity.class,
                nextStarted(results, JobDetailActivity.class)).setup().get();
    }

    /**
     * A RecyclerView has no child views until it is measured and laid out. So the list is first
     * given a fixed 1080x1920 size; otherwise getChildAt would return null. Row is an index among
     * the laid-out children, so only rows that fit in that height can be tapped.
     */
    private static void tap(RecyclerView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View child = list.getChildAt(row);
        // Aims at the centre of the row. For example, a row with top 200 and height 100 is tapped
        // at y = 250.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, sharing the down time and 50 ms apart, form a single
        // tap rather than a drag or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The "Postuler" button the detail screen adds under the offer. */
    private static View applyButton(Activity detail) {
        LinearLayout sub = detail.findViewById(R.id.job_details_sublayout);
        // The button is taken as the sublayout's last child, so this relies on the detail screen
        // adding it after every other row.
        return sub.getChildAt(sub.getChildCount() - 1);
    }

    /** The application form of the bakery's offer ("boulanger"), from the offer's screen. */
    private static CandidateActivity applyToTheBakery(JobActivity form) {
        // Opens the first result of a "boulanger" search. aSearchFromTheHubListsTheMatchingOffers
        // expects that search to return exactly one offer.
        JobDetailActivity detail = open(search(form, "boulanger"), 0);
        applyButton(detail).performClick();
        return Robolectric.buildActivity(CandidateActivity.class, nextStarted(detail, CandidateActivity.class)).setup().get();
    }

    private static int starredRows(int userId) {
        // Counts the rows of the local Job table whose user-id column equals userId. The cursor is
        // closed before returning, so repeated calls leave no open cursors.
        Cursor rows = FabdroidApplication.getRepository().getWithIntParam(Job.TABLE_NAME, Job.USER_ID, userId);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    private static JSONArray applications() {
        try {
            // Parses the fake backend's job_applications collection. A malformed body fails the
            // test as an AssertionError, so callers need not declare JSONException.
            return new JSONArray(BackendServer.collection("job_applications"));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aSearchFromTheHubListsTheMatchingOffers() {
        SearchResultActivity results = search(form(), "boulanger");

        RecyclerView list = results.findViewById(R.id.result_search_rv);
        // The search must match exactly one offer, and the count label shows that number.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1 résultats", text(results, R.id.result_count));

        // A fresh form is opened for the second search. A term with no match shows the empty-state
        // label instead of a count.
        SearchResultActivity none = search(form(), "astronaute");
        assertEquals(View.VISIBLE, none.findViewById(R.id.result_empty_tv).getVisibility());
    }

    @Test
    public void aSearchNeedsATextOrAFilter() {
        JobActivity form = form();
        // Clicking search with no text and no filter chosen must show a warning dialog and start
        // no screen.
        form.findViewById(R.id.search_job_button).performClick();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** The filter screen a field of the form opens. */
    private static FilterJobActivity filter(JobActivity form, int field) {
        form.findViewById(field).performClick();
        // The field opens the filter screen with startActivityForResult. The request intent is
        // kept so its result can later be routed back to the form.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(FilterJobActivity.class.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(FilterJobActivity.class, request).setup().get();
    }

    private static List<String> choices(FilterJobActivity filter) {
        RecyclerView list = filter.findViewById(R.id.listview_filter);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reads the labels through the adapter, in adapter order, so the rows need not be laid
            // out.
            names.add(((FilterAdapter) list.getAdapter()).getvalue(i));
        }
        return names;
    }

    @Test
    public void theFiltersListTheFeaturesCategoriesAndTheChosenOnesNarrowTheSearch() {
        JobActivity form = form();
        // Each of the four form fields opens its own filter screen with its own list of choices.
        assertEquals(List.of("Débutant", "1 à 3 ans"), choices(filter(form, R.id.search_job_experience)));
        assertEquals(List.of("BAFA", "CAP", "Bac+3"), choices(filter(form, R.id.search_job_training)));
        assertEquals(List.of("CDD", "Apprentissage", "Stage"), choices(filter(form, R.id.search_job_contract)));

        FilterJobActivity sector = filter(form, R.id.search_job_sector);
        assertEquals(List.of("Éducation", "Commerce", "Communication"), choices(sector));
        // Rows 0 and 2 are tapped to choose two sectors, leaving the middle one unchosen.
        tap(sector.findViewById(R.id.listview_filter), 0);
        tap(sector.findViewById(R.id.listview_filter), 2);
        // The OK menu item must finish the filter screen and leave a result intent on it.
        shadowOf(sector).clickMenuItem(R.id.action_ok);
        assertTrue(sector.isFinishing());

        // Delivers the filter's result to the form by hand, matched through the intent that
        // started the filter. The chosen values then show in the field, joined by a comma.
        shadowOf(form).receiveResult(sector.getIntent(), Activity.RESULT_OK, shadowOf(sector).getResultIntent());
        assertEquals("Éducation,Communication", text(form, R.id.search_job_sector));
        // The search now runs with no text and only the sector filter, so just the offers of the
        // two chosen sectors come back.
        form.findViewById(R.id.search_job_button).performClick();
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                nextStarted(form, SearchResultActivity.class)).setup().get();
        RecyclerView offers = results.findViewById(R.id.result_search_rv);
        // Waits until two result rows are present as views, so their titles can be read from the
        // rows themselves.
        waitFor(() -> offers.getChildCount() == 2);
        assertEquals(List.of("Animateur périscolaire (H/F)", "Stage en communication"),
                List.of(text(offers.getChildAt(0), R.id.result_title), text(offers.getChildAt(1), R.id.result_title)));
    }

    @Test
    public void anOfferShowsItsDetailsAndIsStarredForTheUser() throws Exception {
        JobDetailActivity detail = open(search(form(), "boulanger"), 0);

        assertEquals("Apprenti boulanger (H/F)", text(detail, R.id.title));
        assertEquals("Boulangerie du Marché", text(detail, R.id.enterprise_value));
        assertEquals("CAP", text(detail, R.id.study_value));
        ImageView logo = detail.findViewById(R.id.logo);
        // The logo is set asynchronously. A BitmapDrawable appears only once the image has been
        // loaded into the view.
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);

        // The session holds the user id as a string, so it is parsed to query the starred table.
        int user = Integer.parseInt(FabdroidApplication.getSession().getUserId());
        // The star button toggles. The first click stores one row for this user and relabels the
        // button with the remove text; the second click deletes that row.
        detail.findViewById(R.id.addStar).performClick();
        assertEquals(1, starredRows(user));
        assertEquals(detail.getString(R.string.remove_star), text(detail, R.id.addStar));
        detail.findViewById(R.id.addStar).performClick();
        assertEquals(0, starredRows(user));
    }

    @Test
    public void theStarredOffersAreTheUsersOwnAndCanBeDeleted() throws Exception {
        JobActivity form = form();
        JobDetailActivity detail = open(search(form, "boulanger"), 0);
        detail.findViewById(R.id.addStar).performClick();
        // A second starred row is written straight into the table for user 999, so the star screen
        // must list only the session user's own offer.
        Job other = new Job();
        other.id = 6003;
        other.user_id = 999; // another user of the device
        Job.updateStarJobsForUSer(FabdroidApplication.getDatabaseAdapter(), other);

        // The starred-offers screen is reached from the form's menu.
        shadowOf(form).clickMenuItem(R.id.action_star);
        JobStarActivity star = Robolectric.buildActivity(JobStarActivity.class,
                nextStarted(form, JobStarActivity.class)).setup().get();
        RecyclerView list = star.findViewById(R.id.reclyclerview);
        assertEquals(1, list.getAdapter().getItemCount());

        tap(list, 0);
        // Tapping the starred row must start the detail screen, with the offer carried under the
        // JOB extra.
        Intent refreshed = nextStarted(star, JobDetailActivity.class);
        Job job = refreshed.getParcelableExtra("JOB");
        assertEquals("boulangerie@saint-martin.example", job.email); // from GET job_offers/6002

        // Deleting removes the row from the list and the session user's row from the table. User
        // 999's row stays.
        list.getChildAt(0).findViewById(R.id.star_delete).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, starredRows(Integer.parseInt(FabdroidApplication.getSession().getUserId())));
        assertEquals(1, starredRows(999));
    }

    @Test
    public void aUserWithAProfileSendsHisApplication() throws Exception {
        JobActivity form = form();
        // The user logs in after the form opens and before applying, so the candidate form is
        // filled from that user's profile, as the prefilled email shows.
        logIn(1);
        CandidateActivity candidate = applyToTheBakery(form);

        assertEquals("marie.dupont@saint-martin.example", text(candidate, R.id.et_email));
        ((EditText) candidate.findViewById(R.id.et_lastname)).setText("Dupont");
        ((EditText) candidate.findViewById(R.id.et_firstname)).setText("Marie");
        // The length before sending is the index the new application will take, so
        // getJSONObject(before) later reads exactly the one just posted.
        int before = applications().length();
        candidate.findViewById(R.id.tv_dandidate).performClick();
        // The form finishes once the send completes, so waiting on isFinishing also waits for the
        // request.
        waitFor(candidate::isFinishing);

        JSONObject sent = applications().getJSONObject(before);
        assertEquals(6002, sent.getInt("job_offer_id"));
        assertEquals(1, sent.getInt("user_id"));
        // The sender's full name is the first name and the last name, joined by a space.
        assertEquals("Marie Dupont", sent.getString("sender_full_name"));
        // The message body must mention the offer's title.
        assertTrue(sent.getString("sender_content").contains("Apprenti boulanger"));
    }

    @Test
    public void anEmptyProfileIsAskedToConfirmOrToComplete() throws Exception {
        JobActivity form = form();
        waitFor(FabdroidApplication.getSession()::isLoggedIn); // the anonymous account, no CV
        CandidateActivity candidate = applyToTheBakery(form);
        ((EditText) candidate.findViewById(R.id.et_email)).setText("jean.petit@example.fr");
        ((EditText) candidate.findViewById(R.id.et_lastname)).setText("Petit");
        ((EditText) candidate.findViewById(R.id.et_firstname)).setText("Jean");
        int before = applications().length();

        ShadowAlertDialog.reset(); // the Play services notice every screen shows here
        // With no CV in the profile, sending first asks for confirmation in a dialog.
        candidate.findViewById(R.id.tv_dandidate).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The negative answer leads to the account screen to complete the profile and sends
        // nothing, as the unchanged count shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        nextStarted(candidate, AccountActivity.class);
        assertEquals(before, applications().length());

        // The dialog record is cleared again, so the wait below sees the new confirmation and not
        // the dialog already answered.
        ShadowAlertDialog.reset();
        candidate.findViewById(R.id.tv_dandidate).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive answer sends anyway, using the email typed into the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(candidate::isFinishing);
        assertEquals("jean.petit@example.fr", applications().getJSONObject(before).getString("sender_email"));
    }

    @Test
    public void theApplicationFormRefusesAnEmptyOrWrongEmail() throws Exception {
        JobActivity form = form();
        logIn(1);
        CandidateActivity candidate = applyToTheBakery(form);
        EditText email = candidate.findViewById(R.id.et_email);
        int before = applications().length();

        email.setText("");
        candidate.findViewById(R.id.tv_dandidate).performClick();
        // An empty email gets the required-field error on the field itself.
        assertEquals("Obligatoire", email.getError().toString());

        // A malformed address with both names filled in still fails, now with the validity message
        // instead of the required one.
        email.setText("marie.dupont@");
        ((EditText) candidate.findViewById(R.id.et_lastname)).setText("Dupont");
        ((EditText) candidate.findViewById(R.id.et_firstname)).setText("Marie");
        candidate.findViewById(R.id.tv_dandidate).performClick();
        assertEquals(candidate.getString(R.string.email_not_valid), email.getError().toString());
        // Neither rejected click may add an application.
        assertEquals(before, applications().length());
    }

    @Test
    public void aVisitorIsAskedToLogInAndAnOfferWithoutEmailOpensItsPage() throws Exception {
        // The edited list is written back to the fake backend after the form opens, so the
        // searches below get the offer without an email.
        JSONArray offers = new JSONArray(BackendServer.collection("job_offers"));
        offers.getJSONObject(0).put("email", JSONObject.NULL); // 6001 keeps its url
        JobActivity form = form();
        BackendServer.put("job_offers", offers.toString());
        // The session is first allowed to finish logging in and is then logged out, leaving a
        // visitor.
        waitFor(FabdroidApplication.getSession()::isLoggedIn);
        FabdroidApplication.getSession().logoutUser();

        JobDetailActivity bakery = open(search(form, "boulanger"), 0);
        // A visitor applying to the bakery offer, which still has an email, gets the
        // create-account prompt. Its negative button leads to the login screen.
        applyButton(bakery).performClick();
        AlertDialog overlay = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(bakery.getString(R.string.create_account_candidate), shadowOf(overlay).getMessage().toString());
        overlay.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        nextStarted(bakery, LoginActivity.class);

        JobDetailActivity townHall = open(search(form, "périscolaire"), 0);
        // The town-hall offer has no email, so applying starts a view intent for its page instead
        // of showing a prompt.
        applyButton(townHall).performClick();
        Intent page = shadowOf(townHall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://server.example/pages/mairie", page.getDataString());
    }

    @Test
    public void theOlderDetailScreenSendsAnApplication() throws Exception {
        JobActivity form = form();
        logIn(2);
        // Offers are parsed straight from the backend JSON with the app's date format. Index 2 is
        // the communication internship, as the header check confirms.
        List<Job> found = Helper.parseObjectFromJSONArray(new JSONArray(BackendServer.collection("job_offers")),
                new Job(), SingletonDate.getDatetimeFormat());
        JobDetailActivityOld.newInstance(form, found.get(2)); // nothing in the app starts it
        JobDetailActivityOld old = Robolectric.buildActivity(JobDetailActivityOld.class,
                nextStarted(form, JobDetailActivityOld.class)).setup().get();
        assertEquals("Stage en communication", text(old, R.id.header_name));
        int before = applications().length();

        // Applying from the older screen asks for confirmation, and the positive button sends.
        old.findViewById(R.id.action_apply).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the backend collection itself until it grows past its earlier length.
        waitFor(() -> applications().length() > before);
        JSONObject sent = applications().getJSONObject(before);
        // The application must carry the offer that was passed in and the user who logged in.
        assertEquals(6003, sent.getInt("job_offer_id"));
        assertEquals(2, sent.getInt("user_id"));
    }
}
