/*
 * Drives the tablet screens for staff offers, agencies and awards under Robolectric. Each test
 * makes a fresh user, opens the tablet home, clicks a tab, and starts by hand the intent the home
 * recorded. Server answers arrive asynchronously, so steps poll with waitFor, waitAdapter,
 * waitText and waitViewText instead of sleeping, and assert only once the list or text is there.
 * filterRow is the one shared helper: it waits for a bound row of the category RecyclerView before
 * handing it back. Several tests finish or destroy a screen before its answers land and then drain
 * them with answers(), so an answer that reaches a dead screen surfaces as a failure.
 */
package co.nz.melvono.whstl;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import co.nz.melvono.whstl.mobile.awards.AwardNowActivity;
import co.nz.melvono.whstl.mobile.awards.AwardSomeoneActivity;
import co.nz.melvono.whstl.mobile.awards.MyAwardsActivity;
import co.nz.melvono.whstl.mobile.awards.VoteResultsActivity;
import co.nz.melvono.whstl.mobile.story.VideoActivity;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.tab.HomeTabActivity;
import co.nz.melvono.whstl.tab.awards.AwardsActivity;
import co.nz.melvono.whstl.tab.fragments.NoNetworkFragment;
import co.nz.melvono.whstl.tab.story.StaffOffersActivity;
import co.nz.melvono.whstl.tab.story.TabStaffOfferActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tablet offers, agencies and awards. */
@RunWith(RobolectricTestRunner.class)
public class TabletOffersAwardsTest extends TestUtil {

    /** The text of the filter row at position, once the filter list shows it. */
    private static TextView filterRow(final RecyclerView filter, final int position) {
        // Polls rather than reading the row at once, because findViewHolderForAdapterPosition
        // returns null for a position that is not yet bound, and the cast below would then fail.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return filter.findViewHolderForAdapterPosition(position) != null;
            }
        });
        // The holder is looked up again because the callable returns only a boolean. The cast
        // holds only while the row's root view is itself a TextView.
        return (TextView) filter.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * On a large landscape screen the filter list and the offers list show side by side, so each
     * view is looked up under its own pane container (layoutRight or layoutLeft).
     */
    @Test
    @Config(qualifiers = "large-land")
    public void staffOffersFilterNarrowsTheListAndOpensAnOffer() {
        // Each test registers its own user, so earlier tests' awards or subscriptions do not
        // change the counts asserted here.
        freshUser("Stella");
        HomeTabActivity home = tabletHome();
        waitView(home, R.id.menuStaffOffer).performClick();
        StaffOffersActivity offers = start(nextStarted(home));
        assertEquals("Staff offers", text(offers, R.id.ourStory));
        assertEquals("All offers", text(offers, R.id.groupName));

        // the category filter beside the list, "All" first
        RecyclerView filter = (RecyclerView) offers.findViewById(R.id.layoutRight).findViewById(R.id.groupListRecyclerView);
        assertTrue(filter.isShown());
        assertEquals("All offers", filterRow(filter, 0).getText().toString());
        assertEquals("Browse Categories", text(offers, R.id.txt_filter));
        ListView list = (ListView) offers.findViewById(R.id.layoutLeft).findViewById(R.id.list);
        // The unfiltered list holds 4 offers. Category row 1 narrows it to 2 and row 0 restores 4,
        // and the sub-header follows the chosen row's text each time.
        waitAdapter(list, 4);

        // a category narrows the list and renames the sub-header
        assertEquals("Food and Drink", filterRow(filter, 1).getText().toString());
        // The row is fetched again for the click rather than reusing the one just read, so the
        // click lands on the holder currently bound at that position.
        filterRow(filter, 1).performClick();
        waitAdapter(list, 2);
        assertEquals("Food and Drink", text(offers, R.id.groupName));
        filterRow(filter, 0).performClick();
        waitAdapter(list, 4);
        assertEquals("All offers", text(offers, R.id.groupName));

        // an offer opens its screen, with the grid of the other offers
        list.performItemClick(null, 0, 0);
        // Row 0 of the unfiltered list carries storyId 201. The intent is taken from what the list
        // screen started and is then launched as a TabStaffOfferActivity.
        Intent open = nextStarted(offers);
        assertEquals("201", open.getStringExtra("storyId"));
        TabStaffOfferActivity offer = start(open);
        waitViewText(offer, R.id.storyTitle, "20% off at Cafe Nero");
        assertEquals("Cafe Nero", text(offer, R.id.company_name));
        assertEquals("Staff offers", text(offer, R.id.headerText));
        // Only the prefix is checked, because the rest of the validity text is a date that depends
        // on the offer's data.
        assertTrue(text(offer, R.id.storyDate).startsWith("Valid till "));
        waitText(offer, "Cafe Nero, Queen Street");
        // The offer body is the first WebView under rootLayout. Its shadow keeps the last
        // loadDataWithBaseURL call, so the HTML handed over can be searched without rendering it.
        WebView body = views(offer.findViewById(R.id.rootLayout), WebView.class).get(0);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Show your staff card"));
        GridView grid = waitView(offer, R.id.gridStories);
        waitAdapter(grid, 4);
        // The grid of other offers holds 4 entries. Position 1 opens story 202, and its intent
        // also carries the section's item-category.
        grid.performItemClick(null, 1, 0);
        Intent other = nextStarted(offer);
        assertStarts(TabStaffOfferActivity.class, other);
        assertEquals("202", other.getStringExtra("storyId"));
        assertEquals("staff-offers", other.getStringExtra("item-category"));
    }

    /**
     * On a large portrait screen there is no side pane: the list is under mainFragment and the
     * filter sits in the right-hand drawer.
     */
    @Test
    @Config(qualifiers = "large-port")
    public void agenciesFilterInTheDrawerNarrowsTheListAndOpensAnAgency() {
        freshUser("Agnes");
        HomeTabActivity home = tabletHome();
        waitView(home, R.id.menuAgencies).performClick();
        final StaffOffersActivity agencies = start(nextStarted(home));
        assertEquals("Agencies", text(agencies, R.id.ourStory));
        assertEquals("All", text(agencies, R.id.groupName));
        ListView list = (ListView) agencies.findViewById(R.id.mainFragment).findViewById(R.id.list);
        // The unfiltered agencies list holds 2 entries. The drawer's "Design" row at position 2
        // leaves 1.
        waitAdapter(list, 2);

        // the filter lives in the right drawer, opened by the menu button
        DrawerLayout drawer = (DrawerLayout) agencies.findViewById(R.id.drawer_layout);
        agencies.findViewById(R.id.menuBtn).performClick();
        // The drawer animates, so waitDrawer polls until the right-hand drawer reports open (true)
        // or closed (false).
        waitDrawer(drawer, Gravity.RIGHT, true);
        RecyclerView filter = (RecyclerView) agencies.findViewById(R.id.navigation_drawer).findViewById(R.id.groupListRecyclerView);
        assertEquals("Browse Specialities", text(agencies, R.id.txt_filter));
        assertEquals("All", filterRow(filter, 0).getText().toString());
        assertEquals("Design", filterRow(filter, 2).getText().toString());
        // Picking a speciality narrows the list, renames the sub-header and closes the drawer. The
        // closing is checked last, after the list has updated.
        filterRow(filter, 2).performClick();
        waitAdapter(list, 1);
        assertEquals("Design", text(agencies, R.id.groupName));
        waitDrawer(drawer, Gravity.RIGHT, false);

        // The only row left after filtering is story 302, opened with the agencies category.
        list.performItemClick(null, 0, 0);
        Intent open = nextStarted(agencies);
        assertEquals("302", open.getStringExtra("storyId"));
        assertEquals("agencies", open.getStringExtra("item-category"));
        TabStaffOfferActivity agency = start(open);
        waitViewText(agency, R.id.storyTitle, "Pixel Studio");
        assertEquals("Design agency", text(agency, R.id.company_name));
        waitText(agency, "Recent work");
        // The agency page fills in stages, so its last-arriving texts are awaited before views are
        // looked up by them.
        waitText(agency, "1:15");
        assertEquals("Agencies", text(agency, R.id.headerText));
        // the video tile plays the showreel
        List<TextView> duration = texts(agency.findViewById(R.id.rootLayout), "1:15");
        ((View) duration.get(0).getParent()).findViewById(R.id.videoThumbView).performClick();
        // The video thumbnail is reached through the parent of the "1:15" duration label, because
        // the tile is located by its text rather than by position.
        Intent video = nextStarted(agency);
        assertStarts(VideoActivity.class, video);
        // Only the end of the link is compared, which leaves the host part of the URL out of the
        // check.
        assertTrue(video.getStringExtra("VIDEO_LINK").endsWith("/media/pixel-showreel.mp4"));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void awardsShowPointsRewardsAndAwardAColleague() {
        // The colleague is registered first and awards 25 points before the tablet home opens, so
        // the awards screen reads a non-zero total on its first load.
        String colleague = freshUser("Wilhelmina");
        String token = freshUser("Rupert");
        // the colleague awards Rupert 25 points this month
        award(colleague, "Rupert", 25, "Thanks");
        // Requested with the receiver's token before the home starts. Its answer is not checked
        // here.
        http("GET", "/api/awards/new-awards", null, token);
        HomeTabActivity home = tabletHome();
        waitView(home, R.id.menuAwards).performClick();
        final AwardsActivity awards = start(nextStarted(home));
        assertEquals("Awards", text(awards, R.id.ourStory));

        // points received, earned this month and left to give by the month's end
        waitText(awards, "25 pts earned this month");
        // availablePoints shows the points received (25), and the pts label must be visible beside
        // it.
        assertEquals("25", text(awards, R.id.availablePoints));
        assertTrue(awards.findViewById(R.id.pts).isShown());
        // The expected date is built from the current calendar. getActualMaximum gives the month's
        // last day, and MONTH is 0-based, hence the plus 1. For example, in February of a leap
        // year this gives 29/2/year.
        Calendar now = Calendar.getInstance();
        assertEquals("You've got 100 points to give away by " + now.getActualMaximum(Calendar.DAY_OF_MONTH) + "/"
                + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR), text(awards, R.id.giveawayPoints));

        // "see rewards" lists the awards received
        awards.findViewById(R.id.button2).performClick();
        // Rewards exist for this user, so the rewards screen opens and stays open, unlike the
        // toast branch in awardsSearchErrorsAndNoRewardsToast.
        assertFalse(next(awards, MyAwardsActivity.class).isFinishing());

        // search a colleague, award them, and the search box clears
        final EditText search = (EditText) awards.findViewById(R.id.editText);
        search.setText("Wilhelmina");
        // The icon sends the typed name as SEARCH_TEXT to AwardSomeoneActivity. That screen is
        // started by hand from the recorded intent.
        awards.findViewById(R.id.icon).performClick();
        Intent found = nextStarted(awards);
        assertStarts(AwardSomeoneActivity.class, found);
        assertEquals("Wilhelmina", found.getStringExtra("SEARCH_TEXT"));
        AwardSomeoneActivity someone = start(found);
        ListView users = (ListView) someone.findViewById(R.id.list);
        // Exactly one user matches. Its reward button leads to AwardNowActivity, where grid cell 0
        // selects an amount before the comment is typed.
        waitAdapter(users, 1);
        users.getChildAt(0).findViewById(R.id.reward).performClick();
        AwardNowActivity awardNow = start(nextStarted(someone));
        GridView amounts = (GridView) awardNow.findViewById(R.id.gridView);
        amounts.getChildAt(0).performClick();
        type(awardNow, R.id.comment, "Great help");
        awardNow.findViewById(R.id.reward_now).performClick();
        assertStarts(VoteResultsActivity.class, nextStarted(awardNow));
        // The awards screen clears its search box only after the award round has finished, so the
        // box is polled. The search results screen must be finishing by then.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.getText().length() == 0;
            }
        });
        assertTrue(someone.isFinishing());
    }

    @Test
    @Config(qualifiers = "large-port")
    public void awardsSearchErrorsAndNoRewardsToast() {
        // A user with nothing received covers the branches the awards test skips: no-rewards
        // toast, blank search and unknown name.
        freshUser("Nora");
        HomeTabActivity home = tabletHome();
        waitView(home, R.id.menuAwards).performClick();
        AwardsActivity awards = start(nextStarted(home));
        waitText(awards, "0 pts earned this month");

        // nothing received yet: a toast instead of the list
        awards.findViewById(R.id.button2).performClick();
        toast("Sorry you have no reward points yet!");

        // empty search (spaces only) and a name nobody has
        EditText search = (EditText) awards.findViewById(R.id.editText);
        search.setText("   ");
        // A text of only spaces counts as empty, so the search button refuses it locally with
        // search_error, and the toast is read without waiting.
        awards.findViewById(R.id.button).performClick();
        assertEquals(awards.getString(R.string.search_error), ShadowToast.getTextOfLatestToast());
        search.setText("Zebedee Nobody");
        search.onEditorAction(EditorInfo.IME_ACTION_GO); // neither search nor Enter: ignored
        // Only the search action triggers a search. Its answer for an unknown name is the
        // no_results toast, and the screen stays open.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        toast(str(R.string.no_results));
        assertFalse(awards.isFinishing());
    }

    /** In offline mode the awards tab keeps its no-network panel; no points answer breaks it. */
    @Test
    @Config(qualifiers = "large-port")
    public void offlineModeAwardsTabStaysOpen() {
        freshUser("Olwen");
        // The static flag is set before the home is created, so both the home and the awards tab
        // start in offline mode.
        Util.IS_OFFLINE_MODE = true;
        HomeTabActivity home = start(new Intent(context(), HomeTabActivity.class));
        click(home, R.id.menuAwards);
        AwardsActivity awards = start(nextStarted(home));
        // Once any pending answers are drained, the right-hand pane must still hold
        // NoNetworkFragment and the screen must not have finished.
        answers();
        assertTrue(awards.getFragmentManager().findFragmentById(R.id.layoutRight) instanceof NoNetworkFragment);
        assertFalse(awards.isFinishing());
    }

    /** The user leaves the awards tab while the rewards list or a search is still on its way. */
    @Test
    @Config(qualifiers = "large-port")
    public void leavingAwardsBeforeTheAnswerArrives() {
        freshUser("Leona");
        HomeTabActivity home = tabletHome();
        waitView(home, R.id.menuAwards).performClick();
        Intent tab = nextStarted(home);
        // Each pass builds a fresh AwardsActivity from the same tab intent and presses either "see
        // rewards" or the search icon with an unknown name. It then finishes and destroys the
        // screen before draining answers, so each answer reaches a destroyed screen.
        for (int id : new int[]{R.id.button2, R.id.icon}) {
            ActivityController<AwardsActivity> awards = Robolectric.buildActivity(AwardsActivity.class, tab).setup();
            // Waiting for the points text keeps the first load's answer from being the one that
            // arrives after destruction.
            waitText(awards.get(), "0 pts earned this month");
            ((EditText) awards.get().findViewById(R.id.editText)).setText("Zebedee Nobody");
            awards.get().findViewById(id).performClick();
            awards.get().finish();
            awards.pause().stop().destroy();
            answers();
        }
    }

    /** A category without offers empties the list; a screen left at once ignores its late answers. */
    @Test
    @Config(qualifiers = "large-land")
    public void aCategoryWithoutOffersEmptiesTheListAndLateAnswersAreIgnored() {
        // Same large landscape setup as the first offers test: 4 offers in the unfiltered list.
        freshUser("Odile");
        HomeTabActivity home = tabletHome();
        waitView(home, R.id.menuStaffOffer).performClick();
        Intent intent = nextStarted(home);
        StaffOffersActivity offers = start(intent);
        ListView list = (ListView) offers.findViewById(R.id.layoutLeft).findViewById(R.id.list);
        waitAdapter(list, 4);
        // The filter pane's categories and the rows' thumbnails arrive later, and each lays the
        // window out again at its own height, where only 3 rows fit: wait for them first.
        layout(offers);
        answers();
        for (ImageView thumbnail : views(list, ImageView.class)) {
            waitImage(thumbnail);
        }
        // Laid out again once every thumbnail has loaded, so the row height is final and all 4
        // rows are children of the list.
        layout(offers);
        assertEquals(4, list.getChildCount());
        // what a filter row sends, for a category that has no offers yet
        LocalBroadcastManager.getInstance(offers).sendBroadcast(new Intent("update-staff-offers-list").putExtra("GROUP_ID", "14"));
        toast(str(R.string.no_staff_offers));
        // After the no_staff_offers toast the list is laid out again, and no rows remain.
        layout(offers);
        assertEquals(0, list.getChildCount());

        // A second screen from the same intent runs its whole lifecycle without waiting, so its
        // requests are answered only after destroy.
        ActivityController<StaffOffersActivity> again = Robolectric.buildActivity(StaffOffersActivity.class, intent);
        again.create().start().resume().pause().stop().destroy();
        answers();
    }
}
