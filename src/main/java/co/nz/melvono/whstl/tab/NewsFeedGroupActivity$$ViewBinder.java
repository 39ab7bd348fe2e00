/*
 * Binds NewsFeedGroupActivity's views for ButterKnife. bind finds the pager by id, casts it into
 * mGroupPager and hooks the subscribe button to subscribeGroup. unbind clears only the pager
 * field, so the click listener stays on its view.
 */
package co.nz.melvono.whstl.tab;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.nz.melvono.whstl.R;

public class NewsFeedGroupActivity$$ViewBinder<T extends co.nz.melvono.whstl.tab.NewsFeedGroupActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pagerGroup, "field 'mGroupPager'");
    target.mGroupPager = finder.castView(view, R.id.pagerGroup, "field 'mGroupPager'");
    view = finder.findRequiredView(source, R.id.subscribeGroup, "method 'subscribeGroup'");
    // ButterKnife's debouncing listener ignores a second click posted before the first has
    // finished, so a quick double tap calls subscribeGroup once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.subscribeGroup();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mGroupPager = null;
  }
}
