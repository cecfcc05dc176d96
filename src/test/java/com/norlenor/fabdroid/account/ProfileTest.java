/*
 * Exercises the profile parts of the logged-in account screen: the header card and its picture
 * changes from the gallery and the camera, and the information tab's field-by-field updates. It
 * also covers the skills, trainings and experiences lists with their add forms, edit dialogs and
 * swipe deletion, and the notification settings screen reached from the drawer. Each change is
 * checked where it lands: backend user 1 through held and avatarHeld, the session, and the local
 * repository. Writes finish after the tap returns, so most checks poll with waitFor; editDialog
 * and preference read the row's edit dialog and the backend's notification records.
 */
package com.norlenor.fabdroid.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlenor.fabdroid.Device;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.activities.register.LoginActivity;
import com.norlenor.fabdroid.activities.register.MainRegisterActivity;
import com.norlenor.fabdroid.activities.settings.NotificationActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.bean.Experience;
import com.norlenor.fabdroid.bean.Skill;
import com.norlenor.fabdroid.bean.Training;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.utils.helper.Helper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inherits accountScreen, open, pick, add, swipe and swipeAway from AccountTestCase.
 */
public class ProfileTest extends AccountTestCase {

    private static String avatarHeld() {
        // Reads the avatar path afresh from the backend on every call, so waits that compare it
        // see each upload as it lands.
        return json(() -> backendUser(1).getString("avatar"));
    }

    @Test
    public void theAccountCardShowsTheUserAndItsNewPictures() throws Exception {
        Activity account = accountScreen();
        // The card shows the first and last names joined by one space.
        assertEquals("Marie Dupont", ((TextView) account.findViewById(R.id.profile_username)).getText().toString());
        ImageView avatar = account.findViewById(R.id.profile_avatar);
        // the image loader hands its answers over after a short delay of the main thread's clock
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The avatar counts as loaded only when the view's bitmap is 240 pixels wide; the cast
            // expects the view to already hold a BitmapDrawable.
            return ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 240;
        });
        // In this build the skills button row is shown and the mandate button row is gone.
        assertEquals(View.VISIBLE, account.findViewById(R.id.table_buttons_skill).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.table_buttons_mandat).getVisibility());

        // from the gallery, with the location refused, which a picture does not need
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        avatar.performClick();
        // Tapping the picture opens a choice dialog: item 1 is the gallery, and item 0, used
        // below, is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(account).getNextStartedActivityForResult();
        // The gallery is asked for through a chooser intent, which the test answers with a picture
        // file written to the cache directory.
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        File chosen = Device.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "chosen.png"), 0xFF43A047);
        // Delivers RESULT_OK with the file's Uri as the data, as a gallery app would answer.
        shadowOf(account).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        // The upload is finished once the backend's avatar path differs from the original one;
        // that new path must then reach the session and the local user row.
        waitFor(() -> !avatarHeld().equals("/uploads/avatars/1.png"));
        String fromGallery = avatarHeld();
        waitFor(() -> fromGallery.equals(FabdroidApplication.getSession().getAvatar()));
        assertEquals(fromGallery, User.getUserByIdFromDb(FabdroidApplication.getRepository(), "1").getAvatar());

        // from the camera; Android has the media store look at the file it is to write
        Device.hasCamera();
        avatar.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult shot = shadowOf(account).getNextStartedActivityForResult();
        // The camera intent names its output file in EXTRA_OUTPUT; the test writes a picture there
        // and answers with no data intent, so the screen has to read the file it chose itself.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Device.picture(new File(output.getPath()), 0xFFE53935);
        shadowOf(account).receiveResult(shot.intent, Activity.RESULT_OK, null);
        waitFor(() -> !avatarHeld().equals(fromGallery));
        // The camera upload shows up as a new backend path, which the session must then mirror.
        waitFor(() -> avatarHeld().equals(FabdroidApplication.getSession().getAvatar()));
    }

    @Test
    public void theInformationTabShowsTheServersFieldsAndSendsEachChange() throws Exception {
        Activity account = accountScreen();
        EditText email = account.findViewById(R.id.profile_mail);
        // The fields fill only after the server answers, so the email is polled for.
        waitFor(() -> "marie.dupont@saint-martin.example".equals(email.getText().toString()));
        assertEquals("Dupont", ((EditText) account.findViewById(R.id.profile_lastname)).getText().toString());
        // The birthday field shows an age, computed by Helper.getAge from the birth date, followed
        // by the year label.
        assertEquals(Helper.getAge(1985, 2, 12) + " " + account.getString(R.string.year),
                ((EditText) account.findViewById(R.id.profile_birthday)).getText().toString());

        EditText firstname = account.findViewById(R.id.profile_firstname);
        firstname.setText("Marion");
        // Losing focus is what sends a field, so the listener is called directly to stand for it.
        firstname.getOnFocusChangeListener().onFocusChange(firstname, false);
        waitFor(() -> "Marion".equals(json(() -> backendUser(1).getString("firstname"))));
        waitFor(() -> "Marion".equals(User.getUserByIdFromDb(FabdroidApplication.getRepository(), "1").getFirstname()));

        account.findViewById(R.id.profile_birthday).performClick();
        // Picking a date sends it at once; month 3 is April, so the stored date starts with
        // 1986-04-20.
        pick(1986, 3, 20);
        waitFor(() -> json(() -> backendUser(1).getString("birthdate")).startsWith("1986-04-20"));

        email.setText("marie.dupont");
        email.getOnFocusChangeListener().onFocusChange(email, false);
        // An invalid email gets a field error on focus loss and is never sent: after a second of
        // idle time, the backend still holds the old address.
        assertEquals(account.getString(R.string.error_email), email.getError().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("marie.dupont@saint-martin.example", json(() -> backendUser(1).getString("email")));
    }

    @Test
    public void skillsAreListedAddedAndSwipedAway() throws Exception {
        Activity account = accountScreen();
        open(account, R.id.profile_skills);
        ListView list = account.findViewById(R.id.listview_skills);
        // The backend's user 1 starts with two skills.
        assertEquals(2, list.getAdapter().getCount());

        account.findViewById(R.id.add_skills).performClick();
        EditText title = account.findViewById(R.id.add_skill_title);
        // An empty title is refused with the mandatory-field error before anything is sent.
        account.findViewById(R.id.add_skill_btn).performClick();
        assertEquals(account.getString(R.string.mandatory_field), title.getError().toString());

        title.setText("Photographie");
        assertEquals("Photographie", add(account, R.id.add_skill_btn, list, "skills").getString("title"));
        // The added skill is also saved in the local repository.
        assertEquals(3, Skill.getSkillsByUserId(FabdroidApplication.getRepository(), 1).size());

        swipeAway(list, "skills");
        assertEquals(2, list.getAdapter().getCount());
        waitFor(() -> Skill.getSkillsByUserId(FabdroidApplication.getRepository(), 1).size() == 2);

        // both rows swiped before either is confirmed: each confirmation deletes its own row
        AlertDialog first = swipe(list, 0);
        // Position 1 is swiped while row 0 is still present, so after the first deletion this
        // dialog's row has moved up to position 0.
        AlertDialog second = swipe(list, 1);
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // Both deletions reached the backend, which now holds no skills.
        assertEquals(0, held("skills").length());
    }

    @Test
    public void trainingsAreListedAddedEditedAndSwipedAway() throws Exception {
        Activity account = accountScreen();
        open(account, R.id.profile_formation);
        ListView list = account.findViewById(R.id.listview_school);
        assertEquals(1, list.getAdapter().getCount());

        account.findViewById(R.id.add_school).performClick();
        type(account, R.id.add_school_title, "IUT de Grenoble");
        type(account, R.id.add_school_degree, "DUT informatique");
        account.findViewById(R.id.add_school_start).performClick();
        // A start of 1 September 2003 and an end of 30 June 2001 put the end before the start,
        // which is refused with the check_date toast while nothing is stored.
        pick(2003, 8, 1);
        account.findViewById(R.id.add_school_end).performClick();
        pick(2001, 5, 30);
        account.findViewById(R.id.add_school_btn).performClick();
        assertEquals(account.getString(R.string.check_date), ShadowToast.getTextOfLatestToast());
        assertEquals(1, held("trainings").length());

        account.findViewById(R.id.add_school_end).performClick();
        // Moving the end to 30 June 2005 makes the range valid.
        pick(2005, 5, 30);
        assertEquals("IUT de Grenoble", add(account, R.id.add_school_btn, list, "trainings").getString("school"));
        assertEquals(2, Training.getTrainingByUserId(FabdroidApplication.getRepository(), 1).size());

        // Row 0 is the training held before the add; its edit dialog uses the job company field
        // for the school name.
        AlertDialog dialog = editDialog(account, list, 0);
        assertEquals("Université Grenoble Alpes", ((EditText) dialog.findViewById(R.id.update_job_company)).getText().toString());
        ((EditText) dialog.findViewById(R.id.update_job_company)).setText("Université de Grenoble");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list item changes only after the backend answers, so the adapter's first item is
        // polled before the backend is read.
        waitFor(() -> "Université de Grenoble".equals(((Training) list.getAdapter().getItem(0)).school));
        assertEquals("Université de Grenoble", held("trainings").getJSONObject(0).getString("school"));

        swipeAway(list, "trainings");
        waitFor(() -> Training.getTrainingByUserId(FabdroidApplication.getRepository(), 1).size() == 1);
        // Swiping removes row 0, the edited training, which leaves the one just added.
        assertEquals("IUT de Grenoble", ((Training) list.getAdapter().getItem(0)).school);
    }

    @Test
    public void experiencesAreListedAddedEditedAndSwipedAway() throws Exception {
        Activity account = accountScreen();
        open(account, R.id.profile_experience);
        ListView list = account.findViewById(R.id.listview_experience);
        assertEquals(1, list.getAdapter().getCount());

        account.findViewById(R.id.add_experience).performClick();
        type(account, R.id.add_job_title, "Attachée de presse");
        account.findViewById(R.id.add_job_start).performClick();
        pick(2008, 0, 7);
        account.findViewById(R.id.add_job_end).performClick();
        pick(2010, 7, 31);
        account.findViewById(R.id.add_experience_btn).performClick();
        EditText company = account.findViewById(R.id.add_job_company);
        // Every field except the company is set, so the mandatory-field error lands on the company
        // field.
        assertEquals(account.getString(R.string.mandatory_field), company.getError().toString());

        company.setText("Le Dauphiné");
        assertEquals("Le Dauphiné", add(account, R.id.add_experience_btn, list, "experiences").getString("company"));
        assertEquals(2, Experience.getExperiencesByUserId(FabdroidApplication.getRepository(), 1).size());

        // Row 1 is the experience just added; the dialog's job title field edits the item's
        // description.
        AlertDialog dialog = editDialog(account, list, 1);
        ((EditText) dialog.findViewById(R.id.update_job_title)).setText("Journaliste");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Journaliste".equals(((Experience) list.getAdapter().getItem(1)).description));
        assertEquals("Journaliste", held("experiences").getJSONObject(1).getString("description"));

        swipeAway(list, "experiences");
        waitFor(() -> Experience.getExperiencesByUserId(FabdroidApplication.getRepository(), 1).size() == 1);
        // Row 0, the older experience, was swiped away, so the edited experience moved up to
        // position 0.
        assertEquals("Journaliste", ((Experience) list.getAdapter().getItem(0)).description);
    }

    @Test
    public void notificationSwitchesStartFromTheLoginAndChangeThePreferences() throws Exception {
        Activity main = startApp().get();
        main.findViewById(R.id.menu_log).performClick();
        // The log entry is tapped twice before it starts the login screen, and the intent is read
        // after the second tap.
        main.findViewById(R.id.menu_log).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        type(login, R.id.email, "marie.dupont@saint-martin.example");
        type(login, R.id.password, "motdepasse1");
        login.findViewById(R.id.login_btn).performClick();
        // The intent that the login started MainActivity with is used to build the hub, as the
        // login left it.
        main = Robolectric.buildActivity(MainActivity.class, nextStarted(login, MainActivity.class)).setup().get();

        main.findViewById(R.id.menu_notification).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        PreferenceActivity screen = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        SwitchPreference general = (SwitchPreference) screen.findPreference("switch_general");
        CheckBoxPreference culture = (CheckBoxPreference) screen.findPreference("news_102");
        CheckBoxPreference municipal = (CheckBoxPreference) screen.findPreference("news_101");
        // The switches mirror the settings the login brought back: general on, news 101 checked,
        // news 102 not, and events 201 checked.
        assertTrue(general.isChecked());
        assertTrue(municipal.isChecked());
        assertFalse(culture.isChecked());
        assertTrue(((CheckBoxPreference) screen.findPreference("events_201")).isChecked());

        // The listeners are called directly, as the preference screen would call them on a tap;
        // each change is sent to the backend, whose records are polled for.
        culture.getOnPreferenceChangeListener().onPreferenceChange(culture, true);
        waitFor(() -> preference("news", "102") != null);
        municipal.getOnPreferenceChangeListener().onPreferenceChange(municipal, false);
        waitFor(() -> preference("news", "101") == null);
        general.getOnPreferenceChangeListener().onPreferenceChange(general, false);
        // Turning general off removes its record, one with no category, and turning it back on
        // recreates that record.
        waitFor(() -> preference("general", null) == null);
        general.getOnPreferenceChangeListener().onPreferenceChange(general, true);
        waitFor(() -> preference("general", null) != null);

        SwitchPreference chat = (SwitchPreference) screen.findPreference("switch_chat");
        chat.getOnPreferenceChangeListener().onPreferenceChange(chat, true);
        // The switch off deletes the id the app took from the answer: the answer must be in first.
        waitFor(() -> preference("chats", null) != null
                && PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("switch_chat", false));
        chat.getOnPreferenceChangeListener().onPreferenceChange(chat, false);
        waitFor(() -> preference("chats", null) == null);
        // Switching chat off leaves the general record in place.
        assertNotNull(preference("general", null));
    }

    @Test
    public void notificationsAskForAnAccountWhenNobodyIsLoggedIn() {
        Activity main = startApp().get();
        main.findViewById(R.id.menu_log).performClick();
        main.findViewById(R.id.menu_notification).performClick();
        // With nobody logged in, the notification entry raises a dialog offering an account, and
        // its positive button opens the register hub screen.
        AlertDialog overlay = ShadowAlertDialog.getLatestAlertDialog();
        overlay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted(main, MainRegisterActivity.class);
    }

    /** The edit dialog that a tap on the row at that position opens. */
    private static AlertDialog editDialog(Activity account, ListView list, int position) {
        // Idling first lays out the rows so getChildAt finds one; the position is also passed as
        // the item id.
        ShadowLooper.idleMainLooper();
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
        // The edit dialog is a DialogFragment under the ProfileExperienceFragment tag, which
        // trainings use as well as experiences.
        DialogFragment edit = (DialogFragment) account.getFragmentManager().findFragmentByTag("ProfileExperienceFragment");
        return (AlertDialog) edit.getDialog();
    }

    /** Marie's notification preference of that kind and category, as the backend holds it. */
    private static JSONObject preference(String kind, String category) {
        JSONArray prefs = held("notification_preferences");
        for (int i = 0; i < prefs.length(); i++) {
            JSONObject p = prefs.optJSONObject(i);
            // A null category matches only records whose category is JSON null, as the general and
            // chats records are; the first match is returned.
            if (kind.equals(p.optString("kind")) && (category == null ? p.isNull("category")
                    : category.equals(p.optString("category")))) return p;
        }
        return null;
    }
}
