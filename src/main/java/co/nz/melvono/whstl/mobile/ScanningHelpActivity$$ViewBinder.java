/*
 * Binds ScanningHelpActivity's headerText, indicator1 and indicator2 by id as required views, so a
 * layout missing any of them fails binding; unbind sets all three back to null.
 */
package co.nz.melvono.whstl.mobile;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class ScanningHelpActivity$$ViewBinder<T extends ScanningHelpActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.headerText, "field 'headerText'");
    target.headerText = finder.castView(view, R.id.headerText, "field 'headerText'");
    view = finder.findRequiredView(source, R.id.indicator1, "field 'indicator1'");
    target.indicator1 = finder.castView(view, R.id.indicator1, "field 'indicator1'");
    view = finder.findRequiredView(source, R.id.indicator2, "field 'indicator2'");
    target.indicator2 = finder.castView(view, R.id.indicator2, "field 'indicator2'");
  }

  /**
   * Clearing them lets the views be released once the activity no longer holds them.
   */
  @Override public void unbind(T target) {
    target.headerText = null;
    target.indicator1 = null;
    target.indicator2 = null;
  }
}
