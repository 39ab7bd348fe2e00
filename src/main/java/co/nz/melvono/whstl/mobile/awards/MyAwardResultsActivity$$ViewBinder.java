/*
 * Binds MyAwardResultsActivity's result text and its dismiss and review buttons to views found by
 * ID, and clears those references on unbind. bind must run after the layout is set, since each
 * lookup is required.
 */
package co.nz.melvono.whstl.mobile.awards;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class MyAwardResultsActivity$$ViewBinder<T extends co.nz.melvono.whstl.mobile.awards.MyAwardResultsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // The quoted field name appears in the error raised when a required view is missing or cannot
    // be cast to the field's type.
    view = finder.findRequiredView(source, R.id.result, "field 'result'");
    target.result = finder.castView(view, R.id.result, "field 'result'");
    view = finder.findRequiredView(source, R.id.dismiss, "field 'dismissButton'");
    target.dismissButton = finder.castView(view, R.id.dismiss, "field 'dismissButton'");
    view = finder.findRequiredView(source, R.id.review, "field 'reviewButton'");
    target.reviewButton = finder.castView(view, R.id.review, "field 'reviewButton'");
  }

  @Override public void unbind(T target) {
    target.result = null;
    target.dismissButton = null;
    target.reviewButton = null;
  }
}
