/*
 * Takes an email address and calls the forget-password service with it. A tap on the button and an
 * accepted keyboard action both reach onForgetClick, which rejects an empty or malformed address
 * with a toast and otherwise shows a progress dialog and calls callForgetPasswordService. That
 * method posts the trimmed email as JSON. On success it opens RegisterMailSentActivity with the
 * address and isRegister set to false; on failure it shows the server's message or a generic
 * error.
 */
package co.nz.melvono.whstl.tab;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.APIError;
import co.nz.melvono.whstl.mobile.vo.APIResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * The activity is its own click and editor listener, so onCreate registers this for the button and
 * the email field.
 */
public class ForgotPasswordEmailActivity extends ParentActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    @Bind(R.id.editEmail) EditText editEmail;
    @Bind(R.id.btnForgetEmail) ImageView btnForget;
    @Bind(R.id.forgetHeading1) TextView forgetHeading1;
    @Bind(R.id.forgetHeading2) TextView forgetHeading2;
    @Bind(R.id.txtForgetEmail) TextView txtForgetEmail;
    @Bind(R.id.txtEmailSent) TextView txtEmailSent;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_email);
        ButterKnife.bind(this);
        btnForget.setOnClickListener(this);
        editEmail.setOnEditorActionListener(this);
        setFonts();
    }

    private void setFonts() {
        Util.setHeadingTextStyle(this, forgetHeading1);
        Util.setHeadingTextStyle(this, forgetHeading2);
        Util.setSecondaryTextStyle(this, editEmail);
        Util.setSecondaryTextStyle(this, txtEmailSent);
        Util.setPrimaryTextStyle(this, txtForgetEmail);
    }
    private void onForgetClick() {
        // Checks run in order: empty after trimming gives validation_email, then anything
        // Util.isEmailValid rejects gives validation_valid_email. Only a passing address makes a
        // request.
        if(editEmail.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validation_email), Toast.LENGTH_LONG).show();
        }
        else if(!Util.isEmailValid(editEmail.getText().toString().trim())){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validation_valid_email), Toast.LENGTH_LONG).show();
        }
        else {
            // The dialog is shown here, not inside callForgetPasswordService. Another caller of
            // that method must show it first, or the dismiss calls in the callbacks find nothing
            // to close.
            showProgressDialog();
            callForgetPasswordService();
        }
    }

    @Override
    public void onClick(View v) {
        onForgetClick();
    }

    private void callForgetPasswordService(){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("email", editEmail.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObj.toString();
        TypedInput in = null;
        try {
            in = new TypedByteArray("application/json", json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Unlike the change-password call, getCommonService is called here with no preference
        // manager.
        RestClient.getInstance(this).getCommonService().forgetPassword(in, new Callback<APIResponse>() {
            @Override
            public void success(APIResponse apiResponse, Response response) {
                dismissProgressDialog();
                // This activity is not finished when the next screen opens, so going back returns
                // here with the email still in the field.
                if(apiResponse.getSuccess()){
                    Intent passwordResetIntent = new Intent(ForgotPasswordEmailActivity.this, RegisterMailSentActivity.class);
                    passwordResetIntent.putExtra("email", editEmail.getText().toString().trim());
                    passwordResetIntent.putExtra("isRegister", false);
                    startActivity(passwordResetIntent);
                }else {
                    Toast.makeText(getApplicationContext(),apiResponse.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                try {
                    // Same fallback as the change-password screen: the server's message after
                    // "oops" when present, otherwise the generic server error. That includes any
                    // exception raised while reading the body.
                    APIError apiError = (APIError) error.getBodyAs(APIError.class);
                    if (apiError.getMessage() != null) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.oops) + " " + apiError.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showProgressDialog(){
        try{
            progressDialog = ProgressDialog.show(this, "", "Please wait...");
        } catch (Exception ignore){}
    }
    private void dismissProgressDialog(){
        try{
            // Does nothing when no dialog was shown or it is already closed.
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        } catch (Exception ignore){}
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // && binds tighter than ||, so the three key-event tests form one alternative. The null
        // check covers calls that carry only an action id. Enter is matched on key down only, so
        // one press submits once.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            onForgetClick();
        }
        // Returning false leaves the action unconsumed, so the editor still applies its own
        // default handling.
        return false;
    }
}
