package co.nz.melvono.whstl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import co.nz.melvono.whstl.mobile.StartActivity;
import co.nz.melvono.whstl.mobile.adapter.Story.StoryImageActivity;
import co.nz.melvono.whstl.mobile.story.GalleryActivity;
import co.nz.melvono.whstl.mobile.story.VideoActivity;
import co.nz.melvono.whstl.mobile.vo.story.Comment;
import co.nz.melvono.whstl.tab.AllStoriesActivity;
import co.nz.melvono.whstl.tab.GroupWiseStories;
import co.nz.melvono.whstl.tab.HomeTabActivity;
import co.nz.melvono.whstl.tab.story.CommentsActivity;
import co.nz.melvono.whstl.tab.story.TabStoryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tablet story jobs (issue 13): story screen, comments screen, all stories and group stories. */
@RunWith(RobolectricTestRunner.class)
public class TabletStoriesTest extends TestUtil {

    // ------------------------------------------------------------------ shared tablet steps

    /** A new user on the server, subscribed to every optional channel, logged in on the device. */
    static String freshUser(String name) {
        String email = registerUser(name);
        String token = login(email);
        http("PUT", "/api/channels/update", "{\"subscribedGroupID\":[\"2\",\"3\",\"5\"],\"unsubscribedGroupID\":[]}", token);
        return token;
    }

    /** Launches the app as the system does (location allowed) and follows it to the tablet home. */
    static HomeTabActivity home() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        shadowOf(start).getNextStartedActivity(); // the system's permission dialog
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf((android.app.Application) context()).grantPermissions(location);
        start.onRequestPermissionsResult(shadowOf(start).getLastRequestedPermission().requestCode, location,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Activity splash = start(nextStarted(start));
        Intent next = nextStarted(splash);
        assertEquals(HomeTabActivity.class.getName(), next.getComponent().getClassName());
        return start(next);
    }

    /** Waits until the activity shows the view, and returns it. */
    @SuppressWarnings("unchecked")
    static <V extends View> V waitView(final Activity a, final int id) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(id) != null && a.findViewById(id).isShown();
            }
        });
        return (V) a.findViewById(id);
    }

    /** The shown TextViews (buttons too) under root whose text equals text. */
    static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        if (!root.isShown()) {
            return found;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    /** Waits until the activity shows a text, and returns its view. */
    static TextView waitText(final Activity a, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(a.getWindow().getDecorView(), text).isEmpty();
            }
        });
        return texts(a.getWindow().getDecorView(), text).get(0);
    }

    /** Waits until the activity's view with this id shows exactly this text. */
    static void waitViewText(final Activity a, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = a.findViewById(id);
                return view instanceof TextView && ((TextView) view).getText().toString().equals(text);
            }
        });
    }

    /** Waits until the list or grid holds count items (header cells of a grid not counted). */
    static void waitAdapter(final AdapterView<?> list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Adapter adapter = list.getAdapter();
                if (adapter instanceof WrapperListAdapter) {
                    adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
                }
                return adapter != null && adapter.getCount() == count;
            }
        });
    }

    /** Waits until the right drawer is open (or closed), advancing its slide (no frames are drawn). */
    static void waitDrawer(final DrawerLayout drawer, final boolean open) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                drawer.computeScroll();
                return open ? drawer.isDrawerOpen(Gravity.RIGHT) : !drawer.isDrawerVisible(Gravity.RIGHT);
            }
        });
    }

    static void assertStarted(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Texts of the comments in the story screen's preview list. */
    private static List<String> previewComments(TabStoryActivity story) {
        List<String> result = new ArrayList<>();
        for (ListView list : views(story.findViewById(R.id.rootLayout), ListView.class)) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                result.add(((Comment) list.getAdapter().getItem(i)).getText());
            }
        }
        return result;
    }

    private static int commentCount(String storyId, String token) {
        return http("GET", "/api/comments?story_id=" + storyId, null, token).getAsJsonArray("body").size();
    }

    /** The list of the popup window shown last (the comment options menu). */
    @SuppressWarnings("unchecked")
    private static ListView popupList() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field roots = global.getDeclaredField("mViews");
            roots.setAccessible(true);
            List<View> views = (List<View>) roots.get(instance);
            return views(views.get(views.size() - 1), ListView.class).get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the options of the comment row at position and picks the menu entry (0 edit, 1 delete). */
    private static void commentOption(ListView comments, int position, int entry) {
        comments.getChildAt(position - comments.getFirstVisiblePosition()).findViewById(R.id.optionsBtn).performClick();
        idle();
        popupList().performItemClick(null, entry, 0);
        idle();
    }

    private static String commentText(ListView comments, int position) {
        return ((Comment) comments.getAdapter().getItem(position)).getText();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    @Config(qualifiers = "large-land")
    public void storyFromHomeFeedShowsEveryContentLikesVotesAndComments() {
        String other = freshUser("Otto");
        String token = freshUser("Tara");
        HomeTabActivity home = home();
        waitView(home, R.id.imageStory1).performClick();
        Intent open = nextStarted(home);
        assertEquals("101", open.getStringExtra("storyId"));
        TabStoryActivity story = start(open);

        // text and image; the image opens the image screen
        waitViewText(story, R.id.storyTitle, "Welcome to Whstl");
        WebView text = views(story.findViewById(R.id.rootLayout), WebView.class).get(0);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Our new staff app is live"));
        story.findViewById(R.id.videoThumbView).performClick();
        Intent image = nextStarted(story);
        assertStarted(StoryImageActivity.class, image);
        assertTrue(image.getStringExtra("IMAGE_URL").endsWith("/images/office.png"));
        assertEquals("The Auckland office", image.getStringExtra("IMAGE_TITLE"));
        assertFalse(start(image).isFinishing());

        // like, then unlike
        final int likes = Integer.parseInt(((TextView) story.findViewById(R.id.likeCount)).getText().toString());
        story.findViewById(R.id.likeCount).performClick();
        waitViewText(story, R.id.likeCount, String.valueOf(likes + 1));
        story.findViewById(R.id.likeCount).performClick();
        waitViewText(story, R.id.likeCount, String.valueOf(likes));

        // the side grid switches the story: gallery + link
        GridView grid = waitView(story, R.id.gridStories);
        waitAdapter(grid, 7);
        grid.performItemClick(null, 1, 0);
        waitViewText(story, R.id.storyTitle, "Summer picnic in the Domain");
        waitText(story, "https://events.whstl.example/picnic");
        waitText(story, "See all photos").performClick();
        Intent gallery = nextStarted(story);
        assertStarted(GalleryActivity.class, gallery);
        assertEquals(0, gallery.getIntExtra("position", -1));
        assertEquals("102", gallery.getStringExtra("storyID"));
        assertFalse(start(gallery).isFinishing());

        // video
        grid.performItemClick(null, 3, 0);
        waitViewText(story, R.id.storyTitle, "Touch rugby final");
        waitText(story, "2:30");
        story.findViewById(R.id.videoThumbView).performClick();
        Intent video = nextStarted(story);
        assertStarted(VideoActivity.class, video);
        assertTrue(video.getStringExtra("VIDEO_LINK").endsWith("/media/rugby-final.mp4"));
        assertFalse(start(video).isFinishing());

        // poll: vote, confirm, results
        grid.performItemClick(null, 2, 0);
        waitViewText(story, R.id.storyTitle, "Choose the end-of-year party");
        waitText(story, "Where shall we celebrate?");
        ((RadioButton) story.findViewById(5011)).setChecked(true);
        waitText(story, "Vote now").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.confirmBtn) != null;
            }
        });
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.confirmBtn).performClick();
        waitText(story, "2 vote 67%");
        waitText(story, "0 vote 0%");

        // comments: three newest shown, "View N more comments" once there are more
        for (int i = 1; i <= 3; i++) {
            http("POST", "/api/comment", "{\"story_id\":\"105\",\"comment\":\"Seed " + i + "\"}", other);
        }
        final int total = commentCount("105", token);
        grid.performItemClick(null, 4, 0);
        waitViewText(story, R.id.storyTitle, "Quarterly results");
        ((EditText) story.findViewById(R.id.editComment)).setText("Nice numbers");
        story.findViewById(R.id.btnPostComment).performClick();
        waitText(story, "View " + (total + 1 - 3) + " more comments");
        waitText(story, "3 of " + (total + 1));
        assertEquals("Nice numbers", previewComments(story).get(0));
        assertEquals(3, previewComments(story).size());
        assertEquals("", ((EditText) story.findViewById(R.id.editComment)).getText().toString());

        // the row opens the comments screen of this story
        waitText(story, "View " + (total + 1 - 3) + " more comments").performClick();
        Intent comments = nextStarted(story);
        assertStarted(CommentsActivity.class, comments);
        assertEquals("105", comments.getStringExtra("storyId"));
    }

    @Test
    @Config(qualifiers = "large-port")
    public void commentsScreenListsPostsEditsDeletesAndSwitchesStory() {
        String other = freshUser("Olga");
        for (int i = 1; i <= 4; i++) {
            http("POST", "/api/comment", "{\"story_id\":\"107\",\"comment\":\"Fire drill " + i + "\"}", other);
        }
        String token = freshUser("Carl");
        final int total = commentCount("107", token);
        HomeTabActivity home = home();
        // the home grid: 107 is the last tile below the two header stories
        final GridView feed = waitView(home, R.id.gridNewsFeedStories);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed.getAdapter() != null && feed.getAdapter().getCount() > 0;
            }
        });
        feed.performItemClick(null, feed.getNumColumns() + 4, 0);
        Intent open = nextStarted(home);
        assertEquals("107", open.getStringExtra("storyId"));
        TabStoryActivity story = start(open);
        waitText(story, "View " + (total - 3) + " more comments").performClick();
        CommentsActivity comments = start(nextStarted(story));

        final ListView list = waitView(comments, R.id.listViewComments);
        waitAdapter(list, total);
        assertEquals(total + " of " + total, ((TextView) comments.findViewById(R.id.txtCommnetsCount)).getText().toString());

        // post
        ((EditText) comments.findViewById(R.id.editComment)).setText("  Ready for the drill  ");
        comments.findViewById(R.id.btnPostComment).performClick();
        waitAdapter(list, total + 1);
        waitText(comments, (total + 1) + " of " + (total + 1));
        assertEquals("Ready for the drill", commentText(list, 0));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.optionsBtn).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.optionsBtn).getVisibility());

        // edit own comment
        commentOption(list, 0, 0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.comment)).setText("Ready, see you outside");
        edit.findViewById(R.id.updateComment).performClick();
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
        assertEquals(total, commentCount("107", token));

        // the side grid switches the story whose comments show
        GridView grid = waitView(comments, R.id.gridCommentsStories);
        waitAdapter(grid, 7);
        final int welcome = commentCount("101", token);
        grid.performItemClick(null, 0, 0);
        waitAdapter(list, welcome);
        waitText(comments, welcome + " of " + welcome);
        // posting and deleting there stays on that story
        ((EditText) comments.findViewById(R.id.editComment)).setText("Hello all");
        comments.findViewById(R.id.btnPostComment).performClick();
        waitAdapter(list, welcome + 1);
        commentOption(list, 0, 1);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.deleteComment).performClick();
        waitAdapter(list, welcome);
        waitText(comments, welcome + " of " + welcome);
    }

    @Test
    @Config(qualifiers = "large-land")
    public void allStoriesAndChannelPickerOpenGroupStoriesAndStory() {
        freshUser("Gina");
        HomeTabActivity home = home();
        waitView(home, R.id.menuAllStories).performClick();
        Intent all = nextStarted(home);
        ActivityController<AllStoriesActivity> allController = Robolectric.buildActivity(AllStoriesActivity.class, all).setup();
        AllStoriesActivity stories = allController.get();

        // every story: two header tiles and the grid of the rest
        waitText(stories, "Welcome to Whstl");
        waitText(stories, "Summer picnic in the Domain");
        waitAdapter((GridView) waitView(stories, R.id.gridNewsFeedStories), 5);
        stories.findViewById(R.id.imageStory1).performClick();
        Intent open = nextStarted(stories);
        assertStarted(TabStoryActivity.class, open);
        assertEquals("101", open.getStringExtra("storyId"));

        // the channel picker beside the grid opens that channel's stories
        ListView channels = (ListView) stories.findViewById(R.id.layoutRight).findViewById(android.R.id.list);
        waitAdapter(channels, 5);
        assertTrue(channels.isShown());
        channels.performItemClick(null, 1, 0);
        Intent group = nextStarted(stories);
        assertStarted(GroupWiseStories.class, group);
        assertEquals("Events", group.getStringExtra("groupName"));
        allController.pause().stop();
        GroupWiseStories groupStories = start(group);
        assertEquals("Events", ((TextView) groupStories.findViewById(R.id.groupName)).getText().toString());
        GridView grid = waitView(groupStories, R.id.gridGroupStories);
        waitAdapter(grid, 2);

        // switching channel in place
        ListView picker = (ListView) groupStories.findViewById(R.id.layoutRight).findViewById(android.R.id.list);
        waitAdapter(picker, 5);
        picker.performItemClick(null, 2, 0);
        waitViewText(groupStories, R.id.groupName, "Sports and Social");
        waitAdapter(grid, 1);
        grid.performItemClick(null, 0, 0);
        open = nextStarted(groupStories);
        assertStarted(TabStoryActivity.class, open);
        assertEquals("104", open.getStringExtra("storyId"));
        assertEquals("Sports and Social", open.getStringExtra("STORY_HEADER"));
    }

    @Test
    @Config(qualifiers = "large-port")
    public void storyRejectsBlankCommentAndVoteWithoutAnswer() {
        freshUser("Bella");
        HomeTabActivity home = home();
        final GridView feed = waitView(home, R.id.gridNewsFeedStories);
        waitAdapter(feed, 5);
        feed.performItemClick(null, feed.getNumColumns() + 3, 0);
        TabStoryActivity story = start(nextStarted(home));
        waitText(story, "Which laptop would you like?");
        // portrait: no side grid
        assertEquals(null, story.findViewById(R.id.gridStories));
        waitText(story, "There are no comments yet,\nwhy not be the first!");

        ((EditText) story.findViewById(R.id.editComment)).setText("   ");
        story.findViewById(R.id.btnPostComment).performClick();
        assertEquals(story.getString(R.string.validation_comment), ShadowToast.getTextOfLatestToast());

        waitText(story, "Vote now").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return context().getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        waitText(story, "Vote now");
    }

    @Test
    @Config(qualifiers = "large-port")
    public void channelPickerInThePortraitDrawer() {
        freshUser("Pia");
        HomeTabActivity home = home();
        waitView(home, R.id.menuAllStories).performClick();
        ActivityController<AllStoriesActivity> allController =
                Robolectric.buildActivity(AllStoriesActivity.class, nextStarted(home)).setup();
        AllStoriesActivity stories = allController.get();
        DrawerLayout drawer = (DrawerLayout) stories.findViewById(R.id.drawer_layout);
        ListView channels = (ListView) stories.findViewById(R.id.navigation_drawer).findViewById(android.R.id.list);
        waitAdapter(channels, 5);

        // the menu button opens the drawer, its cross closes it
        stories.findViewById(R.id.menuBtn).performClick();
        waitDrawer(drawer, true);
        stories.findViewById(R.id.menuExit).performClick();
        waitDrawer(drawer, false);

        stories.findViewById(R.id.menuBtn).performClick();
        waitDrawer(drawer, true);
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
        waitDrawer(groupDrawer, true);
        picker.performItemClick(null, 0, 0);
        waitAdapter(grid, 2);
        assertEquals("Company News", ((TextView) groupStories.findViewById(R.id.groupName)).getText().toString());
        waitDrawer(groupDrawer, false);
    }
}
