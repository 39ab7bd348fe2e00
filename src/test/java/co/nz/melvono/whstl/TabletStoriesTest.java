package co.nz.melvono.whstl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import co.nz.melvono.whstl.mobile.StartActivity;
import co.nz.melvono.whstl.mobile.adapter.Story.StoryImageActivity;
import co.nz.melvono.whstl.mobile.story.GalleryActivity;
import co.nz.melvono.whstl.mobile.story.VideoActivity;
import co.nz.melvono.whstl.mobile.vo.story.Comment;
import co.nz.melvono.whstl.tab.HomeTabActivity;
import co.nz.melvono.whstl.tab.story.CommentsActivity;
import co.nz.melvono.whstl.tab.story.TabStoryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    static void waitAdapter(final AdapterView<?> list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    static void assertStarted(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    private static <V extends View> List<V> views(View root, Class<V> type) {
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

    // ------------------------------------------------------------------ jobs

    @Test
    @Config(qualifiers = "large-land")
    public void storyFromHomeFeedShowsEveryContentLikesVotesAndComments() {
        String token = freshUser("Tara");
        String other = freshUser("Otto");
        HomeTabActivity home = home();
        waitView(home, R.id.imageStory1).performClick();
        Intent open = nextStarted(home);
        assertEquals("101", open.getStringExtra("storyId"));
        final TabStoryActivity story = start(open);

        // text and image; the image opens the image screen
        waitText(story, "Welcome to Whstl");
        WebView text = views(story.findViewById(R.id.rootLayout), WebView.class).get(0);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Our new staff app is live"));
        story.findViewById(R.id.videoThumbView).performClick();
        Intent image = nextStarted(story);
        assertStarted(StoryImageActivity.class, image);
        assertTrue(image.getStringExtra("IMAGE_URL").endsWith("/images/office.png"));
        assertEquals("The Auckland office", image.getStringExtra("IMAGE_TITLE"));

        // like, then unlike
        final int likes = Integer.parseInt(((TextView) story.findViewById(R.id.likeCount)).getText().toString());
        story.findViewById(R.id.likeCount).performClick();
        waitText(story, String.valueOf(likes + 1));
        story.findViewById(R.id.likeCount).performClick();
        waitText(story, String.valueOf(likes));

        // the side grid switches the story: gallery + link
        GridView grid = waitView(story, R.id.gridStories);
        waitAdapter(grid, 7);
        grid.performItemClick(null, 1, 0);
        waitText(story, "Summer picnic in the Domain");
        waitText(story, "https://events.whstl.example/picnic");
        waitText(story, "See all photos").performClick();
        Intent gallery = nextStarted(story);
        assertStarted(GalleryActivity.class, gallery);
        assertEquals(0, gallery.getIntExtra("position", -1));
        assertEquals("102", gallery.getStringExtra("storyID"));

        // video
        grid.performItemClick(null, 3, 0);
        waitText(story, "Touch rugby final");
        waitText(story, "2:30");
        story.findViewById(R.id.videoThumbView).performClick();
        Intent video = nextStarted(story);
        assertStarted(VideoActivity.class, video);
        assertTrue(video.getStringExtra("VIDEO_LINK").endsWith("/media/rugby-final.mp4"));

        // poll: vote, confirm, results
        grid.performItemClick(null, 2, 0);
        waitText(story, "Where shall we celebrate?");
        ((RadioButton) story.findViewById(5011)).setChecked(true);
        waitText(story, "Vote now").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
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
        waitText(story, "Quarterly results");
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
}
