/*
 * Copies the stories grid and the redo-search button from the source layout into the activity's
 * fields. Each lookup is required, so a missing view id fails at bind time rather than at first
 * use.
 */
package co.nz.melvono.whstl.mobile.story;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class NearbyStoriesActivity$$ViewBinder<T extends NearbyStoriesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridStories, "field 'gridStoryView'");
    target.gridStoryView = finder.castView(view, R.id.gridStories, "field 'gridStoryView'");
    view = finder.findRequiredView(source, R.id.redoSearch, "field 'btnRedoSearch'");
    target.btnRedoSearch = finder.castView(view, R.id.redoSearch, "field 'btnRedoSearch'");
  }

  /**
   * Clearing both fields drops the activity's references to the bound views.
   */
  @Override public void unbind(T target) {
    target.gridStoryView = null;
    target.btnRedoSearch = null;
  }
}
