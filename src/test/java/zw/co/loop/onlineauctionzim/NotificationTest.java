/*
 * Tests where opening a push notification leads. open builds a JSON payload from key and value
 * pairs, passes it to OneSignal.handleNotificationOpen, and returns the activity the app then
 * started, or null if it started none. The Activity key chooses the screen. Unknown names, and a
 * BiddingActivity payload without a title, fall back to MainActivity. A bidding payload with a
 * countdown opens live bidding instead of questions.
 */
package zw.co.loop.onlineauctionzim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    /** The screen the app opens when the user opens a notification carrying this payload. */
    private static Intent open(Object... payload) throws Exception {
        JSONObject data = new JSONObject();
        // Arguments alternate between key and value, so an odd count would fail at payload[i + 1].
        for (int i = 0; i < payload.length; i += 2) {
            data.put((String) payload[i], payload[i + 1]);
        }
        OneSignal.handleNotificationOpen(data);
        // Returns null when the handler started no activity, which the last assertion relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // An answered question's notification opens that post's questions
    @Test
    public void answeredQuestionNotificationOpensThePostsQuestions() throws Exception {
        String seller = App.register("Rudo Chari", "rudo@auction.test", "0772223334", "secret1");
        String buyer = App.register("Nyasha Gumbo", "nyasha@auction.test", "0774445556", "secret1");
        int post = App.newPost(seller, "Red bicycle", "Kids, Babies, Toys, Accessories", "Harare", "100");
        // The post is approved for one day, so it is live when the question is posted.
        App.respond(post, "1", "1");
        App.send("/logic/api_mobile.php?postQuestion", "bid_id", String.valueOf(post), "user_id", buyer, "question", "Any scratches?");
        App.signIn("nyasha@auction.test", "secret1");

        // A title with no seller or countdown opens the post's questions.
        Intent intent = open("Activity", "BiddingActivity", "BidId", post, "BidTitle", "Red bicycle");
        assertEquals(BiddingActivity.class.getName(), intent.getComponent().getClassName());
        BiddingActivity questions = Robolectric.buildActivity(BiddingActivity.class, intent).setup().get();
        RecyclerView list = questions.findViewById(R.id.queries_rV);
        // The questions load asynchronously, so the list is waited on until it holds the one
        // question.
        App.waitFor("the questions", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Any scratches?", App.text(App.row(list, 0), R.id.price));
    }

    @Test
    public void notificationsOpenTheScreenTheirPayloadNames() throws Exception {
        assertEquals(InboxActivity.class.getName(), open("Activity", "InboxActivity").getComponent().getClassName());
        assertEquals(AdminActivity.class.getName(), open("Activity", "AdminActivity").getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), open("Activity", "Unknown").getComponent().getClassName());
        // Without BidTitle, a bidding payload falls back to MainActivity.
        assertEquals(MainActivity.class.getName(), open("Activity", "BiddingActivity", "BidId", 7).getComponent().getClassName());

        // a running sale's notification opens its bidding, not its questions
        Intent bidding = open("Activity", "BiddingActivity", "BidId", 7, "BidTitle", "Red bicycle", "SellerId", 2,
                "StartPrice", 100, "CountDown", 60_000L);
        assertEquals(BiddingActivity.class.getName(), bidding.getComponent().getClassName());
        assertFalse(bidding.hasExtra("viewQueriesMode"));
        // The payload's CountDown and SellerId are expected to arrive as the BID_COUNT_DOWN and
        // SELLER_ID extras.
        assertEquals(60_000L, bidding.getLongExtra("BID_COUNT_DOWN", 0));
        assertEquals(2, bidding.getIntExtra("SELLER_ID", 0));
        // and opens nothing in its last 5 seconds
        assertNull(open("Activity", "BiddingActivity", "BidId", 7, "BidTitle", "Red bicycle", "SellerId", 2, "CountDown", 4_000L));
    }
}
