package co.nz.melvono.whstl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import co.nz.melvono.whstl.mobile.MyStoryActivity;
import co.nz.melvono.whstl.mobile.StartActivity;
import co.nz.melvono.whstl.mobile.StoryAppApplication;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.services.DownloadService;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.stub.StubServer;
import co.nz.melvono.whstl.tab.HomeTabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests: starts the stub server once per JVM before the application is
 * created, resets the app's process-wide statics after each test (Robolectric keeps them between
 * tests) and offers the steps that the tests share: waiting, starting and launching screens,
 * acting on and reading their views, and calling the stub server as a second client.
 */
public abstract class TestUtil {

    public static final String PASSWORD = "Password1";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void resetStatics() throws Exception {
        client(StubServer.start());
        StoryAppApplication.isReceiverRegistered = false;
        Util.IS_OFFLINE = false;
        Util.IS_OFFLINE_MODE = false;
        Util.isNetworkErrorOpen = false;
        newPicasso();
        // Screens of a test are never paused, and LocalBroadcastManager keeps their receivers in
        // its static instance: no screen may hear the next test's broadcasts.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** Drops Picasso's per-JVM instance and memory cache, as a new app process would. */
    public static void newPicasso() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (Retrofit answers on its own thread). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
            assertTrue("condition not met in time", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the view shows an image that Picasso loads. Time passes while it polls: Picasso
     * delivers its results to the main thread in timed batches.
     */
    public static void waitImage(final ImageView view) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return view.getDrawable() != null;
        });
    }

    /** Points the app's client at url; the client is made anew on its next use. */
    public static void client(String url) throws ReflectiveOperationException {
        System.setProperty("BASE_URL", url);
        Field instance = RestClient.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs steps while the server takes the app's requests and answers none; they fail after the steps. */
    public static void unanswered(Runnable steps) throws Exception {
        String base = StubServer.start();
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            client("http://127.0.0.1:" + silent.getLocalPort());
            steps.run();
        } finally {
            client(base);
        }
    }

    /** Waits until no request of the app is in flight (twice, 100 ms apart), then runs the answers' callbacks. */
    public static void answers() {
        waitFor(() -> {
            boolean none = !requestInFlight();
            Thread.sleep(100);
            return none && !requestInFlight();
        });
        idle();
    }

    private static boolean requestInFlight() {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("Retrofit-") && !t.getName().equals("Retrofit-Idle"));
    }

    /** Builds and shows the activity that an Intent names, as the system would. */
    public static <T extends Activity> T start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next activity that the given one starts, and returns its Intent. */
    public static Intent nextStarted(final Activity from) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Waits for the next activity started on the application (from a receiver or a service). */
    public static Intent nextStartedByApp() {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf((android.app.Application) context()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Checks that the Intent starts cls (an activity or a service). */
    public static void assertStarts(Class<?> cls, Intent intent) {
        assertEquals(intent.toString(), cls.getName(), intent.getComponent() == null ? null : intent.getComponent().getClassName());
    }

    /** Waits for the activity that from starts, checks that it is cls, and shows it. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = nextStarted(from);
        assertStarts(cls, intent);
        return start(intent);
    }

    /** The Intent the launcher sends to start the app. */
    public static Intent launcherIntent() {
        return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
    }

    /**
     * Answers the screen's permission request as the user does in the system's dialog (whose Intent
     * the screen left behind is taken here); allowing grants the permissions, as the system does.
     */
    public static void answerPermissionRequest(Activity screen, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertNotNull("no permission request", request);
        shadowOf(screen).getNextStartedActivity(); // the system's permission dialog
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf((Application) context()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Launches the app from its launcher as the system does: StartActivity asks for location when
     * the app does not have it yet, and the user allows it. Returns the Intent of the screen that
     * StartActivity then starts (the phone or tablet splash screen).
     */
    public static Intent launch() {
        boolean asks = context().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED;
        StartActivity start = start(launcherIntent());
        if (asks) {
            answerPermissionRequest(start, PackageManager.PERMISSION_GRANTED);
        }
        return nextStarted(start);
    }

    /** Launches the app on a tablet and shows the tablet splash screen it starts. */
    public static co.nz.melvono.whstl.tab.SplashActivity tabletSplash() {
        Intent splash = launch();
        assertStarts(co.nz.melvono.whstl.tab.SplashActivity.class, splash);
        return start(splash);
    }

    /** Launches the app on a tablet (a session stored) and follows the splash screen to the tablet home. */
    public static HomeTabActivity tabletHome() {
        return next(tabletSplash(), HomeTabActivity.class);
    }

    /** Opens the phone home feed (a session stored) and waits until its grid has the stories. */
    public static MyStoryActivity phoneHome() {
        final MyStoryActivity home = start(new Intent(context(), MyStoryActivity.class));
        final GridView grid = (GridView) home.findViewById(R.id.gridNewsFeedStories);
        waitFor(() -> grid.getAdapter() != null);
        return home;
    }

    /** Takes the network away, tells the app, and returns the screen that the app starts. */
    public static Intent loseConnectivity(ConnectivityManager cm) {
        shadowOf(cm).setActiveNetworkInfo(null);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return nextStartedByApp();
    }

    public static int downloadsEnded() {
        int n = 0;
        for (Intent i : shadowOf((Application) context()).getBroadcastIntents()) {
            if ("USER_ACTION".equals(i.getAction())) n++;
        }
        return n;
    }

    /** Runs the DownloadService the app started, as the system would, until it reports its end. */
    public static void runDownload() {
        Intent service = shadowOf((Application) context()).getNextStartedService();
        assertStarts(DownloadService.class, service);
        final int ended = downloadsEnded();
        final int[] polls = {0};
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        waitFor(() -> {
            // Time passes and garbage is collected, as on a device: Picasso delivers its results
            // in timed batches and holds its targets weakly.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (++polls[0] % 5 == 0) System.gc();
            return downloadsEnded() > ended;
        });
    }

    /** Calls the stub server directly, as a second client would; token may be null. */
    public static JsonObject http(String method, String path, String json, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", token);
            }
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            JsonObject result = new JsonObject();
            result.addProperty("status", c.getResponseCode());
            result.add("body", JsonParser.parseString(body));
            return result;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a new user on the server with a unique email and returns that email. */
    public static String registerUser(String firstName) {
        String email = firstName.toLowerCase() + System.nanoTime() + "@whstl.example";
        http("POST", "/api/register", "{\"first_name\":\"" + firstName + "\",\"surname\":\"Test\",\"email\":\""
                + email + "\",\"password\":\"" + PASSWORD + "\",\"tenant_id\":\"1\"}", null);
        return email;
    }

    /**
     * Logs in on the server and stores the session as the login screen does; returns the
     * Authorization value ("Bearer " + token).
     */
    public static String login(String email) {
        JsonObject body = http("POST", "/api/login", "{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD
                + "\",\"firebase_token\":\"\",\"type\":\"android_phone\",\"tenant_id\":\"1\"}", null)
                .getAsJsonObject("body");
        String token = "Bearer " + body.get("sessionToken").getAsString();
        SharedPreferenceManager prefs = prefs();
        prefs.setStringData("SESSION_TOKEN", token);
        prefs.setStringData("EMAIL", email);
        prefs.setStringData("PASSWORD", PASSWORD);
        prefs.setStringData("USER_NAME", body.get("firstName").getAsString());
        prefs.setStringData("LAST_NAME", body.get("surName").getAsString());
        return token;
    }

    /** A new user, logged in on the device and subscribed to every optional channel; returns its Authorization value. */
    public static String freshUser(String name) {
        String token = login(registerUser(name));
        http("PUT", "/api/channels/update", "{\"subscribedGroupID\":[\"2\",\"3\",\"5\"],\"unsubscribedGroupID\":[]}", token);
        return token;
    }

    /** The server's answer to a log in with these credentials (no device details sent). */
    public static JsonObject loginAnswer(String email, String password) {
        return http("POST", "/api/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", null)
                .getAsJsonObject("body");
    }

    /** The app's session preferences. */
    public static SharedPreferenceManager prefs() {
        return new SharedPreferenceManager(context());
    }

    /** Checks that the session stored at log in is gone from the preferences. */
    public static void assertSessionCleared() {
        for (String key : new String[]{"SESSION_TOKEN", "EMAIL", "PASSWORD", "USER_NAME", "LAST_NAME"}) {
            assertEquals(key, "", prefs().getStringData(key));
        }
    }

    /** The channels as the server lists them for the user. */
    public static JsonArray channels(String token) {
        return http("GET", "/api/channels", null, token).getAsJsonArray("body");
    }

    public static String channelId(String token, String name) {
        for (JsonElement c : channels(token)) {
            JsonObject o = c.getAsJsonObject();
            if (name.equals(o.get("groupName").getAsString())) return o.get("groupID").getAsString();
        }
        throw new AssertionError("no channel " + name);
    }

    /** Whether the server has the user subscribed to the channel with this id. */
    public static boolean isSubscribed(String token, String channelId) {
        for (JsonElement c : channels(token)) {
            JsonObject o = c.getAsJsonObject();
            if (channelId.equals(o.get("groupID").getAsString())) return o.get("isSubscribed").getAsBoolean();
        }
        throw new AssertionError("no channel " + channelId);
    }

    /** The user's home feed as the server sends it. */
    public static JsonArray feed(String token) {
        return http("POST", "/api/stories-by-channel", "{\"channels\":[]}", token).getAsJsonArray("body");
    }

    /** The comments of a story as the server sends them, newest first. */
    public static JsonArray serverComments(String token, String storyId) {
        return http("GET", "/api/comments?story_id=" + storyId, null, token).getAsJsonArray("body");
    }

    /** One user awards another (found by name) through the server, as that user's own device would. */
    public static void award(String fromToken, String toName, int amount, String reason) {
        String id = http("POST", "/api/awards/search", "{\"query\":\"" + toName + "\"}", fromToken)
                .getAsJsonObject("body").getAsJsonArray("users_list").get(0).getAsJsonObject().get("id").getAsString();
        assertEquals(200, http("POST", "/api/awards/vote", "{\"amount\":" + amount + ",\"recipient_id\":\"" + id
                + "\",\"reason\":\"" + reason + "\"}", fromToken).get("status").getAsInt());
    }

    // ---------------------------------------------------------------- screens and views

    public static String str(int id) {
        return context().getString(id);
    }

    /** Taps the screen's view with this id and runs what the tap posts. */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Types text into the screen's EditText with this id. */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The text of the TextView with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the screen's TextView with this id. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the latest toast reads text (server answers arrive later). */
    public static void toast(final String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits until the alert dialog shown last is showing and holds the view with this id (a
     * progress dialog shows while the server answers), and returns it.
     */
    public static AlertDialog waitDialog(final int viewId) {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null;
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Lays the screen out as a frame would, so lists, grids and pagers create their rows. */
    public static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    /**
     * Waits until the drawer at gravity is fully open (or fully shut), advancing its slide as the
     * frames that draw it would (no frames are drawn).
     */
    public static void waitDrawer(final DrawerLayout drawer, final int gravity, final boolean open) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawer.computeScroll();
            return drawer.isDrawerOpen(gravity) == open && drawer.isDrawerVisible(gravity) == open;
        });
    }

    /** Pulls the layout to refresh as the user does: its spinner shows and its listener runs. */
    public static void refresh(SwipeRefreshLayout swipe) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the activity shows the view, and returns it. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V waitView(final Activity a, final int id) {
        waitFor(() -> a.findViewById(id) != null && a.findViewById(id).isShown());
        return (V) a.findViewById(id);
    }

    /** Waits until the activity's view with this id shows exactly this text. */
    public static void waitViewText(final Activity a, final int id, final String text) {
        waitFor(() -> {
            View view = a.findViewById(id);
            return view instanceof TextView && ((TextView) view).getText().toString().equals(text);
        });
    }

    /** Waits until the activity shows a text, and returns its view. */
    public static TextView waitText(final Activity a, final String text) {
        waitFor(() -> !texts(a.getWindow().getDecorView(), text).isEmpty());
        return texts(a.getWindow().getDecorView(), text).get(0);
    }

    /** Waits until the list or grid holds count items (header cells of a grid not counted). */
    public static void waitAdapter(final AdapterView<?> list, final int count) {
        waitFor(() -> {
            Adapter adapter = list.getAdapter();
            if (adapter instanceof WrapperListAdapter) {
                adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
            }
            return adapter != null && adapter.getCount() == count;
        });
    }

    /** The shown TextViews (buttons too) under root whose text equals text. */
    public static List<TextView> texts(View root, String text) {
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

    /** The views of the given class under root (root included), in layout order. */
    public static <V extends View> List<V> views(View root, Class<V> type) {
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

    /** The first view under root (root included) of the given class and, unless text is null, with that text. */
    public static <T extends View> T find(View root, Class<T> cls, String text) {
        if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
