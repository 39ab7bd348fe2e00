/*
 * Drives the app from its launcher activity through up to ten further screens, printing each one's
 * visible texts and, when asked, saving a PNG. run is shared by the phone and large-screen
 * entries; show renders and prints one screen, and collect walks its view tree. Each next screen
 * is the intent the current one started, so the walk stops as soon as a screen starts nothing
 * within the wait.
 */
package co.nz.melvono.whstl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (not a test of its own: surefire runs it only when named): launches
 * the launcher activity as the system does, answers the location request with "Allow", lets the
 * app run through its screens against the stub server and prints each screen it reaches. With
 * -Dpng=DIR it also saves each screen as a PNG there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends TestUtil {

    @Test
    public void phone() throws Exception {
        run();
    }

    /**
     * Same walk with the large qualifier, so resources for large screens are picked.
     */
    @Test
    @Config(qualifiers = "large")
    public void tablet() throws Exception {
        run();
    }

    private void run() throws Exception {
        System.out.println("stub server: " + System.getProperty("BASE_URL"));
        Activity screen = start(launcherIntent());
        show(screen);
        // Only answered when the first screen asked for a permission; otherwise the walk starts
        // right away.
        if (shadowOf(screen).getLastRequestedPermission() != null) {
            answerPermissionRequest(screen, PackageManager.PERMISSION_GRANTED);
        }
        for (int i = 0; i < 10; i++) {
            Intent next = null;
            // Polls at most 150 times with a 20 ms sleep, so each screen gets about three seconds
            // to start the next, more than SplashActivity's one-second timer.
            for (int wait = 0; wait < 150 && next == null; wait++) {
                idle();
                next = shadowOf(screen).getNextStartedActivity();
                Thread.sleep(20);
            }
            if (next == null) {
                break;
            }
            screen = start(next);
            show(screen);
        }
    }

    /**
     * Numbers the PNG files in the order screens are shown, e.g. 1-SplashActivity.png.
     */
    private static int shown;

    private static void show(Activity activity) throws Exception {
        idle();
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + activity.getClass().getName() + texts);
        String dir = System.getProperty("png");
        if (dir != null) {
            View root = activity.getWindow().getDecorView();
            // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out still
            // yields a 1 by 1 image.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(dir, (++shown) + "-" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // GONE and INVISIBLE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
