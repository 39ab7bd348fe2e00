/*
 * Robolectric tests that walk the phone awards screens. Each test registers new colleagues with
 * unique first names, seeds awards through the server helpers, logs in, and then drives the home
 * screen, drawer, search, award and result activities. It clicks views and starts the intents each
 * screen records. Server state is read back over HTTP to confirm what the UI did to the balances.
 * When the logged-in user has received an award, the home screen's first recorded intent is the
 * award announcement, so that intent is checked before the drawer's intent is read.
 */
package co.nz.melvono.whstl;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import co.nz.melvono.whstl.mobile.MyStoryActivity;
import co.nz.melvono.whstl.mobile.awards.AwardNowActivity;
import co.nz.melvono.whstl.mobile.awards.AwardSomeoneActivity;
import co.nz.melvono.whstl.mobile.awards.AwardsActivity;
import co.nz.melvono.whstl.mobile.awards.MyAwardResultsActivity;
import co.nz.melvono.whstl.mobile.awards.MyAwardsActivity;
import co.nz.melvono.whstl.mobile.awards.SearchActivity;
import co.nz.melvono.whstl.mobile.awards.VoteResultsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneAwardsTest extends TestUtil {

    /** A new colleague with a unique first name: {first name, email}. */
    private static String[] colleague() {
        // System.nanoTime keeps each first name distinct between calls, so a search by that name
        // is expected to match exactly one user.
        String name = "Pia" + System.nanoTime();
        // The value registerUser returns is what the tests later pass to login, so it sits in the
        // second slot.
        return new String[]{name, registerUser(name)};
    }

    /** Drawer → Awards on the home feed. */
    private static AwardsActivity awardsFromDrawer(MyStoryActivity home) {
        home.findViewById(R.id.menuAwards).performClick();
        // The drawer click must start AwardsActivity; next returns that started screen so the
        // caller can read its views.
        return next(home, AwardsActivity.class);
    }

    @Test
    public void awardsShowThePointsAndRefresh() {
        String[] me = colleague();
        String ben = login("ben@whstl.example");
        // Ben gives the points before the new colleague logs in, so the colleague's first home
        // screen has an award to announce.
        award(ben, me[0], 10, "Nice work");
        login(me[1]);
        MyStoryActivity home = phoneHome();
        assertStarts(MyAwardResultsActivity.class, nextStarted(home)); // Ben's award is announced first
        final AwardsActivity awards = awardsFromDrawer(home);
        // The points load asynchronously, so waitFor polls until the server's 10 points are shown.
        waitFor(() -> text(awards, R.id.availablePoints).equals("10"));
        assertEquals("10 pts earned this month", text(awards, R.id.latestPoints));
        Calendar now = Calendar.getInstance();
        // The expected deadline is the month's last day, then the one-based month (Calendar.MONTH
        // counts from zero, hence the +1), then the year, with no zero padding.
        assertEquals("You've got 100 points to give away by " + now.getActualMaximum(Calendar.DAY_OF_MONTH) + "/"
                + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR), text(awards, R.id.giveawayPoints));

        // This second award of 5 only shows up after the swipe refresh, which takes the balance
        // from 10 to 15.
        award(ben, me[0], 5, "Again");
        refresh((SwipeRefreshLayout) awards.findViewById(R.id.groupsSwipe));
        waitFor(() -> text(awards, R.id.availablePoints).equals("15"));
    }

    @Test
    public void awardSomeoneFromSearchToResult() {
        String[] me = colleague();
        String[] friend = colleague();
        String token = login(me[1]);
        // These two awards use 75 of the giver's 100 giveaway points, leaving 25 before the UI
        // flow starts.
        award(token, friend[0], 50, "Earlier");
        award(token, friend[0], 25, "Earlier");
        final AwardsActivity awards = awardsFromDrawer(phoneHome());
        awards.findViewById(R.id.button).performClick();
        final SearchActivity search = start(nextStarted(awards));
        assertEquals("Award someone", text(search, R.id.headerText));

        EditText field = (EditText) search.findViewById(R.id.editText);
        // A name no user has produces the no_results toast and no new screen.
        field.setText("nobody-at-all");
        search.findViewById(R.id.icon).performClick();
        toast(str(R.string.no_results));

        field.setText(friend[0]);
        // The keyboard's search action runs the same search as the icon.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final AwardSomeoneActivity found = start(nextStarted(search));
        assertEquals(friend[0], text(found, R.id.search_text));
        ListView users = (ListView) found.findViewById(R.id.list);
        // There is exactly one row because the nanoTime-suffixed name is unique.
        assertEquals(1, users.getAdapter().getCount());
        // A null convertView makes getView build a new row, whose texts and click listener are
        // then used as they are.
        View row = users.getAdapter().getView(0, null, users);
        assertEquals(friend[0] + " Test", text(row, R.id.user));
        assertEquals("Whstl Ltd", text(row, R.id.company));
        row.findViewById(R.id.reward).performClick();
        final AwardNowActivity now = start(nextStarted(found));

        assertTrue(text(now, R.id.question).contains(friend[0] + " Test"));
        GridView grid = (GridView) now.findViewById(R.id.gridView);
        assertEquals(4, grid.getAdapter().getCount());
        View[] amounts = new View[4];
        for (int i = 0; i < 4; i++) {
            // Each cell is built fresh, so its enabled state reflects the 25 points left after the
            // two earlier awards.
            amounts[i] = grid.getAdapter().getView(i, null, grid);
        }
        assertEquals("10", ((TextView) amounts[1]).getText().toString());
        assertTrue(amounts[2].isEnabled());
        assertFalse(amounts[3].isEnabled()); // 50 > the 25 points left

        // Pressing reward before any amount is chosen shows error_reward instead of submitting.
        now.findViewById(R.id.reward_now).performClick();
        assertEquals(now.getString(R.string.error_reward), ShadowToast.getTextOfLatestToast());

        // Choosing the 10-point cell and typing a comment makes the submission valid.
        amounts[1].performClick();
        type(now, R.id.comment, "Great help");
        now.findViewById(R.id.reward_now).performClick();
        VoteResultsActivity result = next(now, VoteResultsActivity.class);
        assertEquals("You\u2019ve awarded\n10 pts to " + friend[0] + "!", text(result, R.id.result));
        // Once the result opens, the award, search-results and search screens are all finishing,
        // so Back from the result does not reenter the flow.
        assertTrue(now.isFinishing());
        assertTrue(found.isFinishing());
        assertTrue(search.isFinishing());
        // The server confirms the deduction: 100 − 50 − 25 − 10 leaves 15 available.
        assertEquals("15", http("GET", "/api/awards/user-voting-data", null, token).getAsJsonObject("body")
                .get("total_available").getAsString());
    }

    @Test
    public void theRecipientIsToldOnceAndSeesTheAwards() {
        String[] giver = colleague();
        String[] me = colleague();
        // The award is made before the recipient logs in, so the recipient's first home screen
        // opens the announcement.
        award(login(giver[1]), me[0], 25, "Great presentation");
        login(me[1]);
        MyStoryActivity home = phoneHome();
        MyAwardResultsActivity told = next(home, MyAwardResultsActivity.class);
        assertEquals("You\u2019ve been awarded\n25 pts from " + giver[0] + "!", text(told, R.id.result));

        // A second home screen starts nothing, so the announcement is shown only once.
        MyStoryActivity again = phoneHome();
        idle();
        assertNull(shadowOf(again).getNextStartedActivity());

        // review opens the recipient's award list and finishes the announcement screen.
        told.findViewById(R.id.review).performClick();
        MyAwardsActivity mine = next(told, MyAwardsActivity.class);
        assertTrue(told.isFinishing());
        ListView list = (ListView) mine.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Whstl Ltd", text(row, R.id.company));
        assertEquals(giver[0] + " Test", text(row, R.id.user));
        assertEquals("Great presentation", text(row, R.id.message));
        assertEquals("25 pts", text(row, R.id.points));
        // Only non-emptiness is checked, so the date format is not pinned here.
        assertFalse(text(row, R.id.date).isEmpty());

        AwardsActivity awards = awardsFromDrawer(phoneHome());
        // When the user has awards, button2 on the awards screen opens the list of awards
        // received.
        awards.findViewById(R.id.button2).performClick();
        assertStarts(MyAwardsActivity.class, nextStarted(awards));
    }

    @Test
    public void searchAndListEdgeCases() {
        login(colleague()[1]);
        final AwardsActivity awards = awardsFromDrawer(phoneHome());
        // A colleague with no awards gets a toast from button2 and no new screen.
        awards.findViewById(R.id.button2).performClick();
        toast("Sorry you have no reward points yet!");
        assertNull(shadowOf(awards).getNextStartedActivity());

        awards.findViewById(R.id.button).performClick();
        SearchActivity search = start(nextStarted(awards));
        // A query made only of spaces counts as empty: it shows the search_error toast and starts
        // nothing.
        type(search, R.id.editText, "   ");
        search.findViewById(R.id.icon).performClick();
        assertEquals(search.getString(R.string.search_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void aKeyboardActionOtherThanSearchIsIgnored() {
        login(colleague()[1]);
        final AwardsActivity awards = awardsFromDrawer(phoneHome());
        awards.findViewById(R.id.button).performClick();
        SearchActivity search = start(nextStarted(awards));
        type(search, R.id.editText, "Anna");
        ((EditText) search.findViewById(R.id.editText)).onEditorAction(EditorInfo.IME_ACTION_GO);
        // idle runs any posted work so that a started intent would be recorded; IME_ACTION_GO is
        // not treated as a search, so none is.
        idle();
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
