/*
 * Takes the password for a new account on tablets and sends the registration. onCreate binds the
 * views and reads the name, surname and email passed by the previous screen. It wires both the
 * button and the confirm field's keyboard action to one check. That check needs both fields to be
 * non-empty and equal after trimming; it then shows a wait dialog and posts the details as JSON. A
 * successful reply saves the email and opens RegisterMailSentActivity, and every other outcome
 * dismisses the dialog and shows a toast.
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
 * Tablet twin of the phone RegisterPasswordActivity: sets the password when the user registers,
 * then opens the tablet RegisterMailSentActivity.
 */
public class RegisterPasswordActivity extends ParentActivity implements
		TextView.OnEditorActionListener, View.OnClickListener {

	@Bind(R.id.btnRegisterFinal)
	ImageView btnRegisterFinal;

	@Bind(R.id.editPassword)
	EditText editPassword;

	@Bind(R.id.editConfirmpassword)
	EditText editConfirmPassword;

	@Bind(R.id.registerHeading1)
	TextView registerHeading1;
	@Bind(R.id.registerHeading2)
	TextView registerHeading2;
	@Nullable
	@Bind(R.id.headerText)
	TextView headerText;
	@Bind(R.id.registerPassword)
	TextView registerPassword;
	@Bind(R.id.registerConfirmpassword)
	TextView registerConfirmpassword;
	@Bind(R.id.bottomText)
	TextView bottomTextView;
	@Bind(R.id.passwordHint)
	TextView passwordHint;

	/**
	 * name, surName and email come from the intent extras in onCreate; password is set only after
	 * validation, right before the request is built.
	 */
	private String name;
	private String surName;
	private String email;
	private String password;

	private ProgressDialog progressDialog;
	private SharedPreferenceManager preferenceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setContentView(R.layout.tab_activity_register_password);
		ButterKnife.bind(this);
		preferenceManager = new SharedPreferenceManager(this);

		setFonts();
		String passwordHintText = preferenceManager
				.getStringData("PASSWORD_HINT");

		// A non-empty stored hint replaces the layout's text; either way the hint stays hidden
		// until the password field gains focus.
		if (passwordHintText != null && !passwordHintText.isEmpty()) {
			passwordHint.setText(passwordHintText);
		}
		passwordHint.setVisibility(View.GONE);
		btnRegisterFinal.setOnClickListener(this);
		editConfirmPassword.setOnEditorActionListener(this);
		Intent intent = getIntent();
		// Missing extras leave these fields null, and org.json's put with a null value drops that
		// key from the request body.
		name = intent.getStringExtra("name");
		surName = intent.getStringExtra("surname");
		email = intent.getStringExtra("email");
		
		// Show the password hint only while the password field has focus
		editPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordHint.setVisibility(View.VISIBLE);
				} else {
					passwordHint.setVisibility(View.GONE);
				}

			}
		});

	}

	/**
	 * Any failure to show the dialog is only logged, so registration still goes ahead without it.
	 */
	private void showProgressDialog() {
		try {
			progressDialog = ProgressDialog.show(this, "", "Please wait...");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses only a dialog that is showing, so it does nothing when showProgressDialog failed;
	 * its own errors are ignored.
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
	public void onClick(View v) {

		onRegisterBtnClick();

	}

	private void callRegisterService() {
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("first_name", name);
			jsonObj.put("surname", surName);
			jsonObj.put("email", email);
			jsonObj.put("password", password);
			// tenant_id is a string resource, so every registration from this build carries the
			// same tenant.
			jsonObj.put("tenant_id", getString(R.string.tenant_id));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String json = jsonObj.toString();

		TypedInput in = null;
		// UTF-8 is supported on every Java platform, so in is set here and the catch only logs.
		try {
			in = new TypedByteArray("application/json", json.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RestClient.getInstance(RegisterPasswordActivity.this)
				.getCommonService()
				.registerUser(in, new Callback<APIResponse>() {

					@Override
					public void success(APIResponse registerResult,
							Response response) {
						dismissProgressDialog();
						// There are three outcomes: a body with success true saves the email and
						// moves on, a missing body shows the generic server error, and success
						// false shows the server's message after the oops prefix.
						if (registerResult != null && registerResult.getSuccess()) {
							preferenceManager.setStringData("EMAIL", email);
							Intent registerPasswordIntent = new Intent(
									RegisterPasswordActivity.this,
									RegisterMailSentActivity.class);
							registerPasswordIntent.putExtra("email", email);
							registerPasswordIntent.putExtra("isRegister", true);
							// This screen is not finished, so going back returns to the password
							// form.
							startActivity(registerPasswordIntent);

						} else if (registerResult == null) {
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.server_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(R.string.oops)
											+ " " + registerResult.getMessage(),
									Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void failure(RetrofitError error) {
						dismissProgressDialog();
						try {
							// The error body is read as APIError; a missing or unreadable body, or
							// a null result that makes getMessage throw, ends in the catch with
							// the generic server error.
							APIError apiError = (APIError) error.getBodyAs(APIError.class);
							
							if (apiError.getMessage() != null) {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(R.string.oops)
												+ " " + apiError.getMessage(),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.server_error),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.server_error),
									Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

	private void setFonts() {
		Util.setHeadingTextStyle(this, registerHeading1);
		Util.setHeadingTextStyle(this, registerHeading2);
		// headerText is null on layouts without it, and Util's setFont returns early for a null
		// view.
		Util.setPrimaryTextStyle(this, headerText);
		Util.setPrimaryTextStyle(this, bottomTextView);
		Util.setPrimaryTextStyle(this, passwordHint);
		Util.setPrimaryTextStyle(this, registerPassword);
		Util.setPrimaryTextStyle(this, registerConfirmpassword);
		Util.setSecondaryTextStyle(this, editPassword);
		Util.setSecondaryTextStyle(this, editConfirmPassword);
	}

	private void onRegisterBtnClick() {
		// Both fields are trimmed before every check, so input of only spaces counts as empty; for
		// example, "  abc " and "abc" match and the password sent is "abc".
		if (editPassword.getText().toString().trim()
				.equalsIgnoreCase("")
				|| editConfirmPassword.getText().toString()
						.trim().equalsIgnoreCase("")) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.oops)
							+ " "
							+ getResources().getString(
									R.string.validation_password),
					Toast.LENGTH_LONG).show();
		} else {
			if (editPassword.getText().toString().trim()
					.equals(
							editConfirmPassword.getText().toString().trim())) {
				password = editConfirmPassword.getText().toString().trim();
				showProgressDialog();
				callRegisterService();
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.oops)
								+ " "
								+ getResources().getString(
										R.string.validation_password_mismatch),
						Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// && binds tighter than ||, so the key event only counts when it is an Enter key-down; the
		// Done and Search actions trigger the check on their own.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| event != null
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			onRegisterBtnClick();
		}
		// Returning false leaves the action unconsumed, so the system's default handling still
		// runs after the check.
		return false;
	}

}
