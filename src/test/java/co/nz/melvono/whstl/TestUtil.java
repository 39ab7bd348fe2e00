package co.nz.melvono.whstl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import co.nz.melvono.whstl.mobile.StoryAppApplication;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.services.DownloadService;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests: starts the stub server once per JVM before the application is
 * created, resets the app's process-wide statics after each test (Robolectric keeps them between
 * tests) and offers the waiting and start-up steps that every job test repeats.
 */
public abstract class TestUtil {

    public static final String PASSWORD = "Password1";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void resetStatics() throws Exception {
        Field instance = RestClient.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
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
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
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
        SharedPreferenceManager prefs = new SharedPreferenceManager(context());
        prefs.setStringData("SESSION_TOKEN", token);
        prefs.setStringData("EMAIL", email);
        prefs.setStringData("PASSWORD", PASSWORD);
        prefs.setStringData("USER_NAME", body.get("firstName").getAsString());
        prefs.setStringData("LAST_NAME", body.get("surName").getAsString());
        return token;
    }
}
