/*
 * Robolectric tests that drive the phone story screens through the same taps a user makes, then
 * check what is shown against the story JSON read back from the server with the same user token.
 * Each test makes its own user, opens a story from its tile on the home feed, and waits for the
 * story page to be built. The home field, set by openFromFeed, is shared with grid and tile, so
 * those two work only after a story has been opened. Actions that reach the server are confirmed
 * by waiting until the scroll view's content is replaced.
 */
package co.nz.melvono.whstl;

import android.app.AlertDialog;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone story: the story screen, likes, polls, comments, images, gallery, video. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStoryTest extends TestUtil {

    /**
     * Home feed activity of the most recent openFromFeed call; grid() and tile() read it, so they
     * need openFromFeed to have run first in the test.
     */
    private MyStoryActivity home;

    /**
     * The GET answer is an envelope whose "body" member holds the story JSON, which the tests use
     * as expected values.
     */
    private static JsonObject serverStory(String token, String id) {
        return http("GET", "/api/stories/" + id, null, token).getAsJsonObject("body");
    }

    /** The grid position of a story on the home feed (the first story is the header above the grid). */
    private int tile(String token, String storyId) {
        // Linear search for the story id; if the id is not in the feed, the search runs past the
        // end and JsonArray.get throws.
        JsonArray feed = feed(token);
        int index = 0;
        while (!storyId.equals(feed.get(index).getAsJsonObject().get("storyID").getAsString())) index++;
        // The header spans a full row of numColumns positions, and feed index 1 is the first grid
        // cell, so its position is numColumns. With 2 columns, a story at feed index 3 is at 2 + 3
        // - 1 = 4.
        return grid().getNumColumns() + index - 1;
    }

    private GridViewWithHeaderAndFooter grid() {
        return (GridViewWithHeaderAndFooter) home.findViewById(R.id.gridNewsFeedStories);
    }

    /** Opens a story from its tile on the home feed, as the user does, and waits until it shows. */
    private StoryActivity openFromFeed(String token, String storyId) {
        home = phoneHome();
        // Drops intents started earlier, so the next started intent is the one this click
        // produces.
        shadowOf(home).clearNextStartedActivities();
        // Only the position matters here: the view argument is null and the id is 0.
        grid().performItemClick(null, tile(token, storyId), 0);
        final StoryActivity story = start(nextStarted(home));
        // The story content loads asynchronously, and the scroll view has no child until the page
        // is built.
        waitFor(() -> page(story) != null);
        return story;
    }

    private static View page(StoryActivity story) {
        // The returned view's identity is what reloaded() compares to detect a rebuild.
        return ((ScrollView) story.findViewById(R.id.scrollView)).getChildAt(0);
    }

    /** Waits until the story page has been rebuilt from a new answer of the server. */
    private static void reloaded(final StoryActivity story, final View before) {
        // The comparison is by reference, so only a new child view ends the wait; an in-place
        // update keeps waitFor polling.
        waitFor(() -> page(story) != before);
    }

    /** What the story body shows, in order: the content kinds and texts of rootLayout's children. */
    private static List<String> body(StoryActivity story) {
        List<String> kinds = new ArrayList<>();
        LinearLayout root = (LinearLayout) story.findViewById(R.id.rootLayout);
        // Child 0 is collected too, but the tests read from index 1 on.
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            // WebView is tested first because it is not a TextView. Buttons are TextViews, so they
            // are listed by their label. Children that match none of these cases and have no
            // videoThumbView are skipped.
            if (v instanceof WebView) kinds.add("text:" + shadowOf((WebView) v).getLastLoadDataWithBaseURL().data);
            else if (v instanceof GridView) kinds.add("grid:" + ((GridView) v).getAdapter().getCount());
            else if (v instanceof TextView) kinds.add(((TextView) v).getText().toString());
            else if (v.findViewById(R.id.videoThumbView) != null)
                kinds.add((v.findViewById(R.id.videoBtn).getVisibility() == View.VISIBLE ? "video:" : "image:")
                        + text(v, R.id.videoTitle));
        }
        return kinds;
    }

    private static int drawableRes(Drawable d) {
        // Robolectric records the resource a drawable was inflated from, so icons can be compared
        // by resource id.
        return shadowOf(d).getCreatedFromResId();
    }

    private static AlertDialog dialog() {
        // Latest dialog shown anywhere in the test, or null if none has been shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void readAStoryFromTheFeed() {
        String token = freshUser("Rita");
        StoryActivity story = openFromFeed(token, "102");
        JsonObject s = serverStory(token, "102");
        assertEquals("News Feed", text(story, R.id.headerText));
        assertEquals("Summer picnic in the Domain", text(story, R.id.storyTitle));
        // The expected date goes through the app's own converter on the server's timestamp, so the
        // check does not depend on the time zone.
        assertEquals(str(R.string.story_date_prefix) + " "
                + co.nz.melvono.whstl.mobile.utils.Util.convertISODatetoString(s.get("isoCreatedOn").getAsLong()),
                text(story, R.id.storyDate));
        final ImageView header = (ImageView) story.findViewById(R.id.storyHeaderImage);
        waitImage(header);
        List<String> body = body(story);
        // The element itself is the failure message, so a mismatch shows what was rendered.
        assertTrue(body.get(1), body.get(1).startsWith("text:"));
        assertTrue(body.get(1).contains("file:///android_asset/storyfont.ttf"));
        assertTrue(body.get(1).contains("<p>Bring the family on Saturday at noon.</p>"));
        // The failure message shows the whole remaining body, while the check covers only elements
        // 2 to 6.
        assertEquals(body.subList(2, body.size()).toString(), java.util.Arrays.asList("Gallery", "grid:3", "See all photos",
                "Related Link", "https://events.whstl.example/picnic"), body.subList(2, 7));

        // Pulling to refresh must rebuild the page and show exactly the same body.
        View before = page(story);
        refresh((SwipeRefreshLayout) story.findViewById(R.id.storyRefresh));
        reloaded(story, before);
        assertEquals(body, body(story));
    }

    @Test
    public void likeAndUnlikeAStory() {
        String token = freshUser("Luke");
        final StoryActivity story = openFromFeed(token, "104");
        // The count is read from the server before the click, so the expected numbers do not
        // depend on seed data.
        final int count = serverStory(token, "104").get("likesCount").getAsInt();
        // The tile is computed now, while home still holds the feed this story was opened from.
        final int tile = tile(token, "104");
        TextView like = (TextView) story.findViewById(R.id.likeCount);
        assertEquals(View.VISIBLE, like.getVisibility());
        assertEquals(String.valueOf(count), like.getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        assertEquals(R.drawable.like_outer_black, drawableRes(like.getCompoundDrawables()[2]));

        View before = page(story);
        like.performClick();
        reloaded(story, before);
        // The rebuilt page holds new views, so the old reference would show stale values.
        like = (TextView) story.findViewById(R.id.likeCount);
        assertEquals(String.valueOf(count + 1), like.getText().toString());
        assertEquals(R.drawable.liked_blue, drawableRes(like.getCompoundDrawables()[2]));
        assertTrue(serverStory(token, "104").get("isLiked").getAsBoolean());
        // A fresh getView on each poll checks that the like count also reaches the home feed tile.
        waitFor(() -> String.valueOf(count + 1).equals(text(grid().getAdapter().getView(tile, null, grid()), R.id.likeCount)));

        before = page(story);
        like.performClick();
        reloaded(story, before);
        like = (TextView) story.findViewById(R.id.likeCount);
        assertEquals(String.valueOf(count), like.getText().toString());
        assertEquals(R.drawable.like_outer_black, drawableRes(like.getCompoundDrawables()[2]));
        assertFalse(serverStory(token, "104").get("isLiked").getAsBoolean());
        waitFor(() -> String.valueOf(count).equals(text(grid().getAdapter().getView(tile, null, grid()), R.id.likeCount)));
    }

    @Test
    public void voteInAPollAndSeeTheResults() {
        String token = freshUser("Vera");
        StoryActivity story = openFromFeed(token, "106");
        View page = page(story);
        assertEquals("Which laptop would you like?", find(page, TextView.class, "Which laptop would you like?").getText().toString());
        RadioGroup answers = find(page, RadioGroup.class, null);
        assertEquals(2, answers.getChildCount());
        // The answer is found by its view id; the group must hold exactly two answers.
        assertEquals("Windows", ((RadioButton) answers.findViewById(5021)).getText().toString());
        ((RadioButton) answers.findViewById(5021)).performClick();
        find(page, Button.class, str(R.string.vote_now)).performClick();
        // A dialog with a confirm button appears after voting, labelled with the view-result text.
        AlertDialog thanks = waitDialog(R.id.confirmBtn);
        assertEquals(str(R.string.story_view_result), text(thanks.getWindow().getDecorView(), R.id.confirmBtn));
        thanks.findViewById(R.id.confirmBtn).performClick();
        // Confirming closes the dialog and reloads the story, which now carries the poll results.
        reloaded(story, page);
        assertFalse(thanks.isShowing());

        page = page(story);
        // Once the user has voted, the radio answers and the vote button are gone.
        assertNull(find(page, RadioGroup.class, null));
        assertNull(find(page, Button.class, str(R.string.vote_now)));
        // The second content element of story 106 is the poll, and its feedback holds one entry
        // per answer.
        JsonArray results = serverStory(token, "106").getAsJsonObject("body").getAsJsonArray("contentElements").get(1).getAsJsonObject()
                .getAsJsonObject("feedback").getAsJsonArray("pollFeedback");
        for (JsonElement r : results) {
            JsonObject o = r.getAsJsonObject();
            TextView answer = find(page, TextView.class, o.get("answerText").getAsString());
            int colour = o.get("isSelected").getAsBoolean() ? R.color.poll_selected_result : R.color.poll_unselected_result;
            assertEquals(context().getResources().getColor(colour), answer.getCurrentTextColor());
            // Label format example: count 3 and percentage 60 give "3 vote 60%".
            assertNotNull(find(page, TextView.class, o.get("count").getAsInt() + " vote " + o.get("percentage").getAsInt() + "%"));
        }
        // The answer picked above must be first in the results and flagged as selected.
        assertTrue(results.get(0).getAsJsonObject().get("isSelected").getAsBoolean());
    }

    private static TextView row(ListView list, int position) {
        // getView with a null convertView builds a fresh row from the adapter, so rows can be read
        // even when they are not laid out on screen.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtComment);
    }

    private static boolean rowsAre(ListView list, String... texts) {
        // Returns false instead of throwing while the list or adapter is not ready, so it can be
        // polled inside waitFor. Only the leading rows are compared, and extra rows are ignored.
        if (list == null || list.getAdapter() == null || list.getAdapter().getCount() < texts.length) return false;
        for (int i = 0; i < texts.length; i++) if (!texts[i].equals(row(list, i).getText().toString())) return false;
        return true;
    }

    @Test
    public void commentOnAStoryAndReadAllComments() {
        String token = freshUser("Cole");
        final StoryActivity story = openFromFeed(token, "107");
        TextView first = find(page(story), TextView.class, "There are no comments yet,\nwhy not be the first!");
        // The hint shows only when the server has no comments for the story.
        assertEquals(serverComments(token, "107").size() == 0 ? View.VISIBLE : View.GONE, first.getVisibility());
        final EditText edit = (EditText) story.findViewById(R.id.editComment);
        Button post = (Button) story.findViewById(R.id.btnPostComment);
        assertEquals(View.VISIBLE, story.findViewById(R.id.postCommentBar).getVisibility());
        // A comment that is only whitespace is rejected with a validation toast and is not posted.
        edit.setText("  ");
        post.performClick();
        toast(str(R.string.validation_comment));
        // Each new comment must appear at the top of the preview, and the field must be cleared
        // after a successful post.
        for (int i = 1; i <= 4; i++) {
            edit.setText("Comment " + i);
            post.performClick();
            final String text = "Comment " + i;
            waitFor(() -> rowsAre(find(page(story), ListView.class, null), text));
            assertEquals("", edit.getText().toString());
        }
        ListView preview = find(page(story), ListView.class, null);
        // The preview holds at most three comments, newest first, so "Comment 1" is no longer
        // shown.
        assertEquals(3, preview.getAdapter().getCount());
        assertTrue(rowsAre(preview, "Comment 4", "Comment 3", "Comment 2"));
        assertEquals("Cole Test", text(preview.getAdapter().getView(0, null, preview), R.id.txtCommentName));
        assertEquals(View.GONE, first.getVisibility());

        find(page(story), TextView.class, "See all comments").performClick();
        Intent all = nextStarted(story);
        assertStarts(CommentsActivity.class, all);
        assertEquals("107", all.getStringExtra("storyId"));
        CommentsActivity comments = start(all);
        final ListView list = (ListView) comments.findViewById(R.id.listViewComments);
        final int count = serverComments(token, "107").size();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        assertEquals("Comments", text(comments, R.id.headerText));
        assertTrue(rowsAre(list, "Comment 4", "Comment 3", "Comment 2", "Comment 1"));
        // The newest comment's time is a relative age in seconds, such as "4s".
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.txtCommentTime).matches("\\d+s"));

        EditText edit2 = (EditText) comments.findViewById(R.id.editComment);
        // Clears the toasts recorded so far, so the check below sees only what the empty post
        // shows.
        ShadowToast.reset();
        comments.findViewById(R.id.btnPostComment).performClick();
        toast(str(R.string.validation_comment));
        // Leading and trailing spaces are trimmed before posting, as the expected row text shows.
        edit2.setText(" From the list ");
        comments.findViewById(R.id.btnPostComment).performClick();
        waitFor(() -> rowsAre(list, "From the list", "Comment 4"));
        assertEquals(count + 1, list.getAdapter().getCount());
        assertEquals("From the list", serverComments(token, "107").get(0).getAsJsonObject().get("text").getAsString());
    }

    /** Taps the options button of a comment row on the screen and picks an entry of its menu. */
    private static void option(final ListView list, final String text, int entry) {
        // Waits for a laid-out child row, not an adapter view, because the options button must
        // belong to a row that is on screen. requestLayout asks the list to lay out its children
        // again before the next poll.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (text.equals(text(list.getChildAt(i), R.id.txtComment))) return true;
            list.requestLayout();
            return false;
        });
        // Every on-screen row with this text gets its options button clicked.
        for (int i = 0; i < list.getChildCount(); i++)
            if (text.equals(text(list.getChildAt(i), R.id.txtComment))) list.getChildAt(i).findViewById(R.id.optionsBtn).performClick();
        // The popup is taken from the application shadow as the most recent ListPopupWindow.
        ListPopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertEquals("Edit post", text(menu.getListView().getAdapter().getView(0, null, menu.getListView()), android.R.id.text1));
        assertEquals("Delete post", text(menu.getListView().getAdapter().getView(1, null, menu.getListView()), android.R.id.text1));
        // Entry 0 is edit and entry 1 is delete, as the two label checks above show.
        menu.getListView().performItemClick(null, entry, 0);
        // Runs the tasks the menu click queued, so the resulting dialog exists before the caller
        // reads it.
        idle();
    }

    @Test
    public void editAndDeleteOwnComments() {
        // The other user comments first, so with newest first the list shows "Mine" above "Not
        // yours".
        String other = login(registerUser("Otto"));
        http("POST", "/api/comment", "{\"story_id\":\"105\",\"comment\":\"Not yours\"}", other);
        String token = freshUser("Owen");
        http("POST", "/api/comment", "{\"story_id\":\"105\",\"comment\":\"Mine\"}", token);
        final StoryActivity story = openFromFeed(token, "105");
        find(page(story), TextView.class, "See all comments").performClick();
        CommentsActivity comments = start(nextStarted(story));
        final ListView list = (ListView) comments.findViewById(R.id.listViewComments);
        waitFor(() -> rowsAre(list, "Mine", "Not yours"));
        // Only the signed-in user's own comment offers the options button.
        View mine = list.getAdapter().getView(0, null, list), others = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.optionsBtn).getVisibility());
        assertEquals(View.GONE, others.findViewById(R.id.optionsBtn).getVisibility());

        option(list, "Mine", 0);
        AlertDialog edit = dialog();
        EditText field = (EditText) edit.findViewById(R.id.comment);
        assertEquals("Mine", field.getText().toString());
        // The trailing space must be trimmed on update, both on screen and on the server.
        field.setText("Mine, edited ");
        edit.findViewById(R.id.updateComment).performClick();
        waitFor(() -> rowsAre(list, "Mine, edited"));
        assertEquals("Mine, edited", serverComments(token, "105").get(0).getAsJsonObject().get("text").getAsString());

        option(list, "Mine, edited", 1);
        AlertDialog delete = dialog();
        assertEquals(str(R.string.story_delete_message), text(delete.getWindow().getDecorView(), R.id.message));
        // Captured before deleting, so the story page's reload after the deletion can be detected.
        View before = page(story);
        // The delete dialog's confirm button uses the deleteComment id.
        delete.findViewById(R.id.deleteComment).performClick();
        waitFor(() -> rowsAre(list, "Not yours"));
        for (JsonElement c : serverComments(token, "105")) assertFalse("Mine, edited".equals(c.getAsJsonObject().get("text").getAsString()));
        // After the deletion, the story page reloads and its comment preview drops the deleted
        // comment.
        reloaded(story, before);
        assertTrue(rowsAre(find(page(story), ListView.class, null), "Not yours"));
    }

    /** Makes the next images saved to the device gallery land in this stream. */
    private static void storage(OutputStream out) {
        ShadowContentResolver resolver = shadowOf(context().getContentResolver());
        // The same stream is registered for item ids 1 to 9, so an image saved under any of those
        // ids is written into out.
        for (int id = 1; id <= 9; id++) resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id), out);
    }

    @Test
    public void viewAnImageAndSaveIt() {
        String token = freshUser("Ivy");
        StoryActivity story = openFromFeed(token, "105");
        // In story 105, the first element with a thumbnail is the image.
        story.findViewById(R.id.videoThumbView).performClick();
        Intent intent = nextStarted(story);
        assertStarts(StoryImageActivity.class, intent);
        assertEquals("Revenue by quarter", intent.getStringExtra("IMAGE_TITLE"));
        // The image URL passed on is the content of the story's second content element.
        assertEquals(serverStory(token, "105").getAsJsonObject("body").getAsJsonArray("contentElements").get(1)
                .getAsJsonObject().get("content").getAsString(), intent.getStringExtra("IMAGE_URL"));
        StoryImageActivity image = start(intent);
        final ImageView picture = (ImageView) image.findViewById(R.id.imgDisplay);
        waitImage(picture);
        assertEquals("Revenue by quarter", text(image, R.id.imageTitle));
        // A single image has no forward or back arrows.
        assertEquals(View.GONE, image.findViewById(R.id.forward).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.backward).getVisibility());
        // The first tap hides the close button and title, and a second tap shows them again.
        picture.performClick();
        assertEquals(View.GONE, image.findViewById(R.id.imageClose).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.imageTitle).getVisibility());
        picture.performClick();
        assertEquals(View.VISIBLE, image.findViewById(R.id.imageClose).getVisibility());
        assertEquals(View.VISIBLE, image.findViewById(R.id.imageTitle).getVisibility());

        ShadowContentResolver resolver = shadowOf(image.getContentResolver());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        storage(jpeg);
        // A long press asks before saving the image to the gallery.
        picture.performLongClick();
        AlertDialog confirm = dialog();
        assertEquals(str(R.string.image_saved_gallery_confirmation), text(confirm.getWindow().getDecorView(), R.id.message));
        assertEquals("No", text(confirm.getWindow().getDecorView(), R.id.cencel));
        // The dialog's confirm button, with the deleteComment id, starts the save.
        confirm.findViewById(R.id.deleteComment).performClick();
        toast(str(R.string.image_saved_gallery));
        List<ShadowContentResolver.InsertStatement> saved = resolver.getInsertStatements();
        // The last insert must target external images and carry the image title as its display
        // name.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.get(saved.size() - 1).getUri());
        assertEquals("Revenue by quarter", saved.get(saved.size() - 1).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertTrue(jpeg.size() > 0);

        // A stream whose close throws makes the save fail, which must show the failure toast.
        storage(new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                throw new IOException("storage full");
            }
        });
        picture.performLongClick();
        dialog().findViewById(R.id.deleteComment).performClick();
        toast(str(R.string.image_saved_failed));

        image.findViewById(R.id.imageClose).performClick();
        assertTrue(image.isFinishing());
    }

    @Test
    public void browseAGallery() {
        String token = freshUser("Gina");
        StoryActivity story = openFromFeed(token, "102");
        GridView cells = find(page(story), GridView.class, null);
        // Position 1 is the second gallery cell; the gallery must open on that image.
        cells.performItemClick(null, 1, 0);
        Intent intent = nextStarted(story);
        assertStarts(GalleryActivity.class, intent);
        assertEquals(1, intent.getIntExtra("position", -1));
        assertTrue(intent.getBooleanExtra("isOnline", false));
        assertEquals("102", intent.getStringExtra("storyID"));
        GalleryActivity gallery = start(intent);
        final ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        // Gallery pages are tagged with their position, so the tagged views exist only once the
        // pager has built that page.
        waitFor(() -> pager.findViewWithTag("forward_1") != null);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Lunch", ((TextView) pager.findViewWithTag("tv_1")).getText().toString());

        pager.findViewWithTag("forward_1").performClick();
        waitFor(() -> pager.getCurrentItem() == 2 && pager.findViewWithTag("forward_2") != null);
        // The last of the three images hides its forward arrow.
        assertEquals(View.GONE, pager.findViewWithTag("forward_2").getVisibility());
        assertEquals("Prizes", ((TextView) pager.findViewWithTag("tv_2")).getText().toString());
        pager.findViewWithTag("back_2").performClick();
        waitFor(() -> pager.getCurrentItem() == 1);

        // The title's parent is the page root that holds the image view.
        View page = (View) pager.findViewWithTag("tv_1").getParent();
        // Tapping the image hides the close button and title; the second tap shows them again
        // before close is pressed.
        page.findViewById(R.id.imgDisplay).performClick();
        assertEquals(View.GONE, pager.findViewWithTag("btn_1").getVisibility());
        assertEquals(View.GONE, pager.findViewWithTag("tv_1").getVisibility());
        page.findViewById(R.id.imgDisplay).performClick();
        pager.findViewWithTag("btn_1").performClick();
        assertTrue(gallery.isFinishing());

        // "See all photos" opens the gallery at the first of the three items.
        find(page(story), TextView.class, "See all photos").performClick();
        Intent all = nextStarted(story);
        assertEquals(0, all.getIntExtra("position", -1));
        assertEquals(3, ((ArrayList<?>) all.getSerializableExtra("galleryContent")).size());
    }

    @Test
    public void playAVideo() {
        String token = freshUser("Vic");
        StoryActivity story = openFromFeed(token, "104");
        story.findViewById(R.id.videoThumbView).performClick();
        Intent intent = nextStarted(story);
        assertStarts(VideoActivity.class, intent);
        String link = serverStory(token, "104").getAsJsonObject("body").getAsJsonArray("contentElements").get(0)
                .getAsJsonObject().get("content").getAsString();
        assertEquals(link, intent.getStringExtra("VIDEO_LINK"));
        VideoActivity video = start(intent);
        VideoView view = (VideoView) video.findViewById(R.id.videoView);
        assertEquals(link, shadowOf(view).getVideoPath());
        assertEquals(View.VISIBLE, video.findViewById(R.id.progress).getVisibility());
        // Robolectric plays no media, so the prepared listener is called directly; the spinner
        // must then hide.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, video.findViewById(R.id.progress).getVisibility());
        assertFalse(video.isFinishing());
        // When playback completes, the video screen finishes.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
    }

    @Test
    public void eachContentTypeShowsInOrderAndAnOpenPollNeedsAnAnswer() {
        String token = freshUser("Tess");
        StoryActivity video = openFromFeed(token, "104");
        List<String> body = body(video);
        // In story 104, the body starts with the related-videos heading, then the video, then the
        // text.
        assertEquals(str(R.string.related_videos), body.get(1));
        assertEquals("video:Highlights", body.get(2));
        assertEquals("2:30", text(video, R.id.videoDuration));
        assertTrue(body.get(3).contains("The Sales team won 5-4"));

        StoryActivity image = openFromFeed(token, "105");
        body = body(image);
        assertTrue(body.get(1).contains("Revenue grew by 12%"));
        assertEquals(java.util.Arrays.asList(str(R.string.related_image), "image:Revenue by quarter",
                "Related Link", "https://www.whstl.example/reports/q2"), body.subList(2, 6));
        // An image thumbnail keeps the duration's space but hides it with INVISIBLE.
        assertEquals(View.INVISIBLE, image.findViewById(R.id.videoDuration).getVisibility());

        StoryActivity poll = openFromFeed(token, "103");
        View page = page(poll);
        RadioGroup answers = find(page, RadioGroup.class, null);
        assertEquals(3, answers.getChildCount());
        // No answer is checked at first, so the vote is sent with no choice.
        assertEquals(-1, answers.getCheckedRadioButtonId());
        ShadowToast.reset();
        find(page, Button.class, str(R.string.vote_now)).performClick();
        // Voting without an answer shows the server error toast, and the poll stays open on the
        // server.
        toast(str(R.string.server_error));
        assertTrue(serverStory(token, "103").getAsJsonObject("body").getAsJsonArray("contentElements").get(1)
                .getAsJsonObject().has("poll"));
        // The page is not rebuilt, so the same view instance is still shown.
        assertEquals(page, page(poll));
    }
}
