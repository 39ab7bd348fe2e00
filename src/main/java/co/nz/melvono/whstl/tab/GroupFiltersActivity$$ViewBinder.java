/*
 * Connects GroupFiltersActivity's recycler view and back icon fields to views found by id, both of
 * which must be present. unbind sets both fields back to null.
 */
package co.nz.melvono.whstl.tab;

import android.view.View;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class GroupFiltersActivity$$ViewBinder<T extends GroupFiltersActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.groupListRecyclerView, "field 'groupListRecyclerView'");
    target.groupListRecyclerView = finder.castView(view, R.id.groupListRecyclerView, "field 'groupListRecyclerView'");
    view = finder.findRequiredView(source, R.id.backIcon, "field 'backImage'");
    target.backImage = finder.castView(view, R.id.backIcon, "field 'backImage'");
  }

  @Override public void unbind(T target) {
    target.groupListRecyclerView = null;
    target.backImage = null;
  }
}
