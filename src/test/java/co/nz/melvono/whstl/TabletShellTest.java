/*
 * Exercises the tablet shell under Robolectric, with large qualifiers for every test unless a test
 * overrides them with large-land. Tests walk screen to screen by clicking a view, taking the
 * intent the activity recorded, and starting it with start or next. Server state is prepared
 * through registerUser, login and award, and checked with isSubscribed and http. Several tests
 * read or set the static flags Util.IS_OFFLINE_MODE, Util.IS_OFFLINE and Util.isNetworkErrorOpen,
 * and swap the shadow ConnectivityManager's active network, restoring it where later steps need a
 * connection. The helpers frames, toggle, grid and gridCount are shared by the home and filter
 * tests.
 */
package co.nz.melvono.whstl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.WrapperListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import co.nz.melvono.whstl.mobile.awards.MyAwardResultsActivity;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.tab.AirplaneModeActivity;
import co.nz.melvono.whstl.tab.AllStoriesActivity;
import co.nz.melvono.whstl.tab.EditPassword;
import co.nz.melvono.whstl.tab.ForgotPasswordEmailActivity;
import co.nz.melvono.whstl.tab.GroupConfirmationActivity;
import co.nz.melvono.whstl.tab.GroupFiltersActivity;
import co.nz.melvono.whstl.tab.HomeTabActivity;
import co.nz.melvono.whstl.tab.LoginActivity;
import co.nz.melvono.whstl.tab.MainActivity;
import co.nz.melvono.whstl.tab.MoreOptionsActivity;
import co.nz.melvono.whstl.tab.NavigationDrawerFragment;
import co.nz.melvono.whstl.tab.NewsFeedGroupActivity;
import co.nz.melvono.whstl.tab.RegisterMailSentActivity;
import co.nz.melvono.whstl.tab.RegisterNameActivity;
import co.nz.melvono.whstl.tab.RegisterPasswordActivity;
import co.nz.melvono.whstl.tab.SplashActivity;
import co.nz.melvono.whstl.tab.awards.AwardsActivity;
import co.nz.melvono.whstl.tab.fragments.FilterFragment;
import co.nz.melvono.whstl.tab.fragments.NoNetworkFragment;
import co.nz.melvono.whstl.tab.network.TabNetworkErrorActivity;
import co.nz.melvono.whstl.tab.story.StaffOffersActivity;
import co.nz.melvono.whstl.tab.story.TabStoryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tablet shell: start, accounts, home with its filter panel, more options, offline screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class TabletShellTest extends TestUtil {

    // ------------------------------------------------------------------ steps

    /** Lets the next frames run, so the window lays its views out (lists and pagers make their rows). */
    private static void frames() {
        // Advances the paused main looper by 100 ms and runs what falls due, including posted
        // layout passes. Without this, pager pages and recycler rows may not exist yet when they
        // are searched.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Waits for the filter list under root, then toggles the row of channel name. */
    private static void toggle(View root, String name) {
        // Waits until the filter adapter holds 3 channels. Frames are then let run so rows are
        // bound, since find searches views rather than adapter data.
        final RecyclerView list = (RecyclerView) root.findViewById(R.id.groupListRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        frames();
        // The toggle button is a sibling of the channel label, reached through the label's parent
        // row.
        View row = (View) find(list, TextView.class, name).getParent();
        row.findViewById(R.id.toggleBtn).performClick();
    }

    private static GridView grid(Activity a) {
        // The feed grid under the tablet home. It has no adapter until the first feed answer
        // arrives.
        return (GridView) a.findViewById(R.id.gridNewsFeedStories);
    }

    private static int gridCount(Activity a) {
        // The feed grid's adapter is a wrapper, so the story count is read from the adapter inside
        // it. The cast fails if getAdapter returns null, which happens before the first feed load;
        // aLikeAfterAFailedFirstLoadBringsTheFeed checks for null before calling this.
        return ((WrapperListAdapter) grid(a).getAdapter()).getWrappedAdapter().getCount();
    }

    /** The launcher opens the tablet splash, which routes by session and connectivity. */
    @Test
    public void startRoutesByTheSessionAndTheConnection() {
        // Without a session the splash goes to MainActivity and finishes. MainActivity then goes
        // straight to RegisterNameActivity.
        SplashActivity splash = tabletSplash();
        MainActivity main = next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        assertStarts(RegisterNameActivity.class, nextStarted(main));

        // With a session stored, the same splash leads to the tablet home.
        login("anna@whstl.example");
        tabletHome();

        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash see no connection. It then starts the error
        // screen with FLAG_ACTIVITY_NEW_TASK and sets both static flags.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity offline = start(new Intent(context(), SplashActivity.class));
        Intent error = shadowOf(offline).getNextStartedActivity();
        assertStarts(TabNetworkErrorActivity.class, error);
        assertTrue((error.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(Util.IS_OFFLINE);
        assertTrue(Util.isNetworkErrorOpen);
    }

    /** Register, log in, onboarding, then home straight away on the next log in. */
    @Test
    public void registerLogInOnboardAndLogInAgain() {
        // The email carries System.nanoTime so registration is not refused as an existing account,
        // as it is in accountScreensShowTheirRefusals.
        RegisterNameActivity name = next(next(tabletSplash(), MainActivity.class), RegisterNameActivity.class);
        String email = "tina" + System.nanoTime() + "@whstl.example";
        type(name, R.id.editName, "Tina");
        type(name, R.id.editSurname, "Tablet");
        type(name, R.id.editEmail, email);
        click(name, R.id.btnRegister);
        RegisterPasswordActivity password = next(name, RegisterPasswordActivity.class);
        assertEquals(email, password.getIntent().getStringExtra("email"));
        type(password, R.id.editPassword, PASSWORD);
        type(password, R.id.editConfirmpassword, PASSWORD);
        click(password, R.id.btnRegisterFinal);
        RegisterMailSentActivity sent = next(password, RegisterMailSentActivity.class);
        assertEquals(email, prefs().getStringData("EMAIL"));
        // Built as first string, a space, the email, then the second string with no space before
        // it.
        assertEquals(str(R.string.email_sent_text1) + " " + email + str(R.string.email_sent_text2),
                text(sent, R.id.txtEmailSent));
        click(sent, R.id.tcLoginButton);

        LoginActivity login = next(sent, LoginActivity.class);
        type(login, R.id.editEmail, email);
        type(login, R.id.editPassword, PASSWORD);
        click(login, R.id.btnLogin);
        // A first log in after registration goes to channel selection rather than home, and the
        // login screen finishes.
        NewsFeedGroupActivity groups = next(login, NewsFeedGroupActivity.class);
        assertTrue(login.isFinishing());
        String token = prefs().getStringData("SESSION_TOKEN");
        assertEquals("Tina", prefs().getStringData("USER_NAME"));
        assertEquals("Tablet", prefs().getStringData("LAST_NAME"));

        final ViewPager pager = (ViewPager) groups.findViewById(R.id.pagerGroup);
        // The group pager has one page. frames lets its CheckedTextViews be made before one is
        // found by its text.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        frames();
        find(pager, CheckedTextView.class, "Tech Talk").performClick();
        assertTrue(find(pager, CheckedTextView.class, "Tech Talk").isChecked());
        click(groups, R.id.subscribeGroup);
        GroupConfirmationActivity confirmation = next(groups, GroupConfirmationActivity.class);
        // Subscribing writes to the server: channel 5 (the one just checked) becomes subscribed
        // and channel 2 stays off.
        assertTrue(isSubscribed(token, "5"));
        assertFalse(isSubscribed(token, "2"));
        assertEquals(View.VISIBLE, confirmation.findViewById(R.id.filter).getVisibility());
        click(confirmation, R.id.btn_explore);
        // each home's feed is waited for, so that no answer reaches the next test
        waitView(next(confirmation, HomeTabActivity.class), R.id.imageStory1);

        // On the next log in the user has channels already, so login leads straight to the home.
        LoginActivity again = start(new Intent(context(), LoginActivity.class));
        type(again, R.id.editEmail, email);
        type(again, R.id.editPassword, PASSWORD);
        click(again, R.id.btnLogin);
        waitView(next(again, HomeTabActivity.class), R.id.imageStory1);
    }

    /** Forgot password from the tablet login screen. */
    @Test
    public void forgotPasswordSendsTheMail() {
        // No session is needed for the forgotten-password path.
        LoginActivity login = start(new Intent(context(), LoginActivity.class));
        click(login, R.id.txtForgetPswd);
        ForgotPasswordEmailActivity forgot = next(login, ForgotPasswordEmailActivity.class);
        type(forgot, R.id.editEmail, "ben@whstl.example");
        click(forgot, R.id.btnForgetEmail);
        RegisterMailSentActivity sent = next(forgot, RegisterMailSentActivity.class);
        // Unlike the registration mail text, no space separates the first string from the email
        // here.
        assertEquals(str(R.string.forget_email_sent_text1) + "ben@whstl.example" + str(R.string.forget_text_confirmation),
                text(sent, R.id.txtEmailSent));
    }

    /** Portrait: the feed, the award popup, refresh, a story, the filter drawer and the tab bar. */
    @Test
    public void homeShowsTheFeedAndTheFilterDrawer() {
        // A unique name lets the award target exactly this user by name.
        String unique = "Hugo" + System.nanoTime();
        String email = registerUser(unique);
        // login switches the stored session to the giver to make the award. login(email) then
        // switches back to the receiver.
        String giver = login(registerUser("Gina"));
        award(giver, unique, 10, "Thanks");
        final String token = login(email);
        HomeTabActivity home = tabletHome();
        // An award waiting for the user makes the home's first started screen the award popup,
        // carrying the giver's name and the points.
        Intent award = nextStarted(home);
        assertStarts(MyAwardResultsActivity.class, award);
        assertEquals("Gina", award.getStringExtra("USER_NAME"));
        assertEquals(10, award.getIntExtra("POINTS", 0));

        // header tiles and grid: the stories of the channels every user has
        waitViewText(home, R.id.txtStory1Title, "Welcome to Whstl");
        assertEquals("Quarterly results", text(home, R.id.txtStory2Title));
        // A new user's grid holds 1 story, from the channels every user has.
        assertEquals(1, gridCount(home));
        home.findViewById(R.id.imageStory1).performClick();
        Intent story = nextStarted(home);
        assertStarts(TabStoryActivity.class, story);
        assertEquals("101", story.getStringExtra("storyId"));
        assertEquals("News Feed", story.getStringExtra("STORY_HEADER"));

        // the filter drawer from the menu button subscribes to Events; a refresh shows its stories
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // Frames run before the menu click so the drawer is laid out and can open.
        frames();
        click(home, R.id.menuBtn);
        waitDrawer(drawer, Gravity.RIGHT, true);
        View panel = home.findViewById(R.id.navigation_drawer);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.navigation_drawer) instanceof NavigationDrawerFragment);
        toggle(panel, "Events");
        // The subscription is written asynchronously, so the server is polled until channel 2
        // shows as subscribed.
        waitFor(() -> isSubscribed(token, "2"));
        panel.findViewById(R.id.menuExit).performClick();
        waitDrawer(drawer, Gravity.RIGHT, false);

        // After the refresh the grid holds 3 stories including the new channel's, and grid
        // position 3 opens story 103.
        refresh((SwipeRefreshLayout) home.findViewById(R.id.swipe));
        waitFor(() -> gridCount(home) == 3);
        grid(home).performItemClick(null, 3, 0);
        assertEquals("103", nextStarted(home).getStringExtra("storyId"));

        // the tab bar: News is the current tab, the others open their screens
        TextView news = (TextView) home.findViewById(R.id.menuNews);
        // The current tab is drawn in menu_selected_color and has no click listener, so tapping it
        // starts nothing.
        assertEquals(context().getResources().getColor(R.color.menu_selected_color), news.getCurrentTextColor());
        assertFalse(news.hasOnClickListeners());
        // Each entry is the tab's view id, the screen it must start, and the current-item extra
        // expected. 0 matches both an explicit 0 and no extra, since 0 is the getIntExtra default.
        Object[][] tabs = {{R.id.menuAllStories, AllStoriesActivity.class, 0}, {R.id.menuStaffOffer, StaffOffersActivity.class, Constant.MENU_STAFF_OFFERS},
                {R.id.menuAgencies, StaffOffersActivity.class, Constant.MENU_AGENCIES}, {R.id.menuAwards, AwardsActivity.class, 0},
                {R.id.menuMore, MoreOptionsActivity.class, 0}};
        for (Object[] tab : tabs) {
            click(home, (Integer) tab[0]);
            // getNextStartedActivity removes the intent it returns, so each pass reads the start
            // caused by its own click.
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertStarts((Class<?>) tab[1], opened);
            assertEquals(tab[2], opened.getIntExtra("current-item", 0));
        }
        // The scan and nearby tabs are hidden on the tablet home.
        assertEquals(View.GONE, home.findViewById(R.id.menuScan).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.nearBy).getVisibility());
    }

    /** Landscape: the filter panel beside the feed toggles subscriptions on the server. */
    @Test
    @Config(qualifiers = "large-land")
    public void landscapeFilterPanelTogglesSubscriptions() {
        // In landscape the filter panel is a FilterFragment shown in layoutRight, and its exit
        // button is hidden because there is no drawer to close.
        final String token = login(registerUser("Lars"));
        HomeTabActivity home = tabletHome();
        View panel = home.findViewById(R.id.layoutRight);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(home.getFragmentManager().findFragmentById(R.id.layoutRight) instanceof FilterFragment);
        assertEquals(View.GONE, panel.findViewById(R.id.menuExit).getVisibility());
        toggle(panel, "Sports and Social");
        waitFor(() -> isSubscribed(token, "3"));
        // The same row's toggle is found again, and a second click turns the subscription off on
        // the server.
        ToggleButton sports = (ToggleButton) ((View) find(panel, TextView.class, "Sports and Social").getParent()).findViewById(R.id.toggleBtn);
        sports.performClick();
        waitFor(() -> !isSubscribed(token, "3"));
    }

    /** More options: change password, contact mail, log out. */
    @Test
    public void moreEditsThePasswordMailsAndLogsOut() {
        // The email is kept so the changed password can be checked by a fresh log in request at
        // the end.
        String email = registerUser("Mona");
        final String token = login(email);
        MoreOptionsActivity more = openMore();
        click(more, R.id.editProfileRL);
        EditPassword edit = next(more, EditPassword.class);
        // Reaching this screen from More shows the change_password header.
        assertEquals(str(R.string.change_password), text(edit, R.id.headerText));
        type(edit, R.id.currentPassword, PASSWORD);
        type(edit, R.id.newPassword, "Secret123");
        type(edit, R.id.confirmNewPassword, "Secret123");
        shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.confirmNewPassword)); // the field the user typed in
        click(edit, R.id.done);
        toast("Your password has been changed.");
        assertTrue(edit.isFinishing());
        // A direct log in request with the new password must succeed, which shows the server
        // stored the change.
        assertTrue(loginAnswer(email, "Secret123").get("success").getAsBoolean());

        click(more, R.id.getintouchRL);
        // Get in touch opens a chooser whose EXTRA_INTENT is an ACTION_SEND mail addressed to
        // contact_recipient.
        Intent chooser = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(str(R.string.contact_recipient), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(more, R.id.logoutRl);
        // Confirming log out ends with the app killing its own process, which ShadowProcess
        // records instead of doing. The old session token must then be refused by the server with
        // ERROR_CODE_SESSION_TOKEN.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertSessionCleared();
        assertEquals(Constant.ERROR_CODE_SESSION_TOKEN, http("GET", "/api/channels", null, token).get("status").getAsInt());
    }

    /**
     * Opens the More screen from a fresh tablet home.
     */
    private static MoreOptionsActivity openMore() {
        HomeTabActivity home = tabletHome();
        // Recorded starts such as the award popup are cleared first, so next reads the More screen
        // the click started.
        shadowOf(home).clearNextStartedActivities();
        click(home, R.id.menuMore);
        return next(home, MoreOptionsActivity.class);
    }

    /** Download for offline use, then lost connectivity offers the downloaded feed. */
    @Test
    @Config(qualifiers = "large-land")
    public void airplaneModeDownloadsAndTheErrorScreenOpensTheOfflineFeed() {
        // Landscape, so the home reached later from the error screen places NoNetworkFragment in
        // layoutRight.
        login(registerUser("Alma"));
        MoreOptionsActivity more = openMore();
        click(more, R.id.airplaneModeRL);
        AirplaneModeActivity airplane = next(more, AirplaneModeActivity.class);
        TextView download = (TextView) airplane.findViewById(R.id.downloadNow);
        click(airplane, R.id.downloadNow);
        // The label switches to "Downloading..." at once. runDownload carries out the download,
        // after which the label returns to "Download Now" and today's date is shown in dd/MM/yyyy.
        assertEquals("Downloading...", download.getText().toString());
        runDownload();
        waitFor(() -> "Download Now".equals(download.getText().toString()));
        assertEquals("Content last downloaded on " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
                text(airplane, R.id.txtContentDate));
        click(airplane, R.id.toggleBtn);
        // Turning auto-download on is stored in preferences. A second download then runs with it
        // set.
        assertTrue(prefs().getBooleanData("AUTO_DOWNLOAD"));
        runDownload();

        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept so it can be restored at the end, after the offline
        // checks.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Intent errorIntent = loseConnectivity(cm);
        assertStarts(TabNetworkErrorActivity.class, errorIntent);
        TabNetworkErrorActivity error = start(errorIntent);
        // The offline feed button shows because content was downloaded. Before any download it is
        // GONE, as offlineBranches checks.
        assertEquals(View.VISIBLE, error.findViewById(R.id.viewOfflineStory).getVisibility());
        click(error, R.id.viewOfflineStory);
        // Choosing the offline feed turns offline mode on, finishes the error screen and opens the
        // home with the saved story and its image bitmap.
        assertTrue(Util.isOfflineMode());
        HomeTabActivity home = next(error, HomeTabActivity.class);
        assertTrue(error.isFinishing());
        assertEquals("Welcome to Whstl", text(home, R.id.txtStory1Title));
        assertNotNull(((BitmapDrawable) ((ImageView) home.findViewById(R.id.imageStory1)).getDrawable()).getBitmap());
        assertTrue(home.getFragmentManager().findFragmentById(R.id.layoutRight) instanceof NoNetworkFragment);
        // the saved story, pulled while the server answers again, shows the server's copy (with its comments)
        home.findViewById(R.id.imageStory1).performClick();
        // The saved story is opened while the server answers again. A pull to refresh replaces the
        // scroll view's child, which is compared by identity to detect the reload.
        TabStoryActivity story = next(home, TabStoryActivity.class);
        final ScrollView scroll = (ScrollView) story.findViewById(R.id.scrollView);
        final View page = scroll.getChildAt(0);
        refresh((SwipeRefreshLayout) story.findViewById(R.id.storyRefresh));
        waitFor(() -> scroll.getChildAt(0) != page);
        // The offline mode button on the home leads to the airplane mode screen.
        click(home, R.id.offlineModeBtn);
        assertStarts(AirplaneModeActivity.class, nextStarted(home));
        // The connection is restored for the rest of the run.
        shadowOf(cm).setActiveNetworkInfo(online);
    }

    /** The tablet group filters screen lists the optional channels and toggles them. */
    @Test
    public void groupFiltersToggleSubscriptions() {
        final String token = login(registerUser("Gwen"));
        // Opened directly rather than through a flow; the filter list under the decor view is
        // toggled with the same helper as the home panels.
        GroupFiltersActivity filters = start(new Intent(context(), GroupFiltersActivity.class));
        toggle(filters.getWindow().getDecorView(), "Tech Talk");
        waitFor(() -> isSubscribed(token, "5"));
    }

    // ------------------------------------------------------------------ branches

    /** The refusals the account screens rest on: local checks first, then the server's answer. */
    @Test
    public void accountScreensShowTheirRefusals() {
        // This email is registered already, so the server refuses it and no next screen starts.
        RegisterNameActivity name = start(new Intent(context(), RegisterNameActivity.class));
        type(name, R.id.editName, "Anna");
        type(name, R.id.editSurname, "Smith");
        type(name, R.id.editEmail, "anna@whstl.example");
        click(name, R.id.btnRegister);
        toast("An account with this email already exists.");
        assertNull(shadowOf(name).getNextStartedActivity());

        // The extras stand for the first registration screen's answers, with a unique email.
        RegisterPasswordActivity password = start(new Intent(context(), RegisterPasswordActivity.class)
                .putExtra("name", "Rae").putExtra("surname", "Tablet").putExtra("email", "rae" + System.nanoTime() + "@whstl.example"));
        // An empty password fails the local validation_password check. Passwords differing only by
        // case fail the local mismatch check.
        click(password, R.id.btnRegisterFinal);
        assertEquals(str(R.string.oops) + " " + str(R.string.validation_password), ShadowToast.getTextOfLatestToast());
        type(password, R.id.editPassword, PASSWORD);
        type(password, R.id.editConfirmpassword, "pASSWORD1");
        click(password, R.id.btnRegisterFinal);
        assertEquals(str(R.string.oops) + " " + str(R.string.validation_password_mismatch), ShadowToast.getTextOfLatestToast());
        // "short" passes the local checks, so the refusal comes from the server. Its text is the
        // password_validation field of /api/whstl-data, prefixed with oops.
        type(password, R.id.editPassword, "short");
        type(password, R.id.editConfirmpassword, "short");
        click(password, R.id.btnRegisterFinal);
        toast(str(R.string.oops) + " " + http("GET", "/api/whstl-data", null, null)
                .getAsJsonObject("body").get("password_validation").getAsString());
        assertNull(shadowOf(password).getNextStartedActivity());

        LoginActivity login = start(new Intent(context(), LoginActivity.class));
        type(login, R.id.editEmail, "anna@whstl.example");
        type(login, R.id.editPassword, "Wrong1234");
        click(login, R.id.btnLogin);
        // A wrong password for an existing account is refused by the server, and no screen starts.
        toast("The email or password is incorrect.");
        assertNull(shadowOf(login).getNextStartedActivity());

        // On EditPassword a case-only mismatch is caught locally before the current password is
        // sent. Once the fields match, the server refuses the wrong current password and the
        // screen stays open.
        login(registerUser("Erin"));
        EditPassword edit = start(new Intent(context(), EditPassword.class));
        type(edit, R.id.currentPassword, "Wrong1234");
        type(edit, R.id.newPassword, "Secret123");
        type(edit, R.id.confirmNewPassword, "secret123");
        click(edit, R.id.done);
        assertEquals(str(R.string.validation_password_mismatch), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.confirmNewPassword, "Secret123");
        // Focus is set on the field the user typed in, as in moreEditsThePasswordMailsAndLogsOut.
        shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.confirmNewPassword));
        click(edit, R.id.done);
        toast("Your current password is incorrect.");
        assertFalse(edit.isFinishing());
    }

    /** Without a connection: the portrait home, the error screen before any download, airplane mode, log out. */
    @Test
    public void offlineBranches() {
        // The online NetworkInfo is kept so the connection can be restored mid-test.
        login(registerUser("Olaf"));
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No download has been made for this user, so the offline feed button is GONE.
        TabNetworkErrorActivity error = start(loseConnectivity(cm));
        assertEquals(View.GONE, error.findViewById(R.id.viewOfflineStory).getVisibility());
        MoreOptionsActivity more = start(new Intent(context(), MoreOptionsActivity.class));
        click(more, R.id.logoutRl);
        // Log out without a connection shows no_internet_error and keeps the session token.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(str(R.string.no_internet_error), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getStringData("SESSION_TOKEN").isEmpty());

        // connectivity back closes the error screen
        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the network and broadcasting CONNECTIVITY_ACTION makes the open error screen
        // finish.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(error.isFinishing());

        // offline mode chosen: the portrait home has only the offline panel, in its drawer
        Util.IS_OFFLINE_MODE = true;
        // In portrait offline mode the home puts NoNetworkFragment in its drawer and creates no
        // main fragment.
        HomeTabActivity home = start(new Intent(context(), HomeTabActivity.class));
        assertTrue(home.getFragmentManager().findFragmentById(R.id.navigation_drawer) instanceof NoNetworkFragment);
        assertNull(home.getFragmentManager().findFragmentById(R.id.mainFragment));
        AirplaneModeActivity airplane = start(new Intent(context(), AirplaneModeActivity.class));
        // Without a connection the auto-download toggle is refused and the preference stays false.
        click(airplane, R.id.toggleBtn);
        assertEquals(str(R.string.no_internet_error), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBooleanData("AUTO_DOWNLOAD"));
        // The toast is reset so the next check cannot be met by the previous identical toast.
        ShadowToast.reset();
        click(airplane, R.id.downloadNow);
        assertEquals(str(R.string.no_internet_error), ShadowToast.getTextOfLatestToast());
        // The refused download starts no service.
        assertNull(shadowOf((Application) context()).getNextStartedService());
    }

    /** A log in keeps the session, not the password (nothing reads it back). */
    @Test
    public void logInKeepsNoPassword() {
        // A fixed existing account. Only the session token must be stored, and the PASSWORD
        // preference stays empty.
        LoginActivity login = start(new Intent(context(), LoginActivity.class));
        type(login, R.id.editEmail, "cara@whstl.example");
        type(login, R.id.editPassword, PASSWORD);
        click(login, R.id.btnLogin);
        nextStarted(login);
        assertFalse(prefs().getStringData("SESSION_TOKEN").isEmpty());
        assertEquals("", prefs().getStringData("PASSWORD"));
    }

    /** Tab screens the user leaves (destroyed) leave no receiver behind in the local broadcast manager. */
    @Test
    @SuppressWarnings("unchecked")
    public void leftTabScreensLeaveNoReceivers() throws Exception {
        // Offline mode keeps these screens from requesting anything, so only their receiver
        // registration is exercised.
        login("ben@whstl.example");
        Util.IS_OFFLINE_MODE = true; // the screens then ask the server nothing
        ActivityController<HomeTabActivity> home = Robolectric.buildActivity(HomeTabActivity.class).setup();
        // nearBy is clicked although the tablet home hides it. performClick still runs the
        // listener of a hidden view.
        for (int tab : new int[]{R.id.menuAllStories, R.id.menuStaffOffer, R.id.nearBy}) {
            click(home.get(), tab);
            Intent opened = shadowOf(home.get()).getNextStartedActivity();
            // The screen class is read from the started intent's component, so each screen is
            // built with the intent its tab sent.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(opened.getComponent().getClassName());
            Robolectric.buildActivity(screen, opened).setup().pause().stop().destroy();
        }
        home.pause().stop().destroy();
        // Reads the private mActions map of the support LocalBroadcastManager, keyed by action. A
        // key remaining after every screen is destroyed means a receiver for that action is still
        // registered.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        Map<String, ?> left = (Map<String, ?>) actions.get(LocalBroadcastManager.getInstance(context()));
        assertFalse(left.containsKey("BROADCAST_CLOSE_NAVIGATION"));
        assertFalse(left.containsKey("UPDATE_STAFF_OFFERS_TITLE"));
    }

    // ------------------------------------------------------------------ late answers

    /** The first feed load fails; a like on a story opened from All stories then brings the feed. */
    @Test
    public void aLikeAfterAFailedFirstLoadBringsTheFeed() throws Exception {
        // The home intent comes from the splash. The home is started inside unanswered, and a
        // one-element array holds it because a lambda can only assign through an effectively final
        // reference.
        login(registerUser("Fay"));
        final Intent homeIntent = nextStarted(tabletSplash());
        final HomeTabActivity[] home = new HomeTabActivity[1];
        unanswered(() -> home[0] = start(homeIntent));
        answers();
        // The failed first load leaves the feed grid without an adapter.
        assertNull(grid(home[0]).getAdapter());
        click(home[0], R.id.menuAllStories);
        AllStoriesActivity all = start(nextStarted(home[0]));
        waitView(all, R.id.imageStory1).performClick();
        TabStoryActivity story = next(all, TabStoryActivity.class);
        waitViewText(story, R.id.storyTitle, "Welcome to Whstl");
        // The like count is read before the click so the increment can be checked as likes + 1.
        int likes = Integer.parseInt(text(story, R.id.likeCount));
        story.findViewById(R.id.likeCount).performClick();
        waitViewText(story, R.id.likeCount, String.valueOf(likes + 1));
        // After the like, the home that failed its first load fills its grid with the 1 feed
        // story.
        waitFor(() -> grid(home[0]).getAdapter() != null && gridCount(home[0]) == 1);
        assertEquals("Welcome to Whstl", text(home[0], R.id.txtStory1Title));
        // The failed load must not have shown a "No stories found" alert.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof AlertDialog && "No stories found".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())));
        }
    }

    /** The user leaves the home at once: the award answered afterwards opens nothing. */
    @Test
    public void anAwardAnsweredAfterTheHomeWasLeftOpensNothing() {
        // The award is made before the receiver logs in, so it is pending when the home is
        // created.
        String unique = "Ivo" + System.nanoTime();
        String email = registerUser(unique);
        award(login(registerUser("Gail")), unique, 5, "Thanks");
        login(email);
        // The home runs create through destroy before any answer is drained. The award answer
        // arrives afterwards, and no activity is started.
        ActivityController<HomeTabActivity> home = Robolectric.buildActivity(HomeTabActivity.class, nextStarted(tabletSplash()));
        home.create().start().resume().pause().stop().destroy();
        answers();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }
}
