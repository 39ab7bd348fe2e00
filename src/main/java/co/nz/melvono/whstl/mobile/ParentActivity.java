package co.nz.melvono.whstl.mobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.utils.Util;

/**
 * Base activity that sets the shared parent layout and status bar colour and reports
 * lifecycle changes to the application.
 */
public class ParentActivity extends Activity {

    /**
     * @category Life Cycle.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_parent_activity);

        // setStatusBarColor needs API 21. Translucency is cleared and system bar drawing is
        // enabled so the black colour takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
    }

    /**
     * @category life cycle
     */
    @Override
    protected void onPause() {
        // Util.getContext() must return the StoryAppApplication instance, or this cast throws.
        super.onPause();
        ((StoryAppApplication) (Util.getContext())).onActivityPaused();
    }

    /**
     * @category life cycle
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((StoryAppApplication) (Util.getContext())).onActivityResumed();
    }

    /**
     * @category life cycle
     */
    @Override
    protected void onStart() {
        // Start reports resumed too, so one start-then-resume sends two resumed calls.
        super.onStart();
        ((StoryAppApplication) (Util.getContext())).onActivityResumed();
    }

}
