/*
 * End-to-end checks of bidding, questions and the wishlist, each run against a fresh auction
 * server that App starts. Each test begins from setUp's state: three registered accounts (a
 * seller, a rival bidder and a third buyer who drives the screens) and one post of the seller's,
 * approved for one day. Tests drive the real activities under Robolectric and read results back
 * from the screens, from toasts or from the server through App.send. Some steps post to the server
 * directly, bypassing the app, so that only the screen's own reload can show them.
 */
package zw.co.loop.onlineauctionzim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import zw.co.loop.onlineauctionzim.fragment.bidding.BiddingFragment;
import zw.co.loop.onlineauctionzim.fragment.feed.FeedFragment;
import zw.co.loop.onlineauctionzim.fragment.profile.WishlistFragment;

@RunWith(RobolectricTestRunner.class)
public class BiddingTest {

    /**
     * User ids the server gave the seller and the rival at registration; the third buyer signs in
     * by email and needs no id.
     */
    private String seller, rival;
    /**
     * Id of the post the bidding screens open; openBidding reads it at call time, so changing it
     * retargets the next screen.
     */
    private int post;

    @Before
    public void setUp() throws Exception {
        // Must come first: it clears the previous test's server data and requests, so the
        // registrations below start from the server's seed data alone.
        App.start();
        seller = App.register("Rudo Chari", "rudo@auction.test", "0772223334", "secret1");
        rival = App.register("Tino Banda", "tino@auction.test", "0775556667", "secret1");
        App.register("Nyasha Gumbo", "nyasha@auction.test", "0774445556", "secret1");
        // The post goes in as pending; respond with "1" and interval "1" approves it for one day,
        // and only then does the feed list it.
        post = App.newPost(seller, "Red bicycle", "Kids, Babies, Toys, Accessories", "Harare", "100");
        App.respond(post, "1", "1");
    }

    /** The feed's first row menu, as a signed-in user taps it. */
    static MainActivity openFeedMenu(String email) {
        MainActivity main = App.signIn(email, "secret1");
        RecyclerView feed = App.fragment(main, FeedFragment.class).getView().findViewById(R.id.bid_recyclerView);
        // One row is expected because the approved post is the only live one; waiting also lets
        // the feed's load return before a row is touched.
        App.waitFor("the feed", () -> feed.getAdapter().getItemCount() == 1);
        App.row(feed, 0).findViewById(R.id.feed_more_action).performClick();
        return main;
    }

    static RecyclerView bids(BiddingActivity activity) {
        // The bid list sits inside BiddingFragment, so it is looked up through App.fragment rather
        // than on the activity itself.
        return App.fragment(activity, BiddingFragment.class).getView().findViewById(R.id.biddin_rV);
    }

    static void offer(BiddingActivity activity, String amount) {
        ((EditText) activity.findViewById(R.id.bidOffer)).setText(amount);
        activity.findViewById(R.id.postBid).performClick();
    }

    /** BiddingActivity as the feed's menu starts it. */
    private ActivityController<BiddingActivity> openBidding() {
        // The extras carry the post's id, its seller's id, its start price of 100 and its title.
        // The screen can then open directly, without a tap in the feed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BiddingActivity.class)
                .putExtra("BID_ID", post).putExtra("SELLER_ID", Integer.parseInt(seller)).putExtra("BID_START_PRICE", 100)
                .putExtra("BID_COUNT_DOWN", 86_000_000L).putExtra("BID_TITLE", "Red bicycle");
        return Robolectric.buildActivity(BiddingActivity.class, intent).setup();
    }

    // A buyer opens bidding from the feed's row menu and places the first bid
    @Test
    public void buyerPlacesABidFromTheFeed() throws Exception {
        MainActivity main = openFeedMenu("nyasha@auction.test");
        App.popup(R.id.action_start_bidding);
        BiddingActivity bidding = App.follow(main, BiddingActivity.class);
        // The toast shows the screen's first load has come back empty, so no later reply can
        // overwrite the toast an offer produces.
        App.waitFor("the empty bid list", () -> "No Data Retrieved".equals(ShadowToast.getTextOfLatestToast()));

        offer(bidding, "150");
        App.waitFor("the bid", () -> bids(bidding).getAdapter().getItemCount() == 1);
        assertEquals("Your bid of $150 has been placed", ShadowToast.getTextOfLatestToast());
        // Reads the bid back from the server, so a bid drawn on screen but not stored would fail
        // here.
        assertEquals(150, App.send("/logic/api_mobile.php?getCommentBids=" + post).getJSONArray("BiddingPosts").getJSONObject(0).getInt("bid_price"));
    }

    private void rivalBids(int amount) throws Exception {
        // The rival posts straight to the server, so the open screen learns of this bid only when
        // it reloads.
        App.send("/logic/api_mobile.php?postBid", "bidder_id", rival, "bid_id", String.valueOf(post), "bid_price", String.valueOf(amount));
    }

    @Test
    public void offersAreCheckedAgainstTheStartPriceTheHighestBidAndTheRange() throws Exception {
        App.signIn("nyasha@auction.test", "secret1");
        BiddingActivity bidding = openBidding().get();
        App.waitFor("the empty bid list", () -> "No Data Retrieved".equals(ShadowToast.getTextOfLatestToast()));
        offer(bidding, "100");
        // The toast is asserted immediately after the tap, with no wait, so this check is made on
        // the device before any request. 100 equals the start price of 100.
        assertEquals("You cannot make an offer that is lower or equivalent to the starting price", ShadowToast.getTextOfLatestToast());
        offer(bidding, "601");
        // 601 is over 100 + 500 = 600, the range allowed above the start price while no bid
        // exists.
        assertEquals("Please bid within a range of $500 of the current highest bid", ShadowToast.getTextOfLatestToast());

        rivalBids(150);
        // Advances the main looper's clock by two seconds so any timed reload of the list comes
        // due; waitFor then lets its reply be delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        App.waitFor("the rival's bid", () -> bids(bidding).getAdapter().getItemCount() == 1);
        offer(bidding, "150");
        // The limit now comes from the highest bid: 150 equals the rival's bid.
        assertEquals("You cannot make an offer that is lower or equivalent to the current highest offer", ShadowToast.getTextOfLatestToast());
        offer(bidding, "651");
        // 651 is over 150 + 500 = 650.
        assertEquals("Please bid within a range of $500 of the current highest bid", ShadowToast.getTextOfLatestToast());
        offer(bidding, "221");
        // 221 is within range but brings up a confirmation dialog; the bid is only sent once its
        // positive button is tapped.
        App.dialogSaying("a bit higher than current bid price").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor("the confirmed bid", () -> bids(bidding).getAdapter().getItemCount() == 2);
    }

    /** In the stand-in's place, a server that answers every request with a page that is not JSON; stop it before the next start. */
    private static HttpServer notJsonServer() throws Exception {
        App.stopServer();
        return App.answering(200, "<html><body>Service unavailable</body></html>");
    }

    @Test
    public void aBidThatIsNotPlacedIsReported() throws Exception {
        App.signIn("nyasha@auction.test", "secret1");
        BiddingActivity bidding = openBidding().get();
        App.waitFor("the empty bid list", () -> "No Data Retrieved".equals(ShadowToast.getTextOfLatestToast()));
        HttpServer page = notJsonServer();
        try {
            offer(bidding, "150");
            // An HTML body cannot be parsed as JSON, and the app reports it with the same message
            // it uses for a lost connection.
            App.waitFor("the unreadable reply reported", () -> "Could not place your bid. Check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            page.stop(0);
        }
        // Clears the last toast so the next wait cannot be satisfied by the message already shown.
        ShadowToast.reset();
        offer(bidding, "150");
        App.waitFor("the lost connection reported", () -> "Could not place your bid. Check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sellersCannotBidOnTheirOwnPost() {
        App.signIn("rudo@auction.test", "secret1");
        BiddingActivity bidding = openBidding().get();
        App.waitFor("the bid list", () -> "No Data Retrieved".equals(ShadowToast.getTextOfLatestToast()));
        offer(bidding, "150");
        // Asserted without waiting: the own-post check runs on the device before any request is
        // sent.
        assertEquals("You cannot bid on your own product", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endingSalesRefuseBids() throws Exception {
        // The feed's menu refuses bidding in the last 5 seconds
        MainActivity main = App.signIn("nyasha@auction.test", "secret1");
        RecyclerView feed = App.fragment(main, FeedFragment.class).getView().findViewById(R.id.bid_recyclerView);
        App.waitFor("the feed", () -> feed.getAdapter().getItemCount() == 1);
        // Moves the looper a day minus four seconds ahead, leaving the one-day post 4 seconds,
        // which is inside the last 5 seconds the menu refuses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(86_400_000 - 4_000));
        App.row(feed, 0).findViewById(R.id.feed_more_action).performClick();
        App.popup(R.id.action_start_bidding);
        assertEquals("This bid has expired but is still on display for reference until your next refresh", ShadowToast.getTextOfLatestToast());

        // and the server refuses a bid that arrives after the end
        int ending = App.newPost(seller, "Blue kettle", "House, Hardware, Garden, Real Estate", "Harare", "100");
        // An interval of 0.00002 days is 0.00002 × 86 400 = 1.728 seconds.
        App.respond(ending, "1", "0.00002");
        post = ending;
        BiddingActivity bidding = openBidding().get();
        // Real time has to pass because the server judges the end by its own clock, which looper
        // idling does not move; 2 seconds outlasts the 1.728-second sale.
        Thread.sleep(2000);
        App.waitFor("the bid list", () -> "No Data Retrieved".equals(ShadowToast.getTextOfLatestToast()));
        offer(bidding, "150");
        App.waitFor("the refusal", () -> "This bid has expired".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bidsRefreshWhileTheScreenShowsAndStopAfter() throws Exception {
        App.signIn("nyasha@auction.test", "secret1");
        ActivityController<BiddingActivity> controller = openBidding();
        RecyclerView list = bids(controller.get());
        rivalBids(150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The list grows without any pull to refresh, which shows the screen reloads on its own
        // while it is visible.
        App.waitFor("the new bid without a refresh", () -> list.getAdapter().getItemCount() == 1);

        controller.pause().stop();
        // With a condition that is already true, this only drains the main looper once, delivering
        // any load still queued from before the pause.
        App.waitFor("the last load", () -> true);
        Thread.sleep(300);
        rivalBids(200);
        // Five rounds of two looper seconds plus short real sleeps give any remaining timer 10
        // seconds to fire; the count staying at 1 shows reloading stopped with the screen.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(100);
        }
        App.idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private JSONArray queries() throws Exception {
        // The post's questions as the server stores them, to check sends and deletes independently
        // of the screen.
        return App.send("/logic/api_mobile.php?getQueries=" + post).getJSONArray("BiddingPosts");
    }

    // A buyer asks the seller from the feed's row menu
    @Test
    public void buyerAsksTheSellerAQuestion() throws Exception {
        MainActivity main = openFeedMenu("nyasha@auction.test");
        App.popup(R.id.action_ask_question);
        QuestionsActivity ask = App.follow(main, QuestionsActivity.class);
        ((EditText) ask.findViewById(R.id.question)).setText("Does it have gears?");
        ask.findViewById(R.id.send_action).performClick();
        // The screen finishes only after a successful send, so waiting for it also waits for the
        // server's reply.
        App.waitFor("the question sent", ask::isFinishing);
        assertEquals("Your question has been sent to the seller", ShadowToast.getTextOfLatestToast());
        assertEquals("Does it have gears?", queries().getJSONObject(0).getString("question"));
    }

    @Test
    public void blankQuestionsAreRefusedAndAFailedSendCanBeRetried() throws Exception {
        App.signIn("nyasha@auction.test", "secret1");
        QuestionsActivity ask = Robolectric.buildActivity(QuestionsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuestionsActivity.class).putExtra("BID_ID", post).putExtra("BID_TITLE", "Red bicycle")).setup().get();
        EditText question = ask.findViewById(R.id.question);
        ask.findViewById(R.id.send_action).performClick();
        // An empty field is refused on the device with this exact text.
        assertEquals("You cannot post a blank review", ShadowToast.getTextOfLatestToast());

        question.setText("   ");
        ask.findViewById(R.id.send_action).performClick();
        // Spaces pass the device's empty check; the refusal of a blank question comes back from
        // the server.
        App.waitFor("the server's refusal", () -> "You cannot post a blank question".equals(ShadowToast.getTextOfLatestToast()));
        // After any refusal the send button has to be enabled again, or the user could not correct
        // the question and resend.
        assertTrue(ask.findViewById(R.id.send_action).isEnabled());

        question.setText("Is it still available?");
        HttpServer page = notJsonServer();
        try {
            ask.findViewById(R.id.send_action).performClick();
            // Waits on the button rather than a toast because the unreadable reply's message is
            // not checked here, only that the screen recovers.
            App.waitFor("send enabled again after an unreadable reply", () -> ask.findViewById(R.id.send_action).isEnabled());
        } finally {
            page.stop(0);
        }
        ShadowToast.reset();
        ask.findViewById(R.id.send_action).performClick();
        App.waitFor("send enabled again after the failure", () -> ask.findViewById(R.id.send_action).isEnabled());
        assertEquals("Failed to connect to Server. Please check your network connection and try again!", ShadowToast.getTextOfLatestToast());
        // After a failed send the screen stays open, so the typed question is still there to
        // retry.
        assertFalse(ask.isFinishing());
    }

    // The questions on a post (opened as Enquiries or a notification open it), the asker's own marked; a long press deletes one
    @Test
    public void questionsOnAPostShowTheAskersOwnAndALongPressDeletes() throws Exception {
        // The third buyer's id is fetched here, by a login made straight to the server, because
        // setUp did not keep it.
        String buyer = App.send("/logic/login.php", "email", "nyasha@auction.test", "login_type", "0", "password", "secret1")
                .getJSONObject("user").getString("user_id");
        App.send("/logic/api_mobile.php?postQuestion", "bid_id", String.valueOf(post), "user_id", buyer, "question", "Any scratches?");
        App.signIn("nyasha@auction.test", "secret1");
        BiddingActivity questions = Robolectric.buildActivity(BiddingActivity.class, new Intent(RuntimeEnvironment.getApplication(), BiddingActivity.class)
                .putExtra("viewQueriesMode", 1).putExtra("BID_ID", post).putExtra("BID_TITLE", "Red bicycle")).setup().get();
        RecyclerView list = questions.findViewById(R.id.queries_rV);
        App.waitFor("the questions", () -> list.getAdapter().getItemCount() == 1);
        View row = App.row(list, 0);
        assertEquals("Any scratches?", App.text(row, R.id.price));
        // The row shows the asker's initials followed by "(Me)", because the signed-in user is the
        // one who asked.
        assertEquals("NG (Me)", App.text(row, R.id.bidderName));
        row.findViewById(R.id.message_container).performLongClick();
        App.dialogSaying("Delete this question?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The adapter empties only after the delete request returns and the list reloads; the
        // check of queries() then confirms the server removed it.
        App.waitFor("the list updated", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, queries().length());
    }

    // Wishlist: add from the feed's menu (once), see it in the profile's Wishlist tab, remove it there
    @Test
    public void wishlistAddListAndRemove() throws Exception {
        MainActivity main = openFeedMenu("nyasha@auction.test");
        App.popup(R.id.action_add_wishlist);
        // A second add is refused with a different message, so each of the two waits shows which
        // branch the app took.
        App.waitFor("added", () -> "Red bicycle has been added to your wishlist".equals(ShadowToast.getTextOfLatestToast()));
        App.row(App.fragment(main, FeedFragment.class).getView().findViewById(R.id.bid_recyclerView), 0).findViewById(R.id.feed_more_action).performClick();
        App.popup(R.id.action_add_wishlist);
        App.waitFor("refused", () -> "Red bicycle is already in your wishlist".equals(ShadowToast.getTextOfLatestToast()));

        // Page 3 of the main pager holds the profile, and tab 1 in its tab layout is the Wishlist.
        main.pager.setCurrentItem(3);
        App.idle();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        App.idle();
        View wishlist = App.fragment(main, WishlistFragment.class).getView();
        RecyclerView list = wishlist.findViewById(R.id.bid_recyclerView);
        // The wishlist is loaded by its refresh listener here, so the added post appears only
        // after this pull.
        App.pullToRefresh(wishlist);
        App.waitFor("the wishlist", () -> list.getAdapter().getItemCount() == 1);
        App.row(list, 0).findViewById(R.id.feed_more_action).performClick();
        App.popup(R.id.action_remove_from_wishlist);
        // The row vanishing is not enough: the wait is for the empty state, which appears once the
        // list has been reloaded after the removal.
        App.waitFor("the reload", () -> wishlist.findViewById(R.id.empty_state).isShown());
        assertEquals("No items in your wishlist. Add an item to get notified 15-25 minutes before its bidding ends", App.text(wishlist, R.id.msgState));
    }

    @Test
    public void wishlistAddsFromSearchResults() throws Exception {
        App.signIn("nyasha@auction.test", "secret1");
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class).putExtra("SEARCH_CATEGORY", "Harare")).setup().get();
        RecyclerView list = results.findViewById(R.id.search_recyclerView);
        App.waitFor("the results", () -> list.getAdapter().getItemCount() == 1);
        App.row(list, 0).findViewById(R.id.feed_more_action).performClick();
        App.popup(R.id.action_add_wishlist);
        App.waitFor("added", () -> "Red bicycle has been added to your wishlist".equals(ShadowToast.getTextOfLatestToast()));
    }
}
