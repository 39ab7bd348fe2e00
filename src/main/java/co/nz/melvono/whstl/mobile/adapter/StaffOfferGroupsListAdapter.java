/*
 * Lists item categories, one Group per row, showing each one's title.
 */
package co.nz.melvono.whstl.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.vo.Group;

import java.util.List;

/**
 * Offer categories: each row of the given layout (all_story_row) shows one category's title.
 */
public class StaffOfferGroupsListAdapter extends ArrayAdapter<Group> {

    public StaffOfferGroupsListAdapter(Context context, int resource, List<Group> groups) {
        // Giving ArrayAdapter the txtRowTitle id lets it inflate and recycle the rows itself.
        super(context, resource, R.id.txtRowTitle, groups);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class fills txtRowTitle with the item's toString(); the next line replaces it
        // with getTitle().
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(R.id.txtRowTitle)).setText(getItem(position).getTitle());
        return row;
    }
}
