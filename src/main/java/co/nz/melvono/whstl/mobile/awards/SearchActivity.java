/*
 * Lets the user search for people to award. A search starts from the keyboard's search, done or
 * enter key, or from the icon, but only for non-blank text. It posts the query as JSON to the
 * search service behind a progress dialog. Matches go with the query to AwardSomeoneActivity, no
 * matches raise a toast, and a network failure shows an error dialog that closes the screen. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, finishes the screen
 * when the back stack is cleared.
 */
package co.nz.melvono.whstl.mobile.awards;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.SearchResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class SearchActivity extends ParentActivity {
	
	/**
	 * Extras key under which the whole SearchResponse is handed to AwardSomeoneActivity; the
	 * receiving screen must read it by this exact string.
	 */
	public static final String SEARCH_RESPONSE = "SEACRCH_RESPONSE";
	public static final String SEARCH_TEXT = "SEARCH_TEXT";
	
	@Bind(R.id.editText)EditText search;
	@Bind(R.id.icon) ImageView icon;
	@Bind(R.id.headerText) TextView headerTV;
	@Bind(R.id.container) RelativeLayout parentLayout;
	/**
	 * Used by showErrorDialog to inflate the dialog's custom layout.
	 */
	private LayoutInflater mLayoutInflater;
	private SharedPreferenceManager mPreferenceManager;
	private ProgressDialog progressDialog;
	/**
	 * Kept so onDestroy can unregister the same instance that onCreate registered.
	 */
	private KillReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_search);
	    ButterKnife.bind(this);
	    
	    mPreferenceManager = new SharedPreferenceManager(getApplicationContext());
		mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    
	    headerTV.setText(R.string.award_someone);
	    
	    receiver = new KillReceiver();
		// The filter pairs the action with the text/plain MIME type, so a broadcast finishes this
		// screen only if it has that action and also carries that type.
		registerReceiver(receiver, IntentFilter.create("clearStackBroadcast", "text/plain"));
	    
	    Util.setSecondaryTextStyle(this, headerTV);
	    Util.setPrimaryTextStyle(this, search);
	    
	    search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

	        @Override
	        public boolean onEditorAction(TextView v, int actionId,
	                KeyEvent event) {
	            boolean handled = false;
	            // IME actions usually arrive with a null event, so the null check must come before
	            // the event is read; for the hardware enter key, only key-down triggers a search.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
	                actionId == EditorInfo.IME_ACTION_DONE ||
	                event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
	                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
	            	// Trimming makes whitespace-only input count as empty; three spaces, for
	            	// example, show the search error toast.
	            	String searchText = search.getText().toString().trim();
					if (searchText != null && !searchText.equals("")) {
						performSearch(searchText);
					} else {
						Toast.makeText(getApplicationContext(), R.string.search_error, Toast.LENGTH_LONG).show();
					}
	                // Returning true consumes the action even when the text was empty, so the
	                // keyboard's default handling does not run.
	                handled = true;
	            }
	            return handled;
	        }
	    });
	    
	    icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String searchText = search.getText().toString().trim();
				if (searchText != null && !searchText.equals("")) {
					performSearch(searchText);
				} else {
					Toast.makeText(getApplicationContext(), R.string.search_error, Toast.LENGTH_LONG).show();
				}
			}
	    	
	    });
	    
	    // Tapping the background outside the field hides the keyboard.
	    parentLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismissKeyboard();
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
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The request body is a JSON object with a single query field, for example {"query":"jo"},
	 * sent as UTF-8 bytes typed application/json.
	 */
	private void performSearch(final String query) {
		showProgressDialog();
		dismissKeyboard();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("query", query);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String json = jsonObj.toString();
		TypedInput in = null;
		try {
			in = new TypedByteArray("application/json", json.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RestClient.getInstance(getApplicationContext()).getCommonService(mPreferenceManager)
				.searchToReward(in, new Callback<SearchResponse>() {

			@Override
			public void failure(RetrofitError error) {
				dismissProgressDialog();
				showErrorDialog();
			}

			@Override
			public void success(SearchResponse searchResponse, Response response) {
				dismissProgressDialog();
				// Only a non-null, non-empty user list opens the award screen; the search text
				// goes along under SEARCH_TEXT.
				if (searchResponse.getUsersList() != null
						&& searchResponse.getUsersList().size() > 0) {
					Intent intent = new Intent(getApplicationContext(),
							AwardSomeoneActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(SEARCH_RESPONSE, searchResponse);
					bundle.putString(SEARCH_TEXT, query);
					intent.putExtras(bundle);
					// This screen is not finished, so going back from the award screen returns to
					// the search.
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.no_results, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private void dismissKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The search field's window token selects the window whose keyboard is hidden; 0 passes no
		// extra flags.
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
	}
	
	private void showErrorDialog(){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		View dialogView = mLayoutInflater.inflate(R.layout.poll_confirmation_dialog, null);
		dialogBuilder.setView(dialogView);
		// The dialog cannot be cancelled, so the OK button is the only way out, and that button
		// also finishes the activity.
		dialogBuilder.setCancelable(false);

		final AlertDialog alertDialog = dialogBuilder.create();

		TextView title = (TextView) dialogView.findViewById(R.id.title);
		TextView message = (TextView) dialogView.findViewById(R.id.message);
		TextView viewResult = (TextView) dialogView.findViewById(R.id.confirmBtn);
		
		title.setText(R.string.error_title);
		message.setText(R.string.no_internet_error);
		viewResult.setText(R.string.ok);
		
		Util.setHeadingTextStyle(this, title);
		Util.setSecondaryTextStyle(this, message);
		Util.setSecondaryTextStyle(this, viewResult);

		viewResult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				finish();
			}
		});
		alertDialog.show();
	}
	
	public void onBackClick(View v) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the registration in onCreate; skipping it would leak the
		// receiver.
		unregisterReceiver(receiver);
	}

	// Closes this screen when the back stack is cleared
	private final class KillReceiver extends BroadcastReceiver {
		/**
		 * finish() acts on the enclosing activity, because this inner class holds a reference to
		 * it.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

}
