/*
 * Binds the group-confirmation screen's five views to the activity's fields and attaches the
 * explore button's click handler. unbind nulls the same fields. The click wiring reuses the view
 * returned by the btn_explore lookup, so that lookup has to happen before setOnClickListener.
 */
package co.nz.melvono.whstl.mobile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.nz.melvono.whstl.R;

public class GroupConfirmationActivity$$ViewBinder<T extends co.nz.melvono.whstl.mobile.GroupConfirmationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.registerHeading1, "field 'registerHeading1'");
    target.registerHeading1 = finder.castView(view, R.id.registerHeading1, "field 'registerHeading1'");
    view = finder.findRequiredView(source, R.id.registerHeading2, "field 'registerHeading2'");
    target.registerHeading2 = finder.castView(view, R.id.registerHeading2, "field 'registerHeading2'");
    view = finder.findRequiredView(source, R.id.txtFiltersSet, "field 'txtFiltersSet'");
    target.txtFiltersSet = finder.castView(view, R.id.txtFiltersSet, "field 'txtFiltersSet'");
    // The description names both the field and the submit method because this one view serves both
    // bindings.
    view = finder.findRequiredView(source, R.id.btn_explore, "field 'btnExplore' and method 'submit'");
    target.btnExplore = finder.castView(view, R.id.btn_explore, "field 'btnExplore'");
    // DebouncingOnClickListener ignores further clicks until the current one has been handled. A
    // quick double tap therefore calls submit once instead of starting MyStoryActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.filter, "field 'filterView'");
    target.filterView = finder.castView(view, R.id.filter, "field 'filterView'");
  }

  /**
   * Only the field references are cleared here. The click listener set in bind stays on the view.
   */
  @Override public void unbind(T target) {
    target.registerHeading1 = null;
    target.registerHeading2 = null;
    target.txtFiltersSet = null;
    target.btnExplore = null;
    target.filterView = null;
  }
}
