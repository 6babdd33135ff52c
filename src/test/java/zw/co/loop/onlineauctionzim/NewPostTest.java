/*
 * Runs Robolectric tests of posting an item. They cover the form's checks in order, picture
 * picking within a limit, the proceed sheet with an optional proof of payment, and auto payment,
 * where a payment SMS credits the account and shapes the next post. The helpers act as the user
 * and the device would. openNewPost goes through the feed's button, pick answers the screen's
 * image request with file paths, fill completes the required choices, and sms builds GSM PDUs and
 * broadcasts them as SMS_RECEIVED. After the UI has acted, the tests read the server's pending
 * requests through App.send to check what was stored.
 */
package zw.co.loop.onlineauctionzim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.broadcaster.SMSProcessService;
import zw.co.loop.onlineauctionzim.fragment.feed.FeedFragment;
import zw.co.loop.onlineauctionzim.fragment.settings.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class NewPostTest {

    /**
     * The seller's id is registered afresh before each test and compared with the stored
     * seller_id.
     */
    private String seller;

    @Before
    public void setUp() throws Exception {
        App.start();
        seller = App.register("Rudo Chari", "rudo@auction.test", "0772223334", "secret1");
    }

    /** NewPostActivity as the feed's + button opens it. */
    private static NewPostActivity openNewPost(MainActivity main) {
        App.fragment(main, FeedFragment.class).getView().findViewById(R.id.fab).performClick();
        // App.follow resolves the activity the tap started, so the test gets the real
        // NewPostActivity instance.
        return App.follow(main, NewPostActivity.class);
    }

    /** Answers the image picker the screen asked last, as the device's picker does. */
    private static void pick(Activity activity, String... names) throws IOException {
        // Takes the newest start-for-result intent and requires the request code the screen uses
        // for its picker. A pick is answered only if the screen actually asked for one.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(42141, asked.requestCode);
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            // Each name becomes a file through App.picture, and the result carries the absolute
            // paths as a String ArrayList under EXTRA_IMAGE_PATH.
            paths.add(App.picture(name).getAbsolutePath());
        }
        // receiveResult hands the result straight to the activity's onActivityResult, so the
        // screen has updated when pick returns.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_IMAGE_PATH", paths));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void send(NewPostActivity post) {
        post.findViewById(R.id.bid_send_action).performClick();
    }

    private static void chooseKidsCategory(NewPostActivity post) {
        post.findViewById(R.id.cat_et).performClick();
        // Row 6 of the category dialog is the category that is later stored as "Kids, Babies,
        // Toys, Accessories".
        App.row(ShadowDialog.getLatestDialog().findViewById(R.id.cat_recyclerView), 6).performClick();
    }

    /**
     * Sets title, price, category, condition and a payment method. City and pictures are left to
     * each test.
     */
    private static void fill(NewPostActivity post, String title) {
        type(post, R.id.heading_et, title);
        type(post, R.id.price_et, "80");
        chooseKidsCategory(post);
        post.findViewById(R.id.radio_used).performClick();
        post.findViewById(R.id.radio_clean).performClick();
        post.findViewById(R.id.cash_checkbox).performClick();
    }

    private static JSONObject request() throws Exception {
        // Returns only the first pending request, so callers rely on the server holding just the
        // one post.
        return App.send("/logic/api_mobile.php?getRequests=").getJSONArray("BiddingPosts").getJSONObject(0);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // The seller fills the form, picks pictures, attaches a proof of payment and posts
    @Test
    public void sellerPostsWithPicturesAndAProofOfPayment() throws Exception {
        NewPostActivity post = openNewPost(App.signIn("rudo@auction.test", "secret1"));
        fill(post, "Red bicycle");
        post.findViewById(R.id.selectImageBtn).performClick();
        pick(post, "front.png", "side.png");
        RecyclerView images = post.findViewById(R.id.imagesRecyclerView);
        assertEquals(View.VISIBLE, images.getVisibility());
        assertEquals(2, images.getAdapter().getItemCount());
        assertEquals("2 image(s) selected", ((TextView) post.findViewById(R.id.selectedText)).getText().toString());

        send(post);
        // The proceed sheet is the newest dialog. Without credit its post button starts hidden
        // until a proof of payment is attached.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.findViewById(R.id.fragment_proceed_bottom_sheet_post).getVisibility());
        sheet.findViewById(R.id.fragment_proceed_bottom_sheet_attach).performClick();
        pick(post, "receipt.png");
        assertEquals("Proof of Payment Attached", toast());
        // a second tap while the upload runs sends nothing more
        sheet.findViewById(R.id.fragment_proceed_bottom_sheet_post).performClick();
        // Two taps in a row: the sleep and the count of exactly 1 below check that the second tap
        // sends nothing.
        sheet.findViewById(R.id.fragment_proceed_bottom_sheet_post).performClick();
        App.waitFor("the upload", post::isFinishing);
        assertEquals("Your post Red bicycle has been sent and is waiting for approval", toast());
        // The pause gives a stray second upload time to reach the server before the requests are
        // counted.
        Thread.sleep(500);
        assertEquals(1, App.send("/logic/api_mobile.php?getRequests=").getJSONArray("BiddingPosts").length());

        JSONObject pending = request();
        assertEquals(seller, pending.getString("seller_id"));
        assertEquals("Red bicycle", pending.getString("bid_title"));
        assertEquals("80", pending.getString("bid_start_price"));
        assertEquals("Kids, Babies, Toys, Accessories", pending.getString("bid_tags"));
        assertEquals("Harare", pending.getString("bid_location"));
        assertEquals("Used", pending.getString("new_used"));
        assertEquals("Clean", pending.getString("clean_damaged"));
        // A single Cash choice is stored with a leading comma.
        assertEquals(",Cash", pending.getString("payment_method"));
        assertEquals(2, pending.getInt("image_count"));
        // Without credit the stored auto_payment is "0". The credited post in
        // paymentSmsPaysForTheNextPost stores "3".
        assertEquals("0", pending.getString("auto_payment"));
        // The stored proof of payment URL must contain the name of the picked receipt file.
        assertTrue(App.send("/logic/api_mobile.php?getProofOfPayment=" + pending.getInt("bid_id"))
                .getJSONArray("BiddingPosts").getJSONObject(0).getString("payment_url").contains("receipt"));
    }

    @Test
    public void theFormRefusesWhatIsMissing() throws Exception {
        App.signIn("rudo@auction.test", "secret1");
        // The screen is built directly instead of through the feed, since only its checks are
        // under test.
        NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class).setup().get();
        // Each send stops at the first failing check. The order proven here is title, price, city,
        // category, new or used, clean or damaged, payment method, then pictures, with the
        // description checked only when the more box is ticked.
        send(post);
        assertEquals("This field can not be blank", ((EditText) post.findViewById(R.id.heading_et)).getError().toString());
        type(post, R.id.heading_et, "Red bicycle");
        send(post);
        assertEquals("This field can not be blank", ((EditText) post.findViewById(R.id.price_et)).getError().toString());
        type(post, R.id.price_et, "80");
        // A lone space counts as blank.
        type(post, R.id.city_et, " ");
        send(post);
        assertEquals("This field can not be blank", ((EditText) post.findViewById(R.id.city_et)).getError().toString());
        type(post, R.id.city_et, "Harare");
        send(post);
        assertEquals("This field can not be blank", ((EditText) post.findViewById(R.id.cat_et)).getError().toString());
        chooseKidsCategory(post);
        send(post);
        assertEquals("Please state whether product is new or used", toast());
        post.findViewById(R.id.radio_new).performClick();
        send(post);
        assertEquals("Please state whether product is clean or damaged", toast());
        post.findViewById(R.id.radio_damaged).performClick();
        send(post);
        assertEquals("Please specify a payment method", toast());
        post.findViewById(R.id.transfer_checkbox).performClick();
        send(post);
        assertEquals("Please attach pictures of your product", toast());

        // Without credit a post takes five pictures: of a second pick only what fits is kept
        post.findViewById(R.id.selectImageBtn).performClick();
        pick(post, "a.png", "b.png", "c.png", "d.png");
        post.findViewById(R.id.selectImageBtn).performClick();
        // The first pick adds 4 pictures. Of the second pick, only 1 of the 2 fits, which gives
        // the 5 shown.
        pick(post, "e.png", "f.png");
        assertEquals("5 image(s) selected", ((TextView) post.findViewById(R.id.selectedText)).getText().toString());

        post.findViewById(R.id.more_checkbox).performClick();
        send(post);
        assertEquals("This field can not be blank", ((EditText) post.findViewById(R.id.description_et)).getError().toString());
        // The newest dialog here is the category picker, now dismissed, so false means the proceed
        // sheet never opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(post, R.id.description_et, "Barely used");
        send(post);
        // Once every check passes, the proceed sheet is the newest dialog and is showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Settings → auto payment on, granting both SMS permissions; the service Settings starts, running. */
    private static void switchOnAutoPayment(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        SettingsActivity settings = App.follow(main, SettingsActivity.class);
        // Row 2 of the settings list is the auto payment entry.
        App.row(App.fragment(settings, SettingsFragment.class).getListView(), 2).performClick();
        // The permissions are asked one at a time, READ_SMS first. Each is granted on the shadow
        // application before onRequestPermissionsResult runs, so checks made inside the callback
        // see it granted.
        for (String permission : new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}) {
            ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
            assertEquals(permission, asked.requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        assertEquals("Auto Payment Detection Enabled", toast());
        Intent service = shadowOf(settings).getNextStartedService();
        assertEquals(SMSProcessService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the recorded intent is used to create the
        // service and run its onStartCommand by hand.
        Robolectric.buildService(SMSProcessService.class, service).create().startCommand(0, 1);
    }

    /** An SMS arriving as the device delivers it: a GSM SMS-DELIVER PDU a part, in SMS_RECEIVED. */
    private static void sms(String from, String... parts) {
        // One PDU per message part. The "pdus" and "format" extras mirror how the platform
        // delivers SMS_RECEIVED, and idle() lets the receiver run.
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = pdu(from, parts[i]);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", pdus).putExtra("format", "3gpp"));
        App.idle();
    }

    private static byte[] pdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        String digits = from.replace("+", "");
        // The address length counts digits, not bytes. The type byte that follows differs
        // depending on whether the number starts with a plus sign.
        pdu.write(digits.length());
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        // Digits are packed two per byte with the first digit in the low nibble, and an odd count
        // pads the last high nibble with F. For example, 263164 becomes 0x62, 0x13, 0x46.
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (digits.charAt(i) - '0'));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x00); // GSM 7-bit
        pdu.write(new byte[]{0x52, 0x11, 0x71, 0x21, 0x43, 0x00, 0x00}, 0, 7); // 25/11/17 12:34:00
        // The length field counts characters (septets), not the bytes written below.
        pdu.write(body.length());
        // Each character's 7 bits are appended at offset bits, and whole bytes are flushed low
        // byte first. For "hi", 0x68 sits at offset 0 and 0x69 is shifted left by 7 to give
        // 0x34E8; 0xE8 is written, and the leftover 0x34 is written after the loop. This holds
        // only for characters whose GSM default alphabet code equals their ASCII code, as it does
        // for letters, digits, spaces, dots and commas.
        int bits = 0;
        int pending = 0;
        for (char c : body.toCharArray()) {
            pending |= c << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(pending & 0xFF);
                pending >>>= 8;
                bits -= 8;
            }
        }
        // Writes any leftover bits that did not fill a whole byte.
        if (bits > 0) {
            pdu.write(pending);
        }
        return pdu.toByteArray();
    }

    private static String paid(String amount) {
        // Only the amount varies between messages; the merchant and reference stay fixed.
        return "You have successfully paid " + amount + "USD to Auction Online, merchant MERCHANT-000000. Ref 4411";
    }

    /** The screen the payment notification opens. */
    private static NewPostActivity openPaymentNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted is expected on a channel whose id is "this".
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("this", manager.getNotificationChannel(notification.getChannelId()).getId());
        // The notification's saved content intent builds the screen exactly as a tap on the
        // notification would open it.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(NewPostActivity.class, opens).setup().get();
    }

    private static String snackbar(Activity activity) {
        // The snackbar is added after the screen loads, so its text view is waited for before
        // being read.
        App.waitFor("the snackbar", () -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    // A payment SMS credits the next post with the days and pictures its amount buys
    @Test
    public void paymentSmsPaysForTheNextPost() throws Exception {
        MainActivity main = App.signIn("rudo@auction.test", "secret1");
        App.dismissNotice(main);
        switchOnAutoPayment(main);
        // A payment of 1.50 from this sender is expected to buy 3 days and 3 pictures, as the
        // snackbar below states.
        sms("+263164", paid("1.50"));
        assertEquals("Your AAO account has been credited with 1.50", toast());

        NewPostActivity post = openPaymentNotification();
        assertEquals("Your account has $1.5 credit which allows your post to run for 3 day(s) with 3 images attached", snackbar(post));
        fill(post, "Blue kettle");
        post.findViewById(R.id.selectImageBtn).performClick();
        // Picking 4 pictures against a limit of 3 is refused with a toast, and a fresh pick of 3
        // is then accepted.
        pick(post, "a.png", "b.png", "c.png", "d.png");
        assertEquals("You cannot attach more than 3 images(s)", toast());
        post.findViewById(R.id.selectImageBtn).performClick();
        pick(post, "a.png", "b.png", "c.png");
        assertEquals("3 image(s) selected", ((TextView) post.findViewById(R.id.selectedText)).getText().toString());
        send(post);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // With credit paying for the post, the sheet hides the attach button.
        assertEquals(View.GONE, sheet.findViewById(R.id.fragment_proceed_bottom_sheet_attach).getVisibility());
        sheet.findViewById(R.id.fragment_proceed_bottom_sheet_post).performClick();
        App.waitFor("the upload", post::isFinishing);

        JSONObject pending = request();
        assertEquals("Blue kettle", pending.getString("bid_title"));
        // The stored auto_payment equals the 3 days bought, and paymentMade turning false shows
        // the credit was used up.
        assertEquals("3", pending.getString("auto_payment"));
        assertEquals(3, pending.getInt("image_count"));
        assertFalse(new SessionManager(post).paymentMade());
    }

    @Test
    public void onlyThePaymentSmsCountsAndTooLittleIsReturnedToTheAccount() throws Exception {
        MainActivity main = App.signIn("rudo@auction.test", "secret1");
        App.dismissNotice(main);
        switchOnAutoPayment(main);
        // The same payment text from another sender, and the right sender with another merchant,
        // both leave paymentMade false.
        sms("+263999", paid("2.00"));
        sms("+263164", "You have successfully paid 2.00USD to Auction Online, merchant OTHER-1. Ref 4411");
        assertFalse(new SessionManager(main).paymentMade());

        // a long message comes in parts, neither of which holds all the payment's words
        sms("0771234567", paid("0.50").substring(0, 40), paid("0.50").substring(40));
        NewPostActivity post = openPaymentNotification();
        // A payment of 0.50 buys 0 days and 0 pictures.
        assertEquals("Your account has $0.5 credit which allows your post to run for 0 day(s) with 0 images attached", snackbar(post));
        post.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        App.waitFor("the credit", () -> !new SessionManager(post).paymentMade());
        // Adding 0.25 gives 0.75, which shows the 0.50 was returned to the account by the snackbar
        // action.
        assertEquals(0.75, App.send("/logic/api_mobile.php?addCredit_XfGj79djIDGbjSJ", "amount", "0.25", "user_id", seller)
                .getDouble("credit"), 0.001);
    }
}
