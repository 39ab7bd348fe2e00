/*
 * Binds StoryActivity's header text, swipe-refresh layout and scroll view to the views with the
 * matching ids in the source, and sets the same three fields back to null on unbind.
 */
package co.nz.melvono.whstl.mobile.story;

import android.view.View;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class StoryActivity$$ViewBinder<T extends StoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and castView fails when the view is the wrong
    // type; both put the quoted field description in their error messages.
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
