/*
 * Copies three views from the inflated layout into the activity's annotated fields, then clears
 * them again on unbind. Each id is looked up as a required view and cast to the field's declared
 * type.
 */
package co.nz.melvono.whstl.tab.story;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class TabStaffOfferActivity$$ViewBinder<T extends TabStaffOfferActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs when ButterKnife.bind is called on the activity. Until then, the three fields stay null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.headerText, "field 'headerTV'");
    target.headerTV = finder.castView(view, R.id.headerText, "field 'headerTV'");
    view = finder.findRequiredView(source, R.id.storyRefresh, "field 'mSwipeView'");
    target.mSwipeView = finder.castView(view, R.id.storyRefresh, "field 'mSwipeView'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'rootScrollView'");
    target.rootScrollView = finder.castView(view, R.id.scrollView, "field 'rootScrollView'");
  }

  /**
   * Nulls every field that bind set, so the activity stops holding these views once unbound.
   */
  @Override public void unbind(T target) {
    target.headerTV = null;
    target.mSwipeView = null;
    target.rootScrollView = null;
  }
}
