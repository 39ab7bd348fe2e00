/*
 * Shows a confirmation screen with two headings, a filters note and an explore button that leads
 * on to the home tabs. onCreate sets the slide-in animation, inflates the layout, binds the views
 * through ButterKnife, styles their text and reveals the filter icon. Tapping explore calls
 * submit.
 */
package co.nz.melvono.whstl.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.utils.Util;

public class GroupConfirmationActivity extends ParentActivity {
    @Bind(R.id.registerHeading1)
    TextView registerHeading1;
    @Bind(R.id.registerHeading2)
    TextView registerHeading2;
    @Bind(R.id.txtFiltersSet)
    TextView txtFiltersSet;
    @Bind(R.id.btn_explore)
    Button btnExplore;
    @Bind(R.id.filter)
    ImageView filterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        setContentView(R.layout.tab_activity_group_confirmation);

        // Must come after setContentView, because binding looks the views up in the inflated
        // layout. It must also come before setFonts, which uses the bound fields.
        ButterKnife.bind(this);

        setFonts();

        filterView.setVisibility(View.VISIBLE);
    }

    public void onBackClick(View v) {
        finish();
    }

    private void setFonts(){
        Util.setHeadingTextStyle(this, registerHeading1);
        Util.setHeadingTextStyle(this, registerHeading2);
        Util.setSecondaryButtonTextStyle(this, btnExplore);
        Util.setSecondaryTextStyle(this, txtFiltersSet);
    }

    @OnClick(R.id.btn_explore)
    public void submit(View view) {
        Intent homeIntent = new Intent(GroupConfirmationActivity.this, HomeTabActivity.class);
        startActivity(homeIntent);
        // Finishing here removes this screen from the back stack, so pressing back on the home
        // tabs does not return to it.
        finish();
    }
}
