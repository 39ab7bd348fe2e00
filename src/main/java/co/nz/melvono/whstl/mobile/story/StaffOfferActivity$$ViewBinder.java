/*
 * ButterKnife uses this binder to fill the offer activity's three view fields from its layout.
 * bind looks up each id through the finder, which fails with the quoted field description when a
 * view is absent, then casts the view to the field's type. unbind sets the same fields back to
 * null.
 */
package co.nz.melvono.whstl.mobile.story;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class StaffOfferActivity$$ViewBinder<T extends StaffOfferActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.headerText, "field 'headerTV'");
    target.headerTV = finder.castView(view, R.id.headerText, "field 'headerTV'");
    view = finder.findRequiredView(source, R.id.storyRefresh, "field 'mSwipeView'");
    target.mSwipeView = finder.castView(view, R.id.storyRefresh, "field 'mSwipeView'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'rootScrollView'");
    target.rootScrollView = finder.castView(view, R.id.scrollView, "field 'rootScrollView'");
  }

  @Override public void unbind(T target) {
    target.headerTV = null;
    target.mSwipeView = null;
    target.rootScrollView = null;
  }
}
