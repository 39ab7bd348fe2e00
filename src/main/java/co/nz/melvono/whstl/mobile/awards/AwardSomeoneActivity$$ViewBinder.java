/*
 * Binds the header, search text, user list and top layout views of the search results screen into
 * AwardSomeoneActivity's fields. A missing id throws with the quoted field name, and unbind nulls
 * all four fields again.
 */
package co.nz.melvono.whstl.mobile.awards;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class AwardSomeoneActivity$$ViewBinder<T extends AwardSomeoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.headerText, "field 'headerTV'");
    target.headerTV = finder.castView(view, R.id.headerText, "field 'headerTV'");
    view = finder.findRequiredView(source, R.id.search_text, "field 'searchTextView'");
    target.searchTextView = finder.castView(view, R.id.search_text, "field 'searchTextView'");
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.layoutTop, "field 'topLayout'");
    target.topLayout = finder.castView(view, R.id.layoutTop, "field 'topLayout'");
  }

  /**
   * Clears exactly the fields bind sets, dropping the activity's references to its views.
   */
  @Override public void unbind(T target) {
    target.headerTV = null;
    target.searchTextView = null;
    target.listView = null;
    target.topLayout = null;
  }
}
