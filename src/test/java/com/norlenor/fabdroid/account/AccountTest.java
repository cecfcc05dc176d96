/*
 * Drives the sign-up, login, password-reset, logout and system add-account flows through
 * Robolectric-built activities. It checks what each flow leaves behind in the backend's
 * collections, the session, the local repository, the AccountManager and the toasts. Each test
 * reaches its screen by starting the app and following the intents the previous screen fires:
 * chooseFromHub opens the hub's register entry and taps one button, and loginScreen and
 * registerScreen build on it. Backend effects are read back with stored, which scans a collection
 * for a field value. Results that land after a click returns are polled with waitFor instead of
 * asserted at once.
 */
package com.norlenor.fabdroid.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.MainActivity;
import com.norlenor.fabdroid.activities.messaging.MessagingActivity;
import com.norlenor.fabdroid.activities.register.ForgetPasswordActivity;
import com.norlenor.fabdroid.activities.register.LoginActivity;
import com.norlenor.fabdroid.activities.register.MainRegisterActivity;
import com.norlenor.fabdroid.activities.register.RegisterActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.auth.AuthenticatorService;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.Skill;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.session.SessionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AccountTestCase {

    /**
     * Account type under which the app's AccountManager accounts are listed, and the authority of
     * the periodic sync checked after login; the add-account test asserts that it matches the
     * accountType in the authenticator's XML.
     */
    private static final String PACKAGE = "com.norlenor.keysi.saint_martin";

    /** The hub's "register" tile, then one of its two buttons: the screen that button opens. */
    private static Intent chooseFromHub(int button) {
        Activity main = startApp().get();
        // The intent fired for the hub's register tile must target MainRegisterActivity before
        // that screen is built from it.
        Intent choose = openFromHub(main, "register");
        assertEquals(MainRegisterActivity.class.getName(), choose.getComponent().getClassName());
        // setup() runs the create-start-resume cycle, so the button views exist and their click
        // listeners are wired before the click.
        Activity screen = Robolectric.buildActivity(MainRegisterActivity.class, choose).setup().get();
        screen.findViewById(button).performClick();
        // This is the next intent the screen started, or null if the click started nothing;
        // callers read its component straight away.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void waitForToast(String text) {
        // ShadowToast keeps only the latest toast's text, so a later toast replaces the one being
        // waited for; the wait ends as soon as the latest text matches exactly.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Activity loginScreen() {
        // The connect button's intent must carry the calling activity in FROM and the register
        // Feature under PARAM_FEATURE, which the assertions below pin.
        Intent login = chooseFromHub(R.id.connect);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), login.getStringExtra("FROM"));
        // The extra is a Parcelable Feature; its kind field names the hub tile from which the
        // login was reached.
        assertEquals("register", ((Feature) login.getParcelableExtra("PARAM_FEATURE")).kind);
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    private static Activity registerScreen() {
        Intent register = chooseFromHub(R.id.register);
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        // Every field gets a valid value and the two passwords match, so a test that wants a
        // refusal blanks or changes just one field before clicking.
        type(screen, R.id.first_name, "Julie");
        type(screen, R.id.last_name, "Roux");
        type(screen, R.id.email, "julie.roux@saint-martin.example");
        type(screen, R.id.password, "motdepasse5");
        type(screen, R.id.password_confirm, "motdepasse5");
        return screen;
    }

    @Test
    public void registeringCreatesTheAccountAndOpensTheHub() throws Exception {
        Activity screen = registerScreen();
        screen.findViewById(R.id.register_btn).performClick();
        // The click must end by starting MainActivity.
        nextStarted(screen, MainActivity.class);

        // The new user is found by email in the backend's users collection; its numeric id must
        // then equal the session's user id as a string, for example id 7 against "7".
        JSONObject created = stored("users", "email", "julie.roux@saint-martin.example");
        assertEquals("Roux", created.getString("lastname"));
        // The backend keeps the password exactly as it was typed.
        assertEquals("motdepasse5", created.getString("password"));
        SessionManager session = FabdroidApplication.getSession();
        assertEquals(String.valueOf(created.getInt("id")), session.getUserId());
        // The user's row must also reach the local repository, where it is read back through the
        // session's id.
        assertEquals("Julie", User.getUserByIdFromDb(FabdroidApplication.getRepository(), session.getUserId()).getFirstname());
        waitForToast(screen.getString(R.string.account_created));
        // The push token is registered after the account exists, so its record under the new user
        // id is polled instead of asserted at once.
        waitFor(() -> stored("push_tokens", "user_id", session.getUserId()) != null);
    }

    @Test
    public void aNewAccountWithoutPictureLogsInLater() {
        Activity screen = registerScreen();
        screen.findViewById(R.id.register_btn).performClick();
        nextStarted(screen, MainActivity.class);
        // Logging out first makes the later login start from an anonymous session, as it would for
        // a returning user.
        FabdroidApplication.getSession().logoutUser();

        // The login screen is built directly, without the hub, with FROM naming MainActivity just
        // as loginScreen's intent does.
        Intent intent = new Intent(screen, LoginActivity.class).putExtra("FROM", MainActivity.class.getName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.email, "julie.roux@saint-martin.example");
        type(login, R.id.password, "motdepasse5");
        login.findViewById(R.id.login_btn).performClick();
        nextStarted(login, MainActivity.class);
        assertTrue(FabdroidApplication.getSession().isLoggedIn());
        // The account is named after the user's first name, and this user needs no picture to log
        // in.
        assertEquals("Julie", AccountManager.get(login).getAccountsByType(PACKAGE)[0].name);
    }

    @Test
    public void registeringRefusesAnEmptyFieldABadEmailAndATakenOne() throws Exception {
        Activity screen = registerScreen();
        // Count of users before any attempt; each refusal below must leave it unchanged.
        int users = new JSONArray(BackendServer.collection("users")).length();
        EditText firstName = screen.findViewById(R.id.first_name);
        EditText email = screen.findViewById(R.id.email);

        // A blank required field is refused on the screen with a field error, which is compared as
        // literal text rather than through a string resource.
        firstName.setText("");
        screen.findViewById(R.id.register_btn).performClick();
        assertEquals("Champs requis", firstName.getError().toString());

        firstName.setText("Julie");
        // An address without a domain fails the screen's email check, and nothing reaches the
        // backend, as the unchanged count shows.
        email.setText("julie.roux");
        screen.findViewById(R.id.register_btn).performClick();
        assertEquals(screen.getString(R.string.email_not_valid), email.getError().toString());
        assertEquals(users, new JSONArray(BackendServer.collection("users")).length());

        // This address already belongs to a backend user, so the server refuses it: the screen
        // shows the generic error toast, creates no user and starts no activity.
        email.setText("marie.dupont@saint-martin.example");
        screen.findViewById(R.id.register_btn).performClick();
        waitForToast(screen.getString(R.string.error_message));
        assertEquals(users, new JSONArray(BackendServer.collection("users")).length());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void loggingInKeepsTheUserAndGoesBack() throws Exception {
        Activity login = loginScreen();
        type(login, R.id.email, "marie.dupont@saint-martin.example");
        type(login, R.id.password, "motdepasse1");
        login.findViewById(R.id.login_btn).performClick();
        nextStarted(login, MainActivity.class);

        // The backend's user 1 owns this email; the session stores ids as strings.
        assertEquals("1", FabdroidApplication.getSession().getUserId());
        // The session keeps the avatar as the backend's relative path; the image URI checked below
        // puts the base URL in front of it.
        assertEquals("/uploads/avatars/1.png", FabdroidApplication.getSession().getAvatar());
        assertEquals("Marie", User.getUserByIdFromDb(FabdroidApplication.getRepository(), "1").getFirstname());
        // Login also copies the user's two skills into the local repository.
        assertEquals(2, Skill.getSkillsByUserId(FabdroidApplication.getRepository(), 1).size());
        // Notification settings come back with the login: general notifications on, and a news
        // setting stored as a string that includes category 101.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(login).getBoolean("NOTIFICATION_GENERAL", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(login).getString("NOTIFICATION_NEWS", "").contains("101"));

        Account[] accounts = AccountManager.get(login).getAccountsByType(PACKAGE);
        // Exactly one account of this type is left, so the login replaced the anonymous account
        // rather than adding a second one.
        assertEquals(1, accounts.length);
        assertEquals("Marie", accounts[0].name);
        // The account stores the user id under the user_id key of its user data.
        assertEquals("1", AccountManager.get(login).getUserData(accounts[0], "user_id"));
        // The periodic sync for this account and authority runs every 7200 seconds, that is two
        // hours.
        assertEquals(7200, ContentResolver.getPeriodicSyncs(accounts[0], PACKAGE).get(0).period);
        waitFor(() -> stored("push_tokens", "user_id", "1") != null);
        String avatar = BuildConfigData.getBASE_URL() + "/uploads/avatars/1.png";
        // The avatar counts as loaded once the image loader's memory cache holds any bitmap for
        // its full URL, whatever size it was decoded at.
        waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(avatar, ImageLoader.getInstance().getMemoryCache()).isEmpty());
        // The downloaded picture is then also saved on the local user row.
        waitFor(() -> User.getUserByIdFromDb(FabdroidApplication.getRepository(), "1").getAvatarPicture() != null);
    }

    @Test
    public void theChatScreensVisitorsReadTheChatWordingAndCloseToTheHub() {
        startApp();
        // Here the register screen is reached from the chat screen: FROM names MessagingActivity,
        // which selects the chat wording of the account text.
        Intent fromChat = new Intent(RuntimeEnvironment.getApplication(), MainRegisterActivity.class)
                .putExtra("FROM", MessagingActivity.class.getName());
        Activity screen = Robolectric.buildActivity(MainRegisterActivity.class, fromChat).setup().get();
        assertEquals(screen.getString(R.string.create_account_chat),
                ((TextView) screen.findViewById(R.id.account_text)).getText().toString());

        // Closing starts MainActivity and finishes this screen, so it is not left on the back
        // stack.
        screen.findViewById(R.id.close).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWrongPasswordAndAnAccountNotValidatedAreRefused() {
        Activity login = loginScreen();
        // The id the anonymous session holds before any attempt; both refusals must leave it
        // untouched.
        String anonymous = FabdroidApplication.getSession().getUserId();

        type(login, R.id.email, "marie.dupont@saint-martin.example");
        // A wrong password for an existing user gives the login error toast.
        type(login, R.id.password, "motdepasse2");
        login.findViewById(R.id.login_btn).performClick();
        waitForToast(login.getString(R.string.login_error));

        type(login, R.id.email, "sophie.bernard@saint-martin.example");
        type(login, R.id.password, "motdepasse3");
        login.findViewById(R.id.login_btn).performClick();
        // An account that has not been validated is refused with this literal message rather than
        // a string resource.
        waitForToast("Votre compte n'a pas encore été validé par l'administrateur, il sera validé sous peu");

        assertEquals(anonymous, FabdroidApplication.getSession().getUserId());
        Account[] accounts = AccountManager.get(login).getAccountsByType(PACKAGE);
        // The anonymous account stays the only one of this type, under its default name.
        assertEquals(1, accounts.length);
        assertEquals("Fabgroup", accounts[0].name);
    }

    @Test
    public void aForgottenPasswordIsAskedFromTheLoginScreen() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.forget_password).performClick();
        Intent forget = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), forget.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ForgetPasswordActivity.class, forget).setup().get();

        // Sending with an empty email starts nothing.
        screen.findViewById(R.id.send_btn).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, R.id.email, "paul.martin@saint-martin.example");
        screen.findViewById(R.id.send_btn).performClick();
        // A filled email sends the request, returns to MainActivity and toasts the confirmation;
        // the backend then holds exactly one reset, for that address.
        nextStarted(screen, MainActivity.class);
        assertEquals(screen.getString(R.string.forget_pw_right), ShadowToast.getTextOfLatestToast());
        JSONArray resets = new JSONArray(BackendServer.collection("password_resets"));
        assertEquals(1, resets.length());
        assertEquals("paul.martin@saint-martin.example", resets.getJSONObject(0).getString("email"));
    }

    @Test
    public void loggingOutFromTheDrawerRegistersThePushTokenAgain() throws Exception {
        startApp();
        // User 1 is put in the session before MainActivity is built, so the drawer opens in its
        // logged-in state.
        logIn(1);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The push registration id that the app keeps in its private mypref preferences while the
        // user is logged in.
        String before = main.getSharedPreferences("mypref", Activity.MODE_PRIVATE).getString("registration_id", null);
        // With a user logged in, the drawer's log entry logs out.
        main.findViewById(R.id.menu_log).performClick();

        assertFalse(FabdroidApplication.getSession().isLoggedIn());
        assertNull(FabdroidApplication.getSession().getUserId());
        // After logout the drawer's name slot shows the register label instead of a user name.
        assertEquals(main.getString(R.string.register), ((TextView) main.findViewById(R.id.menu_name)).getText().toString());
        String token = main.getSharedPreferences("mypref", Activity.MODE_PRIVATE).getString("registration_id", null);
        assertNotNull(before);
        // Logout must replace the registration id with a new token, and that token is registered
        // in the backend with a null user_id, that is as anonymous.
        assertFalse(before.equals(token));
        waitFor(() -> stored("push_tokens", "push_token", token) != null);
        assertTrue(stored("push_tokens", "push_token", token).isNull("user_id"));
    }

    @Test
    public void theSystemsAddAccountGoesThroughTheLoginScreen() throws Exception {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        // The manifest must expose AuthenticatorService for the AccountAuthenticator action in the
        // app's package, with meta-data that points to the authenticator XML.
        ResolveInfo found = app.getPackageManager().resolveService(
                new Intent("android.accounts.AccountAuthenticator").setPackage(PACKAGE), PackageManager.GET_META_DATA);
        assertEquals(AuthenticatorService.class.getName(), found.serviceInfo.name);
        XmlResourceParser xml = app.getResources().getXml(found.serviceInfo.metaData.getInt("android.accounts.AccountAuthenticator"));
        // Skips START_DOCUMENT and any other events until the root element, whose
        // android:accountType attribute is read next.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        assertEquals(PACKAGE, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));

        // The permission is granted before binding because the account authenticator's binder
        // checks that its caller holds ACCOUNT_MANAGER.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // The returned binder is wrapped as an IAccountAuthenticator and called directly, as the
        // system would call it.
        IBinder binder = Robolectric.setupService(AuthenticatorService.class).onBind(new Intent("android.accounts.AccountAuthenticator"));
        // A one-slot array lets the anonymous callback hand its Bundle back; the slot is read
        // right after addAccount returns, so the result must arrive during that call.
        Bundle[] answer = new Bundle[1];
        IAccountAuthenticator.Stub.asInterface(binder).addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                answer[0] = result;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
            }
        }, PACKAGE, "authTokenType", null, new Bundle());
        // The authenticator answers with an intent under KEY_INTENT, and that intent must open the
        // login screen.
        Intent login = answer[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        type(screen, R.id.email, "paul.martin@saint-martin.example");
        type(screen, R.id.password, "motdepasse2");
        screen.findViewById(R.id.login_btn).performClick();
        nextStarted(screen, MainActivity.class);
        // Logging in through that screen creates the account, named after the user's first name.
        assertEquals("Paul", AccountManager.get(app).getAccountsByType(PACKAGE)[0].name);
    }

    /** The item of that backend collection with that value in that field, or null. */
    private static JSONObject stored(String collection, String field, String value) {
        // Parses the collection afresh on every call, so repeated calls inside a waitFor condition
        // see the backend's current state.
        try {
            JSONArray items = new JSONArray(BackendServer.collection(collection));
            for (int i = 0; i < items.length(); i++) {
                // The first matching item is returned, and any later duplicates are ignored.
                if (value.equals(items.getJSONObject(i).optString(field))) return items.getJSONObject(i);
            }
            return null;
        } catch (Exception e) {
            // Parse errors are rethrown as AssertionError, so callers, waitFor conditions
            // included, need no checked-exception handling.
            throw new AssertionError(e);
        }
    }
}
