/*
 * Walks the phone account flows through their screens: registering a name and then a password, the
 * mail-sent screen, logging in, a forgotten password, the onboarding channel choice and an expired
 * session. Each test fills fields and clicks buttons, then checks the toasts, the next started
 * activity and the values the app keeps in SharedPreferenceManager. Server-side results are
 * confirmed through direct calls such as loginAnswer, channels and isSubscribed. The validation
 * tests click submit after each field they fill, so each toast pins down the order in which the
 * screen checks its fields.
 */
package co.nz.melvono.whstl;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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

/** Phone accounts: register, log in, forgot password, onboarding, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAccountsTest extends TestUtil {

    @Test
    public void registerWalksFromTheChoiceToTheLoginScreen() {
        final SharedPreferenceManager prefs = prefs();
        // The password hint is fetched at start-up, so the test waits for it before opening the
        // password screen that shows it.
        waitFor(() -> !prefs.getStringData("PASSWORD_HINT").isEmpty());
        RegisterLoginActivity choice = start(new Intent(context(), RegisterLoginActivity.class));
        click(choice, R.id.layoutTop);
        RegisterNameActivity name = start(nextStarted(choice));
        // The nano-time suffix gives each run a new address, so registration never meets the
        // existing-account refusal.
        String email = "rita" + System.nanoTime() + "@whstl.example";
        type(name, R.id.editName, "Rita");
        type(name, R.id.editSurname, "Reed");
        type(name, R.id.editEmail, email);
        click(name, R.id.btnRegister);
        RegisterPasswordActivity password = next(name, RegisterPasswordActivity.class);
        TextView hint = (TextView) password.findViewById(R.id.passwordHint);
        // The hint stays hidden until the password field gains focus.
        assertEquals(View.GONE, hint.getVisibility());
        password.findViewById(R.id.editPassword).requestFocus();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(prefs.getStringData("PASSWORD_HINT"), hint.getText().toString());
        type(password, R.id.editPassword, PASSWORD);
        type(password, R.id.editConfirmpassword, PASSWORD);
        click(password, R.id.btnRegisterFinal);
        Intent toSent = nextStarted(password);
        assertStarts(RegisterMailSentActivity.class, toSent);
        // Registration stores the email in the preferences before moving on to the mail-sent
        // screen.
        assertEquals(email, prefs.getStringData("EMAIL"));

        RegisterMailSentActivity sent = start(toSent);
        // The mail-sent text is the first resource, a space, the email, then the second resource,
        // with no space before it.
        assertEquals(str(R.string.email_sent_text1) + " " + email + str(R.string.email_sent_text2),
                text(sent, R.id.txtEmailSent));
        click(sent, R.id.txtGoToLogin);
        assertStarts(LoginActivity.class, nextStarted(sent));
        // The new account can log in straight away with the same password.
        assertTrue(loginAnswer(email, PASSWORD).get("success").getAsBoolean());
    }

    @Test
    public void registrationChecksInOrderAndShowsServerRefusals() {
        // Each click below comes after one more field is filled, so the toasts must follow the
        // order name, surname, missing email, malformed email.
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

        // The password screen takes the name, surname and email as extras.
        RegisterPasswordActivity password = start(new Intent(context(), RegisterPasswordActivity.class)
                .putExtra("name", "Rita").putExtra("surname", "Reed")
                .putExtra("email", "rita" + System.nanoTime() + "@whstl.example"));
        click(password, R.id.btnRegisterFinal);
        // Password-screen messages are prefixed with the oops text and a space.
        assertEquals(str(R.string.oops) + " " + str(R.string.validation_password), ShadowToast.getTextOfLatestToast());
        type(password, R.id.editPassword, PASSWORD);
        type(password, R.id.editConfirmpassword, "Password2");
        click(password, R.id.btnRegisterFinal);
        assertEquals(str(R.string.oops) + " " + str(R.string.validation_password_mismatch),
                ShadowToast.getTextOfLatestToast());
        type(password, R.id.editPassword, "short");
        type(password, R.id.editConfirmpassword, "short");
        click(password, R.id.btnRegisterFinal);
        // For "short" the toast shows the password_validation text from the server's data endpoint
        // after the oops prefix.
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
        // Login finishes itself, and a new account with no channel choices goes to onboarding
        // rather than the home feed.
        assertTrue(login.isFinishing());
        SharedPreferenceManager prefs = prefs();
        assertTrue(prefs.getStringData("SESSION_TOKEN").startsWith("Bearer "));
        assertEquals(email, prefs.getStringData("EMAIL"));
        // The password is stored as empty, while the name fields come from the account.
        assertEquals("", prefs.getStringData("PASSWORD"));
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
        // The same step-by-step order applies here: missing email, malformed email, missing
        // password, then the server's refusal.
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
        // A failed login stores no session token.
        assertEquals("", prefs().getStringData("SESSION_TOKEN"));
    }

    @Test
    public void forgotPasswordFromTheLoginScreenSendsTheMail() {
        LoginActivity login = start(new Intent(context(), LoginActivity.class));
        click(login, R.id.txtForgetPswd);
        ForgotPasswordEmailActivity forgot = next(login, ForgotPasswordEmailActivity.class);
        type(forgot, R.id.editEmail, "ben@whstl.example");
        click(forgot, R.id.btnForgetEmail);
        RegisterMailSentActivity sent = next(forgot, RegisterMailSentActivity.class);
        // The forgot-password path reuses the mail-sent screen but ends its text with
        // forget_text_confirmation instead of email_sent_text2.
        assertEquals(str(R.string.email_sent_text1) + " ben@whstl.example" + str(R.string.forget_text_confirmation),
                text(sent, R.id.txtEmailSent));
    }

    @Test
    public void forgotPasswordChecksTheEmailAndShowsTheServerRefusal() {
        ForgotPasswordEmailActivity forgot = start(new Intent(context(), ForgotPasswordEmailActivity.class));
        click(forgot, R.id.btnForgetEmail);
        assertEquals(str(R.string.validation_email), ShadowToast.getTextOfLatestToast());
        // nobody@ has no domain, so it fails the format check.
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
        // optional counts the channels with groupType optional that the server returns for this
        // user.
        int optional = 0;
        for (JsonElement c : channels(token)) {
            if ("optional".equals(c.getAsJsonObject().get("groupType").getAsString())) optional++;
        }
        // Four optional channels fit on a page, so the page count rounds up: 5 optional gives (5 +
        // 3) / 4 = 2 pages, and 4 gives 7 / 4 = 1.
        assertEquals((optional + 3) / 4, pager.getAdapter().getCount());
        // The pages are laid out before find searches them for check boxes by their text.
        layout(groups);
        CheckedTextView events = find(pager, CheckedTextView.class, "Events");
        CheckedTextView tech = find(pager, CheckedTextView.class, "Tech Talk");
        events.performClick();
        tech.performClick();
        // A second tap on Tech Talk unchecks it, so only Events stays chosen.
        tech.performClick();
        assertTrue(events.isChecked());
        assertFalse(tech.isChecked());
        // On every page but the last, subscribe only moves the pager on by one page.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            click(groups, R.id.subscribeGroup);
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page the click sends the choices, opens the confirmation and finishes the
        // group screen.
        click(groups, R.id.subscribeGroup);
        GroupConfirmationActivity confirmation = next(groups, GroupConfirmationActivity.class);
        assertTrue(groups.isFinishing());

        assertEquals(View.VISIBLE, confirmation.findViewById(R.id.filter).getVisibility());
        click(confirmation, R.id.btn_explore);
        assertStarts(MyStoryActivity.class, nextStarted(confirmation));
        // Events is subscribed, while the unchecked Tech Talk and the untouched Sports and Social
        // are not.
        assertTrue(isSubscribed(token, channelId(token, "Events")));
        assertFalse(isSubscribed(token, channelId(token, "Tech Talk")));
        assertFalse(isSubscribed(token, channelId(token, "Sports and Social")));
        // A later login reports that the account now has a group subscription.
        assertTrue(loginAnswer(email, PASSWORD).get("groupSubscription").getAsBoolean());
    }

    @Test
    public void aStaleSessionClearsThePreferencesAndOpensLogin() {
        SharedPreferenceManager prefs = prefs();
        // A token the server will not accept, alongside a full set of stored user data that must
        // be wiped.
        prefs.setStringData("SESSION_TOKEN", "Bearer stale");
        prefs.setStringData("EMAIL", "anna@whstl.example");
        prefs.setStringData("PASSWORD", PASSWORD);
        prefs.setStringData("USER_NAME", "Anna");
        prefs.setStringData("LAST_NAME", "Smith");
        start(new Intent(context(), MyStoryActivity.class));
        Intent toLogin = nextStartedByApp();
        assertStarts(LoginActivity.class, toLogin);
        // Masking keeps just the two flags, so other flags may also be set, but both of these must
        // be, which clears the task under the login screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                toLogin.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertSessionCleared();
        // The login screen must still start from that intent after the preferences are cleared.
        start(toLogin);
    }

    @Test
    public void passwordsThatDifferInLetterCaseDoNotMatch() {
        RegisterPasswordActivity password = start(new Intent(context(), RegisterPasswordActivity.class)
                .putExtra("name", "Rita").putExtra("surname", "Reed")
                .putExtra("email", "rita" + System.nanoTime() + "@whstl.example"));
        type(password, R.id.editPassword, PASSWORD);
        // The mismatch toast and the absence of a started screen show that a confirmation
        // differing from PASSWORD in letter case is rejected.
        type(password, R.id.editConfirmpassword, "pASSWORD1");
        click(password, R.id.btnRegisterFinal);
        assertEquals(str(R.string.oops) + " " + str(R.string.validation_password_mismatch),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(password).getNextStartedActivity());
    }
}
