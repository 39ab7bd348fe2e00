/*
 * Shows the user's award point totals on a navigation drawer screen and leads on to giving or
 * viewing awards. onCreate builds a toolbar with a title and a menu icon that opens the drawer,
 * adds pull-to-refresh that reloads the points, and styles the texts and buttons. Each onResume
 * reloads the points and sets up the drawer for the awards menu entry. onRewardSomeone opens
 * SearchActivity, while onSeeRewards fetches the user's awards behind a progress dialog and opens
 * MyAwardsActivity only when at least one vote exists.
 */
package co.nz.melvono.whstl.mobile.awards;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.AbstractNavigationDrawerActivity;
import co.nz.melvono.whstl.mobile.NavigationDrawerFragment;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.AwardPoints;
import co.nz.melvono.whstl.mobile.vo.MyAwards;

import java.util.Calendar;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AwardsActivity extends AbstractNavigationDrawerActivity {


    private DrawerLayout drawerLayout;
    Toolbar toolbar;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private LayoutInflater mLayoutInflater;
    private SwipeRefreshLayout mSwipeView;
    private TextView availablePoints;
    private TextView latestPoints;
    private TextView giveawayPoints;
    private Button rewardNow;
    private Button myRewards;
    private SharedPreferenceManager mPreferenceManager;
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awards);
        mPreferenceManager = new SharedPreferenceManager(getApplicationContext());
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The custom title bar is inflated without a parent and added to the toolbar; its title
        // and menu views are looked up inside it, not in the activity layout.
        View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        toolbar.addView(view);
        TextView ourStoryTV = (TextView) view.findViewById(R.id.groupName);
        Util.setHeaderTextStyle(this, ourStoryTV);
        ourStoryTV.setText(R.string.awards);
        ImageView menuView = (ImageView) view.findViewById(R.id.menu);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        ImageView filterView = (ImageView) view.findViewById(R.id.filter);
        // INVISIBLE hides the filter icon but keeps its space in the title bar.
        filterView.setVisibility(View.INVISIBLE);
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.groupsSwipe);
        mSwipeView.setEnabled(true);
        // Pulling down reloads the points; both callbacks of fetchPoints stop the spinner again.
        mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPoints();
            }
        });
        availablePoints = (TextView) findViewById(R.id.availablePoints);
        latestPoints = (TextView) findViewById(R.id.latestPoints);
        giveawayPoints = (TextView) findViewById(R.id.giveawayPoints);
        rewardNow = (Button) findViewById(R.id.button);
        myRewards = (Button) findViewById(R.id.button2);
        Util.setPrimaryButtonTextStyle(this, rewardNow);
        Util.setPrimaryButtonTextStyle(this, myRewards);
        Util.setPrimaryTextStyle(this, availablePoints);
        Util.setPrimaryTextStyle(this, latestPoints);
        Util.setPrimaryTextStyle(this, giveawayPoints);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the totals are reloaded after coming back from
        // another screen.
        fetchPoints();
        // 14 is this screen's position in the navigation drawer
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                drawerLayout, Constant.MENU_AWARDS);
    }

    /**
     * Requests the totals asynchronously. Success fills the three text views; failure only stops
     * the refresh spinner and leaves the old values on screen.
     */
    private void fetchPoints() {
        RestClient.getInstance(getApplicationContext()).getCommonService(mPreferenceManager).getPoints(new retrofit.Callback<AwardPoints>() {
            @Override
            public void success(AwardPoints points, Response response) {
                mSwipeView.setRefreshing(false);
                if (getApplicationContext() != null) {
                    availablePoints.setText(points.getTotalReceived());
                    // The give-away deadline is the last day of the current month by the device
                    // calendar, printed day/month/year. MONTH is zero-based, hence the +1: month
                    // index 3 prints as 4, and the day is that month's length, such as 30.
                    giveawayPoints.setText("You've got " + points.getTotalAvailable() + " points to give away by " + Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "/" + Calendar.getInstance().get(Calendar.YEAR));
                    latestPoints.setText(points.getLastMonthReceived() + " pts earned this month");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mSwipeView.setRefreshing(false);

            }
        });
    }


    private void showErrorDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AwardsActivity.this);
        View dialogView = mLayoutInflater.inflate(R.layout.poll_confirmation_dialog, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView mTitleText = (TextView) dialogView.findViewById(R.id.title);
        TextView mMessageText = (TextView) dialogView.findViewById(R.id.message);
        TextView mOkBtn = (TextView) dialogView.findViewById(R.id.confirmBtn);
        mTitleText.setText(R.string.error_title);
        mMessageText.setText(R.string.no_internet_error);
        mOkBtn.setText(R.string.ok);
        Util.setHeadingTextStyle(this, mTitleText);
        Util.setSecondaryTextStyle(this, mMessageText);
        Util.setSecondaryTextStyle(this, mOkBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Starts the award flow with a user search; the chosen recipient comes back through
     * AwardSomeoneActivity and AwardNowActivity.
     */
    public void onRewardSomeone(View view) {
        Intent intent = new Intent(this,SearchActivity.class);
        startActivity(intent);
    }

    public void onSeeRewards(View view) {
        showProgressDialog();
        // The progress dialog is dismissed in both callbacks; on failure the user sees nothing
        // beyond the dialog closing.
        RestClient.getInstance(getApplicationContext()).getCommonService(mPreferenceManager).getMyRewards(new retrofit.Callback<MyAwards>() {
            @Override
            public void success(MyAwards myRewards, Response response) {
                dismissProgressDialog();
                // Opens the list only for a non-null response with at least one vote; a missing or
                // empty vote list shows the toast instead.
                if(myRewards != null && myRewards.getVotes() != null && myRewards.getVotes().size() > 0){
                    Intent intent = new Intent(getApplicationContext(),MyAwardsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MY_REWARDS",myRewards);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else{
                    Toast.makeText(getApplicationContext(),"Sorry you have no reward points yet!",Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
            }
        });
    }
    /**
     * Any exception from showing the dialog is ignored, leaving progressDialog as it was.
     */
    private void showProgressDialog() {
        try {
            progressDialog = ProgressDialog.show(AwardsActivity.this, "", "Please wait...");
        } catch (Exception e) {

        }
    }

    /**
     * Dismisses only a dialog still on screen, so repeated calls, or a call with no dialog yet, do
     * nothing.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
