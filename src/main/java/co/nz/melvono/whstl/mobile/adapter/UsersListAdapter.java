/*
 * Lists users as rows showing company, name and a reward button. The button opens AwardNowActivity
 * with the tapped user and the shared UserData as serializable extras. Rows are inflated from the
 * layout given at construction and reuse a ViewHolder whose fields ButterKnife binds from the ids
 * company, user and reward.
 */
package co.nz.melvono.whstl.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.awards.AwardNowActivity;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.UserData;
import co.nz.melvono.whstl.mobile.vo.Users;

import java.util.ArrayList;

public class UsersListAdapter extends ArrayAdapter<Users> {
    private final int rowLayout;
    private final ArrayList<Users> usersList;
    private final UserData userData;
    /**
     * Extra keys under which AwardNowActivity receives the tapped user and the shared user data.
     */
    public static final String USER = "USER";
    public static final String USER_DATA = "USER_DATA";
    public UsersListAdapter(Context context, int layout, ArrayList<Users> usersList, UserData userData) {
        super(context, layout, usersList);
        rowLayout = layout;
        this.usersList = usersList;
        this.userData = userData;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       final ViewHolder viewHolder;
        if (convertView == null) {
            // Passing the parent with false applies its layout parameters without attaching the
            // row, since the list attaches it itself.
            convertView = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();
        final Users user = usersList.get(position);
        // A null entry skips all binding, so a recycled row keeps the text and listener of the
        // user it showed before.
        if (user!= null) {
            viewHolder.company.setText(user.getCompany());
            viewHolder.user.setText(user.getName());
            // A new listener on every bind captures the current user, so a recycled row opens the
            // award screen for the user it now shows.
            viewHolder.rewardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), AwardNowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(USER, user);
                    bundle.putSerializable(USER_DATA, userData);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }
            });
            Util.setPrimaryButtonTextStyle(getContext(), viewHolder.rewardButton);
            Util.setPrimaryTextStyle(getContext(), viewHolder.company);
            Util.setPrimaryTextStyle(getContext(), viewHolder.user);
        }
        return convertView;
    }
    static class ViewHolder {
        @Bind(R.id.company)
        TextView company;
        @Bind(R.id.user)
        TextView user;
        @Bind(R.id.reward)
        Button rewardButton;

        /**
         * Binding in the constructor fills the three annotated fields before getView first reads
         * them.
         */
        public ViewHolder(View view) {ButterKnife.bind(this, view);}
    }
}
