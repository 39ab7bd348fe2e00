/*
 * Entry screen that lets the user choose between registering and logging in. onCreate inflates the
 * layout, binds the fields, makes the top and bottom layouts clickable through this activity's own
 * onClick, and applies the heading style to the three texts. onClick picks the next screen from
 * the id of the tapped view.
 */
package co.nz.melvono.whstl.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.utils.Util;

public class RegisterLoginActivity extends ParentActivity implements View.OnClickListener {


    @Bind(R.id.layoutTop)
    RelativeLayout mRelativeLayoutTop;
    @Bind(R.id.layoutBottom)
    RelativeLayout mRelativeLayoutBottom;

    @Bind(R.id.regText)
    TextView regText;
    @Bind(R.id.loginTxt)
    TextView loginTxt;

    @Bind(R.id.intro)
    TextView introText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_login);
        // Binding has to follow setContentView because the views are looked up in the inflated
        // layout, and the listener calls below would fail on null fields otherwise.
        ButterKnife.bind(this);
        mRelativeLayoutTop.setOnClickListener(this);
        mRelativeLayoutBottom.setOnClickListener(this);
        Util.setHeadingTextStyle(this, introText);
        Util.setHeadingTextStyle(this, regText);
        Util.setHeadingTextStyle(this, loginTxt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutTop:
                // The register path leaves this screen on the back stack, so pressing back from
                // the name form returns here.
                Intent registerIntent = new Intent(this, RegisterNameActivity.class);
                startActivity(registerIntent);
                break;

            case R.id.layoutBottom:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                // Only the login path finishes this screen, so back from LoginActivity does not
                // return to it.
                finish();
                break;

        }
    }
}
