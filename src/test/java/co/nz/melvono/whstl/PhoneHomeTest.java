/*
 * Robolectric tests of the phone home screen and the screens its drawer reaches. Each test
 * registers and logs in a user, starts MyStoryActivity or another screen directly, and compares
 * what the views show with what the HTTP helpers read from the server for the same token.
 * Navigation is usually checked by reading the intent a click records. The recorded intent is
 * started only where the next screen's content matters. Missing connectivity and process death are
 * simulated through Robolectric shadows.
 */
package co.nz.melvono.whstl;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import co.nz.melvono.whstl.mobile.AllStoriesActivity;
import co.nz.melvono.whstl.mobile.EditPassword;
import co.nz.melvono.whstl.mobile.GroupFiltersActivity;
import co.nz.melvono.whstl.mobile.MyStoryActivity;
import co.nz.melvono.whstl.mobile.RegisterLoginActivity;
import co.nz.melvono.whstl.mobile.SplashActivity;
import co.nz.melvono.whstl.mobile.StaffOffersTabActivity;
import co.nz.melvono.whstl.mobile.awards.AwardsActivity;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.story.GroupStoryListActivity;
import co.nz.melvono.whstl.mobile.story.StoryActivity;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone home: feed, drawer, all stories, filters, change password, logout. */
@RunWith(RobolectricTestRunner.class)
public class PhoneHomeTest extends TestUtil {

    @Test
    public void homeFeedShowsTheFeaturedStoryAndTheGrid() {
        // login's return value is the session token that the HTTP helpers below use to fetch the
        // expected data.
        String token = login(registerUser("Hana"));
        MyStoryActivity home = phoneHome();

        // The server feed for the same token is the reference: entry 0 is the featured story and
        // the rest are expected in the grid.
        JsonArray stories = feed(token);
        JsonObject first = stories.get(0).getAsJsonObject();
        GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) home.findViewById(R.id.gridNewsFeedStories);
        // The featured story is the grid's single header view.
        assertEquals(1, grid.getHeaderViewCount());
        // Views need a layout pass before the header's children can be found and read.
        layout(home);
        TextView title = (TextView) home.findViewById(R.id.txtStory1Title);
        // The title and the like views share one parent, and that parent's own parent is the
        // clickable featured card.
        View likes = (View) title.getParent();
        assertEquals(first.get("heading").getAsString(), title.getText().toString());
        assertEquals(first.get("likesCount").getAsString(), text(likes, R.id.likeCount));
        // The like icon depends on isLiked: liked_blue when liked, like_outer_blue otherwise.
        assertEquals(first.get("isLiked").getAsBoolean() ? R.drawable.liked_blue : R.drawable.like_outer_blue,
                shadowOf(((ImageView) likes.findViewById(R.id.likeIcon)).getDrawable()).getCreatedFromResId());
        // The test treats the header row as taking numColumns adapter positions. With 7 feed
        // stories on 3 columns, the adapter count is 9, and 9 − 3 = 6 = 7 − 1.
        assertEquals(stories.size() - 1, grid.getAdapter().getCount() - grid.getNumColumns());

        ((View) likes.getParent()).performClick();
        Intent story = nextStarted(home);
        assertStarts(StoryActivity.class, story);
        assertEquals(first.get("storyID").getAsString(), story.getStringExtra("storyId"));
        // Position numColumns is the first cell after the header row, which is feed story 1.
        grid.performItemClick(null, grid.getNumColumns(), 0);
        assertEquals(stories.get(1).getAsJsonObject().get("storyID").getAsString(),
                nextStarted(home).getStringExtra("storyId"));

        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe);
        refresh(swipe);
        // After a pull refresh the header is not duplicated and the grid holds the same stories.
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(1, grid.getHeaderViewCount());
        assertEquals(stories.size() - 1, grid.getAdapter().getCount() - grid.getNumColumns());
    }

    @Test
    public void drawerShowsTheUserAndOpensEachItem() {
        login(registerUser("Dora"));
        MyStoryActivity home = phoneHome();
        // The drawer shows the registered first name.
        assertEquals("Dora", text(home, R.id.menuTxtUserName));
        TextView newsFeed = (TextView) home.findViewById(R.id.menuNewsFeed);
        // News feed is the current screen, so it is highlighted and has no click listener.
        assertEquals(context().getResources().getColor(R.color.menu_selected_color), newsFeed.getCurrentTextColor());
        assertFalse(newsFeed.hasOnClickListeners());
        // Intents recorded while the screen started are dropped, so each click below reads only
        // its own intent.
        shadowOf(home).clearNextStartedActivities();

        // Both Staff offers and Agencies map to StaffOffersTabActivity.
        Object[][] items = {{R.id.menuFilters, GroupFiltersActivity.class}, {R.id.menuAllStories, AllStoriesActivity.class},
                {R.id.menuStaffOffer, StaffOffersTabActivity.class},
                {R.id.menuAgencies, StaffOffersTabActivity.class}, {R.id.menuAwards, AwardsActivity.class},
                {R.id.menuEditProfile, EditPassword.class}};
        // getNextStartedActivity consumes the intent it returns, so each iteration sees only what
        // its own click started.
        for (Object[] item : items) {
            click(home, (Integer) item[0]);
            assertStarts((Class<?>) item[1], shadowOf(home).getNextStartedActivity());
        }
        // Events before All stories has stored its channel id: the API error, no screen.
        ShadowToast.reset();
        click(home, R.id.menuEvents);
        assertEquals(str(R.string.common_error_api), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        click(home, R.id.menuContactUs);
        // Contact us wraps an ACTION_SEND mail intent in a chooser; the inner intent takes its
        // recipient and subject from string resources.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(str(R.string.contact_recipient), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(str(R.string.contact_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // The drawer can only open after a layout pass; menuExit closes it and leaves the screen
        // in place.
        layout(home);
        drawer.openDrawer(Gravity.LEFT);
        waitDrawer(drawer, Gravity.LEFT, true);
        click(home, R.id.menuExit);
        waitDrawer(drawer, Gravity.LEFT, false);
    }

    @Test
    public void withoutANetworkTheDrawerToastsInsteadOfOpening() {
        login(registerUser("Olly"));
        MyStoryActivity home = phoneHome();
        shadowOf(home).clearNextStartedActivities();
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat itself as having no internet.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.menuFilters, R.id.menuLogout, R.id.menuEvents, R.id.menuStaffOffer,
                R.id.menuAgencies, R.id.menuAwards, R.id.menuAllStories, R.id.filter}) {
            // The toast shadow is reset for each item so that each assertion belongs to that
            // click.
            ShadowToast.reset();
            click(home, id);
            assertEquals(str(R.string.no_internet_error), ShadowToast.getTextOfLatestToast());
        }
        // None of the items, logout and the filter icon included, started a screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void allStoriesListsTheChannelsAndOpensOne() {
        String token = login(registerUser("Alex"));
        // The screen is started directly, not through the drawer.
        final AllStoriesActivity all = start(new Intent(context(), AllStoriesActivity.class));
        final ListView list = (ListView) all.findViewById(R.id.list);
        // The channel list fills asynchronously.
        waitFor(() -> list.getAdapter() != null);
        JsonArray channels = channels(token);
        assertEquals(channels.size(), list.getAdapter().getCount());
        // Holds the row position of the Events channel, which the server's list is expected to
        // contain.
        int events = -1;
        for (int i = 0; i < channels.size(); i++) {
            String name = channels.get(i).getAsJsonObject().get("groupName").getAsString();
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(name, text(row, R.id.txtRowTitle));
            if (name.equals("Events")) events = i;
        }
        list.performItemClick(null, events, 0);
        Intent toGroup = nextStarted(all);
        assertStarts(GroupStoryListActivity.class, toGroup);
        assertEquals("Events", toGroup.getStringExtra("groupName"));
        // The groupID extra must equal the server's id for Events.
        String eventsId = channelId(token, "Events");
        assertEquals(eventsId, toGroup.getStringExtra("groupID"));

        final GroupStoryListActivity group = start(toGroup);
        final GridView grid = (GridView) group.findViewById(R.id.gridGroupStories);
        waitFor(() -> grid.getAdapter() != null);
        // The group screen shows as many cells as the stories-by-channel endpoint returns for that
        // one channel.
        assertEquals(http("POST", "/api/stories-by-channel", "{\"channels\":[\"" + eventsId + "\"]}", token)
                .getAsJsonArray("body").size(), grid.getAdapter().getCount());

        // Once All stories has loaded, the Events drawer item opens the group with its id, instead
        // of the API-error toast that appears before that.
        click(all, R.id.menuEvents);
        Intent fromDrawer = nextStarted(all);
        assertStarts(GroupStoryListActivity.class, fromDrawer);
        assertEquals(eventsId, fromDrawer.getStringExtra("groupID"));
        click(all, R.id.menuNewsFeed);
        Intent home = nextStarted(all);
        assertStarts(MyStoryActivity.class, home);
        // News feed goes back to the home screen with FLAG_ACTIVITY_CLEAR_TOP, so screens above it
        // are removed.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aFilterToggleChangesTheSubscriptionAtOnce() {
        final String token = login(registerUser("Finn"));
        final String tech = channelId(token, "Tech Talk");
        final String events = channelId(token, "Events");
        // Subscribing to Events first means one row starts checked while Tech Talk starts
        // unchecked.
        http("PUT", "/api/channels/update", "{\"subscribedGroupID\":[\"" + events + "\"],\"unsubscribedGroupID\":[]}", token);
        GroupFiltersActivity filters = start(new Intent(context(), GroupFiltersActivity.class));
        final RecyclerView rows = (RecyclerView) filters.findViewById(R.id.groupListRecyclerView);
        waitFor(() -> rows.getAdapter() != null);
        int optional = 0;
        for (JsonElement c : channels(token)) {
            // Only channels whose groupType is optional appear as filter rows, so their count must
            // equal the adapter's item count.
            if ("optional".equals(c.getAsJsonObject().get("groupType").getAsString())) optional++;
        }
        assertEquals(optional, rows.getAdapter().getItemCount());
        layout(filters);
        assertTrue(toggle(rows, "Events").isChecked());
        ToggleButton toggle = toggle(rows, "Tech Talk");
        assertFalse(toggle.isChecked());
        // The toggle shows no on or off text.
        assertEquals("", toggle.getText().toString());
        // A single click saves the subscription right away, with no save button, and the server
        // soon reports it.
        toggle.performClick();
        waitFor(() -> isSubscribed(token, tech));
        boolean inFeed = false;
        // Story 106 is expected in the feed once Tech Talk is subscribed.
        for (JsonElement s : feed(token)) inFeed |= "106".equals(s.getAsJsonObject().get("storyID").getAsString());
        assertTrue(inFeed);
        // A second click unsubscribes again.
        toggle.performClick();
        waitFor(() -> !isSubscribed(token, tech));
    }

    @Test
    public void changePasswordChecksThenChangesItOnTheServer() {
        String email = registerUser("Cleo");
        login(email);
        EditPassword edit = start(new Intent(context(), EditPassword.class));
        assertEquals(str(R.string.edit_password_title), text(edit, R.id.headerText));
        // Submitting with empty fields shows validation_password, prefixed by oops.
        click(edit, R.id.done);
        assertEquals(str(R.string.oops) + " " + str(R.string.validation_password), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.currentPassword, "Wrong1234");
        type(edit, R.id.newPassword, "Secret123");
        // The confirmation differs only in letter case, and that is enough to trigger the mismatch
        // message.
        type(edit, R.id.confirmNewPassword, "secret123");
        click(edit, R.id.done);
        assertEquals(str(R.string.oops) + " " + str(R.string.validation_password_mismatch), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.confirmNewPassword, "Secret123");
        shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.confirmNewPassword)); // the field the user typed in
        click(edit, R.id.done);
        // The local checks pass now, but the server rejects the wrong current password and the
        // screen stays open.
        toast(str(R.string.oops) + " Your current password is incorrect.");
        assertFalse(edit.isFinishing());
        // PASSWORD from TestUtil is the current password that the request is expected to accept.
        type(edit, R.id.currentPassword, PASSWORD);
        click(edit, R.id.done);
        toast("Your password has been changed.");
        assertTrue(edit.isFinishing());
        // Logging in with the new password succeeds, so the change reached the server.
        assertTrue(loginAnswer(email, "Secret123").get("success").getAsBoolean());
    }

    @Test
    public void logoutEndsTheSessionAndTheNextLaunchAsksToLogIn() {
        final String token = login(registerUser("Liam"));
        MyStoryActivity home = phoneHome();
        click(home, R.id.menuLogout);
        // Logout ends by killing the process, which the process shadow records.
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertSessionCleared();
        // The old token is now refused with ERROR_CODE_SESSION_TOKEN, so the session also ended on
        // the server.
        assertEquals(Constant.ERROR_CODE_SESSION_TOKEN, http("GET", "/api/channels", null, token).get("status").getAsInt());
        SplashActivity splash = start(new Intent(context(), SplashActivity.class));
        // With the session gone, the splash screen routes to the register and login screen.
        assertStarts(RegisterLoginActivity.class, nextStarted(splash));
    }

    // ---------------------------------------------------------------- helpers

    private static ToggleButton toggle(RecyclerView rows, String channel) {
        // Only attached rows are children of the RecyclerView, which is why callers lay the screen
        // out first; a row not attached raises the AssertionError.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.groupName);
            if (name.getText().toString().equals(channel)) {
                return (ToggleButton) rows.getChildAt(i).findViewById(R.id.toggleBtn);
            }
        }
        throw new AssertionError("no row " + channel);
    }

    @Test
    public void aRecreatedScreenDoesNotRepeatTheLastDrawerAction() {
        login(registerUser("Rory"));
        // setup takes the activity through its whole start-up lifecycle, so the drawer can be
        // clicked at once.
        ActivityController<MyStoryActivity> screen = Robolectric.buildActivity(MyStoryActivity.class,
                new Intent(context(), MyStoryActivity.class)).setup();
        click(screen.get(), R.id.menuContactUs);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen.get()).getNextStartedActivity().getAction());
        screen.recreate();
        idle();
        // The recreated instance must not start the Contact us chooser again.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }
}
