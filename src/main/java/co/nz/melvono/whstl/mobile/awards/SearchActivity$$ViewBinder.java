/*
 * Binds SearchActivity's header, search field, search icon and outer container by ID and nulls
 * them on unbind. Each lookup is required, so a layout missing any of these IDs fails at bind time
 * with the quoted field name.
 */
package co.nz.melvono.whstl.mobile.awards;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class SearchActivity$$ViewBinder<T extends co.nz.melvono.whstl.mobile.awards.SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.headerText, "field 'headerTV'");
    target.headerTV = finder.castView(view, R.id.headerText, "field 'headerTV'");
    view = finder.findRequiredView(source, R.id.editText, "field 'search'");
    target.search = finder.castView(view, R.id.editText, "field 'search'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    // The container is cast to the RelativeLayout field, so the layout must use that type for this
    // ID.
    view = finder.findRequiredView(source, R.id.container, "field 'parentLayout'");
    target.parentLayout = finder.castView(view, R.id.container, "field 'parentLayout'");
  }

  @Override public void unbind(T target) {
    target.headerTV = null;
    target.search = null;
    target.icon = null;
    target.parentLayout = null;
  }
}
