/*
 * Connects NetworkErrorActivity's four text fields to views in its layout through ButterKnife, and
 * clears them again on unbind.
 */
package co.nz.melvono.whstl.mobile.network;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class NetworkErrorActivity$$ViewBinder<T extends NetworkErrorActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is looked up by id in source and cast to the field's type. A required lookup that
   * finds no view fails the binding, and the quoted field name appears in the message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.opps, "field 'mheader'");
    target.mheader = finder.castView(view, R.id.opps, "field 'mheader'");
    view = finder.findRequiredView(source, R.id.no_conn, "field 'noConnView'");
    target.noConnView = finder.castView(view, R.id.no_conn, "field 'noConnView'");
    view = finder.findRequiredView(source, R.id.no_conn_msg, "field 'errorMessageView'");
    target.errorMessageView = finder.castView(view, R.id.no_conn_msg, "field 'errorMessageView'");
    view = finder.findRequiredView(source, R.id.viewOfflineStory, "field 'viewOfflineStory'");
    target.viewOfflineStory = finder.castView(view, R.id.viewOfflineStory, "field 'viewOfflineStory'");
  }

  /**
   * Nulls the same four fields so the target drops its view references.
   */
  @Override public void unbind(T target) {
    target.mheader = null;
    target.noConnView = null;
    target.errorMessageView = null;
    target.viewOfflineStory = null;
  }
}
