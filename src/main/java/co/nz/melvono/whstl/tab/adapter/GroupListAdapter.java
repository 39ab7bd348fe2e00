package co.nz.melvono.whstl.tab.adapter;

import android.content.Context;

import co.nz.melvono.whstl.mobile.vo.Group;

import java.util.List;

/**
 * Tablet onboarding pages (NewsFeedGroupActivity): the phone's pager of optional groups, four to
 * a page, each tap toggling the group's subscription flag. The constructor only keeps its
 * arguments, as NewsFeedGroupActivity builds one before onCreate.
 */
public class GroupListAdapter extends co.nz.melvono.whstl.mobile.adapter.GroupListAdapter {

    public GroupListAdapter(Context context, List<List<Group>> groupList, int listSize) {
        super(context, groupList, listSize);
    }
}
