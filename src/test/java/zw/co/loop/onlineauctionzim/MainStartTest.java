/*
 * Runs Robolectric tests of what the main screen does around sign-in. On first launch it shows a
 * rules dialog, a notice snackbar and an inbox badge, and none of them return after the user
 * acknowledges them. A revoked account is told why and sent to Login, an emptied profile name
 * gives blank drawer initials, and signing out from the drawer clears the session. Each test
 * starts from App.start in setUp, creates server data through App's request helpers, and then
 * drives the activity. Results arrive asynchronously, so checks poll with App.waitFor.
 */
package zw.co.loop.onlineauctionzim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zw.co.loop.onlineauctionzim.auth.LoginActivity;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.fragment.feed.ProfileFragment;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    /**
     * notice() matches only this exact text, so any change to the app's wording has to be copied
     * here.
     */
    private static final String NOTICE = "Welcome to Auction Online. Every new post is checked by an administrator before it goes live.";

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    /**
     * Returns the snackbar text only when it exists, is shown and reads NOTICE, and null
     * otherwise. One helper therefore serves both for waiting on the notice and for asserting that
     * it is absent.
     */
    static View notice(MainActivity main) {
        TextView text = main.findViewById(R.id.snackbar_text);
        return text != null && text.isShown() && text.getText().toString().equals(NOTICE) ? text : null;
    }

    // The rules on first launch, the server's notice once, and the unread badge
    @Test
    public void mainStartShowsRulesNoticeAndInboxBadge() throws Exception {
        String seller = App.register("Rudo Chari", "rudo@auction.test", "0772223334", "secret1");
        // The response is recorded before sign-in, so it is already on the server when the main
        // screen first loads.
        App.respond(App.newPost(seller, "Red bicycle", "Kids, Babies, Toys, Accessories", "Harare", "40"), "-1", "blurred pictures");

        MainActivity main = App.signIn("rudo@auction.test", "secret1");
        App.waitFor("the rules", () -> App.dialogSaying("Auction Online Rules") != null);
        RecyclerView rules = App.dialogSaying("Auction Online Rules").findViewById(R.id.cat_recyclerView);
        // The rules dialog's list is expected to hold exactly 5 entries.
        assertEquals(5, rules.getAdapter().getItemCount());
        App.waitFor("the notice", () -> notice(main) != null);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The badge is filled in later, so the wait checks that the first menu item's action view
        // has become a TextView.
        App.waitFor("the badge", () -> nav.getMenu().getItem(0).getActionView() instanceof TextView);
        assertEquals("New", ((TextView) nav.getMenu().getItem(0).getActionView()).getText().toString());

        // Both the rules dialog and the notice's action are tapped, and idle() runs the pending
        // work, before the first-launch flag is expected to be false.
        App.dialogSaying("Auction Online Rules").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        App.idle();
        assertFalse(new SessionManager(main).isFirstTimeLaunch());

        // A fresh activity stands for the next start. Waiting for its badge first ensures its
        // startup loading has run, so the null checks below are not just early.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.waitFor("the badge again", () -> ((NavigationView) again.findViewById(R.id.nav_view)).getMenu().getItem(0).getActionView() != null);
        assertNull(notice(again));
        assertNull(App.dialogSaying("Auction Online Rules"));
    }

    @Test
    public void revokedAccountIsToldWhyAndSignedOut() throws Exception {
        String user = App.register("Farai Dube", "farai@auction.test", "0773334445", "secret1");
        MainActivity first = App.signIn("farai@auction.test", "secret1");
        // Access is changed directly through the API, so the app can only learn of it when the
        // next main screen loads.
        App.send("/logic/api_mobile.php?setUserAccess", "user_id", user, "type", "1");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.waitFor("the revoke dialog", () -> App.dialogSaying("Your account has been revoked") != null);
        assertTrue(App.text(App.dialogSaying("Your account has been revoked").getWindow().getDecorView(), android.R.id.message)
                .contains("by an administrator"));
        App.dialogSaying("Your account has been revoked").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        App.follow(main, LoginActivity.class);
        // The session is read through the first activity's context, so the sign-out must be
        // persisted and not tied to the screen that performed it.
        assertFalse(new SessionManager(first).isLoggedIn());
    }

    // A profile edit that clears the name stores it empty; the drawer then shows no initials
    @Test
    public void anEmptyProfileNameGivesNoInitials() {
        // The admin account is signed in without being registered here, so it must already exist
        // after App.start.
        MainActivity main = App.signIn("admin@auction.test", "admin123");
        main.findViewById(R.id.navigation_profile).performClick();
        App.idle();
        App.fragment(main, ProfileFragment.class).getView().findViewById(R.id.profileBtn).performClick();
        AlertDialog editor = App.dialogSaying("Update Profile Information");
        EditText name = editor.findViewById(R.id.full_name);
        // The wait lets the form finish filling from the server, so the text set below is not
        // overwritten by that load.
        App.waitFor("the form", () -> name.getText().length() > 0);
        // A single space is expected to be stored as the empty string.
        name.setText(" ");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor("the edit", () -> "".equals(new SessionManager(main).getProfileName()));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the stored name empty, the drawer header's initials text is expected to be empty
        // too.
        assertEquals("", App.text(again.findViewById(R.id.nav_view), R.id.view_drawer_header_icon_text));
    }

    // Signing out from the drawer ends the session and shows Login
    @Test
    public void signingOutFromTheDrawerShowsLogin() {
        MainActivity main = App.signIn("admin@auction.test", "admin123");
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Fires the logout item's handler the way a tap would, without opening the drawer.
        nav.getMenu().performIdentifierAction(R.id.action_logout, 0);
        App.waitFor("Sign Out?", () -> App.dialogSaying("Sign Out?") != null);
        App.dialogSaying("Sign Out?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();

        LoginActivity login = App.follow(main, LoginActivity.class);
        // The old main screen must be finishing, and the session must hold neither the logged-in
        // flag nor a user id.
        assertTrue(main.isFinishing());
        assertFalse(new SessionManager(login).isLoggedIn());
        assertNull(new SessionManager(login).getUserId());
    }
}
