/*
 * Copies four views of the activity's inflated layout into its fields and clears them again. bind
 * looks up each id with findRequiredView, which reports the quoted field description when a view
 * is absent. castView then casts that view to the field's declared type. unbind mirrors bind by
 * setting the same four fields back to null.
 */
package co.nz.melvono.whstl.mobile.story;

import android.view.View;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class GroupStaffOfferListActivity$$ViewBinder<T extends GroupStaffOfferListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.layoutTop, "field 'mRelativeLayoutTop'");
    target.mRelativeLayoutTop = finder.castView(view, R.id.layoutTop, "field 'mRelativeLayoutTop'");
    view = finder.findRequiredView(source, R.id.imageBack, "field 'imageBack'");
    target.imageBack = finder.castView(view, R.id.imageBack, "field 'imageBack'");
    view = finder.findRequiredView(source, R.id.txtHeading, "field 'headingTxt'");
    target.headingTxt = finder.castView(view, R.id.txtHeading, "field 'headingTxt'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.mRelativeLayoutTop = null;
    target.imageBack = null;
    target.headingTxt = null;
  }
}
