package co.nz.melvono.whstl.tab.adapter;

import android.content.Context;

import co.nz.melvono.whstl.mobile.vo.Group;

import java.util.List;

/**
 * Tablet list of channels (AllStoryFragment): the same rows as the phone's channel list, one
 * per group in list order, showing the group name.
 */
public class AllStoryListAdapter extends co.nz.melvono.whstl.mobile.adapter.AllStoryListAdapter {

    public AllStoryListAdapter(Context context, int layoutResId, List<Group> groups) {
        super(context, layoutResId, groups);
    }
}
