/*
 * Lets a user change their password. onCreate inflates the layout, binds the views and wires the
 * Done button to verifyPassword. verifyPassword checks that all three fields are non-blank and
 * that the new and confirmation entries match, and only then calls updatePassword. updatePassword
 * shows a progress dialog, builds a JSON body with the new and current passwords and sends it
 * through the shared REST client. The Retrofit callback dismisses the dialog and either finishes
 * the activity or shows a toast with the server's message.
 */
package co.nz.melvono.whstl.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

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

public class EditPassword extends ParentActivity {

    @Bind(R.id.headerText)
    TextView headerTextView;

    @Bind(R.id.done)
    TextView doneBtn;

    @Bind(R.id.currentPassword)
    EditText currentPassword;

    @Bind(R.id.newPassword)
    EditText newPassword;

    @Bind(R.id.confirmNewPassword)
    EditText confirmNewPassword;

    private ProgressDialog progressDialog;
    /**
     * Created in setBasicView and handed to getCommonService for the change-password call, so it
     * must be set before updatePassword runs.
     */
    private SharedPreferenceManager mSharePreferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        // Binding must follow setContentView so the bound fields exist before setBasicView uses
        // them.
        ButterKnife.bind(this);
        setBasicView();
    }

    private void setBasicView() {
        mSharePreferenceManager = new SharedPreferenceManager(EditPassword.this);
        headerTextView.setText(getResources().getString(R.string.edit_password_title));
        // The Done control is made visible here, and its listener is the only place in this class
        // that calls verifyPassword.
        doneBtn.setVisibility(View.VISIBLE);

        Util.setSecondaryTextStyle(this, newPassword);
        Util.setSecondaryTextStyle(this, confirmNewPassword);
        Util.setSecondaryTextStyle(this, currentPassword);

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPassword();
            }
        });

    }

    private void updatePassword() {
        showProgressDialog();
        // The keyboard is hidden using the window token of whichever view currently has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        JSONObject jsonObj = new JSONObject();
        try {
            // Both values are trimmed before sending. The key newPassword carries the new value
            // and password carries the current one.
            jsonObj.put("newPassword", newPassword.getText().toString().trim());
            jsonObj.put("password", currentPassword.getText().toString().trim());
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
        RestClient.getInstance(EditPassword.this).getCommonService(mSharePreferenceManager).changePassword(in, new Callback<APIResponse>() {

            @Override
            public void success(APIResponse changePasswordResult, Response response) {
                dismissProgressDialog();
                // A reply with success false keeps the screen open so the user can retry. Only
                // success finishes the activity.
                if (changePasswordResult.getSuccess()) {
                    Toast.makeText(EditPassword.this, changePasswordResult.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(EditPassword.this, getResources().getString(R.string.oops) + " " + changePasswordResult.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                try {
                    // The error body is parsed as APIError. If parsing throws, or the result is
                    // null, the catch below shows the generic server_error toast.
                    APIError apiError = (APIError) error.getBodyAs(APIError.class);
                    if (apiError.getMessage() != null) {
                        Toast.makeText(EditPassword.this, getResources().getString(R.string.oops) + " " + apiError.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(EditPassword.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(EditPassword.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showProgressDialog() {
        try {
            // Any exception while showing is ignored. dismissProgressDialog checks for null and
            // isShowing, so a failed show leaves nothing to dismiss.
            progressDialog = ProgressDialog.show(this, "", "Please wait...");
        } catch (Exception e) {
        }
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has the public View-parameter signature a layout onClick attribute needs. It closes the
     * screen without sending anything.
     */
    public void onBackClick(View view) {
        finish();
    }

    private void verifyPassword(){
        // Comparing trimmed text to the empty string tests for blank input. For example, a field
        // holding three spaces counts as empty and triggers the validation_password toast.
        if(!currentPassword.getText().toString().trim().equalsIgnoreCase("") &&
                !newPassword.getText().toString().trim().equalsIgnoreCase("") &&
                !confirmNewPassword.getText().toString().trim().equalsIgnoreCase("")) {
            // The match is case-sensitive on trimmed text. So " abc " and "abc" match, but "Abc"
            // and "abc" do not.
            if (!(newPassword.getText().toString().trim().equals(confirmNewPassword.getText().toString().trim()))) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.oops)
                        + " " + getResources().getString(R.string.validation_password_mismatch), Toast.LENGTH_LONG)
                        .show();
            }else{
                updatePassword();
            }
        }else{
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.oops)
                    + " " + getResources().getString(R.string.validation_password), Toast.LENGTH_LONG)
                    .show();
        }
    }
}
