/*
 * Shows the scanning screen with styled text and two actions: cancel finishes this activity, and
 * help opens ScanningHelpActivity on top of it without finishing, so back returns here. The view
 * binder wires both click handlers through the @OnClick ids.
 */
package co.nz.melvono.whstl.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.utils.Util;

public class ScannerActivity extends ParentActivity {

	@Bind(R.id.cancelTV)
	TextView cancelBtn;
	@Bind(R.id.helpTV)
	TextView helpBtn;
	@Bind(R.id.scanTV)
	TextView scanHeading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_view);
		ButterKnife.bind(this);
		// setFonts must run after bind, since it styles the bound views.
		setFonts();
	}

	private void setFonts() {
		Util.setSecondaryTextStyle(this, cancelBtn);
		Util.setSecondaryTextStyle(this, helpBtn);
		Util.setSecondaryTextStyle(this, scanHeading);
	}

	@OnClick(R.id.cancelTV)
	public void closeScannerView() {
		this.finish();
	}

	@OnClick(R.id.helpTV)
	public void openHelpView() {
		Intent helpIntent = new Intent(ScannerActivity.this,
				ScanningHelpActivity.class);
		startActivity(helpIntent);
	}
}
