/*
 * Shows a confirmation screen with two headings, a filters note and an explore button. Pressing
 * the button moves the user on to MyStoryActivity. onCreate sets a slide transition, inflates the
 * layout, binds the views and applies text styles, in that order.
 */
package co.nz.melvono.whstl.mobile;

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
        // Called before setContentView so this screen slides in from the right while the previous
        // one slides out to the left.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setContentView(R.layout.activity_group_confirmation);
        ButterKnife.bind(this);
        setFonts();
        // Only visibility is set for the filter icon. No handler is attached to it in this class.
        filterView.setVisibility(View.VISIBLE);
    }

    private void setFonts() {
        Util.setHeadingTextStyle(this, registerHeading1);
        Util.setHeadingTextStyle(this, registerHeading2);
        Util.setSecondaryButtonTextStyle(this, btnExplore);
        Util.setSecondaryTextStyle(this, txtFiltersSet);
    }

    @OnClick(R.id.btn_explore)
    public void submit(View view) {
        Intent homeIntent = new Intent(this, MyStoryActivity.class);
        startActivity(homeIntent);
        // finish removes this screen from the back stack, so going back from MyStoryActivity does
        // not return here.
        finish();
    }

}
