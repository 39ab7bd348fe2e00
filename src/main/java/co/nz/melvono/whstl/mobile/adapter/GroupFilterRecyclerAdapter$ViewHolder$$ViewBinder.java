/*
 * Connects a GroupFilterRecyclerAdapter.ViewHolder to its row. bind finds the groupName and
 * toggleBtn views in the source and casts them into mGroupName and mGroupToggle, and unbind clears
 * both fields.
 */
package co.nz.melvono.whstl.mobile.adapter;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class GroupFilterRecyclerAdapter$ViewHolder$$ViewBinder<T extends GroupFilterRecyclerAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not in the row, and the quoted field name goes into
    // that error message.
    view = finder.findRequiredView(source, R.id.groupName, "field 'mGroupName'");
    target.mGroupName = finder.castView(view, R.id.groupName, "field 'mGroupName'");
    view = finder.findRequiredView(source, R.id.toggleBtn, "field 'mGroupToggle'");
    target.mGroupToggle = finder.castView(view, R.id.toggleBtn, "field 'mGroupToggle'");
  }

  @Override public void unbind(T target) {
    target.mGroupName = null;
    target.mGroupToggle = null;
  }
}
