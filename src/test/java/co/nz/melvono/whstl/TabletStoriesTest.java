/*
 * Robolectric tests that drive the tablet story screens end to end, each creating a fresh user and
 * starting from the tablet home tab. Navigation works by tapping a view, reading the next intent
 * the current activity started, checking its extras and then starting that intent as the next
 * screen, so each launching tap must be followed by that read before the next one. Comment totals
 * are read from the server first, so expected texts such as "View N more comments" hold however
 * many comments the server already has. The qualifiers choose landscape or portrait layouts, which
 * decide whether a side grid, a right panel or a drawer holds the story and channel pickers. Two
 * tests set static fields (offline mode, latitude) directly.
 */
package co.nz.melvono.whstl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import co.nz.melvono.whstl.mobile.adapter.Story.StoryImageActivity;
import co.nz.melvono.whstl.mobile.listners.GetCurrentLocation;
import co.nz.melvono.whstl.mobile.story.GalleryActivity;
import co.nz.melvono.whstl.mobile.story.VideoActivity;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.story.Comment;
import co.nz.melvono.whstl.tab.AllStoriesActivity;
import co.nz.melvono.whstl.tab.GroupWiseStories;
import co.nz.melvono.whstl.tab.HomeTabActivity;
import co.nz.melvono.whstl.tab.fragments.NoNetworkFragment;
import co.nz.melvono.whstl.tab.story.CommentsActivity;
import co.nz.melvono.whstl.tab.story.NearbyStoriesActivity;
import co.nz.melvono.whstl.tab.story.TabStoryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tablet story: story screen, comments screen, all stories and group stories. */
@RunWith(RobolectricTestRunner.class)
public class TabletStoriesTest extends TestUtil {

    /** Texts of the comments in the story screen's preview list. */
    private static List<String> previewComments(TabStoryActivity story) {
        // Collects from every ListView under the root layout, in view order, so a second list
        // would add its comments after the first; each adapter item is cast to Comment, so any
        // other item type fails the test with a ClassCastException.
        List<String> result = new ArrayList<>();
        for (ListView list : views(story.findViewById(R.id.rootLayout), ListView.class)) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                result.add(((Comment) list.getAdapter().getItem(i)).getText());
            }
        }
        return result;
    }

    /** The list of the popup window shown last (the comment options menu). */
    @SuppressWarnings("unchecked")
    private static ListView popupList() {
        try {
            // The roots of all windows added so far are kept in WindowManagerGlobal's private
            // mViews list; a popup is added as its own root, so the last entry is the popup shown
            // most recently.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field roots = global.getDeclaredField("mViews");
            roots.setAccessible(true);
            List<View> views = (List<View>) roots.get(instance);
            // Takes the first ListView inside that root; an empty list or a root without a
            // ListView throws, and the catch below turns that into a test failure.
            return views(views.get(views.size() - 1), ListView.class).get(0);
        } catch (Exception e) {
            // Reflection errors are checked exceptions, so they are rethrown as an AssertionError
            // to fail the test instead of being declared.
            throw new AssertionError(e);
        }
    }

    /** Taps the options of the comment row at position and picks the menu entry (0 edit, 1 delete). */
    private static void commentOption(ListView comments, int position, int entry) {
        // getChildAt counts only laid-out rows, so the adapter position is shifted by the first
        // visible position: position 3 with first visible 2 is child 1. A row that is not on
        // screen gives null and the test fails here.
        comments.getChildAt(position - comments.getFirstVisiblePosition()).findViewById(R.id.optionsBtn).performClick();
        // The options popup is shown asynchronously, so the looper must run before popupList can
        // find it.
        idle();
        popupList().performItemClick(null, entry, 0);
        idle();
    }

    /**
     * Reads the adapter rather than the row view, so it works for rows that are not laid out.
     */
    private static String commentText(ListView comments, int position) {
        return ((Comment) comments.getAdapter().getItem(position)).getText();
    }

    @Test
    @Config(qualifiers = "large-land")
    public void storyFromHomeFeedShowsEveryContentLikesVotesAndComments() {
        // Otto only seeds comments later; Tara, created second, is the user whose token reads
        // comment counts.
        String other = freshUser("Otto");
        String token = freshUser("Tara");
        HomeTabActivity home = tabletHome();
        waitView(home, R.id.imageStory1).performClick();
        Intent open = nextStarted(home);
        assertEquals("101", open.getStringExtra("storyId"));
        TabStoryActivity story = start(open);

        // text and image; the image opens the image screen
        waitViewText(story, R.id.storyTitle, "Welcome to Whstl");
        // The story text is rendered in a WebView, and the check reads the HTML last handed to
        // loadDataWithBaseURL through its shadow.
        WebView text = views(story.findViewById(R.id.rootLayout), WebView.class).get(0);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Our new staff app is live"));
        // On an image story the thumbnail view opens the image screen rather than a video.
        story.findViewById(R.id.videoThumbView).performClick();
        Intent image = nextStarted(story);
        assertStarts(StoryImageActivity.class, image);
        assertTrue(image.getStringExtra("IMAGE_URL").endsWith("/images/office.png"));
        assertEquals("The Auckland office", image.getStringExtra("IMAGE_TITLE"));
        // Starting each target with the extras it was given and checking it is not finishing shows
        // that screen accepts them.
        assertFalse(start(image).isFinishing());

        // like, then unlike
        final int likes = Integer.parseInt(text(story, R.id.likeCount));
        story.findViewById(R.id.likeCount).performClick();
        waitViewText(story, R.id.likeCount, String.valueOf(likes + 1));
        story.findViewById(R.id.likeCount).performClick();
        waitViewText(story, R.id.likeCount, String.valueOf(likes));

        // the side grid switches the story: gallery + link
        GridView grid = waitView(story, R.id.gridStories);
        // Waiting for all seven tiles ensures positions 1 to 4 used below exist before clicking.
        waitAdapter(grid, 7);
        grid.performItemClick(null, 1, 0);
        waitViewText(story, R.id.storyTitle, "Summer picnic in the Domain");
        waitText(story, "https://events.whstl.example/picnic");
        waitText(story, "See all photos").performClick();
        Intent gallery = nextStarted(story);
        assertStarts(GalleryActivity.class, gallery);
        assertEquals(0, gallery.getIntExtra("position", -1));
        assertEquals("102", gallery.getStringExtra("storyID"));
        assertFalse(start(gallery).isFinishing());

        // video
        grid.performItemClick(null, 3, 0);
        waitViewText(story, R.id.storyTitle, "Touch rugby final");
        waitText(story, "2:30");
        story.findViewById(R.id.videoThumbView).performClick();
        Intent video = nextStarted(story);
        assertStarts(VideoActivity.class, video);
        assertTrue(video.getStringExtra("VIDEO_LINK").endsWith("/media/rugby-final.mp4"));
        assertFalse(start(video).isFinishing());

        // poll: vote, confirm, results
        grid.performItemClick(null, 2, 0);
        waitViewText(story, R.id.storyTitle, "Choose the end-of-year party");
        waitText(story, "Where shall we celebrate?");
        ((RadioButton) story.findViewById(5011)).setChecked(true);
        waitText(story, "Vote now").performClick();
        AlertDialog confirm = waitDialog(R.id.confirmBtn);
        confirm.findViewById(R.id.confirmBtn).performClick();
        waitText(story, "2 vote 67%");
        waitText(story, "0 vote 0%");

        // comments: three newest shown, "View N more comments" once there are more
        for (int i = 1; i <= 3; i++) {
            // Three comments by another user on story 105 make more than three comments exist, so
            // the "View N more comments" row must appear.
            http("POST", "/api/comment", "{\"story_id\":\"105\",\"comment\":\"Seed " + i + "\"}", other);
        }
        // Read after seeding: the preview shows three comments, so after posting one there are
        // total + 1 and the row offers total + 1 - 3 more. With total 5, for example, it reads
        // "View 3 more comments" and "3 of 6".
        final int total = serverComments(token, "105").size();
        grid.performItemClick(null, 4, 0);
        waitViewText(story, R.id.storyTitle, "Quarterly results");
        type(story, R.id.editComment, "Nice numbers");
        story.findViewById(R.id.btnPostComment).performClick();
        waitText(story, "View " + (total + 1 - 3) + " more comments");
        waitText(story, "3 of " + (total + 1));
        // The newest comment comes first, so the one just posted is at index 0.
        assertEquals("Nice numbers", previewComments(story).get(0));
        assertEquals(3, previewComments(story).size());
        // A successful post clears the input box.
        assertEquals("", ((EditText) story.findViewById(R.id.editComment)).getText().toString());

        // the row opens the comments screen of this story
        waitText(story, "View " + (total + 1 - 3) + " more comments").performClick();
        Intent comments = nextStarted(story);
        assertStarts(CommentsActivity.class, comments);
        assertEquals("105", comments.getStringExtra("storyId"));
    }

    @Test
    @Config(qualifiers = "large-port")
    public void commentsScreenListsPostsEditsDeletesAndSwitchesStory() {
        String other = freshUser("Olga");
        // Four comments on story 107 from another user, so the story screen shows the "View N
        // more" row and the list has comments that are not Carl's.
        for (int i = 1; i <= 4; i++) {
            http("POST", "/api/comment", "{\"story_id\":\"107\",\"comment\":\"Fire drill " + i + "\"}", other);
        }
        String token = freshUser("Carl");
        final int total = serverComments(token, "107").size();
        HomeTabActivity home = tabletHome();
        // the home grid: 107 is the last tile below the two header stories
        final GridView feed = waitView(home, R.id.gridNewsFeedStories);
        // The feed adapter is set after loading, so clicks wait until it exists and has items.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed.getAdapter() != null && feed.getAdapter().getCount() > 0;
            }
        });
        // The index is offset by the column count, so it picks the same tile whether the grid has
        // two or more columns.
        feed.performItemClick(null, feed.getNumColumns() + 4, 0);
        Intent open = nextStarted(home);
        assertEquals("107", open.getStringExtra("storyId"));
        TabStoryActivity story = start(open);
        // The story screen previews three comments, so the row offers total - 3 more.
        waitText(story, "View " + (total - 3) + " more comments").performClick();
        CommentsActivity comments = start(nextStarted(story));

        final ListView list = waitView(comments, R.id.listViewComments);
        waitAdapter(list, total);
        // With every comment loaded the counter reads "N of N".
        assertEquals(total + " of " + total, text(comments, R.id.txtCommnetsCount));

        // post
        type(comments, R.id.editComment, "  Ready for the drill  ");
        comments.findViewById(R.id.btnPostComment).performClick();
        waitAdapter(list, total + 1);
        waitText(comments, (total + 1) + " of " + (total + 1));
        assertEquals("Ready for the drill", commentText(list, 0));
        // Only the user's own comment (row 0) shows the options button; row 1 is one of Olga's
        // seeded comments.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.optionsBtn).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.optionsBtn).getVisibility());

        // edit own comment
        commentOption(list, 0, 0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.comment)).setText("Ready, see you outside");
        edit.findViewById(R.id.updateComment).performClick();
        // The update goes to the server and comes back asynchronously, so the test polls the
        // adapter until the new text appears.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return commentText(list, 0).equals("Ready, see you outside");
            }
        });

        // delete own comment
        commentOption(list, 0, 1);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.deleteComment).performClick();
        waitAdapter(list, total);
        // the screen's own reload after the delete, as the user sees "N of N" update
        waitText(comments, total + " of " + total);
        // The server count back at total shows the delete reached the server, not only the list.
        assertEquals(total, serverComments(token, "107").size());

        // the side grid switches the story whose comments show
        GridView grid = waitView(comments, R.id.gridCommentsStories);
        waitAdapter(grid, 7);
        // The welcome story's count is read before switching, so the expected list size does not
        // depend on earlier runs.
        final int welcome = serverComments(token, "101").size();
        grid.performItemClick(null, 0, 0);
        waitAdapter(list, welcome);
        waitText(comments, welcome + " of " + welcome);
        // posting and deleting there stays on that story
        type(comments, R.id.editComment, "Hello all");
        comments.findViewById(R.id.btnPostComment).performClick();
        waitAdapter(list, welcome + 1);
        // The comment just posted is the user's own and newest, so it sits at row 0 with its
        // options button.
        commentOption(list, 0, 1);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.deleteComment).performClick();
        waitAdapter(list, welcome);
        waitText(comments, welcome + " of " + welcome);
    }

    @Test
    @Config(qualifiers = "large-land")
    public void allStoriesAndChannelPickerOpenGroupStoriesAndStory() {
        freshUser("Gina");
        HomeTabActivity home = tabletHome();
        waitView(home, R.id.menuAllStories).performClick();
        Intent all = nextStarted(home);
        // Built through a controller instead of start so the screen can be paused and stopped
        // below before the group screen starts, as when the user leaves it.
        ActivityController<AllStoriesActivity> allController = Robolectric.buildActivity(AllStoriesActivity.class, all).setup();
        AllStoriesActivity stories = allController.get();

        // every story: two header tiles and the grid of the rest
        waitText(stories, "Welcome to Whstl");
        waitText(stories, "Summer picnic in the Domain");
        // Besides the two header tiles, the grid holds the remaining five stories.
        waitAdapter((GridView) waitView(stories, R.id.gridNewsFeedStories), 5);
        stories.findViewById(R.id.imageStory1).performClick();
        Intent open = nextStarted(stories);
        assertStarts(TabStoryActivity.class, open);
        assertEquals("101", open.getStringExtra("storyId"));

        // the channel picker beside the grid opens that channel's stories
        ListView channels = (ListView) stories.findViewById(R.id.layoutRight).findViewById(android.R.id.list);
        waitAdapter(channels, 5);
        assertTrue(channels.isShown());
        // Position 1 is the Events channel.
        channels.performItemClick(null, 1, 0);
        Intent group = nextStarted(stories);
        assertStarts(GroupWiseStories.class, group);
        assertEquals("Events", group.getStringExtra("groupName"));
        allController.pause().stop();
        GroupWiseStories groupStories = start(group);
        assertEquals("Events", text(groupStories, R.id.groupName));
        GridView grid = waitView(groupStories, R.id.gridGroupStories);
        waitAdapter(grid, 2);

        // switching channel in place
        ListView picker = (ListView) groupStories.findViewById(R.id.layoutRight).findViewById(android.R.id.list);
        waitAdapter(picker, 5);
        // Picking here updates the header and grid in the same activity instead of starting a new
        // one.
        picker.performItemClick(null, 2, 0);
        waitViewText(groupStories, R.id.groupName, "Sports and Social");
        waitAdapter(grid, 1);
        grid.performItemClick(null, 0, 0);
        open = nextStarted(groupStories);
        assertStarts(TabStoryActivity.class, open);
        assertEquals("104", open.getStringExtra("storyId"));
        // The opened story carries the channel name as its header.
        assertEquals("Sports and Social", open.getStringExtra("STORY_HEADER"));
    }

    @Test
    @Config(qualifiers = "large-port")
    public void storyRejectsBlankCommentAndVoteWithoutAnswer() {
        freshUser("Bella");
        HomeTabActivity home = tabletHome();
        final GridView feed = waitView(home, R.id.gridNewsFeedStories);
        waitAdapter(feed, 5);
        // Offset by the column count as in the comments test, so the tile does not depend on the
        // grid's column count.
        feed.performItemClick(null, feed.getNumColumns() + 3, 0);
        TabStoryActivity story = start(nextStarted(home));
        waitText(story, "Which laptop would you like?");
        // portrait: no side grid
        assertEquals(null, story.findViewById(R.id.gridStories));
        waitText(story, "There are no comments yet,\nwhy not be the first!");

        // A comment of only spaces is rejected with the validation toast.
        type(story, R.id.editComment, "   ");
        story.findViewById(R.id.btnPostComment).performClick();
        assertEquals(story.getString(R.string.validation_comment), ShadowToast.getTextOfLatestToast());

        // Voting with no answer chosen shows the server error toast, and the vote button stays on
        // screen.
        waitText(story, "Vote now").performClick();
        toast(str(R.string.server_error));
        waitText(story, "Vote now");
    }

    @Test
    @Config(qualifiers = "large-port")
    public void channelPickerInThePortraitDrawer() {
        freshUser("Pia");
        HomeTabActivity home = tabletHome();
        waitView(home, R.id.menuAllStories).performClick();
        ActivityController<AllStoriesActivity> allController =
                Robolectric.buildActivity(AllStoriesActivity.class, nextStarted(home)).setup();
        AllStoriesActivity stories = allController.get();
        DrawerLayout drawer = (DrawerLayout) stories.findViewById(R.id.drawer_layout);
        ListView channels = (ListView) stories.findViewById(R.id.navigation_drawer).findViewById(android.R.id.list);
        waitAdapter(channels, 5);

        // the menu button opens the drawer, its cross closes it
        stories.findViewById(R.id.menuBtn).performClick();
        waitDrawer(drawer, Gravity.RIGHT, true);
        stories.findViewById(R.id.menuExit).performClick();
        waitDrawer(drawer, Gravity.RIGHT, false);

        stories.findViewById(R.id.menuBtn).performClick();
        waitDrawer(drawer, Gravity.RIGHT, true);
        // Position 4 is Tech Talk.
        channels.performItemClick(null, 4, 0);
        Intent group = nextStarted(stories);
        assertEquals("Tech Talk", group.getStringExtra("groupName"));
        allController.pause().stop();
        GroupWiseStories groupStories = start(group);
        GridView grid = waitView(groupStories, R.id.gridGroupStories);
        waitAdapter(grid, 1);

        // switching channel from the group screen's own drawer
        DrawerLayout groupDrawer = (DrawerLayout) groupStories.findViewById(R.id.drawer_layout);
        ListView picker = (ListView) groupStories.findViewById(R.id.navigation_drawer).findViewById(android.R.id.list);
        waitAdapter(picker, 5);
        groupStories.findViewById(R.id.menuBtn).performClick();
        waitDrawer(groupDrawer, Gravity.RIGHT, true);
        // Picking a channel reloads the grid in place and closes the drawer.
        picker.performItemClick(null, 0, 0);
        waitAdapter(grid, 2);
        assertEquals("Company News", text(groupStories, R.id.groupName));
        waitDrawer(groupDrawer, Gravity.RIGHT, false);
    }

    /** In landscape, offline mode shows the no-network panel beside the stories. */
    @Test
    @Config(qualifiers = "large-land")
    public void offlineLandscapeAllStoriesShowsTheNoNetworkPanel() {
        freshUser("Oscar");
        // The static flag is set before the home screen starts, so every screen started after it
        // runs in offline mode.
        Util.IS_OFFLINE_MODE = true;
        HomeTabActivity home = start(new Intent(context(), HomeTabActivity.class));
        click(home, R.id.menuAllStories);
        AllStoriesActivity stories = start(nextStarted(home));
        // Offline, the right panel holds the no-network fragment instead of the channel list.
        assertTrue(stories.getFragmentManager().findFragmentById(R.id.layoutRight) instanceof NoNetworkFragment);
    }

    // ------------------------------------------------------------------ nearby

    private static LocationManager location(boolean on) {
        // Both the GPS and network providers are set together, so whichever one the screen checks
        // gives the same answer.
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        return lm;
    }

    @Test
    @Config(qualifiers = "large-land")
    public void nearbySearchesOnceLocationIsOnAndIgnoresFailuresAfterItWasLeft() throws Exception {
        // The static latitude is cleared before and after, so this test neither inherits nor
        // leaves a position there.
        GetCurrentLocation.latitude = 0;
        freshUser("Nils");
        HomeTabActivity home = tabletHome();
        // Location is off before the nearby screen opens, so it shows the dialog asking to turn it
        // on.
        LocationManager lm = location(false);
        home.findViewById(R.id.nearBy).performClick();
        final Intent intent = nextStarted(home);
        NearbyStoriesActivity nearby = start(intent);

        // location is off: OK opens its settings, where the user turns it on, and comes back
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(nearby).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        location(true);
        // Location is turned on before the result arrives, so when the screen gets the result back
        // it finds the providers enabled.
        shadowOf(nearby).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-36.85);
        fix.setLongitude(174.76);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix goes to the providers' listeners, and the nearby search with it
        // returns two stories.
        shadowOf(lm).simulateLocation(fix);
        final GridView grid = (GridView) nearby.findViewById(R.id.mainFragment).findViewById(R.id.gridStories);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        // opened again and left before the server answers; its searches then fail
        unanswered(() -> Robolectric.buildActivity(NearbyStoriesActivity.class, intent).setup().pause().stop().destroy());
        // Server answers are turned back on.
        answers();
        GetCurrentLocation.latitude = 0;
    }
}
