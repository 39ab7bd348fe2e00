/*
 * Binds the pagerGroup view to NewsFeedGroupActivity's mGroupPager and routes clicks on
 * subscribeGroup to its subscribeGroup method through ButterKnife's DebouncingOnClickListener,
 * which drops rapid repeat clicks.
 */
package co.nz.melvono.whstl.mobile;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.nz.melvono.whstl.R;

public class NewsFeedGroupActivity$$ViewBinder<T extends co.nz.melvono.whstl.mobile.NewsFeedGroupActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pagerGroup, "field 'mGroupPager'");
    target.mGroupPager = finder.castView(view, R.id.pagerGroup, "field 'mGroupPager'");
    view = finder.findRequiredView(source, R.id.subscribeGroup, "method 'subscribeGroup'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.subscribeGroup();
        }
      });
  }

  /**
   * Only the field is cleared; the click listener stays on its view.
   */
  @Override public void unbind(T target) {
    target.mGroupPager = null;
  }
}
