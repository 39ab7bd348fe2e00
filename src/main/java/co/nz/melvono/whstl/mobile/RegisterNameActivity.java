/*
 * First registration step: collects a name, surname and email and asks the server whether the
 * email can be registered. A tap on the register button and an enter-style action on the email
 * field both go through onRegisterBtnClick. That method validates the input locally, then shows a
 * progress dialog and calls callRegisterService. The Retrofit callback dismisses the dialog and
 * then either forwards the three trimmed values to RegisterPasswordActivity or shows a toast. The
 * progressDialog field is the state shared between showing and dismissing the dialog.
 */
package co.nz.melvono.whstl.mobile;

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
    @Bind(R.id.registerSurname)
    TextView registerSurname;
    @Nullable
    @Bind(R.id.registerEmail)
    TextView registerEmail;
    @Nullable
    @Bind(R.id.bottomText)
    TextView bottomTextView;
    @Nullable
    @Bind(R.id.headerText)
    TextView headerText;


    /**
     * Kept in a field so the asynchronous callbacks can dismiss the dialog opened before the
     * request. It is null until the first show.
     */
    private ProgressDialog progressDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_name);
        ButterKnife.bind(this);
        btnRegister.setOnClickListener(this);
        setFonts();
        // Only the email field, the last one on the form, submits from the keyboard.
        editEmail.setOnEditorActionListener(this);
    }

    private void showProgressDialog(){
        try{
            // show creates and displays the dialog in one call. If it throws, the assignment does
            // not happen and the field keeps its earlier value.
            progressDialog = ProgressDialog.show(this, "", "Please wait...");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void dismissProgressDialog(){
        try{
            // The guard makes dismissal a no-op when no dialog was ever shown or it is already
            // closed. Any exception here is discarded without logging.
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }catch (Exception e){

        }
    }

    private void setFonts(){
        Util.setHeadingTextStyle(this, registerHeading1);
        Util.setHeadingTextStyle(this, registerHeading2);
        // These labels come from optional bindings and may be null here.
        Util.setPrimaryTextStyle(this,registerName);
        Util.setPrimaryTextStyle(this,registerSurname);
        Util.setPrimaryTextStyle(this, registerEmail);
        Util.setPrimaryTextStyle(this,bottomTextView);
        Util.setSecondaryTextStyle(this, editEmail);
        Util.setSecondaryTextStyle(this, editName);
        Util.setSecondaryTextStyle(this, editSurname);
        Util.setPrimaryTextStyle(this,headerText);
    }

    private void onRegisterBtnClick(){
        // Checks run in order and stop at the first failure, so only one toast appears. Because of
        // the trim, input of only spaces counts as empty; for example, "  " becomes "" and
        // triggers validation_name.
        if(editName.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validation_name), Toast.LENGTH_LONG).show();
        }
        else if(editSurname.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validation_surname), Toast.LENGTH_LONG).show();
        }
        else if(editEmail.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validation_email), Toast.LENGTH_LONG).show();
        }
        else if(!Util.isEmailValid(editEmail.getText().toString().trim())){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validation_valid_email), Toast.LENGTH_LONG).show();
        }
        else{
            // The dialog opens before the request, and both callback paths close it.
            showProgressDialog();
            callRegisterService();
        }
    }

    @Override
    public void onClick(View v) {
        onRegisterBtnClick();
    }

    private void callRegisterService(){
        JSONObject jsonObj = new JSONObject();
        try {
            // The request body carries the trimmed email plus a tenant_id read from string
            // resources. The name and surname are not sent.
            jsonObj.put("email",editEmail.getText().toString().trim());
            jsonObj.put("tenant_id",getString(R.string.tenant_id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObj.toString();
        // UTF-8 support is required of every Java platform, so the encoding exception is not
        // expected and in stays null only in that case.
        TypedInput in = null;
        try {
            in = new TypedByteArray( "application/json", json.getBytes( "UTF-8" ) );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Retrofit 1 delivers these callbacks on Android's main thread, so the toasts and
        // startActivity inside them run on the UI thread.
        RestClient.getInstance(this).getCommonService().registerCheckMail(in, new Callback<APIResponse>() {
            @Override
            public void success(final APIResponse registerResult, Response response) {
                dismissProgressDialog();
                System.out.print(registerResult.getSuccess());
                // The extras are read from the edit fields when the reply arrives, not when the
                // request was sent.
                if(registerResult.getSuccess()){
                    Intent registerPasswordIntent = new Intent(RegisterNameActivity.this, RegisterPasswordActivity.class);
                    registerPasswordIntent.putExtra("name", editName.getText().toString().trim());
                    registerPasswordIntent.putExtra("surname", editSurname.getText().toString().trim());
                    registerPasswordIntent.putExtra("email", editEmail.getText().toString().trim());
                    // This screen is not finished, so back from the password step returns to the
                    // filled-in form.
                    startActivity(registerPasswordIntent);
                }
                else{
                    Toast.makeText(getApplicationContext(),registerResult.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                try{
                    // getBodyAs parses the error body as APIError. If the body is missing or
                    // cannot be parsed, the resulting exception lands in the catch below and shows
                    // the generic server_error toast.
                    APIError apiError = (APIError) error.getBodyAs(APIError.class);
                    // A server message is shown as the oops prefix, a space and the message, for a
                    // long duration. Without a message, the short server_error toast is used.
                    if(apiError.getMessage()!=null)
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.oops)+ " " + apiError.getMessage(), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Because && binds tighter than ||, this fires on a SEARCH or DONE action, or on an Enter
        // key-down event. Ignoring the key-up of the same Enter press keeps one press to one
        // submission.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || event != null
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            onRegisterBtnClick();
        }
        // Returning false leaves the action unconsumed, so the editor still applies its default
        // handling, such as closing the keyboard on DONE.
        return false;
    }
}
