/*
 * Base activity for screens with a bottom menu of eight text items. After setting its layout, a
 * subclass calls setUp with a MENU_ id. setUp finds the item views and decides which are shown. It
 * then gives every item a click handler and the unselected colours, and finally marks the current
 * item in the selected colour and removes its handler. Agencies and staff offers both open
 * StaffOffersActivity, told apart by intent extras.
 */
package co.nz.melvono.whstl.tab;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.ActionBarParentActivity;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.tab.awards.AwardsActivity;
import co.nz.melvono.whstl.tab.story.NearbyStoriesActivity;
import co.nz.melvono.whstl.tab.story.StaffOffersActivity;

public abstract class AbstractBottomNavigationActivity extends
		ActionBarParentActivity {

	/**
	 * These ids go to setUp to pick the highlighted item. They only need to be distinct and to
	 * match the switch cases. MENU_STAFF_OFFER and MENU_AGENCIES are also sent as the current-item
	 * extra.
	 */
	protected static final int MENU_ALL_STORY = 11;

    protected static final int MENU_NEWS = 10;

    protected static final int MENU_STAFF_OFFER = 9;

    private static final int MENU_SCAN = 6;

	protected static final int MENU_MORE = 12;

	private static final int MENU_NEARBY = 5;

	protected static final int MENU_AWARDS = 14;

	public static final int MENU_AGENCIES = 13;

	private int currentScreen = MENU_NEWS;

	private TextView newsView;

	private TextView allStoriesView;

	private TextView moreView;

	private TextView scanView;

	private TextView staffOffersView;

	private TextView agencies;

	private TextView nearByView;

	private TextView awardsView;

	/**
	 * Order matters. initViews fills the fields that the next two calls use, and
	 * invalidateMenuItems resets every item before the switch marks one. Reversed, the reset would
	 * overwrite the highlight and restore the removed listener. For example, setUp(MENU_MORE)
	 * leaves More in the selected colour, and taps on it are ignored.
	 */
	protected void setUp(int currentScreenId) {
		currentScreen = currentScreenId;
		initViews();
		invalidateMenuItems();
		switch (currentScreen) {
		case MENU_SCAN:
			setSelectedItem(scanView);
			break;
		case MENU_STAFF_OFFER:
			setSelectedItem(staffOffersView);
			break;
		case MENU_ALL_STORY:
			setSelectedItem(allStoriesView);
			break;
		case MENU_NEWS:
			setSelectedItem(newsView);
			break;
		case MENU_MORE:
			setSelectedItem(moreView);
			break;
		case MENU_NEARBY:
			setSelectedItem(nearByView);
			break;
		case MENU_AWARDS:
			setSelectedItem(awardsView);
			break;
		case MENU_AGENCIES:
			setSelectedItem(agencies);
			break;
		// Any other id, such as 0, highlights News.
		default:
			setSelectedItem(newsView);
			break;
		}
	}

	/**
	 * Tints the text and the first compound drawable (the left or start one) with the selected
	 * colour. SRC_ATOP keeps the drawable's shape and replaces its colour. Every menu item needs
	 * such a drawable, since index 0 is used without a null check.
	 */
	private void setSelectedItem(TextView tv) {
		tv.setTextColor(getResources()
                .getColor(R.color.menu_selected_color)
        );
		tv.getCompoundDrawables()[0]
                .setColorFilter(getResources()
                                .getColor(R.color.menu_selected_color),
                        PorterDuff.Mode.SRC_ATOP
                );
		// With no listener, tapping the item of the screen already shown does nothing.
		tv.setOnClickListener(null);
	}

	/**
	 * Runs on each setUp call, so the fields point at the current layout's views, which must
	 * include every id looked up here.
	 */
	private void initViews() {

		moreView = (TextView) findViewById(R.id.menuMore);
		scanView = (TextView) findViewById(R.id.menuScan);
        newsView = (TextView) findViewById(R.id.menuNews);
        agencies = (TextView) findViewById(R.id.menuAgencies);
        allStoriesView = (TextView) findViewById(R.id.menuAllStories);
		staffOffersView = (TextView) findViewById(R.id.menuStaffOffer);
		nearByView = (TextView) findViewById(R.id.nearBy);
		awardsView = (TextView) findViewById(R.id.menuAwards);

        Util.setMenuItemTextStyle(getApplicationContext(), moreView);
        Util.setMenuItemTextStyle(getApplicationContext(), scanView);
        Util.setMenuItemTextStyle(getApplicationContext(), newsView);
        Util.setMenuItemTextStyle(getApplicationContext(), agencies);
        Util.setMenuItemTextStyle(getApplicationContext(), allStoriesView);
        Util.setMenuItemTextStyle(getApplicationContext(), staffOffersView);
        Util.setMenuItemTextStyle(getApplicationContext(), nearByView);
        Util.setMenuItemTextStyle(getApplicationContext(), awardsView);

		// Staff offers, awards and agencies are shown with their dividers. Nearby and scan are
		// hidden with theirs, so invalidateMenuItems still wires those two, but as hidden views
		// they receive no taps.
		staffOffersView.setVisibility(View.VISIBLE);
		findViewById(R.id.divider1).setVisibility(View.VISIBLE);

		awardsView.setVisibility(View.VISIBLE);
		findViewById(R.id.divider3).setVisibility(View.VISIBLE);

		nearByView.setVisibility(View.GONE);
		findViewById(R.id.divider4).setVisibility(View.GONE);

		scanView.setVisibility(View.GONE);
		findViewById(R.id.divider5).setVisibility(View.GONE);

		agencies.setVisibility(View.VISIBLE);
		findViewById(R.id.divider2).setVisibility(View.VISIBLE);

	}

	/**
	 * Gives each item a handler that starts its screen, then paints all eight in the unselected
	 * colour. setUp relies on this reset before it marks the current item.
	 */
	private void invalidateMenuItems() {
		newsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMenuNews();
			}
		});
		allStoriesView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMenuAllStories();
			}
		});

		scanView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openScanActivity();
			}
		});

		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMoreOptions();
			}
		});

		staffOffersView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openStaffOffersActivity();
			}
		});

		agencies.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openAgenciesActivity();
			}
		});

		nearByView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNearByStories();
			}
		});

		awardsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAwards();
			}
		});
		invalidateTextView(newsView);
		invalidateTextView(allStoriesView);
		invalidateTextView(moreView);
		invalidateTextView(scanView);
		invalidateTextView(staffOffersView);
		invalidateTextView(agencies);
		invalidateTextView(awardsView);
		invalidateTextView(nearByView);
	}

	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, if an AwardsActivity is already in the task, the activities
	 * above it are closed and it is brought forward instead of a copy being stacked. The nearby,
	 * all-stories and news items below do the same.
	 */
	private void openAwards() {
		Intent awardsIntent = new Intent(this, AwardsActivity.class);
		awardsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(awardsIntent);

	}

	private void openNearByStories() {
		Intent nearByIntent = new Intent(this, NearbyStoriesActivity.class);
		nearByIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(nearByIntent);
	}

	private void goToMenuAllStories() {
		Intent allStoriesIntent = new Intent(this, AllStoriesActivity.class);
		allStoriesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(allStoriesIntent);
	}

    public void goToMenuNews(){
        Intent newsIntent=new Intent(this,HomeTabActivity.class);
        newsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newsIntent);
    }

	/**
	 * Opens the shared StaffOffersActivity set up for agencies. The category, both tab labels and
	 * the title come from string resources, and current-item is MENU_AGENCIES.
	 * openStaffOffersActivity sends the same keys with staff-offer values.
	 */
	private void openAgenciesActivity() {
		Intent staffOffersIntent = new Intent(this, StaffOffersActivity.class);
		staffOffersIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		staffOffersIntent.putExtra("item-category",getString(R.string.agencies_api_prefix));
		staffOffersIntent.putExtra("tab1",getString(R.string.tab_all));
		staffOffersIntent.putExtra("tab2",getString(R.string.specialities));
		staffOffersIntent.putExtra("title",getString(R.string.agencies));
		staffOffersIntent.putExtra("current-item",MENU_AGENCIES);
		startActivity(staffOffersIntent);
	}

	private void openStaffOffersActivity() {

		Intent staffOffersIntent = new Intent(this, StaffOffersActivity.class);
		staffOffersIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		staffOffersIntent.putExtra("item-category", getString(R.string.item_category));
		staffOffersIntent.putExtra("title", getString(R.string.menu_staff_offers));
		staffOffersIntent.putExtra("tab1", getString(R.string.staff_offer_tab1));
		staffOffersIntent.putExtra("tab2", getString(R.string.staff_offer_tab2));
		staffOffersIntent.putExtra("current-item",MENU_STAFF_OFFER);
		startActivity(staffOffersIntent);
	}

	/**
	 * Unlike the other items, no intent flags are added here.
	 */
	private void openMoreOptions() {
		Intent moreIntent = new Intent(this, MoreOptionsActivity.class);
		startActivity(moreIntent);
	}

	/**
	 * This runs only with a network connection. setPackage limits the implicit scan action to this
	 * app's own package. The intent asks for QR mode and passes the primary colour, and the result
	 * comes back to onActivityResult with request code 0. Without a connection, a long toast shows
	 * the no-internet message.
	 */
	private void openScanActivity() {
		if (Util.isNetworkConnected(this)) {

			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.setPackage(getPackageName());
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			intent.putExtra("VIEW_COLOR",
					getResources().getColor(R.color.primary_color));
			startActivityForResult(intent, 0);
		} else {
			Toast.makeText(
					this,
					getResources().getString(R.string.no_internet_error),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same tinting as setSelectedItem but in the unselected colour, and it leaves the click
	 * listener in place.
	 */
	private void invalidateTextView(TextView tv) {
		tv.setTextColor(getResources().getColor(
                R.color.tab_menu_unselected_color
        ));

		tv.getCompoundDrawables()[0].setColorFilter(
				getResources().getColor(
						R.color.tab_menu_unselected_color), PorterDuff.Mode.SRC_ATOP);
	}

}
