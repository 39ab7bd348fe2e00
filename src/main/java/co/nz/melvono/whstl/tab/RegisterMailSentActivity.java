/*
 * Confirms that an email was sent, either after registering or after a forgotten-password request.
 * The message depends on the launching intent's extras. Fonts are applied once in onCreate. The
 * screen offers a back action and a way to go to the login screen.
 */
package co.nz.melvono.whstl.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.utils.Util;

public class RegisterMailSentActivity extends ParentActivity {

    @Bind(R.id.txtEmailSent)
    TextView textMailSent;
    @Bind(R.id.registerHeading1)
    TextView registerHeading1;
    @Bind(R.id.registerHeading2)
    TextView registerHeading2;
    @Nullable
    @Bind(R.id.headerText)
    TextView headerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setContentView(R.layout.tab_activity_register_mail_sent);
        ButterKnife.bind(this);
        setFonts();
        Intent intent = getIntent();
        String email = intent.getStringExtra("email");
        // A caller that leaves out isRegister gets the registration wording, because the default
        // is true.
        boolean isRegister = intent.getBooleanExtra("isRegister", true);
        if (isRegister) {
            // Registration text is first part, a space, the email, then second part. The
            // forgotten-password text joins its parts with no added space.
            textMailSent.setText(getResources().getString(R.string.email_sent_text1) +" "+ email
                    + getResources().getString(R.string.email_sent_text2));
        } else {
            textMailSent.setText(getResources().getString(R.string.forget_email_sent_text1) + email
                    + getResources().getString(R.string.forget_text_confirmation));
        }
    }

    public void onBackClick(View pView) {
        finish();
    }

    public void onClickLogin(View pView) {
        // Login opens on top of this screen without finishing it, so back from login returns here.
        Intent logintent = new Intent(this, LoginActivity.class);
        startActivity(logintent);
    }

    private void setFonts() {
        Util.setHeadingTextStyle(this, registerHeading1);
        Util.setHeadingTextStyle(this, registerHeading2);
        Util.setSecondaryTextStyle(this, textMailSent);
        // headerText comes from an optional binding and may be null in layouts without it.
        Util.setPrimaryTextStyle(this, headerText);
    }
}
