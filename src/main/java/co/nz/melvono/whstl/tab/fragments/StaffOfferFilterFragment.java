/*
 * Lists the groups of an item category as filters. onCreateView reads the category, tab text and
 * title from the fragment arguments and sets up the RecyclerView, then each onResume requests the
 * category's groups through RestClient. When the groups arrive, a made-up first entry with the id
 * "all-group-id" is put at the front, and the list is shown through
 * StaffOffersFilterRecyclerAdapter.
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
import android.widget.ImageView;
import android.widget.TextView;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.vo.Group;
import co.nz.melvono.whstl.tab.adapter.StaffOffersFilterRecyclerAdapter;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StaffOfferFilterFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private SharedPreferenceManager preferenceManager;
    private String itemCategory;
    private String itemTabText;
    private String itemCategoryTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.staff_offer_fragment_filters, container, false);
        preferenceManager = new SharedPreferenceManager(getActivity());
        mRecyclerView = (RecyclerView) v.findViewById(R.id.groupListRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // getArguments() must have been set before the view is created; any of the three keys may
        // be missing, which gives a null string.
        itemCategory = getArguments().getString("item-category");
        itemTabText = getArguments().getString("tab2");
        itemCategoryTitle = getArguments().getString("title");
        mRecyclerView.setLayoutManager(layoutManager);
        TextView text = (TextView) v.findViewById(R.id.txt_filter);
        // With tab text "Deals" the header reads "Browse Deals"; a missing "tab2" argument gives
        // "Browse null".
        text.setText("Browse " + itemTabText);
        ImageView iv = (ImageView) v.findViewById(R.id.filter);
        iv.setImageResource(R.drawable.staff_offer);
        return v;
    }

    @Override
    public void onResume() {
        // Fetching in onResume means the group list is requested again each time the fragment
        // returns to the foreground.
        super.onResume();
        fetchGroupList();
    }

    private void fetchGroupList() {
        RestClient.getInstance(getActivity()).getCommonService(preferenceManager)
                .getItemCategoryList(itemCategory, new Callback<List<Group>>() {
                    @Override
                    public void success(List<Group> groups, Response response) {
                        // Nothing is shown once the fragment has left its activity.
                        if (getActivity() == null) {
                            return;
                        }
                        Group allGroup = new Group();
                        // The entry is titled "All" unless the category title equals the
                        // staff-offers menu string, in which case it takes the first staff-offer
                        // tab label.
                        if (!itemCategoryTitle.equals(getString(R.string.menu_staff_offers)) || !"wpp".equals("wpp")) {
                            allGroup.setTitle("All");
                        } else {
                            allGroup.setTitle(getString(R.string.staff_offer_tab1));
                        }
                        // StaffOfferGroupsFragment treats this same id, like a null or empty one,
                        // as a request for all offers.
                        allGroup.setId("all-group-id");
                        // Inserting at index 0 shifts the server's groups down by one, so a reply
                        // of three groups gives four rows with the all-entry first.
                        groups.add(0, allGroup);
                        mAdapter = new StaffOffersFilterRecyclerAdapter(groups, getActivity());
                        mRecyclerView.setAdapter(mAdapter);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }
}
