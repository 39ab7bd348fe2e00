package co.nz.melvono.whstl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import co.nz.melvono.whstl.mobile.MyStoryActivity;
import co.nz.melvono.whstl.mobile.adapter.Story.StoryImageActivity;
import co.nz.melvono.whstl.mobile.story.CommentsActivity;
import co.nz.melvono.whstl.mobile.story.GalleryActivity;
import co.nz.melvono.whstl.mobile.story.StoryActivity;
import co.nz.melvono.whstl.mobile.story.VideoActivity;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone story (issue 6): the story screen, likes, polls, comments, images, gallery, video. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStoryTest extends TestUtil {

    private MyStoryActivity home;

    /** A fresh user, logged in and subscribed to every channel; returns its Authorization value. */
    private static String freshUser(String name) {
        String token = login(registerUser(name));
        http("PUT", "/api/channels/update", "{\"subscribedGroupID\":[\"2\",\"3\",\"5\"],\"unsubscribedGroupID\":[]}", token);
        return token;
    }

    private static JsonObject serverStory(String token, String id) {
        return http("GET", "/api/stories/" + id, null, token).getAsJsonObject("body");
    }

    private static JsonArray serverComments(String id) {
        return http("GET", "/api/comments?story_id=" + id, null, null).getAsJsonArray("body");
    }

    /** The grid position of a story on the home feed (the first story is the header above the grid). */
    private int tile(String token, String storyId) {
        JsonArray feed = http("POST", "/api/stories-by-channel", "{\"channels\":[]}", token).getAsJsonArray("body");
        int index = 0;
        while (!storyId.equals(feed.get(index).getAsJsonObject().get("storyID").getAsString())) index++;
        return grid().getNumColumns() + index - 1;
    }

    private GridViewWithHeaderAndFooter grid() {
        return (GridViewWithHeaderAndFooter) home.findViewById(R.id.gridNewsFeedStories);
    }

    /** Opens a story from its tile on the home feed, as the user does, and waits until it shows. */
    private StoryActivity openFromFeed(String token, String storyId) {
        home = start(new Intent(context(), MyStoryActivity.class));
        waitFor(() -> grid().getAdapter() != null);
        shadowOf(home).clearNextStartedActivities();
        grid().performItemClick(null, tile(token, storyId), 0);
        final StoryActivity story = start(nextStarted(home));
        waitFor(() -> page(story) != null);
        return story;
    }

    private static View page(StoryActivity story) {
        return ((ScrollView) story.findViewById(R.id.scrollView)).getChildAt(0);
    }

    /** Waits until the story page has been rebuilt from a new answer of the server. */
    private static void reloaded(final StoryActivity story, final View before) {
        waitFor(() -> page(story) != before);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static void toast(int id) {
        final String text = context().getString(id);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** What the story body shows, in order: the content kinds and texts of rootLayout's children. */
    private static List<String> body(StoryActivity story) {
        List<String> kinds = new ArrayList<>();
        LinearLayout root = (LinearLayout) story.findViewById(R.id.rootLayout);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof WebView) kinds.add("text:" + shadowOf((WebView) v).getLastLoadDataWithBaseURL().data);
            else if (v instanceof GridView) kinds.add("grid:" + ((GridView) v).getAdapter().getCount());
            else if (v instanceof TextView) kinds.add(((TextView) v).getText().toString());
            else if (v.findViewById(R.id.videoThumbView) != null)
                kinds.add((v.findViewById(R.id.videoBtn).getVisibility() == View.VISIBLE ? "video:" : "image:")
                        + text(v, R.id.videoTitle));
        }
        return kinds;
    }

    /** The first view under root that is of the given class (and has the given text, if any). */
    private static <T extends View> T find(View root, Class<T> cls, String text) {
        if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) return cls.cast(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), cls, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void refresh(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static int drawableRes(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void readAStoryFromTheFeed() throws Exception {
        String token = freshUser("Rita");
        StoryActivity story = openFromFeed(token, "102");
        JsonObject s = serverStory(token, "102");
        assertEquals("News Feed", text(story, R.id.headerText));
        assertEquals("Summer picnic in the Domain", text(story, R.id.storyTitle));
        assertEquals(context().getString(R.string.story_date_prefix) + " "
                + co.nz.melvono.whstl.mobile.utils.Util.convertISODatetoString(s.get("isoCreatedOn").getAsLong()),
                text(story, R.id.storyDate));
        final ImageView header = (ImageView) story.findViewById(R.id.storyHeaderImage);
        waitFor(() -> header.getDrawable() != null);
        List<String> body = body(story);
        assertTrue(body.get(1), body.get(1).startsWith("text:"));
        assertTrue(body.get(1).contains("file:///android_asset/storyfont.ttf"));
        assertTrue(body.get(1).contains("<p>Bring the family on Saturday at noon.</p>"));
        assertEquals(body.subList(2, body.size()).toString(), java.util.Arrays.asList("Gallery", "grid:3", "See all photos",
                "Related Link", "https://events.whstl.example/picnic"), body.subList(2, 7));

        View before = page(story);
        refresh((SwipeRefreshLayout) story.findViewById(R.id.storyRefresh));
        reloaded(story, before);
        assertEquals(body, body(story));
    }
}
