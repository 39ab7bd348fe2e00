/*
 * Confirmation screen shown after a mail has been sent, either for a new registration or for a
 * forgotten password. It slides in from the right, binds and styles its views, then builds the
 * message from the "email" and "isRegister" extras of the Intent that started it. onClickLogin
 * opens the login screen and leaves this one on the back stack.
 */
package co.nz.melvono.whstl.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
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
        //set right slide Animation.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setContentView(R.layout.activity_register_mail_sent);
        ButterKnife.bind(this);
        setFonts();
        Intent intent = getIntent();
        String email = intent.getStringExtra("email");
        // When the extra is absent the default is true, so any caller that omits it gets the
        // registration wording.
        boolean isRegister = intent.getBooleanExtra("isRegister", true);
        // The message is email_sent_text1, a space, the address, then a closing text chosen by the
        // flag: email_sent_text2 for registration, forget_text_confirmation for a password reset.
        if(isRegister){
            textMailSent.setText(getResources().getString(R.string.email_sent_text1)+ " " + email + getResources().getString(R.string.email_sent_text2));
        } else {
            textMailSent.setText(getResources().getString(R.string.email_sent_text1)+ " " + email + getResources().getString(R.string.forget_text_confirmation));
        }
    }

    /**
     * Not attached as a listener in this class, and it does not finish this screen, so back from
     * the login screen returns here.
     */
    public void onClickLogin(View v){
        Intent logintent = new Intent(this, LoginActivity.class);
        startActivity(logintent);
    }

    private void setFonts(){
        Util.setHeadingTextStyle(this, registerHeading1);
        Util.setHeadingTextStyle(this, registerHeading2);
        Util.setSecondaryTextStyle(this, textMailSent);
        Util.setPrimaryTextStyle(this,headerText);
    }
}
