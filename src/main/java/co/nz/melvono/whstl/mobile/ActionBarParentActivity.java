/*
 * Base activity that sets a shared parent layout, paints the status bar black on Lollipop and
 * later, and reports start, resume and pause to StoryAppApplication.
 */
package co.nz.melvono.whstl.mobile;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;
import android.view.WindowManager;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.utils.Util;

public class ActionBarParentActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses that call setContentView again, as AllStoriesActivity does, replace this
        // layout.
        setContentView(R.layout.new_parent_activity);

        /**
         * Changing the status bar color to black
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The translucent flag must be cleared and system bar backgrounds enabled for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }



    }


    @Override
    protected void onPause() {
        // Util.getContext() must return the StoryAppApplication instance, or the casts in these
        // callbacks fail.
        super.onPause();
        ((StoryAppApplication) Util.getContext()).onActivityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((StoryAppApplication) Util.getContext()).onActivityResumed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((StoryAppApplication) Util.getContext()).onActivityResumed();
    }
}
