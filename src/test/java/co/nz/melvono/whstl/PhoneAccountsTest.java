package co.nz.melvono.whstl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import co.nz.melvono.whstl.mobile.ForgotPasswordEmailActivity;
import co.nz.melvono.whstl.mobile.GroupConfirmationActivity;
import co.nz.melvono.whstl.mobile.LoginActivity;
import co.nz.melvono.whstl.mobile.MyStoryActivity;
import co.nz.melvono.whstl.mobile.NewsFeedGroupActivity;
import co.nz.melvono.whstl.mobile.RegisterLoginActivity;
import co.nz.melvono.whstl.mobile.RegisterMailSentActivity;
import co.nz.melvono.whstl.mobile.RegisterNameActivity;
import co.nz.melvono.whstl.mobile.RegisterPasswordActivity;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone accounts (issue 4): register, log in, forgot password, onboarding, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAccountsTest extends TestUtil {

    private static String str(int id) {
        return context().getString(id);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Waits until the latest toast reads text (server answers arrive later). */
    private static void toast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void assertStarts(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void registerWalksFromTheChoiceToTheLoginScreen() {
        final SharedPreferenceManager prefs = new SharedPreferenceManager(context());
        waitFor(() -> !prefs.getStringData("PASSWORD_HINT").isEmpty());
        RegisterLoginActivity choice = start(new Intent(context(), RegisterLoginActivity.class));
        click(choice, R.id.layoutTop);
        RegisterNameActivity name = start(nextStarted(choice));
        String email = "rita" + System.nanoTime() + "@whstl.example";
        type(name, R.id.editName, "Rita");
        type(name, R.id.editSurname, "Reed");
        type(name, R.id.editEmail, email);
        click(name, R.id.btnRegister);
        Intent toPassword = nextStarted(name);
        assertStarts(RegisterPasswordActivity.class, toPassword);

        RegisterPasswordActivity password = start(toPassword);
        TextView hint = (TextView) password.findViewById(R.id.passwordHint);
        assertEquals(View.GONE, hint.getVisibility());
        password.findViewById(R.id.editPassword).requestFocus();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(prefs.getStringData("PASSWORD_HINT"), hint.getText().toString());
        type(password, R.id.editPassword, PASSWORD);
        type(password, R.id.editConfirmpassword, PASSWORD);
        click(password, R.id.btnRegisterFinal);
        Intent toSent = nextStarted(password);
        assertStarts(RegisterMailSentActivity.class, toSent);
        assertEquals(email, prefs.getStringData("EMAIL"));

        RegisterMailSentActivity sent = start(toSent);
        assertEquals(str(R.string.email_sent_text1) + " " + email + str(R.string.email_sent_text2),
                ((TextView) sent.findViewById(R.id.txtEmailSent)).getText().toString());
        click(sent, R.id.txtGoToLogin);
        assertStarts(LoginActivity.class, nextStarted(sent));
        assertTrue(http("POST", "/api/login", "{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}", null)
                .getAsJsonObject("body").get("success").getAsBoolean());
    }

    @Test
    public void registrationChecksInOrderAndShowsServerRefusals() {
        RegisterNameActivity name = start(new Intent(context(), RegisterNameActivity.class));
        click(name, R.id.btnRegister);
        assertEquals(str(R.string.validation_name), ShadowToast.getTextOfLatestToast());
        type(name, R.id.editName, "Rita");
        click(name, R.id.btnRegister);
        assertEquals(str(R.string.validation_surname), ShadowToast.getTextOfLatestToast());
        type(name, R.id.editSurname, "Reed");
        click(name, R.id.btnRegister);
        assertEquals(str(R.string.validation_email), ShadowToast.getTextOfLatestToast());
        type(name, R.id.editEmail, "rita.example");
        click(name, R.id.btnRegister);
        assertEquals(str(R.string.validation_valid_email), ShadowToast.getTextOfLatestToast());
        type(name, R.id.editEmail, "anna@whstl.example");
        click(name, R.id.btnRegister);
        toast("An account with this email already exists.");
        assertNull(shadowOf(name).getNextStartedActivity());

        RegisterPasswordActivity password = start(new Intent(context(), RegisterPasswordActivity.class)
                .putExtra("name", "Rita").putExtra("surname", "Reed")
                .putExtra("email", "rita" + System.nanoTime() + "@whstl.example"));
        click(password, R.id.btnRegisterFinal);
        assertEquals(str(R.string.oops) + " " + str(R.string.validation_password), ShadowToast.getTextOfLatestToast());
        type(password, R.id.editPassword, PASSWORD);
        type(password, R.id.editConfirmpassword, "Password2");
        click(password, R.id.btnRegisterFinal);
        assertEquals(str(R.string.oops) + " " + str(R.string.validation_password_mismatch),
                ShadowToast.getTextOfLatestToast());
        type(password, R.id.editPassword, "short");
        type(password, R.id.editConfirmpassword, "short");
        click(password, R.id.btnRegisterFinal);
        toast(str(R.string.oops) + " " + http("GET", "/api/whstl-data", null, null)
                .getAsJsonObject("body").get("password_validation").getAsString());
        assertNull(shadowOf(password).getNextStartedActivity());
    }

    @Test
    public void loginOnboardsANewUserAndTakesAnOnboardedOneHome() {
        String email = registerUser("Lena");
        LoginActivity login = start(new Intent(context(), LoginActivity.class));
        type(login, R.id.editEmail, email);
        type(login, R.id.editPassword, PASSWORD);
        click(login, R.id.btnLogin);
        assertStarts(NewsFeedGroupActivity.class, nextStarted(login));
        assertTrue(login.isFinishing());
        SharedPreferenceManager prefs = new SharedPreferenceManager(context());
        assertTrue(prefs.getStringData("SESSION_TOKEN").startsWith("Bearer "));
        assertEquals(email, prefs.getStringData("EMAIL"));
        assertEquals(PASSWORD, prefs.getStringData("PASSWORD"));
        assertEquals("Lena", prefs.getStringData("USER_NAME"));
        assertEquals("Test", prefs.getStringData("LAST_NAME"));

        LoginActivity again = start(new Intent(context(), LoginActivity.class));
        type(again, R.id.editEmail, "anna@whstl.example");
        type(again, R.id.editPassword, PASSWORD);
        click(again, R.id.btnLogin);
        assertStarts(MyStoryActivity.class, nextStarted(again));
        assertEquals("Anna", prefs.getStringData("USER_NAME"));
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServerRefusal() {
        LoginActivity login = start(new Intent(context(), LoginActivity.class));
        click(login, R.id.btnLogin);
        assertEquals(str(R.string.validation_email), ShadowToast.getTextOfLatestToast());
        type(login, R.id.editEmail, "anna");
        click(login, R.id.btnLogin);
        assertEquals(str(R.string.validation_valid_email), ShadowToast.getTextOfLatestToast());
        type(login, R.id.editEmail, "anna@whstl.example");
        click(login, R.id.btnLogin);
        assertEquals(str(R.string.validation_password), ShadowToast.getTextOfLatestToast());
        type(login, R.id.editPassword, "Wrong1234");
        click(login, R.id.btnLogin);
        toast("The email or password is incorrect.");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", new SharedPreferenceManager(context()).getStringData("SESSION_TOKEN"));
    }

    @Test
    public void forgotPasswordFromTheLoginScreenSendsTheMail() {
        LoginActivity login = start(new Intent(context(), LoginActivity.class));
        click(login, R.id.txtForgetPswd);
        Intent toForgot = nextStarted(login);
        assertStarts(ForgotPasswordEmailActivity.class, toForgot);
        ForgotPasswordEmailActivity forgot = start(toForgot);
        type(forgot, R.id.editEmail, "ben@whstl.example");
        click(forgot, R.id.btnForgetEmail);
        Intent toSent = nextStarted(forgot);
        assertStarts(RegisterMailSentActivity.class, toSent);
        RegisterMailSentActivity sent = start(toSent);
        assertEquals(str(R.string.email_sent_text1) + " ben@whstl.example" + str(R.string.forget_text_confirmation),
                ((TextView) sent.findViewById(R.id.txtEmailSent)).getText().toString());
    }

    @Test
    public void forgotPasswordChecksTheEmailAndShowsTheServerRefusal() {
        ForgotPasswordEmailActivity forgot = start(new Intent(context(), ForgotPasswordEmailActivity.class));
        click(forgot, R.id.btnForgetEmail);
        assertEquals(str(R.string.validation_email), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.editEmail, "nobody@");
        click(forgot, R.id.btnForgetEmail);
        assertEquals(str(R.string.validation_valid_email), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.editEmail, "nobody@whstl.example");
        click(forgot, R.id.btnForgetEmail);
        toast("There is no account with this email address.");
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }

    @Test
    public void onboardingSendsTheChosenChannelsThenOpensTheHomeFeed() {
        String email = registerUser("Olga");
        String token = login(email);
        final NewsFeedGroupActivity groups = start(new Intent(context(), NewsFeedGroupActivity.class));
        final ViewPager pager = (ViewPager) groups.findViewById(R.id.pagerGroup);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        int optional = 0;
        for (JsonElement c : channels(token)) {
            if ("optional".equals(c.getAsJsonObject().get("groupType").getAsString())) optional++;
        }
        assertEquals((optional + 3) / 4, pager.getAdapter().getCount());
        layout(groups);
        CheckedTextView events = chip(pager, "Events");
        CheckedTextView tech = chip(pager, "Tech Talk");
        events.performClick();
        tech.performClick();
        tech.performClick();
        assertTrue(events.isChecked());
        assertFalse(tech.isChecked());
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            click(groups, R.id.subscribeGroup);
            assertEquals(page, pager.getCurrentItem());
        }
        click(groups, R.id.subscribeGroup);
        Intent toConfirmation = nextStarted(groups);
        assertStarts(GroupConfirmationActivity.class, toConfirmation);
        assertTrue(groups.isFinishing());

        GroupConfirmationActivity confirmation = start(toConfirmation);
        assertEquals(View.VISIBLE, confirmation.findViewById(R.id.filter).getVisibility());
        click(confirmation, R.id.btn_explore);
        assertStarts(MyStoryActivity.class, nextStarted(confirmation));
        assertTrue(subscribed(token, "Events"));
        assertFalse(subscribed(token, "Tech Talk"));
        assertFalse(subscribed(token, "Sports and Social"));
        assertTrue(http("POST", "/api/login", "{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}", null)
                .getAsJsonObject("body").get("groupSubscription").getAsBoolean());
    }

    @Test
    public void aStaleSessionClearsThePreferencesAndOpensLogin() {
        SharedPreferenceManager prefs = new SharedPreferenceManager(context());
        prefs.setStringData("SESSION_TOKEN", "Bearer stale");
        prefs.setStringData("EMAIL", "anna@whstl.example");
        prefs.setStringData("PASSWORD", PASSWORD);
        prefs.setStringData("USER_NAME", "Anna");
        prefs.setStringData("LAST_NAME", "Smith");
        start(new Intent(context(), MyStoryActivity.class));
        Intent toLogin = nextStartedByApp();
        assertStarts(LoginActivity.class, toLogin);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                toLogin.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        for (String key : new String[]{"SESSION_TOKEN", "EMAIL", "PASSWORD", "USER_NAME", "LAST_NAME"}) {
            assertEquals(key, "", prefs.getStringData(key));
        }
        start(toLogin);
    }

    // ---------------------------------------------------------------- helpers of the onboarding test

    private static com.google.gson.JsonArray channels(String token) {
        return http("GET", "/api/channels", null, token).getAsJsonArray("body");
    }

    private static boolean subscribed(String token, String name) {
        for (JsonElement c : channels(token)) {
            JsonObject o = c.getAsJsonObject();
            if (name.equals(o.get("groupName").getAsString())) return o.get("isSubscribed").getAsBoolean();
        }
        throw new AssertionError("no channel " + name);
    }

    /** Lays the screen out as a frame would, so the pager creates its pages. */
    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    private static CheckedTextView chip(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof CheckedTextView && text.equals(((CheckedTextView) v).getText().toString())) {
                return (CheckedTextView) v;
            }
            if (v instanceof ViewGroup) {
                CheckedTextView found = chip((ViewGroup) v, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
