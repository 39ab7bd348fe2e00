/*
 * Robolectric tests of StaffOffersTabActivity as opened for staff offers, for agencies and for an
 * item category with no offers. Tests log in as a seeded user, reach the tab screen, wait for its
 * lists, tap rows to start the offer or category screens they open, and compare the seeded content
 * by text. The helpers share one pattern. They wait for an adapter, build a row with a null
 * convertView, click it to record the next intent, and start that intent. pull waits for a
 * different adapter instance.
 */
package co.nz.melvono.whstl;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.nz.melvono.whstl.mobile.MyStoryActivity;
import co.nz.melvono.whstl.mobile.StaffOffersTabActivity;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.fragments.StaffOfferGroupsFragment;
import co.nz.melvono.whstl.mobile.story.GroupStaffOfferListActivity;
import co.nz.melvono.whstl.mobile.story.StaffOfferActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneOffersTest extends TestUtil {

    /** Logs Anna in, opens the home feed and taps a drawer item; returns the screen it opens. */
    private StaffOffersTabActivity openFromDrawer(int menuItem) {
        // The expected headings and counts below depend on this seeded account's data.
        login("anna@whstl.example");
        // The home screen is started directly rather than through phoneHome.
        MyStoryActivity home = start(new Intent(context(), MyStoryActivity.class));
        home.findViewById(menuItem).performClick();
        return next(home, StaffOffersTabActivity.class);
    }

    /** Waits until the list holds rows items, and returns it. */
    private static ListView loaded(final ListView list, final int rows) {
        // waitAdapter blocks until the list's adapter reports the given number of rows.
        waitAdapter(list, rows);
        return list;
    }

    private static ListView groupsList(AppCompatActivity tab) {
        // The categories page exists as a fragment only after the pager has created it, so callers
        // switch pages and idle first.
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            if (f instanceof StaffOfferGroupsFragment) {
                return ((StaffOfferGroupsFragment) f).getListView();
            }
        }
        throw new AssertionError("no categories page");
    }

    /** Taps a row and opens the screen it starts. */
    private static <T extends Activity> T tapRow(Activity from, ListView list, int position) {
        // The row built here is passed to performItemClick so the list's item listener receives a
        // real view.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, 0);
        return start(nextStarted(from));
    }

    /** Pulls the list's swipe layout (its parent) and waits for the list to be loaded again. */
    private static void pull(final ListView list) {
        // The wait compares adapter identity, so it only ends once the reload installs a new
        // adapter.
        final Object before = list.getAdapter();
        refresh((SwipeRefreshLayout) list.getParent());
        waitFor(() -> list.getAdapter() != before);
    }

    private static void assertOffer(StaffOfferActivity offer, String heading, String company) {
        // The offer's views appear only after its content has loaded.
        waitFor(() -> offer.findViewById(R.id.storyTitle) != null);
        assertEquals(heading, text(offer, R.id.storyTitle));
        assertEquals(company, text(offer, R.id.company_name));
        // The date line starts with the valid_till string.
        assertTrue(text(offer, R.id.storyDate)
                .startsWith(offer.getString(R.string.valid_till)));
        // the offer's body elements follow the four header views of staff_offer_view
        assertTrue(((LinearLayout) offer.findViewById(R.id.rootLayout)).getChildCount() > 4);
    }

    @Test
    public void staffOffersListCategoriesAndOneOffer() {
        StaffOffersTabActivity tab = openFromDrawer(R.id.menuStaffOffer);
        assertEquals("Staff offers", text(tab, R.id.groupName));
        ViewPager pager = (ViewPager) tab.findViewById(R.id.pager);
        assertEquals("All offers", pager.getAdapter().getPageTitle(0));
        assertEquals("Categories", pager.getAdapter().getPageTitle(1));

        // The All offers page holds four seeded offers.
        ListView all = loaded((ListView) tab.findViewById(R.id.list), 4);
        View first = all.getAdapter().getView(0, null, all);
        assertEquals("20% off at Cafe Nero", text(first, R.id.offerHeading));
        assertEquals("Cafe Nero", text(first, R.id.offerCompany));
        pull(all);
        // A pull keeps the same count.
        assertEquals(4, all.getAdapter().getCount());
        assertOffer(this.<StaffOfferActivity>tapRow(tab, all, 0), "20% off at Cafe Nero", "Cafe Nero");

        // Switching to page 1 and idling creates the categories fragment before groupsList looks
        // for it.
        pager.setCurrentItem(1);
        idle();
        ListView categories = loaded(groupsList(tab), 3);
        pull(categories);
        // Row 1 of the three categories.
        assertEquals("Health and Fitness", text(categories.getAdapter().getView(1, null, categories), R.id.txtRowTitle));
        GroupStaffOfferListActivity group = tapRow(tab, categories, 1);
        assertEquals("Staff offers", text(group, R.id.txtHeading));
        ListView offers = loaded((ListView) group.findViewById(R.id.list), 2);
        // The second of the category's two offers.
        assertOffer(this.<StaffOfferActivity>tapRow(group, offers, 1), "Free smoothie with any lunch", "Juice Bar");
    }

    @Test
    public void agenciesUseTheirOwnTypeAndTitles() {
        StaffOffersTabActivity tab = openFromDrawer(R.id.menuAgencies);
        assertEquals("Agencies", text(tab, R.id.groupName));
        ViewPager pager = (ViewPager) tab.findViewById(R.id.pager);
        // Agencies have their own tab titles.
        assertEquals("All", pager.getAdapter().getPageTitle(0));
        assertEquals("Specialities", pager.getAdapter().getPageTitle(1));
        ListView all = loaded((ListView) tab.findViewById(R.id.list), 2);
        assertOffer(this.<StaffOfferActivity>tapRow(tab, all, 1), "Pixel Studio", "Design agency");

        pager.setCurrentItem(1);
        idle();
        ListView categories = loaded(groupsList(tab), 2);
        GroupStaffOfferListActivity group = tapRow(tab, categories, 0);
        ListView offers = loaded((ListView) group.findViewById(R.id.list), 1);
        assertEquals("Talent Partners", text(offers.getAdapter().getView(0, null, offers), R.id.offerHeading));
    }

    @Test
    public void anItemTypeWithoutOffersSaysSo() {
        login("anna@whstl.example");
        // The extras name the item category, the title, both tab titles and the current menu item;
        // the seeded data has no offers of the vouchers type.
        Intent intent = new Intent(context(), StaffOffersTabActivity.class)
                .putExtra("item-category", "vouchers").putExtra("title", "Vouchers")
                .putExtra("tab1", "All").putExtra("tab2", "Kinds").putExtra("current-item", Constant.MENU_STAFF_OFFERS);
        StaffOffersTabActivity tab = start(intent);
        toast(str(R.string.no_staff_offers));
        // With nothing to show, the list never gets an adapter.
        assertEquals(null, ((ListView) tab.findViewById(R.id.list)).getAdapter());
    }
}
