/*
 * Attaches MainActivity's single layoutKiaOra field to the view with that id when bound, and fails
 * if the layout lacks it. unbind sets the field back to null.
 */
package co.nz.melvono.whstl.tab;

import android.view.View;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layoutKiaOra, "field 'layoutKiaOra'");
    target.layoutKiaOra = finder.castView(view, R.id.layoutKiaOra, "field 'layoutKiaOra'");
  }

  @Override
  public void unbind(T target) {
    target.layoutKiaOra = null;
  }
}
