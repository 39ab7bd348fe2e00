/*
 * Binds VoteResultsActivity's result text and OK button by ID, failing with the quoted field name
 * if either is missing, and nulls both on unbind.
 */
package co.nz.melvono.whstl.mobile.awards;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class VoteResultsActivity$$ViewBinder<T extends co.nz.melvono.whstl.mobile.awards.VoteResultsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.result, "field 'result'");
    target.result = finder.castView(view, R.id.result, "field 'result'");
    // The view with the ok ID must be a Button, since castView casts to the field's type.
    view = finder.findRequiredView(source, R.id.ok, "field 'okButton'");
    target.okButton = finder.castView(view, R.id.ok, "field 'okButton'");
  }

  @Override public void unbind(T target) {
    target.result = null;
    target.okButton = null;
  }
}
