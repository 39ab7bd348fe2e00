/*
 * Tells the user how many points they gave and to whom, and closes when OK is tapped; the text
 * comes from the POINTS and MESSAGE intent extras.
 */
package co.nz.melvono.whstl.mobile.awards;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.utils.Util;

public class VoteResultsActivity extends Activity {
	
	@Bind(R.id.ok) Button okButton;
	@Bind(R.id.result) TextView result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_vote_results);
	    
	    ButterKnife.bind(this);
	    // Example: POINTS 10 and MESSAGE Team A give You’ve awarded, a line break, then 10 pts to
	    // Team A!; a missing POINTS shows 0.
	    result.setText("You’ve awarded\n" + getIntent().getIntExtra("POINTS", 0) + " pts to "+ getIntent().getStringExtra("MESSAGE")+"!");
	    
	    Util.setPrimaryButtonTextStyle(this, okButton);
	    
	    okButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
	    });
	    
	    //Tablets follow the user's rotation setting
	    if(Util.isTablet(this)) {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
	    }

	}

}
