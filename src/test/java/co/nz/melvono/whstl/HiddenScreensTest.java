/*
 * Exercises the nearby-stories map on phone and tablet, the dialog that asks to turn location
 * services on, the scanner flow and the custom clustering algorithm. Tests grant location
 * permissions, switch the shadow LocationManager's providers and feed it a fix, then wait for the
 * story grid and the map markers to load. The map helpers fetch the GoogleMap through its async
 * callback and read the markers back as a sorted set of story ids. GetCurrentLocation keeps its
 * coordinates in static fields, so each test first resets them and no fix from an earlier test
 * leaks in. The clustering test works on the algorithm directly, without any screen.
 */
package co.nz.melvono.whstl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import co.nz.melvono.whstl.mobile.MyStoryActivity;
import co.nz.melvono.whstl.mobile.ScannerActivity;
import co.nz.melvono.whstl.mobile.ScanningHelpActivity;
import co.nz.melvono.whstl.mobile.listners.GetCurrentLocation;
import co.nz.melvono.whstl.mobile.story.NearbyStoriesActivity;
import co.nz.melvono.whstl.mobile.story.StoryActivity;
import co.nz.melvono.whstl.tab.HomeTabActivity;
import co.nz.melvono.whstl.tab.fragments.NearbyStoriesFragment;
import co.nz.melvono.whstl.tab.story.TabStoryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hidden screens: nearby stories on the map (phone and tablet) and the scanner screens. */
@RunWith(RobolectricTestRunner.class)
public class HiddenScreensTest extends TestUtil {

    /**
     * A fix at these coordinates is expected to yield stories 101 and 102 but not 103, which only
     * the Wellington searches below return.
     */
    private static final double AUCKLAND_LAT = -36.85, AUCKLAND_LNG = 174.76;

    @Before
    public void noFixYet() {
        GetCurrentLocation.latitude = 0;
        GetCurrentLocation.longitude = 0;
    }

    private static LocationManager locationServices(boolean on) {
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are set together, so on and off cover every location source; the manager
        // is returned so a test can feed it a fix later.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        return lm;
    }

    private static void giveFix(LocationManager lm, double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix is stamped with the current time and delivered to the listeners registered on
        // the shadow manager.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    private static GoogleMap map(MapFragment fragment) {
        // A one-element array holds the map because the callback lambda cannot assign a local
        // variable; idle() runs the queued callback, and the result stays null if the callback
        // never ran.
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    private static GoogleMap map(SupportMapFragment fragment) {
        // Same as above, for the support-library fragment that the tablet pane uses.
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /** The snippets (story ids) of the map's markers, "cluster" for a marker without one. */
    private static Set<String> markers(GoogleMap map) {
        // Lets the renderer's marker animations run to their end.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A TreeSet keeps the ids sorted, so toString gives a stable form such as [101, 102], and
        // any number of cluster markers collapse into one "cluster" entry.
        Set<String> shown = new TreeSet<>();
        for (Marker m : map.getMarkers()) {
            shown.add(m.getSnippet() == null ? "cluster" : m.getSnippet());
        }
        return shown;
    }

    private static Marker marker(GoogleMap map, String storyId) {
        for (Marker m : map.getMarkers()) {
            if (storyId.equals(m.getSnippet())) return m;
        }
        // Failing with the story id shows which marker was missing, rather than returning null.
        throw new AssertionError("no marker for story " + storyId);
    }

    /** A new user, location allowed, on the phone home feed. */
    private static MyStoryActivity homeWithLocation() {
        shadowOf((android.app.Application) context()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        login(registerUser("Nina"));
        MyStoryActivity home = start(new Intent(context(), MyStoryActivity.class));
        // Clearing drops whatever home started on creation, so the next started activity a test
        // reads is one its own clicks caused.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    private static NearbyStoriesActivity phoneNearby(MyStoryActivity home) {
        home.findViewById(R.id.nearBy).performClick();
        return next(home, NearbyStoriesActivity.class);
    }

    @Test
    public void phoneNearbyShowsTheStoriesAroundTheDeviceAndOpensThem() {
        LocationManager lm = locationServices(true);
        final NearbyStoriesActivity nearby = phoneNearby(homeWithLocation());
        assertEquals(str(R.string.menu_nearby), text(nearby.findViewById(R.id.tool_bar), R.id.groupName));
        // The story grid is awaited only after this fix is given, and its two entries are the
        // stories around these coordinates.
        giveFix(lm, AUCKLAND_LAT, AUCKLAND_LNG);
        final GridView grid = (GridView) nearby.findViewById(R.id.gridStories);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());

        // 101 and 102 lie 1.9 km apart: one cluster marker at zoom 12; a tap on it zooms in to two story markers.
        final GoogleMap map = map((MapFragment) nearby.getFragmentManager().findFragmentById(R.id.map));
        waitFor(() -> markers(map).toString().equals("[cluster]"));
        // The only marker is the cluster; tapping it is expected to zoom in far enough to split
        // it.
        map.performMarkerClick(map.getMarkers().get(0));
        waitFor(() -> markers(map).toString().equals("[101, 102]"));

        Marker story = marker(map, "101");
        map.performMarkerClick(story);
        View window = story.getInfoWindowView();
        assertEquals("Welcome to Whstl", text(window, R.id.txtDStoryName));
        assertEquals("338m", text(window, R.id.txtDistance));
        map.performInfoWindowClick(story);
        Intent open = nextStarted(nearby);
        assertStarts(StoryActivity.class, open);
        assertEquals("101", open.getStringExtra("storyId"));

        // Position 1 is the second tile, which is story 102.
        grid.performItemClick(null, 1, 1);
        assertEquals("102", nextStarted(nearby).getStringExtra("storyId"));

        // Redo search at the zoom it sets (no re-cluster on the camera move): the markers are the new search's.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-41.2865, 174.7762), 12));
        nearby.findViewById(R.id.redoSearch).performClick();
        // The grid count and the markers are polled together because both update asynchronously
        // after the new search.
        waitFor(() -> grid.getAdapter().getCount() == 1 && markers(map).toString().equals("[103]"));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void tabletRedoSearchLooksAroundTheMapCentreAndTheSideListFollows() {
        freshUser("Rua");
        LocationManager lm = locationServices(true);
        HomeTabActivity home = tabletHome();
        home.findViewById(R.id.nearBy).performClick();
        Intent intent = nextStarted(home);
        // The tablet nearby screen is the one in the tab package, started from the intent that the
        // home's Nearby button produced.
        co.nz.melvono.whstl.tab.story.NearbyStoriesActivity nearby = start(intent);
        giveFix(lm, AUCKLAND_LAT, AUCKLAND_LNG);

        // On tablet the map sits in a child fragment of the main pane, and a second grid in the
        // right-hand layout holds the side list.
        NearbyStoriesFragment pane = (NearbyStoriesFragment) nearby.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
        final GridView grid = (GridView) pane.getView().findViewById(R.id.gridStories);
        final GridView side = (GridView) nearby.findViewById(R.id.layoutRight).findViewById(R.id.gridStories);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // getView with a null convertView builds a fresh tile for position 0, so its texts can be
        // read without laying out the grid.
        View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals("1", text(tile, R.id.txtStoryNumber));
        assertEquals("Welcome to Whstl", text(tile, R.id.txtStoryTitle));
        assertEquals("338m", text(tile, R.id.distance));

        // A tap on the cluster zooms in to the story markers; a story marker's window opens that story.
        final GoogleMap map = map((SupportMapFragment) pane.getChildFragmentManager().findFragmentById(R.id.map));
        waitFor(() -> markers(map).toString().equals("[cluster]"));
        map.performMarkerClick(map.getMarkers().get(0));
        waitFor(() -> markers(map).toString().equals("[101, 102]"));
        Marker story = marker(map, "102");
        map.performMarkerClick(story);
        assertEquals("Summer picnic in the Domain", text(story.getInfoWindowView(), R.id.txtDStoryName));
        map.performInfoWindowClick(story);
        Intent open = nextStarted(nearby);
        // On tablet an info-window tap opens the tablet story screen rather than the phone one.
        assertStarts(TabStoryActivity.class, open);
        assertEquals("102", open.getStringExtra("storyId"));

        // The user moves the map to Wellington at zoom 12 and searches again there; the side list and markers follow.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-41.2865, 174.7762), 12));
        nearby.findViewById(R.id.redoSearch).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1 && side.getAdapter() != null && side.getAdapter().getCount() == 1);
        // Both lists must show the same single story from the new search.
        assertEquals("Choose the end-of-year party", text(grid.getAdapter().getView(0, null, grid), R.id.txtStoryTitle));
        assertEquals("Choose the end-of-year party", text(side.getAdapter().getView(0, null, side), R.id.txtStoryTitle));
        waitFor(() -> markers(map).toString().equals("[103]"));
    }

    @Test
    public void withLocationServicesOffTheNearbyScreenAsksToEnableThem() {
        // Turning both providers off before the screen starts makes it show the enable dialog as
        // it opens.
        locationServices(false);
        NearbyStoriesActivity nearby = phoneNearby(homeWithLocation());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enable GPS services", shadowOf(dialog).getTitle().toString());
        // The positive button is expected to open the system location settings for a result, so
        // the screen can react when the user comes back; idle() lets the queued click work run
        // first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(nearby).getNextStartedActivityForResult().intent.getAction());

        // Back from the settings with the services still off closes the screen; so does Cancel.
        shadowOf(nearby).receiveResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Activity.RESULT_CANCELED, null);
        assertTrue(nearby.isFinishing());
        // A second instance shows the dialog again, and its Cancel button alone must finish the
        // screen.
        NearbyStoriesActivity again = start(new Intent(context(), NearbyStoriesActivity.class));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void scanOpensTheScannerAndAScannedStoryIdOpensThatStory() {
        MyStoryActivity home = homeWithLocation();
        home.findViewById(R.id.scan).performClick();
        // The scan is started for a result, which is later fed back to home with receiveResult.
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).clearNextStartedActivities();
        // Resolving through the package manager checks that the scan intent resolves to
        // ScannerActivity; setClassName then makes the copy explicit so it can be started
        // directly.
        ResolveInfo target = context().getPackageManager().resolveActivity(scan, 0);
        assertEquals(ScannerActivity.class.getName(), target.activityInfo.name);

        ScannerActivity scanner = start(new Intent(scan).setClassName(context(), target.activityInfo.name));
        scanner.findViewById(R.id.helpTV).performClick();
        Activity help = next(scanner, ScanningHelpActivity.class);
        help.findViewById(R.id.backView).performClick();
        assertTrue(help.isFinishing());
        // Cancel finishes the scanner itself, just as the help screen closes from its back view.
        scanner.findViewById(R.id.cancelTV).performClick();
        assertTrue(scanner.isFinishing());

        // A scanned id the server knows, 103, opens the phone story screen with that id.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "103"));
        Intent story = nextStarted(home);
        assertStarts(StoryActivity.class, story);
        assertEquals("103", story.getStringExtra("storyId"));
        // An unknown id such as 999 gives a toast and starts no screen.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "999"));
        toast("Invalid story id");
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theClusteringGathersItemsWithinTheZoomSpanAroundTheNearestCentre() {
        // get() without setup gives an activity that only hosts the inner classes, which need an
        // outer NearbyStoriesActivity instance to be created.
        NearbyStoriesActivity owner = Robolectric.buildActivity(NearbyStoriesActivity.class).get();
        NearbyStoriesActivity.CustomNonHierarchicalDistanceBasedAlgorithm<NearbyStoriesActivity.MyItem> algorithm =
                owner.new CustomNonHierarchicalDistanceBasedAlgorithm<>();
        // At zoom 12 the span is about 0.0000954 of the world's width, i.e. about 0.034 degrees of longitude.
        NearbyStoriesActivity.MyItem a = owner.new MyItem(0, 0);
        NearbyStoriesActivity.MyItem b = owner.new MyItem(0, 0.012);
        NearbyStoriesActivity.MyItem c = owner.new MyItem(0, 0.022);
        NearbyStoriesActivity.MyItem far = owner.new MyItem(10, 10);
        algorithm.addItems(java.util.Arrays.asList(a, b, c, far));
        // getItems counts all four added items, independent of clustering.
        assertEquals(4, algorithm.getItems().size());

        // a is the first centre and takes b (within 0.017 degrees); c is out of a's reach and becomes a
        // centre itself, and b, nearer to c than to a, moves over to c. The far item stays alone.
        assertEquals("[1, 1, 2]", sizes(algorithm.getClusters(12)));
        // Zoom is truncated: 12.9 clusters as 12; at zoom 10 all three near items are one cluster; at 14 none.
        assertEquals("[1, 1, 2]", sizes(algorithm.getClusters(12.9)));
        // The results at zoom 10 and 14 bound the reach: over 0.022 degrees at 10, so a, b and c
        // join, and under 0.012 at 14, so even b stays apart from a.
        assertEquals("[1, 3]", sizes(algorithm.getClusters(10)));
        assertEquals("[1, 1, 1, 1]", sizes(algorithm.getClusters(14)));

        // Removing goes by the item's own position object: an equal position elsewhere stays.
        algorithm.removeItem(owner.new MyItem(0, 0.022));
        // Still four: the new item's position is equal to c's but not the same object, so nothing
        // is removed.
        assertEquals(4, algorithm.getItems().size());
        algorithm.removeItem(c);
        // Without c, b stays with a, leaving one pair plus the far item.
        assertEquals("[1, 2]", sizes(algorithm.getClusters(12)));
        algorithm.clearItems();
        // clearItems leaves no clusters at all.
        assertEquals(0, algorithm.getClusters(12).size());
    }

    private static String sizes(Set<? extends Cluster<?>> clusters) {
        // The sizes are sorted so the result does not depend on the set's iteration order; for
        // example 2, 1, 1 and 1, 2, 1 both read [1, 1, 2].
        java.util.List<Integer> sizes = new java.util.ArrayList<>();
        for (Cluster<?> cluster : clusters) {
            sizes.add(cluster.getSize());
        }
        java.util.Collections.sort(sizes);
        return sizes.toString();
    }
}
