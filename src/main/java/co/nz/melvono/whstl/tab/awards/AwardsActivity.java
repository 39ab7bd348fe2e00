/*
 * Hosts the awards tab. It places MyPointsFragment and AwardFragment side by side when online, or
 * NoNetworkFragment in the right pane when offline. Point totals are fetched on every onResume and
 * on each pull-to-refresh, then written into both fragments. A failed fetch shows a dialog whose
 * OK button finishes the activity. The navigation drawer callback handles only the exit item, by
 * closing the drawer.
 */
package co.nz.melvono.whstl.tab.awards;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.AwardPoints;
import co.nz.melvono.whstl.tab.AbstractBottomNavigationActivity;
import co.nz.melvono.whstl.tab.NavigationDrawerFragment;
import co.nz.melvono.whstl.tab.fragments.NoNetworkFragment;

import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AwardsActivity extends AbstractBottomNavigationActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    Toolbar toolbar;
    private SwipeRefreshLayout mSwipeView;
    private TextView ourStoryTV;
    private SharedPreferenceManager mPreferenceManager;
    private LayoutInflater mLayoutInflater;
    private MyPointsFragment myPointsFragment;
    private AwardFragment awardFragment;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity_awards);

        mPreferenceManager = new SharedPreferenceManager(getApplicationContext());
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.groupsSwipe);
        // Pull-to-refresh reruns fetchPoints, which must always clear the refreshing flag or the
        // spinner would stay visible.
        mSwipeView.setEnabled(true);
        mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPoints();
            }
        });
        toolbar = (Toolbar) findViewById(R.id.tool_bar); //Attaching the layout to the toolbar object
        setSupportActionBar(toolbar);
        View view = getLayoutInflater().inflate(R.layout.tab_action_bar_view, null);
        toolbar.addView(view);
        ourStoryTV = (TextView) view.findViewById(R.id.ourStory);
        Util.setHeaderTextStyle(this, ourStoryTV);
        ourStoryTV.setText(R.string.awards);

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // Both fragments are created even in offline mode so fetchPoints can test isAdded on a
        // non-null instance.
        myPointsFragment = new MyPointsFragment();
        awardFragment = new AwardFragment();
        // The offline check runs once, in onCreate, so later connectivity changes do not swap the
        // panes.
        if (!Util.isOfflineMode()) {
            getFragmentManager().beginTransaction().replace(R.id.layoutLeft, myPointsFragment).commit();
            getFragmentManager().beginTransaction().replace(R.id.layoutRight, awardFragment).commit();
        } else {
            NoNetworkFragment noNetworkFragment = new NoNetworkFragment();
            getFragmentManager().beginTransaction().replace(R.id.layoutRight, noNetworkFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUp(MENU_AWARDS);
        // Fetching here, not only in onCreate, refreshes the totals each time the screen comes
        // back to the front.
        fetchPoints();
    }

    private void fetchPoints() {
        // In offline mode the point fragments were never added, so there is nothing to fill.
        if (!myPointsFragment.isAdded()) {
            // Clears the refreshing flag so a pull-to-refresh in offline mode does not keep
            // spinning.
            mSwipeView.setRefreshing(false);
            return;
        }
        RestClient.getInstance(getApplicationContext()).getCommonService(mPreferenceManager).getPoints(new Callback<AwardPoints>() {
            @Override
            public void success(AwardPoints awardPoints, Response response) {
                mSwipeView.setRefreshing(false);
                if (myPointsFragment != null && awardFragment != null) {
                    myPointsFragment.setTotalPoints(awardPoints.getTotalReceived());
                    // For a lastMonthReceived of 12 this shows "12 pts earned this month".
                    myPointsFragment.setLatestPoints(awardPoints.getLastMonthReceived() + " pts earned this month");
                    // The date is the last day of the current month, and one is added to
                    // Calendar.MONTH because it counts from zero; in the fourth month, with 50
                    // available, this reads "You've got 50 points to give away by 30/4/" followed
                    // by the year.
                    awardFragment.setGiveAwayPoints("You've got "+awardPoints.getTotalAvailable() +
                            " points to give away by "+ Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) +"/"+(Calendar.getInstance().get(Calendar.MONTH) + 1)+
                            "/"+Calendar.getInstance().get(Calendar.YEAR));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The dialog's OK button finishes this activity.
                showErrorDialog();
                mSwipeView.setRefreshing(false);
            }
        });
    }

    private void showErrorDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = mLayoutInflater.inflate(R.layout.poll_confirmation_dialog, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView message = (TextView) dialogView.findViewById(R.id.message);
        TextView viewResult = (TextView) dialogView.findViewById(R.id.confirmBtn);

        title.setText(R.string.error_title);
        message.setText(R.string.no_internet_error);
        viewResult.setText(R.string.ok);

        Util.setHeadingTextStyle(this, title);
        Util.setSecondaryTextStyle(this, message);
        Util.setSecondaryTextStyle(this, viewResult);

        viewResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }

    private void closeDrawer() {
        // closeDrawer targets the drawer at the right edge; any exception, such as one thrown when
        // no drawer sits at that edge, is printed and ignored.
        try {
            if (drawerLayout != null)
                drawerLayout.closeDrawer(Gravity.RIGHT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Only the exit item is handled, and any other position does nothing.
        switch (position) {
            case Constant.MENU_EXIT:
                closeDrawer();
                break;
        }
    }
}
