/*
 * Lists the user's award votes, which arrive in the launching intent as a serialized MyAwards
 * under MY_REWARDS, the way MyAwardResultsActivity sends them. The vote list feeds a
 * MyRewardsAdapter that draws each row with the reward_list layout.
 */
package co.nz.melvono.whstl.mobile.awards;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ParentActivity;
import co.nz.melvono.whstl.mobile.adapter.MyRewardsAdapter;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.MyAwards;

public class MyAwardsActivity extends ParentActivity {
	
	/**
	 * Extras key shared with MyAwardResultsActivity, which stores the fetched awards under it.
	 */
	public static final String MY_REWARDS = "MY_REWARDS";
	
	@Bind(R.id.list) ListView listView;
	@Bind(R.id.headerText) TextView headerTV;
	private MyAwards myAwards;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_my_rewards);
	    
	    ButterKnife.bind(this);
	    
	    headerTV.setText(R.string.my_rewards);
	    
	    Util.setSecondaryTextStyle(this, headerTV);
	    
	    myAwards = (MyAwards)getIntent().getExtras().getSerializable(MY_REWARDS);
	    
	  //Tablets follow the user's rotation setting
	    if(Util.isTablet(this)) {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
	    }
	    	
	   listView.setAdapter(new MyRewardsAdapter(this, R.layout.reward_list, myAwards.getVotes()));
	}
	
	/**
	 * Public with one View parameter, the form that an android:onClick layout attribute needs.
	 */
	public void onBackClick(View v) {
		finish();
	}


}
