/*
 * Checks the first-run path: LoginActivity, launched with no sign-in done, finishes itself and
 * starts WelcomeActivity, whose two buttons then start registration and login.
 */
package zw.co.loop.onlineauctionzim;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zw.co.loop.onlineauctionzim.auth.LoginActivity;
import zw.co.loop.onlineauctionzim.auth.RegisterActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    // A new user lands on the welcome screen, whose buttons open registration and login
    @Test
    public void newUserIsWelcomedAndCanChooseRegisterOrLogin() {
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The launcher closes itself right away and hands over to the welcome screen.
        assertTrue(launcher.isFinishing());
        WelcomeActivity welcome = App.follow(launcher, WelcomeActivity.class);

        welcome.findViewById(R.id.start_btn).performClick();
        App.follow(welcome, RegisterActivity.class);

        // The same welcome activity is tapped again, so both buttons are tested from one screen.
        welcome.findViewById(R.id.btnLinkToLoginScreen).performClick();
        LoginActivity login = App.follow(welcome, LoginActivity.class);
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
    }
}
