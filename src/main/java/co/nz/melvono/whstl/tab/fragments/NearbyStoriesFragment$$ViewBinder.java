/*
 * Connects the fragment's gridStoryView and btnRedoSearch fields to their views by id through
 * ButterKnife, and clears both fields again on unbind.
 */
package co.nz.melvono.whstl.tab.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class NearbyStoriesFragment$$ViewBinder<T extends NearbyStoriesFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing view is reported through the field name given in the description string, and the
   * view found is cast to the field's declared type.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridStories, "field 'gridStoryView'");
    target.gridStoryView = finder.castView(view, R.id.gridStories, "field 'gridStoryView'");
    view = finder.findRequiredView(source, R.id.redoSearch, "field 'btnRedoSearch'");
    target.btnRedoSearch = finder.castView(view, R.id.redoSearch, "field 'btnRedoSearch'");
  }

  /**
   * Only the two fields are nulled; the views themselves are left as they are.
   */
  @Override public void unbind(T target) {
    target.gridStoryView = null;
    target.btnRedoSearch = null;
  }
}
