/*
 * Shows the optional news groups as swipeable pages of checkable groups and sends the user's
 * choices to the server. Each onStart fetches the group list, keeps only the optional ones, splits
 * them into pages held in mGroupChunkList and hands those pages to a new pager adapter. The
 * subscribe button moves forward one page at a time. On the last page it collects every group's
 * subscribed flag into one request. A successful save opens the confirmation screen. With no
 * optional groups, the screen goes straight to the home tab.
 */
package co.nz.melvono.whstl.tab;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.vo.APIResponse;
import co.nz.melvono.whstl.mobile.vo.Group;
import co.nz.melvono.whstl.mobile.vo.GroupSubscription;
import co.nz.melvono.whstl.tab.adapter.GroupListAdapter;

import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class NewsFeedGroupActivity extends ParentActivity {

    @Bind (R.id.pagerGroup)
    ViewPager mGroupPager;

    /**
     * Each inner list is one pager page. The adapter reads these lists, and subscribeGroup reads
     * the subscribed flags back from them.
     */
    List<List<Group>> mGroupChunkList = new ArrayList<>();
    /**
     * Starts with an empty page list so subscribeGroup can query it before any fetch.
     * fetchGroupList replaces it once data arrives.
     */
    GroupListAdapter mViewAdapter = new GroupListAdapter(this, mGroupChunkList, 0);
    SharedPreferenceManager mPreferenceManager;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setContentView(R.layout.tab_activity_group_list);
        ButterKnife.bind(this);
        mPreferenceManager = new SharedPreferenceManager(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart instead of onCreate means that coming back to this screen loads the
        // list again and rebuilds the pages.
        fetchGroupList();
    }

    public void onBackClick(View pView) {
        finish();
    }

    @OnClick(R.id.subscribeGroup)
    public void subscribeGroup() {
        // With a count of 3, items 0 and 1 only advance the pager, and item 2 sends the
        // subscription.
        if (mGroupPager.getCurrentItem() == mViewAdapter.getCount() - 1) {
            // Last screen
            GroupSubscription groupSubscription = new GroupSubscription();
            List<String> subscribedGroupIds = new ArrayList<>();
            List<String> unSubscribedGroupIds = new ArrayList<>();
            // Every group on every page is sorted by its flag, not just the visible page. For
            // example, 6 groups with 2 ticked give lists of 2 and 4 IDs.
            for(List<Group> groupList : mGroupChunkList) {
                for(Group group : groupList) {
                    if(group.isSubscribed())
                        subscribedGroupIds.add(group.getGroupID());
                    else
                        unSubscribedGroupIds.add(group.getGroupID());
                }
            }
            groupSubscription.setSubscribedGroupID(subscribedGroupIds);
            groupSubscription.setUnsubscribedGroupID(unSubscribedGroupIds);
            // Gson serialises both ID lists, and the UTF-8 bytes become a raw JSON request body.
            String jsonString = new Gson().toJson(groupSubscription);
            TypedInput in = null;
            try {
                in = new TypedByteArray("application/json", jsonString.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException pE) {
                pE.printStackTrace();
            }
            // The dialog stays up until one of the two callbacks below dismisses it.
            showProgressDialog();
            RestClient.getInstance(this).getCommonService().subscribeToGroup(in, new Callback<APIResponse>() {
                @Override
                public void success(APIResponse authResult, Response response) {
                    dismissProgressDialog();
                    Intent confirmationIntent = new Intent(NewsFeedGroupActivity.this, GroupConfirmationActivity.class);
                    startActivity(confirmationIntent);
                    // finish removes this screen, so going back from the confirmation does not
                    // return to the group pages.
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    dismissProgressDialog();
                    // On failure the user stays on the last page with their choices kept, and can
                    // tap subscribe again.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            });
         } else {
            // The true flag makes the pager scroll smoothly to the next page.
            mGroupPager.setCurrentItem(mGroupPager.getCurrentItem() + 1, true);
        }
    }

    void fetchGroupList() {
        RestClient.getInstance(this).getCommonService(mPreferenceManager).getGroupList(new Callback<List<Group>>() {
            @Override
            public void success(List<Group> groupList, Response response) {
                // Drop chunks from an earlier fetch so groups are not duplicated
                mGroupChunkList.clear();
                // Only groups whose type is "optional", ignoring case, become pages. Other group
                // types are dropped here.
                List<Group> option = new ArrayList<>();
                for (Group group : groupList) {
                    if (group.getGroupType().equalsIgnoreCase("optional"))
                        option.add(group);
                }
                // createGroupsChunks adds nothing for an empty list, so this check only skips the
                // call.
                if (option.size() > 0)
                    createGroupsChunks(option);

                if (mGroupChunkList.size() > 0) {
                    // A new adapter is made with the filtered group count as its third argument,
                    // replacing the placeholder from field setup.
                    mViewAdapter = new GroupListAdapter(NewsFeedGroupActivity.this, mGroupChunkList, option.size());
                    mGroupPager.setAdapter(mViewAdapter);
                    // The indicator is attached only after setAdapter, because it reads its page
                    // count from the pager it follows.
                    CirclePageIndicator mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
                    mCirclePageIndicator.setViewPager(mGroupPager);
                    mCirclePageIndicator.setRadius(10f);
                    mCirclePageIndicator.setFillColor(Color.WHITE);
                    mCirclePageIndicator.setStrokeColor(Color.WHITE);
                } else { // If groups are not available, skip group subscription
                    // No optional groups, or none returned, means there is nothing to choose, so
                    // the user goes on to the home tab.
                    Intent homeIntent = new Intent(NewsFeedGroupActivity.this, HomeTabActivity.class);
                    startActivity(homeIntent);
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On a failed fetch the old pages stay as they were and only an error toast is
                // shown.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Splits into consecutive pages of four; for example 10 groups give pages of 4, 4 and 2. Each
     * page is a subList view of groupList, so groupList must not be structurally changed afterwards.
     */
    private void createGroupsChunks(List<Group> groupList) {
        for (int i = 0; i < groupList.size(); i += Constant.GROUP_STORY_MAX_GROUP_PER_PAGE) {
            List<Group> chunk = groupList.subList(i, Math.min(groupList.size(), i + Constant.GROUP_STORY_MAX_GROUP_PER_PAGE));
            mGroupChunkList.add(chunk);
        }
    }

    private void showProgressDialog() {
        try {
            // Exceptions from showing the dialog, for example while the activity is finishing, are
            // printed and not rethrown.
            progressDialog = ProgressDialog.show(this,"", "Please wait...");
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    private void dismissProgressDialog() {
        try {
            // The null and isShowing checks let this run safely whether or not showProgressDialog
            // has succeeded.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }
}
