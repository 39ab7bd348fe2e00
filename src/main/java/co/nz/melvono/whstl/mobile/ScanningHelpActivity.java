/*
 * Shows a scanning help screen whose three bound text views get the secondary text style once
 * binding is done; onBackClick closes it and returns to the screen that opened it.
 */
package co.nz.melvono.whstl.mobile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;

public class ScanningHelpActivity extends ParentActivity {
	@Bind(R.id.headerText)
	TextView headerText;
	@Bind(R.id.indicator1)
	TextView indicator1;
	@Bind(R.id.indicator2)
	TextView indicator2;
	private SharedPreferenceManager mPreferenceManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_help);
		ButterKnife.bind(this);
		mPreferenceManager = new SharedPreferenceManager(this);
		setFonts();
	}
	
	private void setFonts() {
		 Util.setSecondaryTextStyle(this, headerText);
		 Util.setSecondaryTextStyle(this, indicator1);
		 Util.setSecondaryTextStyle(this, indicator2);
	}
	
	/**
	 * Takes a View so it matches the signature of a view click handler; it only finishes the
	 * activity.
	 */
	public void onBackClick(View v)
	{
		finish();
	}
}
