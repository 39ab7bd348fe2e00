/*
 * Shows groups as rows, each with a name and a toggle, and turns every toggle tap into a subscribe
 * or unsubscribe request. onBindViewHolder fills a row from the Group at its position and attaches
 * a click listener that calls subscribeGroup. subscribeGroup flips the Group's isSubscribed flag,
 * refreshes the list and posts a JSON GroupSubscription through RestClient. The list is the very
 * object passed to the constructor, so these flag changes are visible to anyone else holding that
 * list.
 */
package co.nz.melvono.whstl.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.APIError;
import co.nz.melvono.whstl.mobile.vo.APIResponse;
import co.nz.melvono.whstl.mobile.vo.Group;
import co.nz.melvono.whstl.mobile.vo.GroupSubscription;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * Adapter with {@link RecyclerView.ViewHolder} class and binds the
 * group filter data to ViewHolder instance
 */
public class GroupFilterRecyclerAdapter extends RecyclerView.Adapter<GroupFilterRecyclerAdapter
        .ViewHolder> {


    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so
     * changes only show after a notify call.
     */
    private List<Group> mGroupList;
    private Context mContext;
    /**
     * Handed to getCommonService when the subscribe request is built.
     */
    private SharedPreferenceManager mPreferenceManager;


    /**
     * Constructor of this class, initializes a list of Groups
     * @param myDataset
     * @param context
     */
    public GroupFilterRecyclerAdapter(List<Group> myDataset, Context context, SharedPreferenceManager
            sharedPreferenceManager) {
        mGroupList = myDataset;
        mContext = context;
        mPreferenceManager = sharedPreferenceManager;
    }

    /**
     * ViewHolder class which binds the views of each row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.toggleBtn) ToggleButton mGroupToggle;
        @Bind(R.id.groupName) TextView mGroupName;

        public ViewHolder(View v) {
            super(v);
            // Fills mGroupToggle and mGroupName from v through the matching ViewBinder.
            ButterKnife.bind(this, v);
        }
    }

    @Override
    public GroupFilterRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_filter_recycler_adapter, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Util.setSecondaryTextStyle(mContext,holder.mGroupName);
        final Group group = mGroupList.get(position);
        holder.mGroupName.setText(group.getGroupName());
        // The checked state and name colour are set from the model on every bind, because recycled
        // rows would otherwise keep another group's state.
        holder.mGroupToggle.setChecked(group.isSubscribed());
        // Clears the toggle's label and its on and off texts, so the button shows no text.
        setToggleTextNull(holder.mGroupToggle);
        if (group.isSubscribed()) {
            holder.mGroupName.setTextColor(mContext.getResources().getColor(R.color
                    .toggle_menu_selected_color));
        } else {
            holder.mGroupName.setTextColor(mContext.getResources().getColor(R.color
                    .toggle_menu_unselected_color));
        }
        // setOnClickListener replaces any earlier listener, so a recycled row always acts on the
        // group it is currently bound to.
        holder.mGroupToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already gives the state after the tap, because a ToggleButton flips
                // itself before its click listener runs.
                if (((ToggleButton)v).isChecked()) {
                    subscribeGroup(group, true);
                    holder.mGroupName.setTextColor(mContext.getResources().getColor(R.color
                            .primary_color));
                } else {
                    subscribeGroup(group, false);
                    holder.mGroupName.setTextColor(Color.GRAY);
                }
            }
        });
    }

    /**
     * Subscribe the selected group is notified as checked or un checked.
     *
     * @param group - the group to subscribe or unsubscribe.
     * @param isChecked - indicates the visitor has subscribed for selected groups
     */

    public void subscribeGroup(final Group group, final boolean isChecked) {
        // The Group flag is set and the list refreshed before the request is sent. A refusal or
        // a failure sets it back.
        GroupSubscription groupSubscription= new GroupSubscription();
        List<String> subscribedGroupId = new ArrayList<>();
        List<String> unSubscribedGroupId = new ArrayList<>();
        // Exactly one list receives the id and the other is sent empty. For example, unchecking
        // group 42 sends an empty subscribed list and an unsubscribed list holding 42.
        if (isChecked) {
            subscribedGroupId.add(group.getGroupID());
            group.setIsSubscribed(true);
            notifyDataSetChanged();
        } else {
            group.setIsSubscribed(false);
            notifyDataSetChanged();
            unSubscribedGroupId.add(group.getGroupID());
        }
        groupSubscription.setSubscribedGroupID(subscribedGroupId);
        groupSubscription.setUnsubscribedGroupID(unSubscribedGroupId);
        String jsonString = new Gson().toJson(groupSubscription);

        // The JSON goes out as a raw UTF-8 body with content type application/json instead of
        // being converted by Retrofit.
        TypedInput in = null;
        try {
            in = new TypedByteArray("application/json", jsonString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The callbacks run after this method has returned; each rollback sets the flag to
        // !isChecked, which is its value before this call.
        RestClient.getInstance(mContext).getCommonService(mPreferenceManager).subscribeToGroup(in, new Callback<APIResponse>() {
            @Override
            public void success(APIResponse apiResponse, Response response) {
                // A reply with success set to false counts as a refusal: the flag is restored and
                // the server's message is shown.
                if(!apiResponse.getSuccess()) {
                    group.setIsSubscribed(!isChecked);
                    notifyDataSetChanged();
                    Toast.makeText(mContext, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                group.setIsSubscribed(!isChecked);
                notifyDataSetChanged();
                try {
                    // If the error body cannot be read as an APIError, or reading it gives null,
                    // the exception that follows is caught and the generic server_error toast is
                    // shown.
                    APIError apiError = (APIError) error.getBodyAs(APIError.class);
                    if (apiError.getMessage() != null) {
                        Toast.makeText(mContext, mContext.getString(R.string.oops) + " " + apiError.getMessage(), Toast
                                .LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.server_error),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, mContext.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void setToggleTextNull(ToggleButton toggleButton) {
        toggleButton.setText(null);
        toggleButton.setTextOn(null);
        toggleButton.setTextOff(null);
    }

    @Override
    public int getItemCount() {
        // One row for each Group in the list.
        return mGroupList.size();
    }
}
