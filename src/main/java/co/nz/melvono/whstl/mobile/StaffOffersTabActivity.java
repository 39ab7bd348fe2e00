/*
 * Shows a two-page list of staff offers. The title, tab names, category and highlighted drawer
 * item all come from the intent extras. The toolbar gets an inflated header holding the title and
 * a menu button that opens the left drawer, with the filter icon hidden. The navigation drawer
 * fragment is set up again in every onResume with the stored drawer item. closeDrawer lets the
 * base class close the same drawer.
 */
package co.nz.melvono.whstl.mobile;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.adapter.StaffOffersPagerAdapter;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.utils.Util;

/**
 * Staff offers or agencies, chosen by the "item-category" extra: a pager with all offers on the
 * first page and their categories on the second. The pager's tab strip switches the pages.
 */
public class StaffOffersTabActivity extends AbstractNavigationDrawerActivity {

    /**
     * Found in the layout by id; onResume dereferences it, so the layout must contain the
     * navigation_drawer fragment.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private DrawerLayout drawerLayout;
    /**
     * The drawer item to highlight; read once in onCreate and passed to the drawer on every
     * resume.
     */
    private int currentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_offers_tab);
        // Defaults to MENU_STAFF_OFFERS when the caller did not set "current-item".
        currentItem = getIntent().getIntExtra("current-item", Constant.MENU_STAFF_OFFERS);
        String itemCategory = getIntent().getStringExtra("item-category");
        String title = getIntent().getStringExtra("title");

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // Inflated without a parent and then added to the toolbar, so the header sits inside the
        // toolbar next to its own views.
        View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        toolbar.addView(view);
        TextView headerText = (TextView) view.findViewById(R.id.groupName);
        Util.setHeaderTextStyle(this, headerText);
        headerText.setText(title);
        view.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        ((ImageView) view.findViewById(R.id.filter)).setVisibility(View.INVISIBLE);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Tab titles come from the "tab1" and "tab2" extras, and the page count is fixed at 2 to
        // match them. Category and title are passed to the adapter for the pages it creates.
        pager.setAdapter(new StaffOffersPagerAdapter(getSupportFragmentManager(),
                new CharSequence[]{getIntent().getStringExtra("tab1"), getIntent().getStringExtra("tab2")},
                2, itemCategory, title));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set up on each resume, so the highlighted item is restored after returning from another
        // screen.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout, currentItem);
    }

    @Override
    protected void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }
}
