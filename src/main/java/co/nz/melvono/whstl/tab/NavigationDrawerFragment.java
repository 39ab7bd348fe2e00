package co.nz.melvono.whstl.tab;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.tab.fragments.FilterFragment;

/**
 * Portrait right-drawer panel: the filter list FilterFragment shows beside the feed in landscape,
 * plus a close control that reports position 2 (close the drawer) to the host.
 */
public class NavigationDrawerFragment extends FilterFragment {

    private NavigationDrawerCallbacks mCallbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        View menuExit = v.findViewById(R.id.menuExit);
        menuExit.setVisibility(View.VISIBLE);
        menuExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallbacks != null) {
                    mCallbacks.onNavigationDrawerItemSelected(Constant.MENU_EXIT);
                }
            }
        });
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * Implemented by the hosts of the drawer; position 2 means "close the drawer".
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
