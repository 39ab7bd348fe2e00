package co.nz.melvono.whstl.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.story.Story;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One row per offer, in list order: its image, heading and company. The row layout is passed in
 * (all_offers_row on phones, tab_grid_staff_offers_item on tablets) and must hold the ids
 * offerImage, offerHeading and offerCompany.
 */
public class AllStaffOffersListAdapter extends ArrayAdapter<Story> {

    private final int resource;

    public AllStaffOffersListAdapter(Context context, int resource, List<Story> offers) {
        super(context, resource, offers);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Story offer = getItem(position);
        Picasso.with(getContext()).load(offer.getThumbnail()).into((ImageView) convertView.findViewById(R.id.offerImage));
        TextView heading = (TextView) convertView.findViewById(R.id.offerHeading);
        TextView company = (TextView) convertView.findViewById(R.id.offerCompany);
        heading.setText(offer.getHeading());
        company.setText(offer.getSubtitle());
        Util.setSecondaryTextStyle(getContext(), heading);
        Util.setPrimaryTextStyle(getContext(), company);
        return convertView;
    }
}
