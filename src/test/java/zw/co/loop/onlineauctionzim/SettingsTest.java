/*
 * Robolectric tests that drive the settings screen and the navigation drawer of a signed-in main
 * activity, then check what the user would see: toasts, the OneSignal player id, the feed card
 * orientation in a newly built main activity, the SMS permission requests and the started service,
 * the preview dialog, the pages loaded into the web view and the share chooser. setUp gives every
 * test a seller's post and a signed-in admin activity. The helpers drawer, tapSetting, feedOf and
 * answer act on that activity and its settings screen, and each one idles App after acting so that
 * posted work has run before the asserts.
 */
package zw.co.loop.onlineauctionzim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.broadcaster.SMSProcessService;
import zw.co.loop.onlineauctionzim.fragment.feed.FeedFragment;
import zw.co.loop.onlineauctionzim.fragment.settings.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Activity signed in as the admin account in setUp; drawer and the drawer tests look up their
     * views in it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        App.start();
        String seller = App.register("Rudo Chari", "rudo@auction.test", "0772223334", "secret1");
        App.respond(App.newPost(seller, "Red bicycle", "Kids, Babies, Toys, Accessories", "Harare", "100"), "1", "1");
        // The admin account, not the seller registered above, is the one signed in, so the
        // seller's post is what this account's feed is expected to show.
        main = App.signIn("admin@auction.test", "admin123");
    }

    /**
     * performIdentifierAction runs the menu item's handler as a drawer tap would, with flags 0;
     * the idle afterwards lets any dialog, snackbar or started activity appear before the caller
     * checks for it.
     */
    private void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        App.idle();
    }

    /** Settings from the drawer, and a tap on one of its switches (in app_preferences' order). */
    private SettingsActivity tapSetting(SettingsActivity settings, int position) {
        // Null opens a new settings screen from the drawer; passing an existing one lets a test
        // tap a second switch on the same screen, as the first test does with positions 0 and then
        // 1.
        if (settings == null) {
            drawer(R.id.action_settings);
            settings = App.follow(main, SettingsActivity.class);
        }
        // The preference fragment's list is a RecyclerView whose rows follow app_preferences, so
        // position 0 is the first switch, 1 the second, and so on.
        RecyclerView list = App.fragment(settings, SettingsFragment.class).getListView();
        App.row(list, position).performClick();
        App.idle();
        return settings;
    }

    private static RecyclerView feedOf(MainActivity activity) {
        RecyclerView feed = App.fragment(activity, FeedFragment.class).getView().findViewById(R.id.bid_recyclerView);
        // Waits until the adapter holds exactly one item, the post made in setUp; any other count
        // keeps it waiting.
        App.waitFor("the feed", () -> feed.getAdapter().getItemCount() == 1);
        return feed;
    }

    // Notifications off, and the feed as a list after the relaunch
    @Test
    public void settingsTurnNotificationsOffAndShowTheFeedAsAList() {
        // Baseline before any setting changes: the card root is vertical, so the horizontal check
        // after the relaunch shows the switch had an effect.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) App.row(feedOf(main), 0).findViewById(R.id.article_card_root)).getOrientation());
        SettingsActivity settings = tapSetting(null, 0);
        assertEquals("Notifications Turned OFF", ShadowToast.getTextOfLatestToast());
        // Seeded with "unset" so that a null afterwards proves the callback ran and passed a null
        // id; if the callback never ran, the value stays "unset" and assertNull fails.
        AtomicReference<String> playerId = new AtomicReference<>("unset");
        OneSignal.idsAvailable((id, registrationId) -> playerId.set(id));
        assertNull(playerId.get());

        tapSetting(settings, 1);
        assertEquals("Relaunch app for changes to take effect", ShadowToast.getTextOfLatestToast());
        // A new MainActivity is built because the toast says the change applies only on relaunch;
        // the feed of main is not checked again.
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) App.row(feedOf(relaunched), 0).findViewById(R.id.article_card_root)).getOrientation());
    }

    /**
     * Confirms that the first permission of the last request is the expected one, grants it in the
     * shadow application only when the result is a grant, then passes the request's own code back
     * through onRequestPermissionsResult as the system would.
     */
    private static void answer(SettingsActivity settings, String permission, int result) {
        assertEquals(permission, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        settings.onRequestPermissionsResult(shadowOf(settings).getLastRequestedPermission().requestCode, new String[]{permission}, new int[]{result});
        App.idle();
    }

    @Test
    public void autoPaymentAsksForBothSmsPermissionsThenStartsTheService() {
        SettingsActivity settings = tapSetting(null, 2);
        // The two permissions are requested one after the other: RECEIVE_SMS is only expected as
        // the last request once READ_SMS has been answered with a grant.
        answer(settings, Manifest.permission.READ_SMS, PackageManager.PERMISSION_GRANTED);
        answer(settings, Manifest.permission.RECEIVE_SMS, PackageManager.PERMISSION_GRANTED);
        assertEquals("Auto Payment Detection Enabled", ShadowToast.getTextOfLatestToast());
        // getNextStartedService removes the start intent from the shadow's queue, so each started
        // service can be checked once.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SMSProcessService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void autoPaymentRefusedIsDisabled() {
        SettingsActivity settings = tapSetting(null, 2);
        // Refusing the first permission ends the flow: no second request, a toast, the switch
        // disabled and no service started.
        answer(settings, Manifest.permission.READ_SMS, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        PreferenceFragmentCompat fragment = App.fragment(settings, SettingsFragment.class);
        assertFalse(fragment.findPreference("pref_auto_payment").isEnabled());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void tapToPreviewShowsThePictureBeforeThePost() {
        // Position 3 turns on tap to preview; like the list layout, it is read by a newly built
        // MainActivity.
        tapSetting(null, 3);
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.row(feedOf(relaunched), 0).findViewById(R.id.bid_thumbnail).performClick();
        App.idle();
        // No activity was started, which shows that the thumbnail tap opened the preview dialog
        // and not the detail screen.
        assertNull(shadowOf(relaunched).getNextStartedActivity());
        Dialog preview = ShadowDialog.getLatestDialog();
        preview.findViewById(R.id.viewBid).performClick();
        BidDetailActivity detail = App.follow(relaunched, BidDetailActivity.class);
        assertEquals("Red bicycle", App.text(detail, R.id.title));
    }

    private String host() {
        // Base of every expected URL, taken from the onlineauction.ip_address system property; if
        // the property is missing, the URL ends in "null".
        return "http://" + System.getProperty("onlineauction.ip_address");
    }

    // Help and About open the about page the server names
    @Test
    public void helpAndAboutOpenTheServersAboutPage() {
        // Polls until SessionManager holds the about URL, so the drawer items are not tapped
        // before it has been stored.
        App.waitFor("the extras", () -> host().concat("/w/policy/about.html").equals(new SessionManager(main).getAboutURL()));
        // Help and About are both expected to load the same about page.
        for (int item : new int[]{R.id.action_help, R.id.action_about}) {
            drawer(item);
            WebViewActivity page = App.follow(main, WebViewActivity.class);
            assertEquals(host() + "/w/policy/about.html", shadowOf((WebView) page.findViewById(R.id.article_webview)).getLastLoadedUrl());
        }
    }

    @Test
    public void rulesReachUsAndShareFromTheDrawer() {
        // The rules dialog first appears by itself at first launch and is dismissed before the
        // drawer item is tried.
        App.waitFor("the first-launch rules", () -> App.dialogSaying("Auction Online Rules") != null);
        App.dialogSaying("Auction Online Rules").dismiss();
        drawer(R.id.action_rules);
        App.waitFor("the rules", () -> App.dialogSaying("Auction Online Rules") != null);
        // The negative button of the rules dialog leads to the full rules page in the web view.
        App.dialogSaying("Auction Online Rules").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        WebViewActivity page = App.follow(main, WebViewActivity.class);
        assertEquals(host() + "/w/policy/rules.html", shadowOf((WebView) page.findViewById(R.id.article_webview)).getLastLoadedUrl());

        App.dismissNotice(main);
        drawer(R.id.action_reach_us);
        // The contact details show up as snackbar text, so the test polls until the whole text
        // matches exactly.
        App.waitFor("the contacts", () -> {
            TextView text = main.findViewById(R.id.snackbar_text);
            return text != null && text.getText().toString().equals(
                    "Call or WhatsApp: 0770000001\nE-mail: help@auction.test\nOffice: 12 Samora Machel Avenue Harare");
        });

        drawer(R.id.action_share);
        // Share goes through a chooser; the actual share intent is carried inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Download Auction Online"));
    }
}
