/*
 * Binds ScannerActivity's three text views by id and makes the cancel and help views clickable: a
 * tap on cancelTV calls closeScannerView and one on helpTV calls openHelpView. All three ids are
 * required, and unbind clears the fields but not the click listeners.
 */
package co.nz.melvono.whstl.mobile;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.nz.melvono.whstl.R;

public class ScannerActivity$$ViewBinder<T extends ScannerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cancelTV, "field 'cancelBtn' and method 'closeScannerView'");
    target.cancelBtn = finder.castView(view, R.id.cancelTV, "field 'cancelBtn'");
    // ButterKnife's DebouncingOnClickListener drops a click that comes straight after another, so
    // a double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.closeScannerView();
      }
    });
    view = finder.findRequiredView(source, R.id.helpTV, "field 'helpBtn' and method 'openHelpView'");
    target.helpBtn = finder.castView(view, R.id.helpTV, "field 'helpBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openHelpView();
      }
    });
    view = finder.findRequiredView(source, R.id.scanTV, "field 'scanHeading'");
    target.scanHeading = finder.castView(view, R.id.scanTV, "field 'scanHeading'");
  }

  @Override public void unbind(T target) {
    target.cancelBtn = null;
    target.helpBtn = null;
    target.scanHeading = null;
  }
}
