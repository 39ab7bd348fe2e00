/*
 * Lists the groups of one item category in a pull-to-refresh ListFragment and opens
 * GroupStaffOfferListActivity for the tapped group. onCreate reads the category and its title from
 * the arguments, and onCreateView sets up the swipe layout. onResume and each swipe gesture call
 * fetchGroupList, which loads the groups from the common REST service. Its success callback stores
 * them in mGroups and sets a new list adapter. onListItemClick looks up mGroups by position and
 * forwards the group's name and id together with the category and title.
 */
package co.nz.melvono.whstl.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.adapter.StaffOfferGroupsListAdapter;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.story.GroupStaffOfferListActivity;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.vo.Group;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StaffOfferGroupsFragment extends ListFragment {

    private SwipeRefreshLayout mSwipeView;
    private List<Group> mGroups;
    private SharedPreferenceManager mPreferenceManager;
    private String itemCategory;
    private String itemCategoryTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceManager = new SharedPreferenceManager(getActivity());
        // Arguments must be present or this throws; a missing key only yields null, which is later
        // sent to the service and to the next activity.
        itemCategory = getArguments().getString(Constant.ITEM_CATEGORY);
        itemCategoryTitle = getArguments().getString(Constant.ITEM_CATEGORY_TITLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Android calls onCreate, then onCreateView, then onResume, so mSwipeView is already set
        // when the callbacks below use it.
        fetchGroupList();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_story_fragment, container, false);
        mPreferenceManager = new SharedPreferenceManager(getActivity());
        mSwipeView = (SwipeRefreshLayout) view.findViewById(R.id.groupsSwipe);
        mSwipeView.setEnabled(true);
        mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                fetchGroupList();
            }
        });
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void fetchGroupList() {
        RestClient.getInstance(getActivity())
                .getCommonService(mPreferenceManager)
                .getItemCategoryList(itemCategory, new Callback<List<Group>>() {
                    @Override
                    public void success(List<Group> groupList, Response response) {
                        // mGroups and the adapter get the same list, so click positions match the
                        // rows shown.
                        mGroups = groupList;
                        mSwipeView.setRefreshing(false);
                        // A detached fragment has no activity, so no adapter is made without a
                        // Context.
                        if (getActivity() != null) {
                            StaffOfferGroupsListAdapter adapter = new StaffOfferGroupsListAdapter(getActivity(),
                                    R.layout.all_story_row, groupList);
                            setListAdapter(adapter);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the previous list and mGroups are left unchanged.
                        mSwipeView.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent groupStoryIntent = new Intent(getActivity(), GroupStaffOfferListActivity.class);
        // The group extras use the literal keys "groupName" and "groupID", so the receiving
        // activity must read exactly these strings.
        groupStoryIntent.putExtra("groupName", mGroups.get(position).getTitle());
        groupStoryIntent.putExtra("groupID", mGroups.get(position).getId());
        groupStoryIntent.putExtra(Constant.ITEM_CATEGORY_TITLE, itemCategoryTitle);
        groupStoryIntent.putExtra(Constant.ITEM_CATEGORY, itemCategory);
        startActivity(groupStoryIntent);
    }
}
