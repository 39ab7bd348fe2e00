package co.nz.melvono.whstl.tab;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class GroupFiltersActivity$$ViewBinder<T extends GroupFiltersActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.groupListRecyclerView, "field 'groupListRecyclerView'");
    target.groupListRecyclerView = (RecyclerView) finder.castView(view, R.id.groupListRecyclerView, "field 'groupListRecyclerView'");
    view = finder.findRequiredView(source, R.id.backIcon, "field 'backImage'");
    target.backImage = (ImageView) finder.castView(view, R.id.backIcon, "field 'backImage'");
  }

  /**
   * Clears both bound fields so the activity no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.groupListRecyclerView = null;
    target.backImage = null;
  }
}
