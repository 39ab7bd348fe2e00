package co.nz.melvono.whstl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import co.nz.melvono.whstl.mobile.AllStoriesActivity;
import co.nz.melvono.whstl.mobile.EditPassword;
import co.nz.melvono.whstl.mobile.GroupFiltersActivity;
import co.nz.melvono.whstl.mobile.MyStoryActivity;
import co.nz.melvono.whstl.mobile.RegisterLoginActivity;
import co.nz.melvono.whstl.mobile.SplashActivity;
import co.nz.melvono.whstl.mobile.StaffOffersTabActivity;
import co.nz.melvono.whstl.mobile.awards.AwardsActivity;
import co.nz.melvono.whstl.mobile.story.GroupStoryListActivity;
import co.nz.melvono.whstl.mobile.story.StoryActivity;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone home (issue 5): feed, drawer, all stories, filters, change password, logout. */
@RunWith(RobolectricTestRunner.class)
public class PhoneHomeTest extends TestUtil {

    private static String str(int id) {
        return context().getString(id);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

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

    private static JsonArray feed(String token) {
        return http("POST", "/api/stories-by-channel", "{\"channels\":[]}", token).getAsJsonArray("body");
    }

    private static String channelId(String token, String name) {
        for (JsonElement c : http("GET", "/api/channels", null, token).getAsJsonArray("body")) {
            JsonObject o = c.getAsJsonObject();
            if (name.equals(o.get("groupName").getAsString())) return o.get("groupID").getAsString();
        }
        throw new AssertionError("no channel " + name);
    }

    private static MyStoryActivity home() {
        final MyStoryActivity home = start(new Intent(context(), MyStoryActivity.class));
        final GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) home.findViewById(R.id.gridNewsFeedStories);
        waitFor(() -> grid.getAdapter() != null);
        return home;
    }

    @Test
    public void homeFeedShowsTheFeaturedStoryAndTheGrid() throws Exception {
        String token = login(registerUser("Hana"));
        MyStoryActivity home = home();

        JsonArray stories = feed(token);
        JsonObject first = stories.get(0).getAsJsonObject();
        GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) home.findViewById(R.id.gridNewsFeedStories);
        assertEquals(1, grid.getHeaderViewCount());
        layout(home);
        TextView title = (TextView) home.findViewById(R.id.txtStory1Title);
        View likes = (View) title.getParent();
        assertEquals(first.get("heading").getAsString(), title.getText().toString());
        assertEquals(first.get("likesCount").getAsString(), ((TextView) likes.findViewById(R.id.likeCount)).getText().toString());
        assertEquals(first.get("isLiked").getAsBoolean() ? R.drawable.liked_blue : R.drawable.like_outer_blue,
                shadowOf(((ImageView) likes.findViewById(R.id.likeIcon)).getDrawable()).getCreatedFromResId());
        assertEquals(stories.size() - 1, grid.getAdapter().getCount() - grid.getNumColumns());

        ((View) likes.getParent()).performClick();
        Intent story = nextStarted(home);
        assertStarts(StoryActivity.class, story);
        assertEquals(first.get("storyID").getAsString(), story.getStringExtra("storyId"));
        grid.performItemClick(null, grid.getNumColumns(), 0);
        assertEquals(stories.get(1).getAsJsonObject().get("storyID").getAsString(),
                nextStarted(home).getStringExtra("storyId"));

        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(1, grid.getHeaderViewCount());
        assertEquals(stories.size() - 1, grid.getAdapter().getCount() - grid.getNumColumns());
    }

    @Test
    public void drawerShowsTheUserAndOpensEachItem() {
        login(registerUser("Dora"));
        MyStoryActivity home = home();
        assertEquals("Dora", ((TextView) home.findViewById(R.id.menuTxtUserName)).getText().toString());
        TextView newsFeed = (TextView) home.findViewById(R.id.menuNewsFeed);
        assertEquals(context().getResources().getColor(R.color.menu_selected_color), newsFeed.getCurrentTextColor());
        assertFalse(newsFeed.hasOnClickListeners());
        shadowOf(home).clearNextStartedActivities();

        Object[][] items = {{R.id.menuFilters, GroupFiltersActivity.class}, {R.id.menuAllStories, AllStoriesActivity.class},
                {R.id.menuEvents, GroupStoryListActivity.class}, {R.id.menuStaffOffer, StaffOffersTabActivity.class},
                {R.id.menuAgencies, StaffOffersTabActivity.class}, {R.id.menuAwards, AwardsActivity.class},
                {R.id.menuEditProfile, EditPassword.class}};
        for (Object[] item : items) {
            click(home, (Integer) item[0]);
            assertStarts((Class<?>) item[1], shadowOf(home).getNextStartedActivity());
        }
        click(home, R.id.menuContactUs);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(str(R.string.contact_recipient), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(str(R.string.contact_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        layout(home);
        drawer.openDrawer(Gravity.LEFT);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        click(home, R.id.menuExit);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void withoutANetworkTheDrawerToastsInsteadOfOpening() {
        login(registerUser("Olly"));
        MyStoryActivity home = home();
        shadowOf(home).clearNextStartedActivities();
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.menuFilters, R.id.menuLogout, R.id.menuEvents, R.id.menuStaffOffer,
                R.id.menuAgencies, R.id.menuAwards, R.id.menuAllStories, R.id.filter}) {
            ShadowToast.reset();
            click(home, id);
            assertEquals(str(R.string.no_internet_error), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void allStoriesListsTheChannelsAndOpensOne() {
        String token = login(registerUser("Alex"));
        final AllStoriesActivity all = start(new Intent(context(), AllStoriesActivity.class));
        final ListView list = (ListView) all.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        JsonArray channels = http("GET", "/api/channels", null, token).getAsJsonArray("body");
        assertEquals(channels.size(), list.getAdapter().getCount());
        int events = -1;
        for (int i = 0; i < channels.size(); i++) {
            String name = channels.get(i).getAsJsonObject().get("groupName").getAsString();
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(name, ((TextView) row.findViewById(R.id.txtRowTitle)).getText().toString());
            if (name.equals("Events")) events = i;
        }
        list.performItemClick(null, events, 0);
        Intent toGroup = nextStarted(all);
        assertStarts(GroupStoryListActivity.class, toGroup);
        assertEquals("Events", toGroup.getStringExtra("groupName"));
        String eventsId = channelId(token, "Events");
        assertEquals(eventsId, toGroup.getStringExtra("groupID"));

        final GroupStoryListActivity group = start(toGroup);
        final GridView grid = (GridView) group.findViewById(R.id.gridGroupStories);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(http("POST", "/api/stories-by-channel", "{\"channels\":[\"" + eventsId + "\"]}", token)
                .getAsJsonArray("body").size(), grid.getAdapter().getCount());

        click(all, R.id.menuEvents);
        Intent fromDrawer = nextStarted(all);
        assertStarts(GroupStoryListActivity.class, fromDrawer);
        assertEquals(eventsId, fromDrawer.getStringExtra("groupID"));
        click(all, R.id.menuNewsFeed);
        Intent home = nextStarted(all);
        assertStarts(MyStoryActivity.class, home);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aFilterToggleChangesTheSubscriptionAtOnce() {
        final String token = login(registerUser("Finn"));
        final String tech = channelId(token, "Tech Talk");
        final String events = channelId(token, "Events");
        http("PUT", "/api/channels/update", "{\"subscribedGroupID\":[\"" + events + "\"],\"unsubscribedGroupID\":[]}", token);
        GroupFiltersActivity filters = start(new Intent(context(), GroupFiltersActivity.class));
        final RecyclerView rows = (RecyclerView) filters.findViewById(R.id.groupListRecyclerView);
        waitFor(() -> rows.getAdapter() != null);
        int optional = 0;
        for (JsonElement c : http("GET", "/api/channels", null, token).getAsJsonArray("body")) {
            if ("optional".equals(c.getAsJsonObject().get("groupType").getAsString())) optional++;
        }
        assertEquals(optional, rows.getAdapter().getItemCount());
        layout(filters);
        assertTrue(toggle(rows, "Events").isChecked());
        ToggleButton toggle = toggle(rows, "Tech Talk");
        assertFalse(toggle.isChecked());
        assertEquals("", toggle.getText().toString());
        toggle.performClick();
        waitFor(() -> subscribed(token, tech));
        boolean inFeed = false;
        for (JsonElement s : feed(token)) inFeed |= "106".equals(s.getAsJsonObject().get("storyID").getAsString());
        assertTrue(inFeed);
        toggle.performClick();
        waitFor(() -> !subscribed(token, tech));
    }

    @Test
    public void changePasswordChecksThenChangesItOnTheServer() {
        String email = registerUser("Cleo");
        login(email);
        EditPassword edit = start(new Intent(context(), EditPassword.class));
        assertEquals(str(R.string.edit_password_title), ((TextView) edit.findViewById(R.id.headerText)).getText().toString());
        click(edit, R.id.done);
        assertEquals(str(R.string.oops) + " " + str(R.string.validation_password), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.currentPassword)).setText("Wrong1234");
        ((EditText) edit.findViewById(R.id.newPassword)).setText("Secret123");
        ((EditText) edit.findViewById(R.id.confirmNewPassword)).setText("secret123");
        click(edit, R.id.done);
        assertEquals(str(R.string.oops) + " " + str(R.string.validation_password_mismatch), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.confirmNewPassword)).setText("Secret123");
        shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.confirmNewPassword)); // the field the user typed in
        click(edit, R.id.done);
        toast(str(R.string.oops) + " Your current password is incorrect.");
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.currentPassword)).setText(PASSWORD);
        click(edit, R.id.done);
        toast("Your password has been changed.");
        assertTrue(edit.isFinishing());
        assertTrue(http("POST", "/api/login", "{\"email\":\"" + email + "\",\"password\":\"Secret123\"}", null)
                .getAsJsonObject("body").get("success").getAsBoolean());
    }

    @Test
    public void logoutEndsTheSessionAndTheNextLaunchAsksToLogIn() {
        final String token = login(registerUser("Liam"));
        MyStoryActivity home = home();
        click(home, R.id.menuLogout);
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        SharedPreferenceManager prefs = new SharedPreferenceManager(context());
        for (String key : new String[]{"SESSION_TOKEN", "EMAIL", "PASSWORD", "USER_NAME", "LAST_NAME"}) {
            assertEquals(key, "", prefs.getStringData(key));
        }
        assertEquals(401, http("GET", "/api/channels", null, token).get("status").getAsInt());
        SplashActivity splash = start(new Intent(context(), SplashActivity.class));
        assertStarts(RegisterLoginActivity.class, nextStarted(splash));
    }

    // ---------------------------------------------------------------- helpers

    private static boolean subscribed(String token, String id) {
        for (JsonElement c : http("GET", "/api/channels", null, token).getAsJsonArray("body")) {
            JsonObject o = c.getAsJsonObject();
            if (id.equals(o.get("groupID").getAsString())) return o.get("isSubscribed").getAsBoolean();
        }
        throw new AssertionError("no channel " + id);
    }

    private static ToggleButton toggle(RecyclerView rows, String channel) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.groupName);
            if (name.getText().toString().equals(channel)) {
                return (ToggleButton) rows.getChildAt(i).findViewById(R.id.toggleBtn);
            }
        }
        throw new AssertionError("no row " + channel);
    }

    /** Lays the screen out as a frame would, so lists and grids create their rows. */
    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    /** Runs the drawer's slide to its end, as the frames that draw it would. */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }
}
