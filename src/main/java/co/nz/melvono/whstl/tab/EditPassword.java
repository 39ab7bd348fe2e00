/*
 * Changes the user's password. The done button runs verifyPassword, which checks the three fields
 * locally and only then calls updatePassword to send the new and current passwords as a JSON body
 * to the change-password service. A progress dialog is shown before the request and dismissed in
 * both the success and failure callbacks. On success the fields are cleared and the screen closes;
 * otherwise the server's message or a generic error is shown as a toast and the user stays on the
 * screen.
 */
package co.nz.melvono.whstl.tab;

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

public class EditPassword extends AbstractBottomNavigationActivity {
    /**
     * Created in setBasicView and passed to getCommonService when the request is made. The done
     * button that leads to updatePassword is also wired in setBasicView, so the manager exists
     * before any request.
     */
    private SharedPreferenceManager mSharePreferenceManager;
    @Bind(R.id.headerText) TextView headerTextView;
    @Bind(R.id.done) TextView doneBtn;
    @Bind(R.id.currentPassword) EditText currentPassword;
    @Bind(R.id.newPassword) EditText newPassword;
    @Bind(R.id.confirmNewPassword) EditText confirmNewPassword;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity_edit_password);
        // Must run after setContentView and before setBasicView, which uses headerTextView and
        // doneBtn.
        ButterKnife.bind(this);
        setBasicView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUp(MENU_MORE);
    }

    private void setBasicView() {
        mSharePreferenceManager = new SharedPreferenceManager(EditPassword.this);
        headerTextView.setText(getResources().getString(R.string.change_password));
        Util.setHeadingTextStyle(this, headerTextView);
        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setTextColor(getResources().getColor(R.color.white_text));
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPassword();
            }
        });
    }

    private void updatePassword() {
        showProgressDialog();
        //hide keyboard here
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Body is {"newPassword": new, "password": current}, both trimmed. JSONObject.put only
        // throws for a null key or a non-finite number, so string values do not reach the catch.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("newPassword", newPassword.getText().toString().trim());
            jsonObj.put("password", currentPassword.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObj.toString();
        TypedInput in = null;
        // UTF-8 is a charset every JVM must support, so in is set before the request is built.
        try {
            in = new TypedByteArray("application/json", json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RestClient.getInstance(this).getCommonService(mSharePreferenceManager).changePassword(in, new Callback<APIResponse>() {
            @Override
            public void success(APIResponse changePasswordResult, Response response) {
                dismissProgressDialog();
                // A successful HTTP call can still carry success false. Then the server message is
                // shown and the typed fields are kept so the user can correct them.
                if (changePasswordResult.getSuccess()) {
                    confirmNewPassword.setText("");
                    newPassword.setText("");
                    currentPassword.setText("");
                    Toast.makeText(EditPassword.this, changePasswordResult.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    Toast.makeText(EditPassword.this, changePasswordResult.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                // The error body is read as APIError. A message gives "oops" plus that text; no
                // message gives the generic server error. Any exception while reading, including
                // calling getMessage on a null result, also falls back to the generic text.
                try {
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
        // Any exception from showing the dialog is dropped and progressDialog keeps its previous
        // value, so the request still goes out.
        try{
            progressDialog = ProgressDialog.show(EditPassword.this, "", "Please wait...");
        } catch (Exception ignore){
        }
    }
    private void dismissProgressDialog(){
        try{
            // The null and isShowing checks make this do nothing when no dialog was shown or it is
            // already closed.
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        } catch (Exception ignore){
        }
    }

    /**
     * Closes the screen without sending anything; typed passwords are discarded.
     */
    public void onBackClick(View view) {
        finish();
    }

    private void verifyPassword() {
        // Each field is trimmed first, so input of only spaces counts as empty. equalsIgnoreCase
        // against "" matches only the empty string.
        if (!currentPassword.getText().toString().trim().equalsIgnoreCase("") && !newPassword.getText().toString().trim().equalsIgnoreCase("") && !confirmNewPassword.getText().toString().trim().equalsIgnoreCase("")) {
            // The match is case-sensitive after trimming: "abc " and "abc" pass, but "Abc" and
            // "abc" give the mismatch toast.
            if (!newPassword.getText().toString().trim().equals(confirmNewPassword.getText().toString().trim())) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.validation_password_mismatch), Toast.LENGTH_LONG).show();
            } else {
                updatePassword();
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validation_password), Toast.LENGTH_LONG).show();
        }
    }
}
