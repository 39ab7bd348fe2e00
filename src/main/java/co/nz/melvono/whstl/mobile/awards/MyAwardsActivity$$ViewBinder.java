/*
 * Binds MyAwardsActivity's header text and list view by ID, failing with the quoted field name
 * when either is missing, and nulls both on unbind so the activity no longer holds them.
 */
package co.nz.melvono.whstl.mobile.awards;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class MyAwardsActivity$$ViewBinder<T extends co.nz.melvono.whstl.mobile.awards.MyAwardsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.headerText, "field 'headerTV'");
    target.headerTV = finder.castView(view, R.id.headerText, "field 'headerTV'");
    // castView casts the found view to the field's declared type, here ListView.
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.headerTV = null;
    target.listView = null;
  }
}
