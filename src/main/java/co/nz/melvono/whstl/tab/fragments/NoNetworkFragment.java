/*
 * Shows a no-network screen. onCreateView inflates the layout, has ButterKnife fill the annotated
 * view fields, applies text styles through Util, and wires the offline-mode button to open
 * AirplaneModeActivity.
 */
package co.nz.melvono.whstl.tab.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.tab.AirplaneModeActivity;

public class NoNetworkFragment extends Fragment {
    /**
     * These fields carry no access modifier, so the binder in the same package can assign them;
     * they stay null until ButterKnife.bind runs.
     */
    @Bind(R.id.icon)
    ImageView iconView;
    @Bind(R.id.headerTxt)
    TextView headerText;
    @Bind(R.id.des1)
    TextView noNetworkDes1;
    @Bind(R.id.des2)
    TextView noNetworkDes2;
    @Bind(R.id.offlineModeBtn)
    Button offlineModeBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.no_network_fragment, container, false);
        // Binding has to come before setFonts and the listener setup, since both use the bound
        // fields.
        ButterKnife.bind(this, v);
        setFonts();
        offlineModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(getActivity(), AirplaneModeActivity.class);
                startActivity(settingsIntent);
            }
        });
        return v;
    }

    private void setFonts() {
        // Styling goes through getActivity(), so it relies on the fragment being attached, as it
        // is while its view is being created.
        Util.setSecondaryTextStyle(getActivity(), headerText);
        Util.setSecondaryTextStyle(getActivity(), noNetworkDes1);
        Util.setSecondaryTextStyle(getActivity(), noNetworkDes2);
        Util.setPrimaryButtonTextStyle(getActivity(),offlineModeBtn);
    }
}
