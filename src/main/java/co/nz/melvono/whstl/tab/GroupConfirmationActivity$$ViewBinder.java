/*
 * Connects GroupConfirmationActivity's five annotated view fields to views found by id in a
 * ButterKnife source, and routes the explore button's clicks to the activity's submit method. bind
 * fills the fields and sets the listener. unbind clears the fields so the activity stops holding
 * the views.
 */
package co.nz.melvono.whstl.tab;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.nz.melvono.whstl.R;

public class GroupConfirmationActivity$$ViewBinder<T extends GroupConfirmationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the source,
    // so each listed view must exist in the layout being bound.
    view = finder.findRequiredView(source, R.id.registerHeading1, "field 'registerHeading1'");
    target.registerHeading1 = finder.castView(view, R.id.registerHeading1, "field 'registerHeading1'");
    view = finder.findRequiredView(source, R.id.registerHeading2, "field 'registerHeading2'");
    target.registerHeading2 = finder.castView(view, R.id.registerHeading2, "field 'registerHeading2'");
    view = finder.findRequiredView(source, R.id.txtFiltersSet, "field 'txtFiltersSet'");
    target.txtFiltersSet = finder.castView(view, R.id.txtFiltersSet, "field 'txtFiltersSet'");
    view = finder.findRequiredView(source, R.id.btn_explore, "field 'btnExplore' and method 'submit'");
    target.btnExplore = finder.castView(view, R.id.btn_explore, "field 'btnExplore'");
    // A debouncing listener keeps rapid repeat taps on the explore button from each calling
    // submit. The clicked view is passed straight through to submit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.submit(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.filter, "field 'filterView'");
    target.filterView = finder.castView(view, R.id.filter, "field 'filterView'");
  }

  @Override public void unbind(T target) {
    target.registerHeading1 = null;
    target.registerHeading2 = null;
    target.txtFiltersSet = null;
    target.btnExplore = null;
    target.filterView = null;
  }
}
