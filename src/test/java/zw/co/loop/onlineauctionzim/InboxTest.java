/*
 * Drives the inbox screen end to end under Robolectric: setUp registers a seller and a buyer
 * through App, and each test creates posts and backend events, signs in, opens InboxActivity from
 * the drawer and reads what it renders. The helpers chain together: openInbox follows the drawer
 * action and uses loaded to wait until the swipe refresh stops, headings and row lay out the
 * RecyclerView so each row's view exists, and open taps a row and takes the newest dialog as its
 * bottom sheet. rate, dialed and toastAfter then act on that sheet. A sheet must be opened before
 * unread can see its read mark.
 */
package zw.co.loop.onlineauctionzim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /**
     * User ids returned by App.register, used both as owners of posts and as user ids in API
     * requests.
     */
    private String seller, buyer;

    @Before
    public void setUp() throws Exception {
        // App.start comes first because both registrations below go through App.
        App.start();
        seller = App.register("Rudo Chari", "rudo@auction.test", "0772223334", "secret1");
        buyer = App.register("Tendai Moyo", "tendai@auction.test", "0775556667", "secret1");
    }

    /** A post of the seller's, approved for a few seconds, with the given bids (as the buyer). */
    private int shortSale(String title, String... bids) throws Exception {
        // The "40" start price is what the won-post dialog later shows as "$40".
        int id = App.newPost(seller, title, "House, Hardware, Garden, Real Estate", "Harare", "40");
        // Approves the post for the short time the Javadoc gives; callers sleep 4.5 s afterwards
        // so the sale has closed before the inbox is read.
        App.respond(id, "1", "0.00005");
        for (String bid : bids) {
            // Each bid is posted as the buyer; with no bids, as for "Green vase", the sale ends
            // with no winner and yields a "Bid Expired" message.
            App.send("/logic/api_mobile.php?postBid", "bidder_id", buyer, "bid_id", String.valueOf(id), "bid_price", bid);
        }
        return id;
    }

    /** Opens the inbox from the drawer and waits for its answer. */
    private static InboxActivity openInbox(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_inbox, 0);
        // App.follow picks up the activity that the drawer action started; loaded then blocks
        // until its first fetch ends, so rows exist before any assertion.
        InboxActivity inbox = App.follow(main, InboxActivity.class);
        loaded(inbox);
        return inbox;
    }

    private static void loaded(InboxActivity inbox) {
        SwipeRefreshLayout refresh = inbox.findViewById(R.id.swipeRefreshLayout);
        // Refreshing turning false marks the end of a load; reading rows earlier could see an
        // empty or stale list.
        App.waitFor("the inbox", () -> !refresh.isRefreshing());
    }

    private static RecyclerView list(InboxActivity inbox) {
        RecyclerView list = inbox.findViewById(R.id.inbox_rV);
        // Lays the list out 10000 px tall, enough for the few rows these tests make, so
        // findViewHolderForAdapterPosition returns a bound holder and not null for each position.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list;
    }

    /** The shown rows' headings, bold ones marked "*"; or the empty state's text. */
    private static List<String> headings(InboxActivity inbox) {
        List<String> rows = new ArrayList<>();
        // The empty state is checked first, so a single list holds either row headings or a
        // message such as "You have no new messages", and assertions compare both cases the same
        // way.
        if (inbox.findViewById(R.id.empty_state).getVisibility() == View.VISIBLE) {
            rows.add(App.text(inbox.findViewById(R.id.empty_state), R.id.msgState));
            return rows;
        }
        RecyclerView list = list(inbox);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView heading = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.heading);
            // A bold heading gets a "*" prefix, marking it unread (e.g. "*You Won"); a null or
            // non-bold typeface leaves the heading as it is.
            rows.add((heading.getTypeface() != null && heading.getTypeface().getStyle() == Typeface.BOLD ? "*" : "") + heading.getText());
        }
        return rows;
    }

    private static View row(InboxActivity inbox, String heading) {
        RecyclerView list = list(inbox);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Returns the first match, so with duplicate headings such as "Request Approved" the
            // top row is always the one picked.
            if (App.text(row, R.id.heading).equals(heading)) return row;
        }
        // Lists the headings that are shown so a failure reveals what the inbox held.
        throw new AssertionError("no row " + heading + " in " + headings(inbox));
    }

    /** Taps the row with the heading; the bottom sheet it opens. */
    private static Dialog open(InboxActivity inbox, String heading) {
        row(inbox, heading).performClick();
        App.idle();
        // Relies on the tapped row's bottom sheet being the newest dialog once the main looper is
        // idle.
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the stand-in counts this many unread messages for the user (msgRead has landed). */
    private static void unread(String user, int count) {
        // Polls the count endpoint because the read mark is sent in the background when a sheet
        // opens; the number sits at BiddingPosts[0].inboxCount.
        App.waitFor("the read mark", () -> {
            try {
                return App.send("/logic/api_mobile.php?getInboxCount=" + user).getJSONArray("BiddingPosts")
                        .getJSONObject(0).getInt("inboxCount") == count;
            } catch (Exception e) {
                // Turns request or JSON exceptions into an AssertionError so the lambda can act as
                // a wait condition and still fail the test.
                throw new AssertionError(e);
            }
        });
    }

    private static String toastAfter(Runnable action) {
        // The toast count is taken before the action so an earlier toast can't end the wait; the
        // latest text then belongs to this action.
        int shown = ShadowToast.shownToastCount();
        action.run();
        App.waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String rate(Dialog sheet, int choice) {
        sheet.findViewById(R.id.inbox_bottom_sheet_feedback).performClick();
        App.idle();
        // Feedback opens an AlertDialog list, and choice is the item position clicked; the result
        // is the toast that follows.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return toastAfter(() -> dialog.getListView().performItemClick(null, choice, choice));
    }

    private static String dialed(InboxActivity inbox, Dialog sheet) {
        // The permission is granted first so the call button starts an ACTION_CALL intent, whose
        // tel: URI is returned, e.g. "tel:0772223334" for the seller.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        sheet.findViewById(R.id.inbox_bottom_sheet_call).performClick();
        Intent call = shadowOf(inbox).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().toString();
    }

    // The winner's message, opened from the drawer: the post, a call, feedback once, clear
    @Test
    public void wonMessageOffersThePostACallFeedbackAndClear() throws Exception {
        shortSale("Blue kettle", "45");
        // Waits past the short approval so the sale has closed and its win messages exist.
        Thread.sleep(4500);

        MainActivity main = App.signIn("tendai@auction.test", "secret1");
        InboxActivity inbox = openInbox(main);
        assertEquals(List.of("*You Won"), headings(inbox));
        View row = row(inbox, "You Won");
        assertEquals("Auction Online", App.text(row, R.id.sender));
        assertTrue(App.text(row, R.id.message).contains("You have won Blue kettle with your bid of $45"));

        Dialog sheet = open(inbox, "You Won");
        // Opening the sheet is what marks the message read; waiting for a count of 0 keeps the
        // later inbox checks from racing it.
        unread(buyer, 0);
        sheet.findViewById(R.id.inbox_bottom_sheet_view).performClick();
        // "View" opens the post in a new dialog, so the wait ends once the newest dialog is no
        // longer the sheet.
        App.waitFor("the post", () -> ShadowDialog.getLatestDialog() != sheet);
        // The title's root view is the dialog's content, so the other post fields can be read from
        // it.
        View post = ShadowDialog.getLatestDialog().findViewById(R.id.bid_title).getRootView();
        assertEquals("Blue kettle", App.text(post, R.id.bid_title));
        assertEquals("$40", App.text(post, R.id.start_price));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("tel:0772223334", dialed(inbox, sheet));
        // The first rating is accepted and the second is refused, so feedback is taken once per
        // sale whichever choice is made.
        assertEquals("Thank you for your feedback", rate(sheet, 0));
        assertEquals("You have already rated this sale", rate(sheet, 1));

        // read but still to act on: it stays in the inbox, no longer bold, and the badge is gone
        assertEquals(List.of("You Won"), headings(openInbox(main)));
        // A fresh MainActivity loads the drawer badge; the wait covers its fetch, and an action
        // view that isn't a TextView means no count is shown.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = again.findViewById(R.id.nav_view);
        App.waitFor("the badge", () -> nav.getMenu().getItem(0).getActionView() != null);
        assertFalse(nav.getMenu().getItem(0).getActionView() instanceof TextView);

        assertEquals("Message deleted", toastAfter(() -> sheet.findViewById(R.id.inbox_bottom_sheet_clear).performClick()));
        // Clearing reloads the list, so the empty state is read only after the refresh ends.
        loaded(inbox);
        assertFalse(sheet.isShowing());
        assertEquals(List.of("You have no new messages"), headings(inbox));
    }

    /**
     * Tally for the seller: the bicycle gives Rejected; the lamp gives Approved and Revoked; the
     * kettle and vase each give Approved, then Winner and Expired; of the two wishes only the
     * radio gives a reminder. The radio and clock are the buyer's, so their approvals don't reach
     * the seller, making eight messages.
     */
    @Test
    public void eachServerEventGivesOneMessageWithItsHeading() throws Exception {
        int bike = App.newPost(seller, "Red bicycle", "Kids, Babies, Toys, Accessories", "Harare", "40");
        App.respond(bike, "-1", "blurred pictures");
        int lamp = App.newPost(seller, "Desk lamp", "House, Hardware, Garden, Real Estate", "Harare", "15");
        App.respond(lamp, "1", "3");
        App.send("/logic/api_mobile.php?revokePost_xDt6739JhKsk3803y", "bid_id", String.valueOf(lamp), "reason", "a stolen item");
        // the seller's wishes: one in its 15-25 minute window, one made with under 15 minutes left
        int radio = App.newPost(buyer, "Old radio", "Wholesale, Retail, Specials, Advertising", "Harare", "20");
        App.respond(radio, "1", "0.015");
        int clock = App.newPost(buyer, "Wall clock", "Wholesale, Retail, Specials, Advertising", "Harare", "20");
        App.respond(clock, "1", "0.01");
        for (int wish : new int[]{radio, clock}) {
            App.send("/logic/api_mobile.php?addToWishlist", "bid_id", String.valueOf(wish), "user_id", seller);
        }
        shortSale("Blue kettle", "45");
        shortSale("Green vase");
        Thread.sleep(4500);

        MainActivity main = App.signIn("rudo@auction.test", "secret1");
        InboxActivity inbox = openInbox(main);
        List<String> headings = headings(inbox);
        // Sorted because the order messages arrive in isn't asserted.
        Collections.sort(headings);
        assertEquals(Arrays.asList("*Bid Expired", "*Request Approved", "*Request Approved", "*Request Approved",
                "*Request Rejected", "*Revoked Post", "*Winner for your product", "*Wishlist Reminder"), headings);
        assertTrue(App.text(row(inbox, "Request Rejected"), R.id.message).contains("Red bicycle. Reason: blurred pictures"));
        assertTrue(App.text(row(inbox, "Revoked Post"), R.id.message).contains("Desk lamp has been revoked because: a stolen item"));
        assertTrue(App.text(row(inbox, "Winner for your product"), R.id.message).contains("Blue kettle has been won by Tendai Moyo"));
        assertTrue(App.text(row(inbox, "Bid Expired"), R.id.message).contains("Green vase has expired"));
        assertTrue(App.text(row(inbox, "Wishlist Reminder"), R.id.message).contains("Your Wishlist Item Old radio"));

        // the seller calls the winner; a notice has no call or feedback, and once read leaves the inbox
        assertEquals("tel:0775556667", dialed(inbox, open(inbox, "Winner for your product")));
        Dialog sheet = open(inbox, "Revoked Post");
        assertEquals(View.GONE, sheet.findViewById(R.id.inbox_bottom_sheet_call).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.inbox_bottom_sheet_feedback).getVisibility());
        assertEquals("Please visit your wishlist",
                toastAfter(() -> open(inbox, "Wishlist Reminder").findViewById(R.id.inbox_bottom_sheet_view).performClick()));
        // Three sheets were opened (Winner, Revoked, Wishlist), leaving 5 of the 8 unread.
        unread(seller, 5);
        headings = headings(openInbox(main));
        Collections.sort(headings);
        // Six rows remain: the two read notices are gone, while the read winner message stays, no
        // longer bold.
        assertEquals(Arrays.asList("*Bid Expired", "*Request Approved", "*Request Approved", "*Request Approved",
                "*Request Rejected", "Winner for your product"), headings);
    }

    /**
     * A read notice moves from the main list to the archived list, and delete-all then empties
     * both.
     */
    @Test
    public void readNoticesGoToArchivedAndDeleteAllEmptiesTheInbox() throws Exception {
        int bike = App.newPost(seller, "Red bicycle", "Kids, Babies, Toys, Accessories", "Harare", "40");
        App.respond(bike, "-1", "blurred pictures");
        App.respond(App.newPost(seller, "Desk lamp", "House, Hardware, Garden, Real Estate", "Harare", "15"), "1", "3");
        MainActivity main = App.signIn("rudo@auction.test", "secret1");
        InboxActivity inbox = openInbox(main);
        // Opening alone marks the message read, so the sheet is dismissed at once.
        open(inbox, "Request Rejected").dismiss();
        unread(seller, 1);

        inbox = openInbox(main);
        assertEquals(List.of("*Request Approved"), headings(inbox));
        // The archived menu item reloads the same activity's list, hence the loaded wait.
        shadowOf(inbox).clickMenuItem(R.id.action_archived);
        loaded(inbox);
        assertEquals(List.of("Request Rejected"), headings(inbox));

        shadowOf(inbox).clickMenuItem(R.id.action_delete);
        App.idle();
        // App.dialogSaying finds the confirmation by its text; the positive button confirms the
        // deletion.
        App.dialogSaying("delete all messages").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion toast is awaited by its exact text, since it is the only sign that the
        // request finished.
        App.waitFor("the deletion", () -> "Your messages have been deleted".equals(ShadowToast.getTextOfLatestToast()));
        loaded(inbox);
        // The inbox is reopened so the default list is checked again after deletion, then the
        // archived list.
        inbox = openInbox(main);
        assertEquals(List.of("You have no new messages"), headings(inbox));
        shadowOf(inbox).clickMenuItem(R.id.action_archived);
        loaded(inbox);
        assertEquals(List.of("You have no archived messages"), headings(inbox));
    }
}
