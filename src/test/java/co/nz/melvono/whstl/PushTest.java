package co.nz.melvono.whstl;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import co.nz.melvono.whstl.mobile.services.FirebaseInstanceIDService;
import co.nz.melvono.whstl.mobile.services.FirebaseNotificationService;
import co.nz.melvono.whstl.mobile.story.StoryActivity;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.tab.story.TabStoryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push: the device token and story notifications, on the Firebase stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends TestUtil {

    private static Application app() {
        return (Application) context();
    }

    /** Starts what the system starts for an intent sent to one of the app's services. */
    private static Intent resolved(Intent intent, Class<?> expected) {
        ResolveInfo target = context().getPackageManager().resolveService(intent.setPackage(context().getPackageName()), 0);
        assertEquals(expected.getName(), target.serviceInfo.name);
        return intent;
    }

    /** Waits until the answer of a Retrofit call is posted to the main looper, then runs it. */
    private static void waitForAnswer() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse("no answer in time", shadowOf(Looper.getMainLooper()).isIdle());
        idle();
    }

    @Test
    public void tokenRefreshStoresTheTokenAndSendsItWithTheSession() throws Exception {
        SharedPreferenceManager prefs = prefs();
        Intent refresh = resolved(new Intent("com.google.firebase.INSTANCE_ID_EVENT"), FirebaseInstanceIDService.class);

        // No session yet: the token is only stored.
        Robolectric.buildService(FirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        String token = prefs.getStringData("FIREBASE_TOKEN");
        assertFalse(token.isEmpty());

        // With a session the same token goes to /api/update-device, and the server accepts it:
        // no error toast, no return to the login screen, the session stays.
        login(registerUser("Pita"));
        // The app's own start request answers first, so that the wait below is met by this update's answer.
        waitFor(() -> !prefs.getStringData("PASSWORD_HINT").isEmpty());
        // Started without the controller's idle after onStartCommand, which could run the answer
        // before the wait below looks for it.
        Robolectric.buildService(FirebaseInstanceIDService.class, refresh).create().get().onStartCommand(refresh, 0, 1);
        assertEquals(token, prefs.getStringData("FIREBASE_TOKEN"));
        waitForAnswer();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(prefs.getStringData("SESSION_TOKEN").isEmpty());
    }

    /** Sends a push as FCM delivers it and runs the service the receiver hands it to. */
    private static void push(Intent message) {
        message.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(context().getPackageName());
        context().sendOrderedBroadcast(message, null);
        idle();
        Intent handedOn = shadowOf(app()).getNextStartedService();
        assertStarts(FirebaseNotificationService.class, handedOn);
        Robolectric.buildService(FirebaseNotificationService.class, handedOn).create().startCommand(0, 1);
    }

    private static Intent storyPushOpens(Class<?> storyScreen) {
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        push(new Intent().putExtra("from", "1234").putExtra("gcm.notification.body", "A new story is up").putExtra("storyId", "102"));
        assertEquals(1, shadowOf(nm).size());
        Notification shown = shadowOf(nm).getNotification(0);
        assertEquals(str(R.string.app_name), shadowOf(shown).getContentTitle().toString());
        assertEquals("A new story is up", shadowOf(shown).getContentText().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertStarts(storyScreen, tap);
        assertEquals("102", tap.getStringExtra("storyId"));
        return tap;
    }

    @Test
    public void aStoryPushShowsANotificationThatOpensTheStory() {
        login(registerUser("Hemi"));
        final StoryActivity story = start(storyPushOpens(StoryActivity.class));
        waitFor(() -> story.findViewById(R.id.storyTitle) != null && "Summer picnic in the Domain".equals(
                text(story, R.id.storyTitle)));

        // A data-only push shows nothing.
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        push(new Intent().putExtra("from", "1234").putExtra("storyId", "101"));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    @Config(qualifiers = "large")
    public void onATabletTheNotificationOpensTheTabletStoryScreen() {
        storyPushOpens(TabStoryActivity.class);
    }
}
