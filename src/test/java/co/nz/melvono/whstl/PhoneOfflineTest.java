/*
 * Robolectric tests of offline support: downloading the offline stories and their images into
 * SqlDb and the app's files directory, the network error screen that connectivity broadcasts open,
 * and reading saved stories in offline mode. Each test logs in as a seeded user, starts a download
 * with Util.downloadStories or through the UI, lets runDownload finish it, and compares what was
 * stored with the server's /api/offline-stories answer. Connectivity is switched through the
 * ConnectivityManager shadow, followed by a CONNECTIVITY_ACTION broadcast. Static flags on Util
 * carry the offline and error-screen state between the receiver and the screens, and some tests
 * set them directly.
 */
package co.nz.melvono.whstl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.WrapperListAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import co.nz.melvono.whstl.mobile.GroupFiltersActivity;
import co.nz.melvono.whstl.mobile.MyStoryActivity;
import co.nz.melvono.whstl.mobile.SplashActivity;
import co.nz.melvono.whstl.mobile.network.NetworkErrorActivity;
import co.nz.melvono.whstl.mobile.sql.SqlDb;
import co.nz.melvono.whstl.mobile.story.StoryActivity;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.story.ContentElement;
import co.nz.melvono.whstl.mobile.vo.story.Story;
import co.nz.melvono.whstl.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone offline: the offline download, the network error screen and offline reading. */
@RunWith(RobolectricTestRunner.class)
public class PhoneOfflineTest extends TestUtil {

    /**
     * The expected stories, images and ids such as 102 come from this seeded account's data.
     */
    private static final String USER = "anna@whstl.example";

    private static String fileName(String url) {
        // Keeps the last path segment.
        String name = url.substring(url.lastIndexOf("/") + 1);
        // Any query string is dropped: 'a/b/pic.jpg?w=2' gives 'pic.jpg'. A '?' at index 0 is kept
        // because the check is > 0.
        return name.lastIndexOf("?") > 0 ? name.substring(0, name.lastIndexOf("?")) : name;
    }

    private static File file(String storyId, String url) {
        return new File(context().getFilesDir(), "app_" + storyId + "/" + fileName(url));
    }

    /** Checks that SqlDb holds every offline story of the server with its images saved; returns the image count. */
    private static int assertAllStored(String token) {
        JsonArray server = http("GET", "/api/offline-stories", null, token).getAsJsonArray("body");
        List<Story> stored = new SqlDb(context()).getStoryList();
        // The counts must match exactly: every server story stored and no extra ones.
        assertEquals(server.size(), stored.size());
        int images = 0;
        for (JsonElement e : server) {
            JsonObject s = e.getAsJsonObject();
            String id = s.get("storyID").getAsString();
            Story local = null;
            // Finds the stored copy by story id.
            for (Story st : stored) if (st.getStoryID().equals(id)) local = st;
            assertEquals(s.get("heading").getAsString(), local.getHeading());
            // The stored field keeps only the file name, while the image itself lies in the
            // story's folder.
            assertEquals(fileName(s.get("thumbnail").getAsString()), local.getThumbnail());
            assertTrue(file(id, s.get("thumbnail").getAsString()).length() > 0);
            // One image is counted for each thumbnail, image element, video thumbnail and gallery
            // picture. A story with a thumbnail, one image and a 3-picture gallery adds 5.
            images++;
            JsonArray elements = s.getAsJsonObject("body").getAsJsonArray("contentElements");
            assertEquals(elements.size(), local.getBody().getContentElements().size());
            for (int i = 0; i < elements.size(); i++) {
                JsonObject el = elements.get(i).getAsJsonObject();
                ContentElement localEl = local.getBody().getContentElements().get(i);
                String type = el.get("contentType").getAsString();
                assertEquals(type, localEl.getContentType());
                // Content types are compared ignoring case.
                if (type.equalsIgnoreCase("image")) {
                    assertEquals(fileName(el.get("content").getAsString()), localEl.getContent());
                    assertTrue(file(id, el.get("content").getAsString()).length() > 0);
                    images++;
                } else if (type.equalsIgnoreCase("video")) {
                    assertEquals(fileName(el.get("videoThumbnail").getAsString()), localEl.getVideoThumbnail());
                    assertTrue(file(id, el.get("videoThumbnail").getAsString()).length() > 0);
                    images++;
                } else if (type.equalsIgnoreCase("Gallery")) {
                    JsonArray gallery = el.getAsJsonArray("galleryContent");
                    // Gallery entries are checked by count and by their saved files, not by stored
                    // names.
                    assertEquals(gallery.size(), localEl.getGalleryContent().size());
                    for (JsonElement g : gallery) {
                        assertTrue(file(id, g.getAsJsonObject().get("image").getAsString()).length() > 0);
                        images++;
                    }
                }
            }
        }
        return images;
    }

    /** Downloads from the group filters screen, reached from the home screen's filter icon. */
    @Test
    public void downloadNowStoresStoriesAndImages() {
        String token = login(USER);
        MyStoryActivity home = start(new Intent(context(), MyStoryActivity.class));
        home.findViewById(R.id.filter).performClick();
        GroupFiltersActivity filters = start(nextStarted(home));
        Button download = (Button) filters.findViewById(R.id.downloadNow);
        TextView date = (TextView) filters.findViewById(R.id.txtContentDate);
        download.performClick();
        // The label changes to Downloading... at once on click.
        assertEquals("Downloading...", download.getText().toString());

        // runDownload finishes the background work, and idle then delivers the completion to the
        // UI, which restores the label and stamps today's date as dd/MM/yyyy.
        runDownload();
        idle();
        assertEquals("Download Now", download.getText().toString());
        assertEquals("Content last downloaded on " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
                date.getText().toString());
        assertTrue(prefs().getBooleanData("DOWNLOAD_STORY_COMPLETE"));
        // At least two images were saved and every story matches the server.
        assertTrue(assertAllStored(token) > 1);
    }

    @Test
    public void autoDownloadIsKeptAndALaunchDownloadsAgain() {
        login(USER);
        GroupFiltersActivity filters = start(new Intent(context(), GroupFiltersActivity.class));
        // The group rows have toggles too: the auto-download one is found by its description.
        ArrayList<View> toggles = new ArrayList<>();
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches the auto_download string against content
        // descriptions, and the first match is taken.
        filters.getWindow().getDecorView().findViewsWithText(toggles, str(R.string.auto_download),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((ToggleButton) toggles.get(0)).performClick();
        // The choice is kept in preferences.
        assertTrue(prefs().getBooleanData("AUTO_DOWNLOAD"));
        // Switched on before any download has run, it downloads at once.
        runDownload();

        // Launching through the splash screen with auto download on starts another download, which
        // completes.
        start(new Intent(context(), SplashActivity.class));
        runDownload();
        assertTrue(prefs().getBooleanData("DOWNLOAD_STORY_COMPLETE"));
    }

    @Test
    public void lostConnectivityOffersTheDownloadedStoriesAndReturns() {
        login(USER);
        // A completed download comes first, so the error screen can offer the saved stories.
        Util.downloadStories(context());
        runDownload();
        List<Story> stored = new SqlDb(context()).getStoryList();

        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so connectivity can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // loseConnectivity returns the intent that the connectivity change started.
        Intent errorIntent = loseConnectivity(cm);
        assertStarts(NetworkErrorActivity.class, errorIntent);
        // A controller is used so the screen can be paused, stopped and destroyed explicitly after
        // the offline choice.
        ActivityController<NetworkErrorActivity> error = Robolectric.buildActivity(NetworkErrorActivity.class, errorIntent).setup();
        TextView viewOffline = (TextView) error.get().findViewById(R.id.viewOfflineStory);
        assertEquals(View.VISIBLE, viewOffline.getVisibility());
        viewOffline.performClick();
        // Choosing offline switches Util into offline mode.
        assertTrue(Util.isOfflineMode());
        Intent homeIntent = nextStarted(error.get());
        // The error screen is torn down before the home intent is started.
        error.pause();
        idle();
        error.stop().destroy();

        MyStoryActivity home = start(homeIntent);
        ImageView featured = (ImageView) home.findViewById(R.id.imageStory1);
        // Home reads from SqlDb: the first stored story is featured with its saved bitmap and the
        // rest fill the grid. The wrapped adapter leaves out the header cells, hence size − 1.
        assertEquals(stored.get(0).getHeading(), text(home, R.id.txtStory1Title));
        assertNotNull(((BitmapDrawable) featured.getDrawable()).getBitmap());
        assertEquals(stored.size() - 1, ((WrapperListAdapter) ((GridView) home.findViewById(R.id.gridNewsFeedStories))
                .getAdapter()).getWrappedAdapter().getCount());

        View header = featured;
        while (!header.hasOnClickListeners()) header = (View) header.getParent();
        // The click listener sits on an ancestor of the image, found by walking up its parents.
        header.performClick();
        Intent storyIntent = nextStarted(home);
        StoryActivity story = start(storyIntent);
        assertEquals(stored.get(0).getHeading(), text(story, R.id.storyTitle));
        assertNotNull(((BitmapDrawable) ((ImageView) story.findViewById(R.id.storyHeaderImage)).getDrawable()).getBitmap());
        // Offline, the story hides the like count and the comment bar.
        assertEquals(View.GONE, story.findViewById(R.id.likeCount).getVisibility());
        assertEquals(View.GONE, story.findViewById(R.id.postCommentBar).getVisibility());

        // Connectivity back: online mode returns; lost again: the error screen opens again.
        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the network info changes nothing until this broadcast reaches the receiver.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(Util.isOfflineMode());
        // Losing connectivity again opens the error screen again.
        assertStarts(NetworkErrorActivity.class, loseConnectivity(cm));
    }

    @Test
    public void offlineLaunchShowsTheErrorScreenUncovered() throws Exception {
        login(USER);
        Util.downloadStories(context());
        runDownload();
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // There is no network before the launch.
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashActivity splash = start(new Intent(context(), SplashActivity.class));
        Intent errorIntent = shadowOf(splash).getNextStartedActivity();
        assertStarts(NetworkErrorActivity.class, errorIntent);
        NetworkErrorActivity error = start(errorIntent);
        assertEquals(View.VISIBLE, error.findViewById(R.id.viewOfflineStory).getVisibility());
        // After 1.5 s of real time and an idle looper, the splash has started nothing more, so no
        // later screen covers the error screen.
        Thread.sleep(1500);
        idle();
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Connectivity back: the error screen closes.
        shadowOf(cm).setActiveNetworkInfo(online);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Connectivity coming back finishes the error screen and clears Util.isNetworkErrorOpen.
        assertTrue(error.isFinishing());
        assertFalse(Util.isNetworkErrorOpen);
    }

    /** Completion with no image, one image, and a failed request. */
    @Test
    public void downloadEndsForEveryImageCountButNotOnFailure() {
        String token = login(USER);
        Util.downloadStories(context());
        runDownload();
        // All files exist: nothing to fetch.
        Util.downloadStories(context());
        runDownload();
        assertTrue(prefs().getBooleanData("DOWNLOAD_STORY_COMPLETE"));
        // One file missing: one image to fetch.
        Story first = new SqlDb(context()).getStoryList().get(0);
        // Deleting one thumbnail leaves exactly one image to fetch.
        File one = new File(context().getFilesDir(), "app_" + first.getStoryID() + "/" + first.getThumbnail());
        assertTrue(one.delete());
        newPicasso(); // as in a new process: a cached image would skip the saving transformation
        Util.downloadStories(context());
        runDownload();
        // The missing file is fetched again, and the whole store still matches the server.
        assertTrue(one.exists());
        assertAllStored(token);

        // A refused request keeps the stored stories and reports no new download.
        prefs().setStringData("DOWNLOAD_DATE", "01/01/2000");
        // Without a session token the server refuses the request.
        prefs().clearPreference("SESSION_TOKEN");
        Util.downloadStories(context());
        runDownload();
        // The date is unchanged, the earlier completion flag remains and the stored stories are
        // kept.
        assertEquals("01/01/2000", prefs().getStringData("DOWNLOAD_DATE"));
        assertTrue(prefs().getBooleanData("DOWNLOAD_STORY_COMPLETE"));
        assertFalse(new SqlDb(context()).getStoryList().isEmpty());
    }

    /** Which connectivity changes open the error screen. */
    @Test
    public void connectivityRouting() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        Application app = (Application) context();
        // No download yet: the error screen has no offline choice.
        NetworkErrorActivity error = start(loseConnectivity(cm));
        assertEquals(View.GONE, error.findViewById(R.id.viewOfflineStory).getVisibility());
        // Already open: no second one.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Offline mode chosen: no error screen either.
        Util.isNetworkErrorOpen = false;
        Util.IS_OFFLINE_MODE = true;
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // A network that is not connected marks the app offline without a screen.
        Util.IS_OFFLINE_MODE = false;
        // A Wi-Fi NetworkInfo that exists but is DISCONNECTED sets IS_OFFLINE without opening a
        // screen.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(Util.IS_OFFLINE);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Two images of a run fail: the run ends once, after every other image is saved. */
    @Test
    public void failedImagesEndTheDownloadOnceAfterTheOthers() throws Exception {
        String token = login(USER);
        List<File> others = new ArrayList<>();
        for (JsonElement e : http("GET", "/api/offline-stories", null, token).getAsJsonArray("body")) {
            String url = e.getAsJsonObject().get("thumbnail").getAsString();
            // The first two thumbnails are made to fail by listing their /images/ paths in
            // StubServer.missingImages; the other stories' thumbnail files are expected to be
            // saved.
            if (StubServer.missingImages.size() < 2) StubServer.missingImages.add(url.substring(url.indexOf("/images/")));
            else others.add(file(e.getAsJsonObject().get("storyID").getAsString(), url));
        }
        try {
            // downloadsEnded counts the runs that have ended so far, and this run must add exactly
            // one.
            int ended = downloadsEnded();
            Util.downloadStories(context());
            runDownload();
            for (File f : others) assertTrue(f.getPath(), f.exists());
            // Forty rounds of 50 ms of looper time plus 20 ms of real sleep let late failure
            // callbacks arrive, so a second ending would be seen.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            assertEquals(ended + 1, downloadsEnded());
        } finally {
            // The list is cleared in finally so the other tests get every image.
            StubServer.missingImages.clear();
        }
    }

    /** Offline story lists, loaded at start and on each pull, leave no database cursor open. */
    @Test
    public void offlineStoryListsLeaveNoCursorOpen() {
        login(USER);
        Util.downloadStories(context());
        runDownload();
        List<Object> leaks = new ArrayList<>();
        // StrictMode reports leaked SQLite objects into leaks, running the listener inline; the
        // earlier policy is restored in finally.
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, leaks::add).build());
        try {
            // Offline mode makes the home screen read from SqlDb both at start and on refresh.
            Util.IS_OFFLINE_MODE = true;
            MyStoryActivity home = start(new Intent(context(), MyStoryActivity.class));
            refresh((SwipeRefreshLayout) home.findViewById(R.id.swipe));
            // A leak is only reported when its cursor is finalized, so GC and finalization run up
            // to five times and stop early once something is reported.
            for (int i = 0; i < 5 && leaks.isEmpty(); i++) {
                System.gc();
                System.runFinalization();
            }
            assertTrue(leaks.toString(), leaks.isEmpty());
        } finally {
            StrictMode.setVmPolicy(policy);
        }
    }

    /**
     * Offline reading of the saved gallery story 102 (it has a comment on the server): its gallery
     * cells close the files they read, and a pull while the server answers again (connectivity
     * back before the app has heard) shows the server's copy.
     */
    @Test
    public void anOfflineGalleryStoryClosesItsFilesAndRefreshes() {
        login(USER);
        Util.downloadStories(context());
        runDownload();
        List<Story> stored = new SqlDb(context()).getStoryList();
        int index = 0;
        while (!"102".equals(stored.get(index).getStoryID())) index++;
        NetworkErrorActivity error = start(loseConnectivity(
                (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)));
        error.findViewById(R.id.viewOfflineStory).performClick();
        MyStoryActivity home = start(nextStarted(error));
        GridView grid = (GridView) home.findViewById(R.id.gridNewsFeedStories);
        // Stored story 0 is the header and the header row takes numColumns positions, so stored
        // index i sits at numColumns + i − 1; with 2 columns, index 3 gives position 4.
        grid.performItemClick(null, grid.getNumColumns() + index - 1, 0);
        final StoryActivity story = start(nextStarted(home));
        final ScrollView scroll = (ScrollView) story.findViewById(R.id.scrollView);
        final View page = scroll.getChildAt(0);
        GridView cells = views(page, GridView.class).get(0);
        // Open file descriptors are counted before and after building 60 cells, cycling through
        // the adapter. Growth below 30 shows the cells close the files they read.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 60; i++) cells.getAdapter().getView(i % cells.getAdapter().getCount(), null, cells);
        assertTrue(new File("/proc/self/fd").list().length - open < 30);

        // The server still answers, so the pull replaces the page view with the server's copy of
        // the story.
        refresh((SwipeRefreshLayout) story.findViewById(R.id.storyRefresh));
        waitFor(() -> scroll.getChildAt(0) != page);
    }
}
