/*
 * Hosts the staff-offers screen, made of a groups fragment and a filter fragment. Both get
 * "item-category", "tab2" and "title" copied from the launching intent. At ROTATION_90, when
 * online, the groups fragment fills the left pane at weight 0.75 and the filter sits in a visible
 * right pane. At ROTATION_0, the groups fragment fills the main area, the filter goes into the
 * navigation drawer, and a menu button opens that drawer from the right. One receiver handles two
 * local broadcasts: one closes the drawer and one replaces the group header text.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.tab.AbstractBottomNavigationActivity;
import co.nz.melvono.whstl.tab.NavigationDrawerFragment;
import co.nz.melvono.whstl.tab.fragments.NoNetworkFragment;
import co.nz.melvono.whstl.tab.fragments.StaffOfferFilterFragment;
import co.nz.melvono.whstl.tab.fragments.StaffOfferGroupsFragment;

public class StaffOffersActivity extends AbstractBottomNavigationActivity
    implements NavigationDrawerFragment.NavigationDrawerCallbacks {

  Toolbar toolbar;
  private DrawerLayout drawerLayout;
  private LinearLayout leftLayout;
  private LinearLayout rightLayout;
  private ImageView mRightMenuBtn;
  private TextView mGroupHeader;
  private TextView ourStoryTV;

  /**
   * Taken from the "current-item" extra and passed to the base class setUp on every resume.
   */
  private int currentItem;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tab_activity_staff_offers);
    // The same receiver is registered under two filters; onReceive tells them apart by action.
    LocalBroadcastManager.getInstance(StaffOffersActivity.this)
        .registerReceiver(mMessageReceiver, new IntentFilter("BROADCAST_CLOSE_NAVIGATION"));
    LocalBroadcastManager.getInstance(StaffOffersActivity.this)
        .registerReceiver(mMessageReceiver, new IntentFilter("UPDATE_STAFF_OFFERS_TITLE"));
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    mGroupHeader = (TextView) findViewById(R.id.groupName);
    // Falls back to MENU_STAFF_OFFER when the launching intent has no "current-item" extra.
    currentItem = getIntent().getIntExtra("current-item", MENU_STAFF_OFFER);

    toolbar = (Toolbar) findViewById(R.id.tool_bar);
    setSupportActionBar(toolbar);

    View logo = getLayoutInflater().inflate(R.layout.tab_action_bar_view, null);
    toolbar.addView(logo);
    ourStoryTV = (TextView) logo.findViewById(R.id.ourStory);

    Util.setHeaderTextStyle(StaffOffersActivity.this, ourStoryTV);

    // The title extra is shown in the toolbar and also passed on to both fragments.
    ourStoryTV.setText(getIntent().getStringExtra("title"));

    Util.setSecondaryTextStyle(StaffOffersActivity.this, mGroupHeader);

    // The "tab1" extra is the first header text, until an UPDATE_STAFF_OFFERS_TITLE broadcast
    // replaces it.
    setHeaderName(getIntent().getStringExtra("tab1"));
    if (Util.getRotation(StaffOffersActivity.this) == Surface.ROTATION_90) {
      // In landscape the drawer is unlocked before the offline check, so it is unlocked even when
      // offline.
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
      rightLayout = (LinearLayout) findViewById(R.id.layoutRight);
      leftLayout = (LinearLayout) findViewById(R.id.layoutLeft);
      if (!Util.isOfflineMode()) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        StaffOfferFilterFragment offerFilterFragment = new StaffOfferFilterFragment();

        Bundle args = new Bundle();
        // The filter fragment and the groups fragment get the same three extras, in separate
        // bundles.
        args.putString("item-category", getIntent().getStringExtra("item-category"));
        args.putString("tab2", getIntent().getStringExtra("tab2"));
        args.putString("title", getIntent().getStringExtra("title"));
        offerFilterFragment.setArguments(args);

        getFragmentManager().beginTransaction()
            .replace(R.id.layoutRight, offerFilterFragment)
            .commit();

        StaffOfferGroupsFragment offerGroupsFragment = new StaffOfferGroupsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("item-category", getIntent().getStringExtra("item-category"));
        bundle.putString("title", getIntent().getStringExtra("title"));
        bundle.putString("tab2", getIntent().getStringExtra("tab2"));
        offerGroupsFragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.layoutLeft, offerGroupsFragment).commit();

        // Zero width plus weight 0.75 makes the left pane's width come from its weight share next
        // to the right pane.
        LinearLayout.LayoutParams param =
            new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.75f);
        leftLayout.setLayoutParams(param);
        rightLayout.setVisibility(View.VISIBLE);
      } else {
        // When offline, only the no-network fragment is added, and the right pane keeps the
        // visibility set by the layout.
        NoNetworkFragment noNetworkFragment = new NoNetworkFragment();
        getFragmentManager().beginTransaction()
            .replace(R.id.layoutRight, noNetworkFragment)
            .commit();
      }
    } else if (Util.getRotation(StaffOffersActivity.this) == Surface.ROTATION_0) {
      // The menu button only opens the drawer in portrait; in landscape no click listener is set
      // on it.
      mRightMenuBtn = (ImageView) findViewById(R.id.menuBtn);
      mRightMenuBtn.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          drawerLayout.openDrawer(Gravity.RIGHT);
        }
      });
      if (!Util.isOfflineMode()) {
        // Unlocked only when online in portrait, so offline the lock mode stays as the layout sets
        // it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        StaffOfferFilterFragment offerFilterFragment = new StaffOfferFilterFragment();
        Bundle args = new Bundle();
        args.putString("item-category", getIntent().getStringExtra("item-category"));
        args.putString("tab2", getIntent().getStringExtra("tab2"));
        args.putString("title", getIntent().getStringExtra("title"));
        offerFilterFragment.setArguments(args);

        // In portrait the filter goes into the drawer container, not into a side pane.
        getFragmentManager().beginTransaction()
            .replace(R.id.navigation_drawer, offerFilterFragment)
            .commit();

        StaffOfferGroupsFragment offerGroupsFragment = new StaffOfferGroupsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("item-category", getIntent().getStringExtra("item-category"));
        bundle.putString("tab2", getIntent().getStringExtra("tab2"));
        bundle.putString("title", getIntent().getStringExtra("title"));
        offerGroupsFragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
            .replace(R.id.mainFragment, offerGroupsFragment)
            .commit();
      } else {
        NoNetworkFragment noNetworkFragment = new NoNetworkFragment();
        getFragmentManager().beginTransaction()
            .replace(R.id.navigation_drawer, noNetworkFragment)
            .commit();
      }
    }
  }

  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      switch (action) {
        case "BROADCAST_CLOSE_NAVIGATION":
          closeDrawer();
          break;
        case "UPDATE_STAFF_OFFERS_TITLE":
          // Reads the new header text from the broadcast's "GROUP_NAME" extra.
          setHeaderName(intent.getStringExtra("GROUP_NAME"));
          break;
        default:
          break;
      }
    }
  };

  /**
   * The null check covers a layout without a groupName view; a null headerName is passed to
   * setText unchanged.
   */
  private void setHeaderName(String headerName) {
    if (mGroupHeader != null) {
      mGroupHeader.setText(headerName);
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Repeats the base class setup with the stored menu item on every resume.
    setUp(currentItem);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // One call removes the receiver from both actions.
    LocalBroadcastManager.getInstance(StaffOffersActivity.this).unregisterReceiver(mMessageReceiver);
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

      // The exit entry closes the right drawer, and every other position is ignored.
      case Constant.MENU_EXIT:
        closeDrawer();
        break;

      default:
        break;
    }
  }
}
