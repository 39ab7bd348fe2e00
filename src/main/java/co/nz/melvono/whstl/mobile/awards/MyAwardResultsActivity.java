/*
 * Shows how many points the user was awarded and by whom, then lets them close the screen or fetch
 * their full award list. The caller supplies POINTS and USER_NAME as intent extras. Tapping review
 * shows a progress dialog and calls the rewards service. A non-empty vote list is handed to
 * MyAwardsActivity and this screen closes.
 */
package co.nz.melvono.whstl.mobile.awards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.MyAwards;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyAwardResultsActivity extends Activity {
	
	@Bind (R.id.dismiss) Button dismissButton;
	@Bind(R.id.result) TextView result;
	@Bind(R.id.review) Button reviewButton;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	     
	    setContentView(R.layout.activity_my_reward_results);
	    
	    // Binding must follow setContentView because the views are looked up in the inflated
	    // layout; the bound fields stay null until this call.
	    ButterKnife.bind(this);
	    // Example: POINTS 5 and USER_NAME Sam give You’ve been awarded, a line break, then 5 pts
	    // from Sam!; a missing POINTS reads as 0, and a missing name is concatenated as the text
	    // null.
	    result.setText("You’ve been awarded\n" + getIntent().getIntExtra("POINTS", 0) + " pts from "+ getIntent().getStringExtra("USER_NAME")+"!");
	    
	    Util.setPrimaryButtonTextStyle(this, dismissButton);
	    Util.setPrimaryButtonTextStyle(this, reviewButton);
	    
	    //Tablets follow the user's rotation setting
	    if(Util.isTablet(this)) {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
	    }
	    
	    dismissButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
	    	
	    });
	    
	    reviewButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showProgressDialog();
				RestClient.getInstance(getApplicationContext()).
						getCommonService(new SharedPreferenceManager(getApplicationContext()))
						.getMyRewards(new Callback<MyAwards>() {

					@Override
					public void failure(RetrofitError error) {
						// A failed request only closes the dialog, leaving the user on this screen
						// with no message.
						dismissProgressDialog();
					}

					@Override
					public void success(MyAwards awards, Response response) {
						dismissProgressDialog();
						// A null awards object, a null vote list and an empty list all end in the
						// toast instead of opening the list screen.
						if(awards != null &&  awards.getVotes() != null && awards.getVotes().size() > 0) {
							Intent intent = new Intent(getApplicationContext(), MyAwardsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable(MyAwardsActivity.MY_REWARDS, awards);
							intent.putExtras(bundle);
							startActivity(intent);
							// Finishing here removes this result screen from the back stack, so
							// going back from the list does not return to it.
							finish();
						} else{
							Toast.makeText(getApplicationContext(), "Sorry you have no reward points yet!", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
	    	
	    });
	}
	
	/**
	 * Any exception from showing the dialog is swallowed and progressDialog keeps its old value;
	 * dismissProgressDialog then acts only if that dialog is showing.
	 */
	private void showProgressDialog() {
		try {
			progressDialog = ProgressDialog.show(this, "", "Please wait...");
		} catch (Exception e) {
		}
	}
	
	private void dismissProgressDialog() {
		try {
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
