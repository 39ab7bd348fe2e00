/*
 * Shows optional news-feed groups as pages in a ViewPager so the user can set which groups to
 * follow, then sends the result to the server. Each time the activity starts, it fetches the group
 * list, keeps groups of type optional, splits them into pages and builds a new adapter and circle
 * indicator. If no optional groups come back, it moves on to MyStoryActivity. The subscribe button
 * advances one page at a time; on the last page it gathers every group's subscribed flag into two
 * ID lists, posts them as JSON, and opens the confirmation screen on success.
 */
package co.nz.melvono.whstl.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.adapter.GroupListAdapter;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.vo.APIError;
import co.nz.melvono.whstl.mobile.vo.APIResponse;
import co.nz.melvono.whstl.mobile.vo.Group;
import co.nz.melvono.whstl.mobile.vo.GroupSubscription;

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


    /**
     * Filled in by ButterKnife.bind in onCreate, after the layout has been set.
     */
    @Bind(R.id.pagerGroup)
    ViewPager mGroupPager;
    @OnClick(R.id.subscribeGroup)
    public void subscribeGroup() {


        // The button acts as Next until the last page; for example, with three pages it advances
        // from pages 0 and 1 and submits on page 2.
        if (mGroupPager.getCurrentItem() == mViewAdapter.getCount()-1) {
            GroupSubscription groupSubscription = new GroupSubscription();
            List<String> subscribedGroupIds = new ArrayList<>();
            List<String> unSubscribedGroupIds = new ArrayList<>();
            // Goes through every page, so each group ends up in exactly one of the two lists by
            // its subscribed flag.
            for (List<Group> groupList : mGroupChunkList) {
                for (Group group : groupList) {
                    if (group.isSubscribed()) {
                        subscribedGroupIds.add(group.getGroupID());
                    } else {
                        unSubscribedGroupIds.add(group.getGroupID());
                    }
                }
            }

            groupSubscription.setSubscribedGroupID(subscribedGroupIds);
            groupSubscription.setUnsubscribedGroupID(unSubscribedGroupIds);

            // Gson serialises the two ID lists from GroupSubscription, and the JSON is sent as raw
            // UTF-8 bytes marked application/json instead of going through a converter.
            String jsonString = new Gson().toJson(groupSubscription);

            TypedInput in = null;
            try {
                in = new TypedByteArray("application/json", jsonString.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }



            // Both callbacks dismiss the dialog before doing anything else.
            showProgressDialog();
            RestClient.getInstance(this).getCommonService().subscribeToGroup(in, new Callback<APIResponse>() {
                @Override
                public void success(APIResponse apiResponse, Response response) {
                    dismissProgressDialog();

                    Intent confirmationIntent = new Intent(NewsFeedGroupActivity.this, GroupConfirmationActivity.class);
                    startActivity(confirmationIntent);
                    // finish() removes this screen, so going back from the confirmation does not
                    // return to the group pages.
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    dismissProgressDialog();
                    try {
                        // The error body is parsed as APIError. A server message is shown after
                        // the oops prefix, while a null message or any parse failure, such as a
                        // missing body, falls back to the generic server error.
                        final APIError apiError = (APIError) error.getBodyAs(APIError.class);

                        if (apiError.getMessage() != null) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.oops)+" "+apiError.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                    }
                }
            });
        }
        else {
            // Moves to the next page with a smooth scroll.
            mGroupPager.setCurrentItem(mGroupPager.getCurrentItem() + 1, true);
        }
    }

    SharedPreferenceManager mPreferenceManager;
    /**
     * Shared by createGroupsChunks, which fills it, the adapter that shows it and subscribeGroup,
     * which reads the subscribed flags back from it.
     */
    List<List<Group>> mGroupChunkList = new ArrayList<>();
    /**
     * Starts as an adapter over the empty list, so mViewAdapter is never null when subscribeGroup
     * calls getCount before a fetch finishes.
     */
    GroupListAdapter mViewAdapter = new GroupListAdapter(this, mGroupChunkList, 0);
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setContentView(R.layout.activity_group_list);
        ButterKnife.bind(this);
        mPreferenceManager = new SharedPreferenceManager(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fetch runs in onStart, so the list is loaded again every time the activity becomes
        // visible.
        fetchGroupList();
    }

    void fetchGroupList() {
        RestClient.getInstance(this).getCommonService(mPreferenceManager).getGroupList(new Callback<List<Group>>() {
            @Override
            public void success(List<Group> groupList, Response response) {
                List<Group> optionGroupList = new ArrayList<>();
                for (Group group : groupList) {
                    // The comparison ignores case, so "Optional" and "OPTIONAL" also count.
                    if (group.getGroupType().equalsIgnoreCase("optional")) {
                        optionGroupList.add(group);
                    }
                }

                // Drop chunks from an earlier fetch so pages are not duplicated
                mGroupChunkList.clear();
                if(optionGroupList.size() > 0) {
                    createGroupsChunks(optionGroupList);
                }

                if (mGroupChunkList.size() > 0) {
                    // A new adapter is built with the total number of optional groups and replaces
                    // the placeholder one.
                    mViewAdapter = new GroupListAdapter(NewsFeedGroupActivity.this, mGroupChunkList, optionGroupList.size());
                    mGroupPager.setAdapter(mViewAdapter);

                    CirclePageIndicator mCirclePageIndicator = (CirclePageIndicator)
                            findViewById(R.id.indicator);
                    // The indicator is bound after the adapter is set, so it reflects the new page
                    // count.
                    mCirclePageIndicator.setViewPager(mGroupPager);
                    mCirclePageIndicator.setRadius(10);
                    mCirclePageIndicator.setFillColor(Color.WHITE);
                    mCirclePageIndicator.setStrokeColor(Color.WHITE);

                } else {
                    // With no optional groups there is nothing to choose, so the user goes
                    // straight on to MyStoryActivity and this screen is closed.
                    Intent homeIntent = new Intent(NewsFeedGroupActivity.this, MyStoryActivity.class);
                    startActivity(homeIntent);
                    finish();

                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Uses the same error handling as the subscribe request.
                dismissProgressDialog();
                try {
                    final APIError apiError = (APIError) error.getBodyAs(APIError.class);

                    if (apiError.getMessage() != null) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.oops)+" "+apiError.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    private void createGroupsChunks(List<Group> groupList) {
        // Splits the list into pages of at most GROUP_STORY_MAX_GROUP_PER_PAGE groups. For
        // example, if that constant were 3, seven groups would give the ranges [0,3), [3,6) and
        // [6,7). subList returns views backed by optionGroupList.
        for (int i = 0; i < groupList.size(); i +=Constant.GROUP_STORY_MAX_GROUP_PER_PAGE) {
            List<Group> chunk = groupList.subList(i, Math.min(groupList.size(), i + Constant.GROUP_STORY_MAX_GROUP_PER_PAGE));
            mGroupChunkList.add(chunk);
        }
    }

    private void showProgressDialog() {
        try {
            // Showing the dialog can throw, for example when the window is gone, and the catch
            // keeps that from crashing the submit.
            progressDialog = ProgressDialog.show(this, "", "Please wait...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgressDialog() {

        try {
            // The null and isShowing checks let this run even when no dialog was shown.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
