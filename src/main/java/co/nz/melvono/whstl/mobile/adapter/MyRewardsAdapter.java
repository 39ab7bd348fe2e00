/*
 * Shows a list of MyAward entries, one row each, using the view-holder pattern. getView reuses an
 * offered row together with its ViewHolder. It then fills in the company, full name, points, date
 * and an optional reason, and applies the primary text style to each field.
 */
package co.nz.melvono.whstl.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.MyAward;

import java.util.ArrayList;

public class MyRewardsAdapter extends ArrayAdapter<MyAward> {

    /**
     * The same list that is given to ArrayAdapter; getView reads it directly by position.
     */
    private final ArrayList<MyAward> myAwards;
    private final int resource;


    public MyRewardsAdapter(Context context, int resource, ArrayList<MyAward> myAwards) {
        super(context, resource, myAwards);
        this.resource = resource;
        this.myAwards = myAwards;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyRewardsAdapter.ViewHolder viewHolder;
        View rowView = convertView;
        // New rows are inflated from the layout id passed to the constructor and keep their
        // ViewHolder in the tag; recycled rows get it back from the tag.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(resource, parent, false);
            viewHolder = new MyRewardsAdapter.ViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (MyRewardsAdapter.ViewHolder) rowView.getTag();
        }
        MyAward reward = myAwards.get(position);
        // A null entry skips all filling, and the row is returned as it is.
        if(reward != null) {
            viewHolder.company.setText(reward.getCompanyName());
            viewHolder.user.setText(reward.getFirstName() + " " + reward.getLastName());

            if(reward.getReason() != null && !reward.getReason().isEmpty()) {
                viewHolder.message.setVisibility(View.VISIBLE);
                viewHolder.message.setText(reward.getReason());
            } else {
                // Recycled rows must not keep a previous reward's message
                viewHolder.message.setVisibility(View.GONE);
            }

            // Points get a " pts" suffix, so 150 is shown as "150 pts".
            viewHolder.points.setText(reward.getPoints() + " pts");
            // The value from getDate goes through Long.valueOf before Util formats it as a date
            // string.
            viewHolder.date.setText(Util.convertISODatetoString(Long.valueOf(reward.getDate())));

            Util.setPrimaryTextStyle(getContext(),viewHolder.company);
            Util.setPrimaryTextStyle(getContext(),viewHolder.user);
            Util.setPrimaryTextStyle(getContext(),viewHolder.message);
            Util.setPrimaryTextStyle(getContext(),viewHolder.points);
            Util.setPrimaryTextStyle(getContext(),viewHolder.date);
        }
        return rowView;
    }

    /**
     * Holds the five views of one row so a reused row needs no new lookups; ButterKnife.bind fills
     * them from the row view.
     */
    static class ViewHolder {
        @Bind(R.id.company)
        TextView company;
        @Bind(R.id.user)
        TextView user;
        @Bind(R.id.date)
        TextView date;
        @Bind(R.id.points)
        TextView points;
        @Bind(R.id.message)
        TextView message;

        public ViewHolder(View rowView) {
            ButterKnife.bind(this, rowView);
        }
    }
}
