/*
 * Hosts the nearby-stories screen, with content that depends on screen rotation and offline mode.
 * At ROTATION_90, when online, the stories fragment fills the main area and a nearby fragment is
 * shown in a right pane. At ROTATION_0, the stories fragment fills the main area and the drawer is
 * unlocked. When offline, a no-network fragment goes into the right pane or the navigation drawer
 * instead. A local "BROADCAST_CLOSE_NAVIGATION" broadcast, and the exit menu item, close the right
 * drawer.
 */
package co.nz.melvono.whstl.tab.story;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.tab.AbstractBottomNavigationActivity;
import co.nz.melvono.whstl.tab.NavigationDrawerFragment;
import co.nz.melvono.whstl.tab.fragments.NearbyFragment;
import co.nz.melvono.whstl.tab.fragments.NearbyStoriesFragment;
import co.nz.melvono.whstl.tab.fragments.NoNetworkFragment;

public class NearbyStoriesActivity extends AbstractBottomNavigationActivity
    implements NavigationDrawerFragment.NavigationDrawerCallbacks {

  Toolbar toolbar;
  private DrawerLayout drawerLayout;
  private LinearLayout leftLayout;
  private LinearLayout rightLayout;
  private TextView ourStoryTV;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tab_activity_nearby);
    // Paired with the unregister in onDestroy for the activity's whole lifetime.
    LocalBroadcastManager.getInstance(NearbyStoriesActivity.this)
        .registerReceiver(mMessageReceiver, new IntentFilter("BROADCAST_CLOSE_NAVIGATION"));
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    toolbar = (Toolbar) findViewById(R.id.tool_bar);
    setSupportActionBar(toolbar);

    View logo = getLayoutInflater().inflate(R.layout.tab_action_bar_view, null);
    toolbar.addView(logo);
    ourStoryTV = (TextView) logo.findViewById(R.id.ourStory);
    Util.setHeaderTextStyle(NearbyStoriesActivity.this, ourStoryTV);
    ourStoryTV.setText(R.string.menu_nearby);

    // Only ROTATION_90 and ROTATION_0 are handled; other rotations add no fragments and leave the
    // drawer lock mode as the layout sets it.
    if (Util.getRotation(NearbyStoriesActivity.this) == Surface.ROTATION_90) {
      rightLayout = (LinearLayout) findViewById(R.id.layoutRight);
      leftLayout = (LinearLayout) findViewById(R.id.layoutLeft);
      if (!Util.isOfflineMode()) {
        NearbyStoriesFragment nearbyStoriesFragment = new NearbyStoriesFragment();
        Bundle bundle = new Bundle();
        // Offline mode is read again here, so this is false unless the mode changed between the
        // two calls.
        bundle.putBoolean("OFFLINE", Util.isOfflineMode());
        nearbyStoriesFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.mainFragment, nearbyStoriesFragment)
            .commit();
        NearbyFragment nearbyFragment = new NearbyFragment();
        // Goes through the framework fragment manager, while the stories fragment above uses the
        // support manager, so the two transactions are tracked separately.
        getFragmentManager().beginTransaction().replace(R.id.layoutRight, nearbyFragment).commit();

        // Zero width with weight 0.75 lets the left pane's width come from its weight share
        // against the now-visible right pane.
        LinearLayout.LayoutParams param =
            new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.75f);
        leftLayout.setLayoutParams(param);
        rightLayout.setVisibility(View.VISIBLE);
      } else {
        NoNetworkFragment noNetworkFragment = new NoNetworkFragment();
        getFragmentManager().beginTransaction()
            .replace(R.id.layoutRight, noNetworkFragment)
            .commit();
      }
    } else if (Util.getRotation(NearbyStoriesActivity.this) == Surface.ROTATION_0) {
      if (!Util.isOfflineMode()) {
        NearbyStoriesFragment nearbyStoriesFragment = new NearbyStoriesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("OFFLINE", Util.isOfflineMode());
        nearbyStoriesFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.mainFragment, nearbyStoriesFragment)
            .commit();
      } else {
        NoNetworkFragment noNetworkFragment = new NoNetworkFragment();
        getFragmentManager().beginTransaction()
            .replace(R.id.navigation_drawer, noNetworkFragment)
            .commit();
      }

      // Unlocked whether or not offline mode is on.
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
  }

  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      closeDrawer();
    }
  };

  @Override protected void onResume() {
    super.onResume();
    // Runs on every resume, so the base class is set up with the nearby menu entry each time the
    // screen returns.
    setUp(Constant.MENU_NEAR_BY);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(NearbyStoriesActivity.this).unregisterReceiver(mMessageReceiver);
  }

  // This closes Right Drawer
  private void closeDrawer() {
    try {
      if (drawerLayout != null) {
        drawerLayout.closeDrawer(Gravity.RIGHT);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onNavigationDrawerItemSelected(int position) {
    switch (position) {

      // Only the exit entry does anything here; every other position is ignored.
      case Constant.MENU_EXIT:
        closeDrawer();
        break;

      default:
        break;
    }
  }
}
