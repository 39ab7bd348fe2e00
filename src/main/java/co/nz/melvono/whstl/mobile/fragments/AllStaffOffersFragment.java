/*
 * Shows the staff offers of one item category in a pull-to-refresh list and opens a tapped offer
 * in StaffOfferActivity. onCreateView builds the views and reads the category and its title from
 * the fragment arguments. onResume and each swipe gesture call getAllOffers, which asks the common
 * REST service for that category's offers. The success callback replaces the offers field and the
 * adapter, and both callbacks stop the refresh spinner. The click listener reads rows by position
 * from the same offers field, so that field and the adapter's data have to stay in step.
 */
package co.nz.melvono.whstl.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.adapter.AllStaffOffersListAdapter;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.story.StaffOfferActivity;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.vo.story.Story;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AllStaffOffersFragment extends Fragment {

    private SwipeRefreshLayout swipeView;
    /**
     * Stays null until the first successful load; it is written by the success callback and read
     * by the click listener.
     */
    private List<Story> offers;
    private String itemCategory;
    private String itemCategoryTitle;
    private SharedPreferenceManager mPreferenceManager;
    ListView listView ;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.staff_offer_fragment, container, false);
        mPreferenceManager = new SharedPreferenceManager(getActivity());
        this.listView = (ListView) view.findViewById(R.id.list);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tap position can index offers directly because the adapter was built from
                // this same list, so row n is offers element n.
                Intent storyIntent = new Intent(getActivity(), StaffOfferActivity.class);
                storyIntent.putExtra(Constant.EXTRA_STORY_ID, offers.get(position)
                        .getStoryID());
                storyIntent.putExtra(Constant.ITEM_CATEGORY, itemCategory);
                storyIntent.putExtra(Constant.ITEM_CATEGORY_TITLE, itemCategoryTitle);
                startActivity(storyIntent);
            }
        });

        this.swipeView = (SwipeRefreshLayout) view.findViewById(R.id.groupsSwipe);
        swipeView.setEnabled(true);
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getAllOffers();
            }
        });

        // A missing arguments Bundle throws here, while a missing key only leaves the field null;
        // that null is then sent to the service and forwarded in the Intent.
        itemCategory = getArguments().getString(Constant.ITEM_CATEGORY);
        itemCategoryTitle = getArguments().getString(Constant.ITEM_CATEGORY_TITLE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on first display and again each time the fragment returns to the
        // foreground, so the list reloads every time.
        getAllOffers();
    }

    private void getAllOffers() {
        RestClient.getInstance(getActivity())
                .getCommonService(mPreferenceManager)
                .getAllOffers(itemCategory, new Callback<List<Story>>() {
                    @Override
                    public void success(List<Story> staffOffers, Response response) {
                        swipeView.setRefreshing(false);
                        // This clears the list the current adapter still holds before the field is
                        // pointed at the new result.
                        if(offers != null)
                            offers.clear();

                        offers = staffOffers;

                        // A null or empty result shows a toast, while still attached, instead of
                        // building a new adapter.
                        if (offers != null && offers.size() > 0) {
                            // Once the fragment is detached getActivity returns null, so no
                            // adapter is built without a Context.
                            if (getActivity() != null) {
                                AllStaffOffersListAdapter adapter =
                                        new AllStaffOffersListAdapter(getActivity(),
                                                R.layout.all_offers_row,
                                                offers);
                                listView.setAdapter(adapter);
                            }
                        } else if (getActivity() != null) {
                            // The old adapter's list was emptied above, so no row is left to tap.
                            listView.setAdapter(null);
                            Toast.makeText(getActivity(), R.string.no_staff_offers, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed call only stops the spinner; no message is shown.
                        swipeView.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This only asks the VM to run garbage collection, and the VM may ignore the request.
        System.gc();
    }
}
