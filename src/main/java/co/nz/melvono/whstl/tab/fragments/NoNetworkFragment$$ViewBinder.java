/*
 * Binds the five views that NoNetworkFragment declares with @Bind: bind looks up each view by id
 * in the inflated source and casts it into the matching field, and unbind sets the same fields
 * back to null. Bind must run before the fields are used.
 */
package co.nz.melvono.whstl.tab.fragments;

import android.view.View;

import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;

public class NoNetworkFragment$$ViewBinder<T extends NoNetworkFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.icon, "field 'iconView'");
        target.iconView = finder.castView(view, R.id.icon, "field 'iconView'");
        view = finder.findRequiredView(source, R.id.headerTxt, "field 'headerText'");
        target.headerText = finder.castView(view, R.id.headerTxt, "field 'headerText'");
        view = finder.findRequiredView(source, R.id.des1, "field 'noNetworkDes1'");
        target.noNetworkDes1 = finder.castView(view, R.id.des1, "field 'noNetworkDes1'");
        view = finder.findRequiredView(source, R.id.des2, "field 'noNetworkDes2'");
        target.noNetworkDes2 = finder.castView(view, R.id.des2, "field 'noNetworkDes2'");
        view = finder.findRequiredView(source, R.id.offlineModeBtn, "field 'offlineModeBtn'");
        target.offlineModeBtn = finder.castView(view, R.id.offlineModeBtn, "field 'offlineModeBtn'");
    }

    @Override
    public void unbind(T target) {
        target.iconView = null;
        target.headerText = null;
        target.noNetworkDes1 = null;
        target.noNetworkDes2 = null;
        target.offlineModeBtn = null;
    }
}
