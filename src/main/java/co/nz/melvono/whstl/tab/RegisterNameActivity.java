/*
 * Collects a new user's name, surname and email, then asks the server whether the email can be
 * registered. Either a tap on the register button or the keyboard's action key on the email field
 * runs the same check in onRegisterBtnClick. The check validates locally, shows a progress dialog
 * and sends the email with the tenant id. When the server says success, the three trimmed values
 * go to the password step in intent extras. Any other result shows a toast and keeps the user
 * here.
 */
package co.nz.melvono.whstl.tab;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
 * The activity is its own listener for both the register button click and the email field's editor
 * action.
 */
public class RegisterNameActivity extends ParentActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    @Bind(R.id.btnRegister)
    ImageView btnRegister;
    @Bind(R.id.editName)
    EditText editName;
    @Bind(R.id.editSurname)
    EditText editSurname;
    @Bind(R.id.editEmail)
    EditText editEmail;
    @Bind(R.id.registerHeading1)
    TextView registerHeading1;
    @Bind(R.id.registerHeading2)
    TextView registerHeading2;
    @Nullable
    @Bind(R.id.registerName)
    TextView registerName;
    @Nullable
    @Bind(R.id.registerEmail)
    TextView registerEmail;
    @Nullable
    @Bind(R.id.bottomText)
    TextView bottomTextView;
    @Nullable
    @Bind(R.id.headerText)
    TextView headerText;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity_register_name);
        ButterKnife.bind(this);
        // Listeners are attached after ButterKnife.bind, because before that btnRegister and
        // editEmail are still null.
        btnRegister.setOnClickListener(this);
        setFonts();
        editEmail.setOnEditorActionListener(this);
    }

    private void showProgressDialog() {
        try {
            progressDialog = ProgressDialog.show(this, "", "Please wait...");
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception pE) {

        }
    }

    public void onBackClick(View pView) {
        finish();
    }

    private void setFonts() {
        Util.setHeadingTextStyle(this, registerHeading1);
        Util.setHeadingTextStyle(this, registerHeading2);
        // The optional labels may be null here, depending on which layout variant is in use.
        Util.setPrimaryTextStyle(this, registerName);
        Util.setPrimaryTextStyle(this, registerEmail);
        Util.setPrimaryTextStyle(this, bottomTextView);
        Util.setSecondaryTextStyle(this, editEmail);
        Util.setSecondaryTextStyle(this, editName);
        Util.setSecondaryTextStyle(this, editSurname);
        Util.setPrimaryTextStyle(this, headerText);
    }

    private void onRegisterBtnClick() {
        // Checks run in order and stop at the first failure. If name is " Ann " and surname is
        // blank, only the surname toast shows. Trimming makes whitespace-only input count as
        // empty.
        if (editName.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validation_name), Toast.LENGTH_LONG).show();
        } else if (editSurname.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validation_surname), Toast.LENGTH_LONG).show();
        } else if (editEmail.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validation_email), Toast.LENGTH_LONG).show();
        } else if (!Util.isEmailValid(editEmail.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validation_valid_email), Toast.LENGTH_LONG).show();
        } else {
            // The dialog is shown before the request starts, and both callbacks dismiss it.
            showProgressDialog();
            callRegisterService();
        }
    }

    @Override
    public void onClick(View pView) {
        onRegisterBtnClick();
    }

    private void callRegisterService() {
        // The body carries only the trimmed email and the tenant id string resource. Name and
        // surname are not sent at this step.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("email", editEmail.getText().toString().trim());
            jsonObj.put("tenant_id", getString(R.string.tenant_id));
        } catch (JSONException pE) {
            pE.printStackTrace();
        }
        String json = jsonObj.toString();
        TypedInput in = null;
        try {
            in = new TypedByteArray("application/json", json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException pE) {
            pE.printStackTrace();
        }
        RestClient.getInstance(this).getCommonService().registerCheckMail(in, new Callback<APIResponse>() {
            @Override
            public void success(APIResponse registerResult, Response response) {
                dismissProgressDialog();
                // A reply without transport failure can still carry success false. In that case
                // the server's own message is shown and the user stays on this screen.
                if (registerResult.getSuccess()) {
                    Intent registerPasswordIntent = new Intent(RegisterNameActivity.this, RegisterPasswordActivity.class);
                    // The extras are read from the fields again when the reply arrives, so edits
                    // made while the request is running are what get passed on.
                    registerPasswordIntent.putExtra("name", editName.getText().toString().trim());
                    registerPasswordIntent.putExtra("surname", editSurname.getText().toString().trim());
                    registerPasswordIntent.putExtra("email", editEmail.getText().toString().trim());
                    startActivity(registerPasswordIntent);
                } else {
                    Toast.makeText(RegisterNameActivity.this, registerResult.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                try {
                    // For an HTTP error, the response body is parsed as an APIError so the
                    // server's message can be shown after the oops prefix.
                    APIError apiError = (APIError) error.getBodyAs(APIError.class);
                    if (apiError.getMessage() != null) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.oops) + " " + apiError.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception pE) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView pV, int pActionId, KeyEvent pEvent) {
        // Runs the same check for the keyboard's search or done action, and for a hardware Enter
        // key press, counted on key down only so one press does not fire twice.
        if ((pActionId == EditorInfo.IME_ACTION_SEARCH) || (pActionId == EditorInfo.IME_ACTION_DONE) || ((pEvent != null) && (pEvent.getAction() == KeyEvent.ACTION_DOWN) && (pEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            onRegisterBtnClick();
        }
        // Returning false leaves the event unconsumed, so the framework's default handling for the
        // action still runs.
        return false;
    }
}
