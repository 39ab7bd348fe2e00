package co.nz.melvono.whstl.tab.adapter;

import android.content.Context;

import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.vo.Group;

import java.util.List;

/**
 * Tablet filter list (FilterFragment, NavigationDrawerFragment, GroupFiltersActivity): the phone's
 * rows of optional groups, each toggle subscribing or unsubscribing on the server at once.
 */
public class GroupFilterRecyclerAdapter extends co.nz.melvono.whstl.mobile.adapter.GroupFilterRecyclerAdapter {

    public GroupFilterRecyclerAdapter(List<Group> groups, Context context, SharedPreferenceManager preferenceManager) {
        super(groups, context, preferenceManager);
    }
}
