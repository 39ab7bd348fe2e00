/*
 * Shows each Group's groupName in the txtRowTitle view of the row layout given to the constructor,
 * reusing recycled rows.
 */
package co.nz.melvono.whstl.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.Group;

import java.util.List;

/**
 * List of all groups (channels). Each row shows the group name.
 */
public class AllStoryListAdapter extends ArrayAdapter<Group> {
    /**
     * Kept because getView inflates rows itself instead of letting ArrayAdapter do it; the layout
     * must contain txtRowTitle.
     */
    private final int rowLayout;

    public AllStoryListAdapter(Context context, int layout, List<Group> groupList) {
        super(context, layout, groupList);
        rowLayout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled one; a reused row has its text and
        // font reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        }
        TextView groupName = (TextView) convertView.findViewById(R.id.txtRowTitle);
        groupName.setText(getItem(position).getGroupName());
        Util.setPrimaryTextStyle(getContext(), groupName);
        return convertView;
    }
}
