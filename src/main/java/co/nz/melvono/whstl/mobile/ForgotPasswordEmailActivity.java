/*
 * Asks the server to send a password-reset email for an address the user enters. Tapping the
 * button and a done, search or Enter action on the email field both go through onForgetClick.
 * onForgetClick rejects a blank or malformed address with a toast, or else shows a progress dialog
 * and calls callForgetPasswordService. That method posts a JSON body holding the trimmed email. On
 * success it opens RegisterMailSentActivity with the address and isRegister set to false;
 * otherwise it shows the server's message or a generic error.
 */
package co.nz.melvono.whstl.mobile;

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
 * Acts as its own click listener and editor-action listener, so both input paths end in
 * onForgetClick.
 */
public class ForgotPasswordEmailActivity extends ParentActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    @Bind(R.id.editEmail)
    EditText editEmail;

    @Bind(R.id.forgetHeading1)
    TextView forgetHeading1;

    @Bind(R.id.forgetHeading2)
    TextView forgetHeading2;

    @Bind(R.id.btnForgetEmail)
    ImageView btnForget;

    @Bind(R.id.txtForgetEmail)
    TextView txtForgetEmail;

    @Bind(R.id.txtEmailSent)
    TextView txtEmailSent;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_email);
        ButterKnife.bind(this);
        // Both listeners are this activity, so the button and the keyboard action share one
        // validation path.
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
        // Blankness is checked before format, so an empty field gets validation_email rather than
        // validation_valid_email.
        if (editEmail.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.validation_email), Toast.LENGTH_LONG)
                    .show();
        } else if (!Util.isEmailValid(editEmail.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.validation_valid_email), Toast.LENGTH_LONG)
                    .show();
        } else {
            // The dialog is shown before the request is built, and each callback branch dismisses
            // it.
            showProgressDialog();
            callForgetPasswordService();
        }
    }

    @Override
    public void onClick(View v) {
        onForgetClick();
    }

    private void callForgetPasswordService() {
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
        RestClient.getInstance(ForgotPasswordEmailActivity.this).getCommonService().forgetPassword(in, new Callback<APIResponse>() {
            @Override
            public void success(APIResponse forgetPasswordResult, Response response) {
                dismissProgressDialog();

                if (forgetPasswordResult.getSuccess()) {
                    Intent passwordResetIntent = new Intent(ForgotPasswordEmailActivity.this, RegisterMailSentActivity.class);
                    // The address is read from the field again when the reply arrives and passed
                    // on along with isRegister false.
                    passwordResetIntent.putExtra("email", editEmail.getText().toString().trim());
                    passwordResetIntent.putExtra("isRegister",false);
                    // This activity is not finished, so going back from the sent screen returns
                    // here.
                    startActivity(passwordResetIntent);
                } else {
                    // A reply with success false shows only the server message, without the oops
                    // prefix used for transport failures.
                    Toast.makeText(
                            getApplicationContext(),
                            forgetPasswordResult.getMessage(), Toast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                try {
                    // Parsing the error body can throw, for example when no body came back. The
                    // catch then falls back to the generic server_error toast.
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

    private void showProgressDialog() {
        try {
            progressDialog = ProgressDialog.show(this, "", "Please wait...");
        } catch (Exception e) {
        }
    }

    private void dismissProgressDialog() {
        try {
            // The null and isShowing checks make this a no-op when showProgressDialog failed or
            // the dialog is already gone.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // && binds tighter than ||, so the Enter test is one clause: a non-null key-down event
        // with keycode Enter. The event can be null for IME actions, hence the null check.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            onForgetClick();
        }
        // Returning false leaves the action unconsumed, so the system still applies its default
        // handling, such as closing the keyboard on done.
        return false;
    }
}
