/*
 * Fetches the group list once, when the view is created, and keeps only the groups whose type is
 * "optional", compared case-insensitively. It shows them in a vertical RecyclerView through
 * GroupFilterRecyclerAdapter, which also receives the shared-preference manager. A failed request
 * is ignored, leaving the list without an adapter. Nothing here reloads the list afterwards.
 */
package co.nz.melvono.whstl.tab.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.vo.Group;
import co.nz.melvono.whstl.tab.adapter.GroupFilterRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FilterFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private SharedPreferenceManager preferenceManager;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_filters, container, false);
        preferenceManager = new SharedPreferenceManager(getActivity());
        mRecyclerView = (RecyclerView) v.findViewById(R.id.groupListRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        fetchGroupList();
        return v;
    }

    private void fetchGroupList() {
        RestClient.getInstance(getActivity()).getCommonService(preferenceManager).getGroupList(new Callback<List<Group>>() {
            @Override
            public void success(List<Group> groupList, Response response) {
                // Filters into a new list so the server's full group list is not altered. For
                // example, groups of types "optional", "Optional" and "core" yield two entries.
                List<Group>optionGroupList=new ArrayList<>();
                for(Group group:groupList)
                {
                  if(group.getGroupType().equalsIgnoreCase("optional"))
                  {
                      optionGroupList.add(group);
                  }
                }
             mAdapter = new GroupFilterRecyclerAdapter(optionGroupList,getActivity(), preferenceManager);
             mRecyclerView.setAdapter(mAdapter);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
