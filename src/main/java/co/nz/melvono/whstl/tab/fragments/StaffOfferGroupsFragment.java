/*
 * Shows a swipe-refreshable list of staff offers for one item category, and a tap opens the chosen
 * offer in TabStaffOfferActivity. The current group filter lives in currentCategory, which starts
 * null and is changed only by an "update-staff-offers-list" local broadcast carrying a "GROUP_ID"
 * extra. onResume, a swipe and each broadcast all go through fetchStaffOffers, which either
 * requests every offer of the category or requests the offers of one group. Both success callbacks
 * replace the shared offers list that the row click reads by position.
 */
package co.nz.melvono.whstl.tab.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.adapter.AllStaffOffersListAdapter;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.vo.story.Story;
import co.nz.melvono.whstl.tab.story.TabStaffOfferActivity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class StaffOfferGroupsFragment extends Fragment {
    private ListView listView;
    private SharedPreferenceManager mPreferenceManager;
    private SwipeRefreshLayout swipeView;
    /**
     * Null until a broadcast arrives, which makes every fetch before then load all offers.
     */
    private String currentCategory;
    private String itemCategory, itemCategoryTitle;
    /**
     * Holds the list from the latest successful reply; a click looks up its position in it, so it
     * has to match what the list's adapter shows.
     */
    private List<Story> offers;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.staff_offer_fragment, container, false);
        mPreferenceManager = new SharedPreferenceManager(getActivity());
        // Registering here pairs with the unregister in onDestroyView, so the receiver is active
        // only while the view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("update-staff-offers-list"));
        itemCategory = getArguments().getString("item-category");
        itemCategoryTitle = getArguments().getString("title");
        swipeView = (SwipeRefreshLayout) v.findViewById(R.id.groupsSwipe);
        swipeView.setEnabled(true);
        listView = (ListView) v.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent storyIntent = new Intent(getActivity(), TabStaffOfferActivity.class);
                // The id is taken from offers at the clicked position and sent together with the
                // category and title passed on from this fragment's arguments.
                storyIntent.putExtra("storyId", offers.get(position).getStoryID());
                storyIntent.putExtra("item-category", itemCategory);
                storyIntent.putExtra("title", itemCategoryTitle);
                startActivity(storyIntent);
            }
        });
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads with the current filter, and each callback below turns the
                // spinner off again on both success and failure.
                fetchStaffOffers(currentCategory);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading in onResume uses currentCategory as the last broadcast left it, so a returning
        // user sees the same filter.
        fetchStaffOffers(currentCategory);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives null here, which fetchStaffOffers treats as all offers.
            currentCategory = intent.getStringExtra("GROUP_ID");
            fetchStaffOffers(currentCategory);
        }
    };

    private void fetchStaffOffers(String groupId) {
        // Null, empty and the "all-group-id" entry added by StaffOfferFilterFragment all mean no
        // filter; any other string is sent as a single group id.
        if (groupId == null || groupId.isEmpty() || groupId.equals("all-group-id")) {
            fetchAllStaffOffers();
        } else {
            fetchStaffOffersByCategory(groupId);
        }
    }

    private void fetchStaffOffersByCategory(String groupId) {
        // Builds a body such as {"categories":["g42"]} for group id "g42"; an empty id would give
        // an empty categories array.
        JSONObject jsonObj = new JSONObject();
        JSONArray arr = new JSONArray();
        if (groupId != null && !groupId.isEmpty()) {
            arr.put(groupId);
        }
        try {
            jsonObj.put("categories", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObj.toString();
        TypedInput in = null;
        // The JSON text goes out as UTF-8 bytes with an application/json type; if encoding failed,
        // in would stay null and be passed on as it is.
        try {
            in = new TypedByteArray("application/json", json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RestClient.getInstance(getActivity()).getCommonService(mPreferenceManager)
                .getStaffOffersByCategoryId(itemCategory, in, new Callback<List<Story>>() {
                    @Override
                    public void success(List<Story> staffOffers, Response response) {
                        swipeView.setRefreshing(false);
                        // The previous result list is cleared in place before the reference is
                        // replaced with the new reply.
                        if (offers != null) {
                            offers.clear();
                        }
                        offers = staffOffers;
                        // A null or empty result shows a toast and leaves the list's adapter in
                        // place, told that its list was emptied.
                        if (offers != null && offers.size() > 0) {
                            if (getActivity() != null) {
                                AllStaffOffersListAdapter adapter =
                                        new AllStaffOffersListAdapter(getActivity(),
                                                R.layout.all_offers_row, offers);
                                listView.setAdapter(adapter);
                            }
                        } else {
                            if (listView.getAdapter() != null) {
                                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                            }
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.no_staff_offers, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failure stops the spinner but leaves offers and the current adapter
                        // unchanged.
                        swipeView.setRefreshing(false);
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void fetchAllStaffOffers() {
        RestClient.getInstance(getActivity()).getCommonService(mPreferenceManager)
                .getAllOffers(itemCategory, new Callback<List<Story>>() {
                    @Override
                    public void success(List<Story> staffOffers, Response response) {
                        swipeView.setRefreshing(false);
                        if (offers != null) {
                            offers.clear();
                        }
                        offers = staffOffers;
                        if (offers != null && offers.size() > 0) {
                            if (getActivity() != null) {
                                AllStaffOffersListAdapter adapter =
                                        new AllStaffOffersListAdapter(getActivity(),
                                                R.layout.all_offers_row, offers);
                                listView.setAdapter(adapter);
                            }
                        } else {
                            if (listView.getAdapter() != null) {
                                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                            }
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.no_staff_offers, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        swipeView.setRefreshing(false);
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is registered again each time the view is created
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        }
        System.gc();
    }
}
