/*
 * Phone login screen. The login button or the keyboard's done/enter key runs the same validation;
 * when it passes, a progress dialog is shown and the credentials are posted as JSON to the login
 * service. A successful reply stores the session token, email and names in the app preferences,
 * opens one of two screens and closes this one. A rejection or failure shows a toast. The
 * progressDialog field is shared by the show and dismiss helpers around each request.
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
import butterknife.OnClick;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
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
 * User login screen (phone)
 */
public class LoginActivity extends ParentActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Supplies the stored push token for the request and receives the session details after a
     * successful login.
     */
    private SharedPreferenceManager preferenceManager;

    @Bind(R.id.btnLogin)
    ImageView btnLogin;
    @Bind(R.id.editPassword)
    EditText editPassword;
    @Bind(R.id.editEmail)
    EditText editEmail;
    @Bind(R.id.registerHeading1)
    TextView registerHeading1;
    @Bind(R.id.registerHeading2)
    TextView registerHeading2;
    @Bind(R.id.loginEmail)
    TextView loginEmail;
    @Bind(R.id.loginPassword)
    TextView loginPassword;
    @Bind(R.id.txtLogin)
    TextView txtLogin;
    @Bind(R.id.txtForgetPswd)
    TextView txtForgetPswd;
    /**
     * Null until the first login attempt; each attempt replaces it, and both service callbacks
     * dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before binding, and binding must happen before the listeners
        // below, because they dereference the bound fields.
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        btnLogin.setOnClickListener(this);
        // Lets the keyboard action on the password field submit the form through onEditorAction.
        editPassword.setOnEditorActionListener(this);
        preferenceManager = new SharedPreferenceManager(this);
        setFonts();
    }

    // Set Typefaces
    private void setFonts() {
        Util.setHeadingTextStyle(this,registerHeading1);
        Util.setHeadingTextStyle(this,registerHeading2);
        Util.setPrimaryTextStyle(this,txtForgetPswd);
        Util.setSecondaryTextStyle(this,txtLogin);
        Util.setPrimaryTextStyle(this,loginEmail);
        Util.setPrimaryTextStyle(this,loginPassword);
        Util.setSecondaryTextStyle(this,editEmail);
        Util.setSecondaryTextStyle(this,editPassword);


    }
    /**
     * On Forget Click
     */
    @OnClick(R.id.txtForgetPswd)
    public void OnForgetPswdClick() {
               Intent forgetPswdIntent = new Intent(this, ForgotPasswordEmailActivity.class);
        startActivity(forgetPswdIntent);
    }
    /**
     * On Login
     */
    private void onLoginClick () {

        // The checks run in this order and the first failure shows its toast and sends nothing.
        // For example, an email of "  " trims to "" and gives validation_email, and "a@b" with no
        // domain suffix fails isEmailValid.
        if ((editEmail.getText().toString().trim()).equalsIgnoreCase("")) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validation_email),
                    Toast.LENGTH_LONG).show();
        }
        else if (!Util.isEmailValid((editEmail.getText().toString().trim()))) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validation_valid_email),
                    Toast.LENGTH_LONG).show();
        }
        else if ((editPassword.getText().toString().trim()).equalsIgnoreCase("")) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validation_password),
                    Toast.LENGTH_LONG).show();
        }
        else {
            // The dialog is shown before the request starts, so either callback has a dialog to
            // dismiss.
            showProgressDialog();
            callLoginService();
        }

    }
    @Override
    public void onClick(View v) {
        onLoginClick();
    }

    private void callLoginService() {
        // Email and password are sent trimmed. A JSONException is only printed, so the keys put
        // before it are still sent.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("email", editEmail.getText().toString().trim());
            jsonObj.put("password", editPassword.getText().toString().trim());
            // SharedPreferenceManager returns "" for a missing key, so a device with no stored
            // token sends an empty firebase_token.
            jsonObj.put("firebase_token", preferenceManager.getStringData("FIREBASE_TOKEN"));
            jsonObj.put("type", "android_phone");
            jsonObj.put("tenant_id", getString(R.string.tenant_id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObj.toString();
        TypedInput in = null;
        // The JSON text is sent as UTF-8 bytes labelled application/json.
        try {
            in = new TypedByteArray("application/json", json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RestClient.getInstance(this).getCommonService().login(in, new Callback<APIResponse>() {
            @Override
            public void success(APIResponse apiResponse, Response response) {
                dismissProgressDialog();
                // The server can answer normally but refuse the login; its message is then shown
                // and the user stays on this screen.
                if (apiResponse.getSuccess()) {
                    // SESSION_TOKEN is stored with the "Bearer " prefix already in place, so
                    // readers of this key use it as is.
                    preferenceManager.setStringData("SESSION_TOKEN","Bearer "+apiResponse.getSessionToken()); //Token added as bearer token
                    preferenceManager.setStringData("EMAIL", editEmail.getText().toString().trim());
                    preferenceManager.setStringData("USER_NAME", apiResponse.getFirstName());
                    preferenceManager.setStringData("LAST_NAME", apiResponse.getSurName());

                    // Group subscribers go to MyStoryActivity and everyone else to
                    // NewsFeedGroupActivity.
                    if (apiResponse.isGroupSubscription()) {
                        Intent newsFeedIntent = new Intent(LoginActivity.this, MyStoryActivity.class);
                        startActivity(newsFeedIntent);
                    }else{
                        Intent newsFeedIntent = new Intent(LoginActivity.this, NewsFeedGroupActivity.class);
                        startActivity(newsFeedIntent);
                    }
                    // Finishing removes the login screen from the back stack, so Back from the
                    // next screen does not return here.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), apiResponse.getMessage(), Toast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                // A server error body with a message shows "oops" plus that message. If there is
                // no body, or it cannot be read, getBodyAs fails or yields null, and the exception
                // from getMessage lands in the catch, which shows server_error.
                try {
                    APIError apiError = ((APIError) error.getBodyAs(APIError.class));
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


    /**
     * If the dialog cannot be shown, the exception is printed and the field keeps its previous
     * value.
     */
    private void showProgressDialog() {
        try {
            progressDialog = ProgressDialog.show(this, "", "Please wait...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog exists or it is already gone, and any exception from dismissing
     * is swallowed.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done and Search actions submit. So does a hardware Enter, but only on its key-down
        // event, so the matching key-up does not submit a second time.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            onLoginClick();
        }
        // Returning false leaves the event unconsumed, so the editor's default handling still
        // runs.
        return false;
    }
}
