/*
 * Binds each group to a row showing its title and turns a tap into local broadcasts. The adapter
 * holds the list and context it was given; each bind restyles the title and installs a fresh click
 * listener carrying that row's group, which sends the feed update with the group id, then the
 * title update with its name, then, in portrait, the drawer-close request.
 */
package co.nz.melvono.whstl.tab.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.Group;

import java.util.List;

/**
 * Category rows of the staff offers / agencies filter. A tap tells StaffOfferGroupsFragment to
 * load that category and StaffOffersActivity to rename its sub-header, and closes the filter
 * drawer in portrait.
 */
public class StaffOffersFilterRecyclerAdapter extends RecyclerView.Adapter<StaffOffersFilterRecyclerAdapter
        .ViewHolder> {

    /**
     * Kept by reference, so changes to the caller's list show up only after the adapter is
     * notified.
     */
    private List<Group> mGroupList;
    private Context mContext;

    public StaffOffersFilterRecyclerAdapter(List<Group> groups, Context context) {
        mGroupList = groups;
        mContext = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mGroupName;

        public ViewHolder(View v) {
            super(v);
            mGroupName = (TextView) v.findViewById(R.id.groupName);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tab_staff_offers_filter_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the listener below captures this row's group; for example, binding position 2
        // makes a tap send the id and title of the third group.
        final Group group = mGroupList.get(position);
        Util.setSecondaryTextStyle(mContext, holder.mGroupName);
        holder.mGroupName.setText(group.getTitle());
        // A recycled row gets a new listener on every bind, so a tap never reports the group it
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
                // Receivers are matched by action string, so these Constant values must match what
                // the listening fragment and activity register.
                Intent listIntent = new Intent(Constant.UPDATE_STAFF_OFFERS_FEED);
                listIntent.putExtra(Constant.GROUP_ID, group.getId());
                broadcastManager.sendBroadcast(listIntent);
                Intent titleIntent = new Intent(Constant.UPDATE_STAFF_OFFERS_TITLE);
                titleIntent.putExtra(Constant.GROUP_NAME, group.getTitle());
                broadcastManager.sendBroadcast(titleIntent);
                // In portrait the filter sits in the right drawer.
                if (Util.getRotation(mContext) == 0) {
                    broadcastManager.sendBroadcast(new Intent(Constant.BROADCAST_CLOSE_NAVIGATION));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mGroupList.size();
    }
}
