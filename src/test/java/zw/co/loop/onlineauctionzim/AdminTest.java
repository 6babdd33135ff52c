/*
 * Robolectric tests for the admin panel. Before each test, a seller registers and posts one item,
 * which leaves exactly one pending request. The tests open the panel from the drawer header, then
 * approve or reject the request through the detail screen's dialogs, call the seller from a
 * long-press sheet, and revoke or verify the seller from the users tab. Results are checked on
 * screen and by querying the server with App.send against api_mobile.php. Further tests cover a
 * failed approval after the server stops, and whether the request screens leave worker threads
 * behind.
 */
package zw.co.loop.onlineauctionzim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import com.android.volley.NetworkDispatcher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.fragment.admin.NewRequestsFragment;
import zw.co.loop.onlineauctionzim.fragment.admin.UsersFragment;
import zw.co.loop.onlineauctionzim.fragment.feed.FeedFragment;

import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    /**
     * The id returned by App.register, used as the user key in the getInbox and getAccountStatus
     * queries.
     */
    private String seller;

    @Before
    public void setUp() throws Exception {
        App.start();
        seller = App.register("Rudo Chari", "rudo@auction.test", "0772223334", "secret1");
        // This single post becomes the one pending request that every test below works on.
        App.newPost(seller, "Red bicycle", "Kids, Babies, Toys, Accessories", "Harare", "100");
    }

    private static View header(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    /** The admin panel as the admin opens it from the drawer header. */
    private static AdminActivity openAdmin(MainActivity main) {
        // The profile entry in the header is what opens the panel; for non-admins it is GONE.
        header(main).findViewById(R.id.view_drawer_header_profile).performClick();
        return App.follow(main, AdminActivity.class);
    }

    private static RecyclerView requests(AdminActivity admin) {
        RecyclerView list = App.fragment(admin, NewRequestsFragment.class).getView().findViewById(R.id.admin_rV);
        // The list loads asynchronously, so the wait holds until the single request from setUp is
        // shown.
        App.waitFor("the requests", () -> list.getAdapter().getItemCount() == 1);
        return list;
    }

    // The admin opens a request, sees its pictures and proof of payment, approves it for 2 days
    @Test
    public void adminApprovesARequestAndThePostGoesLive() throws Exception {
        MainActivity main = App.signIn("admin@auction.test", "admin123");
        AdminActivity admin = openAdmin(main);
        View row = App.row(requests(admin), 0);
        assertEquals("Rudo Chari", App.text(row, R.id.userName));
        assertEquals("1 Images", App.text(row, R.id.imageCount));
        // The pattern needs exactly two digits before "m ago", such as 00m ago for a post made
        // moments earlier in setUp.
        assertTrue(App.text(row, R.id.timestamp).matches("\\d\\dm ago"));

        row.findViewById(R.id.message_container).performClick();
        AdminRequestDetailActivity detail = App.follow(admin, AdminRequestDetailActivity.class);
        // The detail screen loads the pictures and the proof-of-payment link separately, so each
        // gets its own wait.
        App.waitFor("the pictures", () -> ((ViewPager) detail.findViewById(R.id.pager_)).getAdapter().getCount() == 1);
        App.waitFor("the proof of payment", () -> detail.popLink != null);
        assertTrue(detail.popLink.endsWith("/proof.png"));

        // Approving opens a dialog that takes the number of days. The detail screen closes as soon
        // as approve is pressed, and the toast follows once the server replies.
        detail.findViewById(R.id.approveReq).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.days_ET)).setText("2");
        ShadowDialog.getLatestDialog().findViewById(R.id.approVE).performClick();
        assertTrue(detail.isFinishing());
        App.waitFor("the approval", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Red bicycle is now live until"));

        View feedView = App.fragment(main, FeedFragment.class).getView();
        RecyclerView feed = feedView.findViewById(R.id.bid_recyclerView);
        // Pull-to-refresh reloads the feed, so the newly live post shows.
        App.pullToRefresh(feedView);
        App.waitFor("the feed", () -> feed.getAdapter().getItemCount() == 1);
        assertEquals("Red bicycle", App.text(App.row(feed, 0), R.id.bid_title));
        // time_ago is read as the milliseconds left. Two days is 172,800,000 ms, so the check
        // allows anything above 172,740,000 up to 172,800,000, which is the final minute of the
        // window.
        long left = App.send("/logic/api_mobile.php?getRecentBids=").getJSONArray("BiddingPosts").getJSONObject(0).getLong("time_ago");
        assertTrue(left > 2 * 86_400_000L - 60_000 && left <= 2 * 86_400_000L);
    }

    @Test
    public void nonAdminsAreSentBackALongPressCallsTheSellerAndARejectionTellsTheSeller() throws Exception {
        MainActivity sellers = App.signIn("rudo@auction.test", "secret1");
        assertEquals(View.GONE, header(sellers).findViewById(R.id.view_drawer_header_profile).getVisibility());
        assertTrue(Robolectric.buildActivity(AdminActivity.class).setup().get().isFinishing());
        new SessionManager(sellers).setLogin(false);

        // The call permission is granted up front, so choosing call starts an ACTION_CALL
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AdminActivity admin = openAdmin(App.signIn("admin@auction.test", "admin123"));
        View row = App.row(requests(admin), 0).findViewById(R.id.message_container);
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.admin_bottom_sheet_call).performClick();
        Intent call = shadowOf(admin).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel: address carries the phone number the seller registered with in setUp.
        assertEquals("tel:0772223334", call.getDataString());

        // A short click on the same row opens the request; the reject dialog's confirm button
        // shares the approVE id.
        row.performClick();
        AdminRequestDetailActivity detail = App.follow(admin, AdminRequestDetailActivity.class);
        detail.findViewById(R.id.rejectReq).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.reason_ET)).setText("blurred pictures");
        ShadowDialog.getLatestDialog().findViewById(R.id.approVE).performClick();
        App.waitFor("the rejection", () -> "The request for Red bicycle has been rejected".equals(ShadowToast.getTextOfLatestToast()));
        // The rejection reaches the seller's inbox as a message that contains the reason.
        JSONObject message = App.send("/logic/api_mobile.php?getInbox=" + seller).getJSONArray("BiddingPosts").getJSONObject(0);
        assertTrue(message.getString("message").contains("request has been rejected"));
        assertTrue(message.getString("message").contains("blurred pictures"));
    }

    /** The live Volley network threads and Timer threads. */
    private static Set<Thread> workerThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && (t instanceof NetworkDispatcher || t.getName().startsWith("Timer-")))
                .collect(Collectors.toSet());
    }

    // The request list and a request's screen load on the app's one queue, and a closed request screen stops its Timers
    @Test
    public void theRequestScreensLeaveNoThreadsRunning() {
        MainActivity main = App.signIn("admin@auction.test", "admin123");
        // A snapshot taken after login, so any thread the admin screens add shows up as new.
        Set<Thread> before = workerThreads();
        AdminActivity admin = openAdmin(main);
        App.row(requests(admin), 0).findViewById(R.id.message_container).performClick();
        // The detail screen is built through a controller rather than App.follow, so the test can
        // drive it through pause, stop and destroy.
        ActivityController<AdminRequestDetailActivity> detail =
                Robolectric.buildActivity(AdminRequestDetailActivity.class, shadowOf(admin).getNextStartedActivity()).setup();
        App.waitFor("the pictures", () -> ((ViewPager) detail.get().findViewById(R.id.pager_)).getAdapter().getCount() == 1);
        detail.pause().stop().destroy();
        // Passes once every live worker thread already existed before the panel opened.
        App.waitFor("the threads to end", () -> before.containsAll(workerThreads()));
    }

    @Test
    public void anApprovalThatFailsOnTheNetworkSaysSo() {
        AdminActivity admin = openAdmin(App.signIn("admin@auction.test", "admin123"));
        App.row(requests(admin), 0).findViewById(R.id.message_container).performClick();
        AdminRequestDetailActivity detail = App.follow(admin, AdminRequestDetailActivity.class);
        // With the server stopped, the approval request fails, and the screen must report it in a
        // toast.
        App.stopServer();
        detail.findViewById(R.id.approveReq).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.days_ET)).setText("2");
        ShadowDialog.getLatestDialog().findViewById(R.id.approVE).performClick();
        App.waitFor("the failure", () -> "Could not respond to the request. Check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static JSONObject status(String user) throws Exception {
        return App.send("/logic/api_mobile.php?getAccountStatus=" + user).getJSONArray("BiddingPosts").getJSONObject(0);
    }

    // The admin revokes a user's access from the Users tab's row menu, then verifies it again
    @Test
    public void adminRevokesAndVerifiesAUser() throws Exception {
        AdminActivity admin = openAdmin(App.signIn("admin@auction.test", "admin123"));
        ((TabLayout) admin.findViewById(R.id.tab_layout)).getTabAt(1).select();
        App.idle();
        RecyclerView users = App.fragment(admin, UsersFragment.class).getView().findViewById(R.id.users_recyclerview);
        // The list holds the admin and the seller, and the seller is expected in row 1.
        App.waitFor("the users", () -> users.getAdapter().getItemCount() == 2);
        View row = App.row(users, 1);
        assertEquals("Rudo Chari", App.text(row, R.id.username));

        // The star icon opens the row's popup menu, and App.popup picks an item from it.
        row.findViewById(R.id.icon_star).performClick();
        App.popup(R.id.action_revoke);
        App.waitFor("the revoke", () -> "Rudo Chari's access has been revoked".equals(ShadowToast.getTextOfLatestToast()));
        // Revoking sets revoked to 1 and stores a non-empty reason; verifying sets it back to 0.
        assertEquals(1, status(seller).getInt("revoked"));
        assertTrue(status(seller).getString("revoke_reason").length() > 0);

        row.findViewById(R.id.icon_star).performClick();
        App.popup(R.id.action_verify);
        App.waitFor("the verify", () -> "Rudo Chari has been verified".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, status(seller).getInt("revoked"));
    }
}
