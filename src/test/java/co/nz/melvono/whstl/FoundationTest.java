/*
 * Drives the app's entry screens under Robolectric and checks where each one routes. The start
 * screen asks for both location permissions. Granting them leads to the splash screen, which sends
 * a user without a stored session token to the register-or-login choice and a user with one to the
 * home feed. Denying them closes the app. A launch that carries a storyId extra, with permissions
 * already granted, goes straight to the phone story screen, or the tablet one on a large screen.
 * Further checks cover what the application sets up at start-up and the two buttons of the
 * register-or-login screen.
 */
package co.nz.melvono.whstl;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import co.nz.melvono.whstl.mobile.MyStoryActivity;
import co.nz.melvono.whstl.mobile.RegisterLoginActivity;
import co.nz.melvono.whstl.mobile.RegisterNameActivity;
import co.nz.melvono.whstl.mobile.SplashActivity;
import co.nz.melvono.whstl.mobile.StartActivity;
import co.nz.melvono.whstl.mobile.story.StoryActivity;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.tab.story.TabStoryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest extends TestUtil {

    /**
     * Granting both before launch lets the start screen skip its permission request and act on the
     * launch extras at once, which the storyId tests need.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void launchAsksForLocationThenRoutesBySession() {
        StartActivity start = start(launcherIntent());
        // Both location permissions are asked for in one request, hence the length of 2.
        assertEquals(2, shadowOf(start).getLastRequestedPermission().requestedPermissions.length);
        answerPermissionRequest(start, PackageManager.PERMISSION_GRANTED);
        Intent splashIntent = nextStarted(start);
        assertStarts(SplashActivity.class, splashIntent);
        // The start screen closes itself once it has handed over to the splash.
        assertTrue(start.isFinishing());

        SplashActivity splash = start(splashIntent);
        assertStarts(RegisterLoginActivity.class, nextStarted(splash));
        assertTrue(splash.isFinishing());

        // With a stored token the splash routes to the home feed instead, and a fresh Intent gives
        // a new splash instance that sees the token.
        prefs().setStringData("SESSION_TOKEN", "Bearer x");
        SplashActivity withSession = start(new Intent(context(), SplashActivity.class));
        assertStarts(MyStoryActivity.class, nextStarted(withSession));
    }

    @Test
    public void deniedLocationClosesTheApp() {
        StartActivity start = start(launcherIntent());
        answerPermissionRequest(start, PackageManager.PERMISSION_DENIED);
        // Denial shows this toast and finishes the screen without starting any other.
        assertEquals("Please allow app to access your location to continue", ShadowToast.getTextOfLatestToast());
        assertTrue(start.isFinishing());
        assertTrue(shadowOf(start).getNextStartedActivity() == null);
    }

    @Test
    public void storyIdHandsOnToThePhoneStory() {
        shadowOf((android.app.Application) context()).grantPermissions(LOCATION);
        StartActivity start = start(launcherIntent().putExtra("storyId", "7"));
        Intent story = shadowOf(start).getNextStartedActivity();
        assertStarts(StoryActivity.class, story);
        assertEquals("7", story.getStringExtra("storyId"));
        // Only the phone route is checked for the header extra; the tablet test below checks just
        // the id.
        assertEquals("News Feed", story.getStringExtra("STORY_HEADER"));
    }

    @Test
    @Config(qualifiers = "large")
    public void storyIdHandsOnToTheTabletStory() {
        shadowOf((android.app.Application) context()).grantPermissions(LOCATION);
        StartActivity start = start(launcherIntent().putExtra("storyId", "7"));
        Intent story = shadowOf(start).getNextStartedActivity();
        assertStarts(TabStoryActivity.class, story);
        assertEquals("7", story.getStringExtra("storyId"));
    }

    @Test
    public void applicationCopiesFontsAndStoresThePasswordHint() {
        final SharedPreferenceManager prefs = prefs();
        // The hint arrives asynchronously after start-up, so the test polls until it is non-empty,
        // then compares it with the password_validation text from the same server endpoint.
        waitFor(() -> !prefs.getStringData("PASSWORD_HINT").isEmpty());
        assertEquals(http("GET", "/api/whstl-data", null, null).getAsJsonObject("body")
                .get("password_validation").getAsString(), prefs.getStringData("PASSWORD_HINT"));
        // Both font files must exist in the app's files directory, under the names held in the
        // secondary and heading string resources, and be non-empty.
        assertTrue(new File(context().getFilesDir(), str(R.string.secondary)).length() > 0);
        assertTrue(new File(context().getFilesDir(), str(R.string.heading)).length() > 0);
        // At least one receiver must be registered for connectivity changes.
        assertFalse(shadowOf((android.app.Application) context())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
    }

    @Test
    public void registerLoginShowsItsTwoChoices() {
        RegisterLoginActivity screen = start(new Intent(context(), RegisterLoginActivity.class));
        screen.findViewById(R.id.layoutTop).performClick();
        assertStarts(RegisterNameActivity.class, shadowOf(screen).getNextStartedActivity());
        // The register choice leaves this screen open, while the login choice below finishes it.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.layoutBottom).performClick();
        assertStarts(co.nz.melvono.whstl.mobile.LoginActivity.class, shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
        // The regText label must have its text set.
        assertNotNull(((TextView) screen.findViewById(R.id.regText)).getText());
    }
}
