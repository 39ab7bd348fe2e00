/*
 * Pages groups in a ViewPager and builds each page's rows by hand from a list already split into
 * chunks. instantiateItem inflates a page, binds its views into the adapter's own fields, styles
 * the headings, and fills rootGroupContainer through createView. Each group becomes a
 * CheckedTextView tagged with its chunk and index, and onClick uses that tag to flip the matching
 * Group's isSubscribed flag. Mandatory and corporate groups are shown checked, and clicks on them
 * change nothing.
 */
package co.nz.melvono.whstl.mobile.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.Group;

import java.util.List;

/**
 * List Adapter to display the groups with their names and pager.
 */
public class GroupListAdapter extends PagerAdapter implements View.OnClickListener {


    private Context mContext;
    /**
     * The outer index is the page and the inner list holds that page's groups. getCount does not
     * read this list, so it must contain at least getCount() chunks or instantiateItem fails.
     */
    private List<List<Group>> mGroupsChunkList;
    /**
     * These four fields point at the views of the page bound last by instantiateItem, not at the
     * views of every page.
     */
    @Bind(R.id.group_container)
    LinearLayout rootGroupContainer;
    @Bind(R.id.group_heading1)
    TextView groupHeading1;
    @Bind(R.id.group_heading2)
    TextView groupHeading2;
    @Bind(R.id.pageDescription)
    TextView txtPageDescription;

    /**
     * Total number of groups; getCount turns it into a page count at four groups per page.
     */
    private int mListSize;

    public GroupListAdapter(Context context, List<List<Group>> groupList, int listSize) {
        mContext = context;
        mGroupsChunkList = groupList;
        mListSize = listSize;

    }


    @Override
    public int getCount() {
        // With four groups per page, 9 groups give 9 / 4.0 = 2.25, which rounds up to 3 pages; 0
        // groups give 0 pages.
        float listCount = mListSize / 4.0F;
        int viewPagerCount = (int) Math.ceil(listCount);
        return viewPagerCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view returned by instantiateItem is its own key. This cast, and the one in
        // destroyItem, require the root of list_pager_adapter to be a LinearLayout.
        return view == (LinearLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.list_pager_adapter, container, false);
        // Must run before setFonts and createGroupList, because both use the fields this call
        // fills.
        ButterKnife.bind(this, viewLayout);
        setFonts();
        createGroupList(position);
        ((ViewPager) container).addView(viewLayout);
        return viewLayout;
    }

    private void createGroupList(final int position) {
        createView(mGroupsChunkList.get(position), position);
    }


    /**
     * Walks the chunk once, holding at most one short-named view in singleCheckedView until a
     * second short name arrives, then placing the two side by side in one row. For the names A, 'B
     * C D' and E: A waits, 'B C D' gets its own row at once, and E joins A in the next row. Rows
     * therefore follow the order in which they are completed, not the input order.
     */
    private void createView(List<Group> groupList, final int chunkPosition) {

        CheckedTextView singleCheckedView = null;

        int rowCount = 0;
        CheckedTextView groupNameCheckedView;
        for (int i = 0; i < groupList.size(); i++) {

            LinearLayout.LayoutParams groupTVParams;
            final Group group = groupList.get(i);

            groupNameCheckedView = new CheckedTextView(mContext);
            groupTVParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams
                    .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            setTextViewClicks(groupNameCheckedView, group.getGroupType());

            groupNameCheckedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
                    .getDimension(R.dimen.txt_group_normal));
            groupNameCheckedView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.group_selector));
            groupNameCheckedView.setText(group.getGroupName());
            groupNameCheckedView.setSingleLine(true);
            Util.setPrimaryTextStyle(mContext, groupNameCheckedView);
            groupNameCheckedView.setEllipsize(TextUtils.TruncateAt.END);
            // The id is the view's index within this chunk, from 0 to size - 1.
            groupNameCheckedView.setId(i);
            groupNameCheckedView.setTextColor(mContext.getResources().getColor(R.color
                    .white_text));
            // A toggleable group shows its stored subscription, also when its page is built again.
            if (groupNameCheckedView.isFocusable() && group.isSubscribed()) {
                groupNameCheckedView.setChecked(true);
                groupNameCheckedView.setTextColor(mContext.getResources().getColor(R.color.selected_text_color));
            }
            // The tag has the form "page,index", so "1,2" is the third group on the second page;
            // onClick splits it at the comma to find the Group.
            groupNameCheckedView.setTag(chunkPosition + "," + i);
            groupNameCheckedView.setOnClickListener(this);
            setGroupAppearance(groupNameCheckedView);

            // A name with three or more space-separated words, such as "Sales and Marketing", gets
            // a row of its own with a 30 px top margin.
            if (group.getGroupName().split(" ").length >= 3) {
                //Adjusting margin for group name TV
                groupTVParams.setMargins(0, 30, 0, 0);
                //Setting margin to group name TV
                groupNameCheckedView.setLayoutParams(groupTVParams);
                //Adding group name to main container
                rootGroupContainer.addView(groupNameCheckedView);
                rowCount++;
            } else {

                if (singleCheckedView == null) {
                    //Setting layout params to group name TV
                    groupNameCheckedView.setLayoutParams(groupTVParams);
                    singleCheckedView = groupNameCheckedView;
                } else {
                    //Adjusting margin for group name TV
                    groupTVParams.setMargins(24, 0, 0, 0);
                    //Setting margin to group name TV
                    groupNameCheckedView.setLayoutParams(groupTVParams);
                    //Creating linear layout container for group name tv
                    LinearLayout viewContainer = getLinearContainer();
                    //Creating layout params for the row in main container
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The row carries the 30 px top margin, and the second view gets a 24 px gap
                    // on its left.
                    layoutParams.setMargins(0, 30, 0, 0);
                    //Adding both group name TVs to linear layout and adding
                    //Linear layout to main container
                    viewContainer.addView(singleCheckedView);
                    viewContainer.addView(groupNameCheckedView);
                    rootGroupContainer.addView(viewContainer, layoutParams);
                    // Cleared so that the next short name starts a new pair.
                    singleCheckedView = null;
                    rowCount++;
                }
            }
        }

        // A short name still unpaired after the loop gets its own row with the same 30 px top
        // margin.
        if (singleCheckedView != null) {
            LinearLayout.LayoutParams groupTVParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            groupTVParams.setMargins(0, 30, 0, 0);
            singleCheckedView.setLayoutParams(groupTVParams);
            rootGroupContainer.addView(singleCheckedView);
            rowCount++;
        }

    }


    private LinearLayout getLinearContainer() {
        LinearLayout viewContainer = new LinearLayout(mContext);
        viewContainer.setOrientation(LinearLayout.HORIZONTAL);
        return viewContainer;
    }


    /**
     * Setting the clicks and checked state for listed group names.
     *
     * @param view      - Checked Text view view
     * @param groupType - Type of the group
     */
    private void setTextViewClicks(CheckedTextView view, String groupType) {
        // Mandatory and corporate groups always start checked and cannot be toggled. Other groups
        // start unchecked; createView then checks a subscribed one.
        if (groupType.equalsIgnoreCase("mandatory") || groupType.equalsIgnoreCase
                ("corporate")) {
            view.setClickable(false);
            view.setFocusable(false);
            view.setChecked(true);
        } else {
            view.setChecked(false);
            view.setFocusable(true);
            view.setFocusable(true);
        }
    }

    /**
     * Handles the toggle selection and deselection of the group names
     *
     * @param view - Main View
     */
    @Override
    public void onClick(View view) {
        CheckedTextView checkedTextView = (CheckedTextView) view;
        // setOnClickListener in createView makes every view clickable again. It is the focusable
        // flag set in setTextViewClicks that stops mandatory and corporate groups here.
        if (view.isClickable() && view.isFocusable()) {
            if (checkedTextView.isChecked()) {
                String[] positionsArray = checkedTextView.getTag().toString().split(",");
                checkedTextView.setChecked(false);
                setGroupAppearance(checkedTextView);
                checkedTextView.setTextColor(mContext.getResources().getColor(R.color.white_text));
                // The Group is found through the tag rather than a captured variable, because the
                // adapter is the single listener for every view.
                List<Group> groupList = mGroupsChunkList.get(Integer.parseInt(positionsArray[0]));
                Group group = groupList.get(Integer.parseInt(positionsArray[1]));
                group.setIsSubscribed(false);
                // On a PagerAdapter this only rebuilds pages whose getItemPosition asks for it,
                // and the default answer keeps existing pages. The view state set above therefore
                // stays on screen.
                notifyDataSetChanged();
            } else {
                checkedTextView.setChecked(true);
                setGroupAppearance(checkedTextView);
                String[] positionsArray = checkedTextView.getTag().toString().split(",");
                List<Group> groupList = mGroupsChunkList.get(Integer.parseInt(positionsArray[0]));
                Group group = groupList.get(Integer.parseInt(positionsArray[1]));
                checkedTextView.setTextColor(mContext.getResources().getColor(R.color.selected_text_color));
                group.setIsSubscribed(true);
                notifyDataSetChanged();
            }
        }
    }

    private void setGroupAppearance(CheckedTextView groupNameTV) {
    }

    /**
     * Removes the page view that serves as the key; the LinearLayout cast matches the view
     * returned by instantiateItem.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }

    /**
     * Sets font style for this view
     */
    private void setFonts() {
        Util.setHeadingTextStyle(mContext, groupHeading1);
        Util.setHeadingTextStyle(mContext, groupHeading2);
        Util.setPrimaryTextStyle(mContext, txtPageDescription);
    }
}
