/*
 * Runs Robolectric tests of the profile page. They cover the Interactions spinner's lists
 * (participating bids, my sales, bids won), the enquiries tab, the details and edit dialogs, and
 * picture upload through a ContentProvider registered under the MediaStore authority. Other tests
 * check that a server reply arriving after the main screen is destroyed causes no crash. setUp
 * grants the call and storage permissions and registers a seller and a buyer. sale and bid create
 * server data, open, choose and tab navigate, find searches fragment managers recursively, and
 * rows waits for an exact visible row count. The ended-sale tests approve posts for SHORT days and
 * sleep END ms, because the server's clock is real.
 */
package zw.co.loop.onlineauctionzim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.fragment.feed.ProfileFragment;
import zw.co.loop.onlineauctionzim.fragment.profile.BidsWonFragment;
import zw.co.loop.onlineauctionzim.fragment.profile.ConversationsFragment;
import zw.co.loop.onlineauctionzim.fragment.profile.MySalesFragment;
import zw.co.loop.onlineauctionzim.fragment.profile.ParticipatingBidsFragment;

/** A tall screen, so that every row of a list is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ProfileTest {

    private static final String KIDS = "Kids, Babies, Toys, Accessories";
    /**
     * Both user ids are registered before each test, so every test starts with the same two
     * accounts.
     */
    private String seller, buyer;

    @Before
    public void setUp() throws Exception {
        App.start();
        // Granting before any screen opens lets the call and picture flows run without permission
        // prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        seller = App.register("Rudo Chari", "rudo@auction.test", "0772223334", "secret1");
        buyer = App.register("Tendai Moyo", "tendai@auction.test", "0775556667", "secret1");
    }

    /** A live post of the seller's; days as the admin approves it. */
    private int sale(String title, String days) throws Exception {
        int id = App.newPost(seller, title, KIDS, "Harare", "40");
        // The days value is passed through as given, so a fractional value like SHORT makes a sale
        // that ends within seconds.
        App.respond(id, "1", days);
        return id;
    }

    private void bid(String bidder, int post, String price) throws Exception {
        App.send("/logic/api_mobile.php?postBid", "bidder_id", bidder, "bid_id", String.valueOf(post), "bid_price", price);
    }

    /** About 3.5 s: a sale approved for SHORT days is bid on at once, and has ended after END ms (the server's clock is real). */
    private static final String SHORT = "0.00004";
    private static final long END = 3600;

    /** The profile page, opened from the bottom navigation; the fragment of the given type on it. */
    private static <T extends Fragment> T open(MainActivity main, Class<T> type) {
        main.findViewById(R.id.navigation_profile).performClick();
        App.idle();
        // Looks the fragment up after idle() so the profile page's fragments exist. The result is
        // null if none of that type has a view.
        return find(main.getSupportFragmentManager(), type);
    }

    /**
     * Searches depth-first. Only a fragment with a view counts, so a fragment kept without a view
     * is skipped. Child managers are entered only for added fragments.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Chooses an entry of the Interactions spinner; the list it shows. */
    private static <T extends Fragment> T choose(MainActivity main, String entry, Class<T> type) {
        Spinner spinner = open(main, ProfileFragment.class).getView().findViewById(R.id.choiceSpinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Selects by label, not by position. If two entries matched, the last one would stay
            // selected.
            if (spinner.getItemAtPosition(i).equals(entry)) spinner.setSelection(i);
        }
        // The list fragment is swapped in after the selection, so the wait gives it time to
        // appear.
        App.waitFor(entry, () -> find(main.getSupportFragmentManager(), type) != null);
        return find(main.getSupportFragmentManager(), type);
    }

    private static RecyclerView rows(Fragment list, int count) {
        RecyclerView rows = list.getView().findViewById(R.id.bid_recyclerView);
        // Waits for the list to be visible and for exactly count laid-out children. The tall
        // screen from @Config makes the child count equal the number of rows.
        App.waitFor(count + " rows", () -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() == count);
        return rows;
    }

    private static View row(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (App.text(rows.getChildAt(i), R.id.bid_title).equals(title)) return rows.getChildAt(i);
        }
        // A missing title fails the test here and does not return null.
        throw new AssertionError("no row " + title);
    }

    private static List<String> titles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) titles.add(App.text(rows.getChildAt(i), R.id.bid_title));
        return titles;
    }

    /** Opens a row's menu and picks an item. */
    private static void menu(RecyclerView rows, String title, int item) {
        row(rows, title).findViewById(R.id.feed_more_action).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Fires the item's handler on the newest popup, as a tap on that item would.
        popup.getMenu().performIdentifierAction(item, 0);
    }

    /** The number a call was started to. */
    private static String called(Activity from) {
        // The next started activity must be a call, and its data is returned as the tel: URI.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        return intent.getDataString();
    }

    private static void toast(String text) {
        // Polls until the newest toast has this exact text, because toasts follow asynchronous
        // replies.
        App.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static boolean snackbarSays(Activity activity, String text) {
        View shown = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Checks the snackbar is both present and shown, not just that it was inflated.
        return shown != null && shown.isShown() && text.equals(((TextView) shown).getText().toString());
    }

    /** Taps a tab of the profile; the pager's scroll ends as drawn frames end it. */
    private static void tab(ProfileFragment profile, int position) {
        ((TabLayout) profile.getView().findViewById(R.id.tab_layout)).getTabAt(position).view.performClick();
        // The pager's smooth scroll advances only through computeScroll. Ten rounds of 100 ms give
        // the looper 1 s to settle the pager on the tab.
        ViewPager pager = profile.getView().findViewById(R.id.pager);
        for (int i = 0; i < 10; i++) {
            pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The main screen as the app opens for a user already signed in, so that it can be left. */
    private static ActivityController<MainActivity> mainScreen(String email) {
        App.signIn(email, "secret1");
        // A second MainActivity is built after sign-in, so the test holds its controller and can
        // drive its lifecycle.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Back closes the main screen and the system destroys it; replies still on the way then arrive. */
    private static void leave(ActivityController<MainActivity> main) {
        main.get().onBackPressed();
        // Pausing, stopping and destroying after back mirrors the system finishing the screen.
        main.pause().stop().destroy();
        // Uses wall-clock time, so replies from the real server have up to 1.5 s to arrive after
        // the screen is gone.
        long until = System.currentTimeMillis() + 1500;
        App.waitFor("the replies", () -> System.currentTimeMillis() > until);
    }

    private static JSONObject profileOf(String user) throws Exception {
        return App.send("/logic/api_mobile.php?getUserProfile=" + user).getJSONArray("BiddingPosts").getJSONObject(0);
    }

    // Participating bids: each post the user has bid on shows once
    @Test
    public void participatingListsEachPostBidOnOnce() throws Exception {
        int bike = sale("Red bicycle", "1");
        int doll = sale("Rag doll", "1");
        sale("Toy drum", "1");
        // Two bids on one post and one on another, with none on the third, must show as exactly 2
        // rows.
        bid(buyer, bike, "50");
        bid(buyer, bike, "60");
        bid(buyer, doll, "45");

        MainActivity main = App.signIn("tendai@auction.test", "secret1");
        RecyclerView rows = rows(open(main, ParticipatingBidsFragment.class), 2);
        // Rows are expected in the order shown: the later-created post first.
        assertEquals(Arrays.asList("Rag doll", "Red bicycle"), titles(rows));
    }

    // The Interactions list goes with its page (none is left living unseen) and comes back with it
    @Test
    public void interactionsListGoesAndComesBackWithItsPage() throws Exception {
        bid(buyer, sale("Red bicycle", "1"), "50");
        MainActivity main = App.signIn("tendai@auction.test", "secret1");
        ProfileFragment profile = open(main, ProfileFragment.class);
        rows(find(main.getSupportFragmentManager(), ParticipatingBidsFragment.class), 1);
        tab(profile, 2);
        // After moving to tab 2, no participating list with a view may remain anywhere in the
        // fragment tree.
        assertNull(find(main.getSupportFragmentManager(), ParticipatingBidsFragment.class));
        tab(profile, 0);
        App.waitFor("the list", () -> find(main.getSupportFragmentManager(), ParticipatingBidsFragment.class) != null);
        rows(find(main.getSupportFragmentManager(), ParticipatingBidsFragment.class), 1);
    }

    // My sales with watchers; an ended sale's winner and deletion, none for an ongoing one
    @Test
    public void mySalesShowWinnerDeleteAndNoOptionsWhileOngoing() throws Exception {
        // One sale runs for a day and stays ongoing. Both SHORT sales have ended after the sleep,
        // one with a bid and a visit, one with neither.
        sale("Toy drum", "1");
        int bike = sale("Red bicycle", SHORT);
        bid(buyer, bike, "50");
        App.send("/logic/api_mobile.php?postNewVisit_9whd3Ts", "bid_id", String.valueOf(bike), "user_id", buyer);
        sale("Rag doll", SHORT);
        Thread.sleep(END);

        MainActivity main = App.signIn("rudo@auction.test", "secret1");
        App.dismissNotice(main);
        ParticipatingBidsFragment participating = open(main, ParticipatingBidsFragment.class);
        // The seller has bid on nothing, so the participating list shows its empty state with this
        // message.
        App.waitFor("the empty state", () -> "You are currently not participating in any bids".equals(
                App.text(participating.getView(), R.id.msgState)) && participating.getView().findViewById(R.id.empty_state).isShown());
        RecyclerView rows = rows(choose(main, "My Sales", MySalesFragment.class), 3);
        // The single visit recorded above gives this sale 1 watcher.
        assertEquals("1", App.text(row(rows, "Red bicycle"), R.id.watchers));
        assertEquals("0", App.text(row(rows, "Toy drum"), R.id.watchers));

        row(rows, "Toy drum").findViewById(R.id.feed_more_action).performClick();
        // An ongoing sale's menu button only toasts and opens no popup.
        assertEquals("No options for ongoing sale", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowPopupMenu.getLatestPopupMenu());

        menu(rows, "Red bicycle", R.id.action_view_winner);
        App.waitFor("the winner", () -> snackbarSays(main, "Winner name: Tendai Moyo"));
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The winner snackbar's action calls the winning bidder's number.
        assertEquals("tel:0775556667", called(main));

        menu(rows, "Rag doll", R.id.action_view_winner);
        // The sale without bids has no winner.
        toast("No winner found for your product");
        menu(rows, "Rag doll", R.id.action_delete);
        toast("Your sale Rag doll has been deleted");
        // The deleted sale must be gone from the server's list, not just from the screen.
        assertFalse(App.send("/logic/api_mobile.php?getMySales=" + seller).toString().contains("Rag doll"));
    }

    // The winner's reply, arriving after the user has left the screen, is dropped without a crash
    @Test
    public void winnerReplyAfterLeavingIsDropped() throws Exception {
        bid(buyer, sale("Red bicycle", SHORT), "50");
        Thread.sleep(END);
        ActivityController<MainActivity> main = mainScreen("rudo@auction.test");
        // The winner request is sent and the screen is left before the reply comes back.
        menu(rows(choose(main.get(), "My Sales", MySalesFragment.class), 1), "Red bicycle", R.id.action_view_winner);
        leave(main);
    }

    // Ended sales the user won, with a call to the seller
    @Test
    public void bidsWonListsWonSalesAndCallsTheSeller() throws Exception {
        String other = App.register("Chipo Banda", "chipo@auction.test", "0778889990", "secret1");
        // The ongoing sale, and the ended sale where the buyer was outbid, are both left out, so
        // only 1 row remains.
        bid(buyer, sale("Toy drum", "1"), "45");
        bid(buyer, sale("Red bicycle", SHORT), "50");
        int doll = sale("Rag doll", SHORT);
        bid(buyer, doll, "45");
        bid(other, doll, "55");
        Thread.sleep(END);

        MainActivity main = App.signIn("tendai@auction.test", "secret1");
        RecyclerView rows = rows(choose(main, "Bids Won", BidsWonFragment.class), 1);
        assertEquals(Arrays.asList("Red bicycle"), titles(rows));
        menu(rows, "Red bicycle", R.id.action_call_seller);
        // The confirm dialog's positive button starts the call to the seller.
        App.dialogSaying("The seller's name is Rudo").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals("tel:0772223334", called(main));
    }

    // Questions on my posts; a row opens that post's questions
    @Test
    public void enquiriesListQuestionsOnMyPostsAndOpenThem() throws Exception {
        int bike = sale("Red bicycle", "1");
        App.send("/logic/api_mobile.php?postQuestion", "bid_id", String.valueOf(bike), "user_id", buyer, "question", "Are the brakes new?");
        int lamp = App.newPost(buyer, "Desk lamp", KIDS, "Harare", "15");
        App.respond(lamp, "1", "1");
        // A question asked by the seller on someone else's post must not appear among the seller's
        // enquiries.
        App.send("/logic/api_mobile.php?postQuestion", "bid_id", String.valueOf(lamp), "user_id", seller, "question", "Which bulb?");

        MainActivity main = App.signIn("rudo@auction.test", "secret1");
        TabLayout tabs = open(main, ProfileFragment.class).getView().findViewById(R.id.tab_layout);
        tabs.getTabAt(2).view.performClick();
        App.idle();
        RecyclerView rows = rows(find(main.getSupportFragmentManager(), ConversationsFragment.class), 1);
        View row = rows.getChildAt(0);
        assertEquals("Are the brakes new?", App.text(row, R.id.message));
        // The sender line carries the asker's initials.
        assertEquals("TM says:", App.text(row, R.id.sender));

        row.performClick();
        Intent queries = shadowOf(main).getNextStartedActivity();
        assertEquals(BiddingActivity.class.getName(), queries.getComponent().getClassName());
        // A row opens BiddingActivity in questions mode for that post, passing its id and title.
        assertEquals(1, queries.getIntExtra("viewQueriesMode", 0));
        assertEquals(bike, queries.getIntExtra("BID_ID", 0));
        assertEquals("Red bicycle", queries.getStringExtra("BID_TITLE"));
    }

    // The details dialog, then an edit that the server stores and the next start shows
    @Test
    public void editedProfileIsStoredAndShown() throws Exception {
        MainActivity main = App.signIn("tendai@auction.test", "secret1");
        View profile = open(main, ProfileFragment.class).getView();
        profile.findViewById(R.id.proPic_thumbnail).performClick();
        RecyclerView details = latest().findViewById(R.id.profile_rV);
        // The details list holds 6 rows, with the email in row 0 and the phone number in row 2.
        App.waitFor("the details", () -> details.getChildCount() == 6);
        assertEquals("tendai@auction.test", App.text(details.getChildAt(0), R.id.profile_description));
        assertEquals("0775556667", App.text(details.getChildAt(2), R.id.profile_description));
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        profile.findViewById(R.id.profileBtn).performClick();
        AlertDialog editor = App.dialogSaying("Update Profile Information");
        EditText name = editor.findViewById(R.id.full_name);
        App.waitFor("the form", () -> name.getText().toString().equals("Tendai Moyo"));
        // A newly registered account may still edit its national id. The admin account below may
        // not.
        assertTrue(editor.findViewById(R.id.national_id).isEnabled());
        name.setText("Tendai Ncube");
        ((EditText) editor.findViewById(R.id.city)).setText("Mutare");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("Your profile has been updated");
        // Both edits are read back from the server.
        assertEquals("Tendai Ncube", profileOf(buyer).getString("username"));
        assertEquals("Mutare", profileOf(buyer).getString("city"));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Tendai Ncube", App.text(again.findViewById(R.id.nav_view), R.id.view_drawer_header_username));
        View profileAgain = open(again, ProfileFragment.class).getView();
        // The initials on a fresh start come from the edited name.
        App.waitFor("the initials", () -> App.text(profileAgain, R.id.icon_text).equals("TN"));
    }

    // The profile editor's rules: a blank phone number is refused; an old account's national id is locked
    @Test
    public void editorRefusesABlankPhoneAndLocksAnOldAccountsNationalId() throws Exception {
        MainActivity main = App.signIn("admin@auction.test", "admin123");
        open(main, ProfileFragment.class).getView().findViewById(R.id.profileBtn).performClick();
        AlertDialog editor = App.dialogSaying("Update Profile Information");
        EditText phone = editor.findViewById(R.id.phone_number);
        App.waitFor("the form", () -> phone.getText().toString().equals("0770000001"));
        assertFalse(editor.findViewById(R.id.national_id).isEnabled());
        phone.setText(" ");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        // A blank phone number is refused with this toast, and the server copy stays the same.
        assertEquals("P103: An error occured whilst confirming your phone number, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals("0770000001", profileOf("1").getString("phone_number"));
    }

    // A refused save (a phone number in use), answered after the user has left, is dropped without a crash
    @Test
    public void refusedSaveAfterLeavingIsDropped() throws Exception {
        ActivityController<MainActivity> main = mainScreen("tendai@auction.test");
        open(main.get(), ProfileFragment.class).getView().findViewById(R.id.profileBtn).performClick();
        AlertDialog editor = App.dialogSaying("Update Profile Information");
        EditText phone = editor.findViewById(R.id.phone_number);
        App.waitFor("the form", () -> phone.getText().toString().equals("0775556667"));
        // This number already belongs to the seller, so the server is expected to refuse the save.
        phone.setText("0772223334");
        App.idle();
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the click alone (the save is sent), then the user leaves at once
        shadowOf(Looper.getMainLooper()).runOneTask();
        leave(main);
        // The buyer's phone number on the server is unchanged.
        assertEquals("0775556667", profileOf(buyer).getString("phone_number"));
    }

    // A picked picture is uploaded and becomes the avatar
    @Test
    public void pickedPictureBecomesTheAvatar() throws Exception {
        Gallery.picked = App.picture("me.png");
        // The file is set before the provider is registered. Registering it under the MediaStore
        // authority routes the app's resolver queries for the picked image to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        MainActivity main = App.signIn("tendai@auction.test", "secret1");
        View profile = open(main, ProfileFragment.class).getView();
        profile.findViewById(R.id.proPic_thumbnail).performClick();
        // The details dialog's negative button leads to the upload prompt.
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        App.dialogSaying("Upload a profile picture?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();

        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        toast("Your profile has been successfully udpated");
        String stored = profileOf(buyer).getString("pro_pic");
        // The session's picture name is polled until it matches the name the server stored.
        App.waitFor("the stored name", () -> stored.equals(new SessionManager(main).getProfilePic()));
        // the picked picture is 1 x 1 pixel, the placeholder 48 x 48; Picasso batches its results every 200 ms
        ImageView avatar = profile.findViewById(R.id.proPic_thumbnail);
        App.waitFor("the new avatar", () -> {
            // Each poll advances the looper 200 ms, so Picasso's batched result is delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 1;
        });
        // Once a picture is set, the initials text is hidden.
        assertFalse(profile.findViewById(R.id.icon_text).isShown());
    }

    /** The device's media store: every picked image is the one file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set the file before Robolectric creates the provider. It must be
         * set before any query.
         */
        static File picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Returns one row with a single DATA column holding the file's path, whatever URI,
            // columns or selection are asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {picked.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the PNG type.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
