/*
 * Robolectric tests for registration, login and password recovery, driving the real activities
 * through their views, toasts and dialogs. Helpers reach the register or login screen the way a
 * user does, through the welcome screen, and fill or confirm forms. Server replies arrive
 * asynchronously, so after each request the tests wait with App.waitFor for a visible result: a
 * toast, a finishing activity or a new dialog. The login, taken-email and recovery tests count on
 * an admin account that exists once App.start has run.
 */
package zw.co.loop.onlineauctionzim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zw.co.loop.onlineauctionzim.auth.LoginActivity;
import zw.co.loop.onlineauctionzim.auth.RegisterActivity;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs before every test, so each test starts from whatever App.start sets up, including the
     * admin account.
     */
    @Before
    public void setUp() throws Exception {
        App.start();
    }

    /**
     * The launcher login screen is expected to hand over to the welcome screen, whose start button
     * opens registration.
     */
    private static RegisterActivity openRegister() {
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WelcomeActivity welcome = App.follow(launcher, WelcomeActivity.class);
        welcome.findViewById(R.id.start_btn).performClick();
        return App.follow(welcome, RegisterActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Every field is overwritten on each call, so a test can refill the whole form between
     * attempts; the phone, national id and city are fixed valid values.
     */
    private static void fillRegister(RegisterActivity register, String name, String email, String password, String confirm) {
        type(register, R.id.full_name, name);
        type(register, R.id.email_address, email);
        type(register, R.id.phone_number, "0771112223");
        type(register, R.id.national_id, "63-111222B33");
        type(register, R.id.city, "Mutare");
        type(register, R.id.password, password);
        type(register, R.id.confirm_password, confirm);
    }

    /**
     * Position 1 is a real choice; leaving the spinner alone triggers the gender check seen later
     * in registerChecksTheFormBeforeSending.
     */
    private static void pickDateAndGender(RegisterActivity register) {
        ((Spinner) register.findViewById(R.id.genderSpinner)).setSelection(1);
        register.findViewById(R.id.d_o_b).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 1990, 0, 5 is 5 January 1990, which the field shows as
        // 01/05/90.
        picker.updateDate(1990, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's date callback run before the field is read.
        App.idle();
    }

    /**
     * The register button opens a confirmation AlertDialog, and only its positive button sends the
     * request; idling lets that request start.
     */
    private static void submit(RegisterActivity register) {
        register.findViewById(R.id.registerBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    // A registration opens the login screen with the new e-mail filled in
    @Test
    public void registeringOpensLoginWithTheEmailFilledIn() {
        RegisterActivity register = openRegister();
        fillRegister(register, "Tendai Moyo", "tendai@auction.test", "secret1", "secret1");
        pickDateAndGender(register);
        assertEquals("01/05/90", App.text(register, R.id.d_o_b));
        submit(register);
        // A successful registration closes the register screen, so finishing marks the reply
        // handled.
        App.waitFor("registration", register::isFinishing);

        // The login screen opened by registration arrives with the new e-mail already typed.
        LoginActivity login = App.follow(register, LoginActivity.class);
        assertEquals("tendai@auction.test", App.text(login, R.id.email_address));
        assertEquals("Registration successful. You can now log in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeringATakenEmailShowsTheServersMessage() {
        RegisterActivity register = openRegister();
        fillRegister(register, "Second Admin", "admin@auction.test", "secret1", "secret1");
        pickDateAndGender(register);
        submit(register);
        // The register button showing again marks the reply as handled; the screen must stay open
        // after a refusal.
        App.waitFor("the reply", () -> register.findViewById(R.id.registerBtn).isShown());
        assertEquals("A user with the email address admin@auction.test already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    /**
     * Each press of register meets the next failing rule in turn: blank fields, a one-word name, a
     * five-character password, mismatched passwords, an e-mail without @, no gender and no birth
     * date.
     */
    @Test
    public void registerChecksTheFormBeforeSending() {
        RegisterActivity register = openRegister();
        TextView name = register.findViewById(R.id.full_name);

        register.findViewById(R.id.registerBtn).performClick();
        // With every field empty, the name field is flagged first.
        assertEquals("This field can not be blank", name.getError().toString());

        fillRegister(register, "Tendai", "tendai@auction.test", "secret1", "secret1");
        register.findViewById(R.id.registerBtn).performClick();
        assertEquals("Please enter your full name", ShadowToast.getTextOfLatestToast());

        fillRegister(register, "Tendai Moyo", "tendai@auction.test", "five5", "five5");
        register.findViewById(R.id.registerBtn).performClick();
        // Five characters are refused; the rule needs six or more.
        assertEquals("Password must be more than 5 characters", ShadowToast.getTextOfLatestToast());

        fillRegister(register, "Tendai Moyo", "tendai@auction.test", "secret1", "secret2");
        register.findViewById(R.id.registerBtn).performClick();
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());

        fillRegister(register, "Tendai Moyo", "tendai.auction.test", "secret1", "secret1");
        register.findViewById(R.id.registerBtn).performClick();
        assertEquals("Please enter a valid email address", ((TextView) register.findViewById(R.id.email_address)).getError().toString());

        fillRegister(register, "Tendai Moyo", "tendai@auction.test", "secret1", "secret1");
        register.findViewById(R.id.registerBtn).performClick();
        assertEquals("Please specify your gender", ShadowToast.getTextOfLatestToast());

        ((Spinner) register.findViewById(R.id.genderSpinner)).setSelection(1);
        register.findViewById(R.id.registerBtn).performClick();
        assertEquals("Please specify your date of birth", ((TextView) register.findViewById(R.id.d_o_b)).getError().toString());
        // No dialog was shown at any point, so the confirmation step that precedes sending was
        // never reached.
        assertNull("nothing was sent", ShadowDialog.getLatestDialog());
    }

    // A phone number logs in too, and the drawer shows the user
    @Test
    public void loggingInByPhoneOpensTheMainScreen() {
        // Signing in uses the admin's phone number in place of an e-mail.
        MainActivity main = App.signIn("0770000001", "admin123");
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Admin User", App.text(nav.getHeaderView(0), R.id.view_drawer_header_username));
        // The logged-in state is read back through a new SessionManager, showing that it was
        // stored rather than held by the screen.
        assertTrue(new SessionManager(main).isLoggedIn());
    }

    /**
     * Empty credentials are refused on the device without any request, while a wrong password
     * reaches the server, whose message is toasted.
     */
    @Test
    public void loginShowsTheServersMessageAndRefusesEmptyFields() {
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WelcomeActivity welcome = App.follow(launcher, WelcomeActivity.class);
        welcome.findViewById(R.id.btnLinkToLoginScreen).performClick();
        LoginActivity login = App.follow(welcome, LoginActivity.class);

        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please fill in the required credentials", ShadowToast.getTextOfLatestToast());

        type(login, R.id.email_address, "admin@auction.test");
        type(login, R.id.password, "wrong-password");
        login.findViewById(R.id.btnLogin).performClick();
        // The wrong-password toast comes from the server's reply, so the test waits for it instead
        // of asserting at once.
        App.waitFor("the reply", () -> "Incorrect email or password. Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    private static LoginActivity openLogin() {
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WelcomeActivity welcome = App.follow(launcher, WelcomeActivity.class);
        welcome.findViewById(R.id.btnLinkToLoginScreen).performClick();
        return App.follow(welcome, LoginActivity.class);
    }

    /**
     * Types into the latest dialog's e-mail field and presses next. The dialog is returned so
     * callers can tell when a new dialog replaces it.
     */
    private static Dialog recoveryStep(String email) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email_ET)).setText(email);
        dialog.findViewById(R.id.nextBtn).performClick();
        return dialog;
    }

    // The three-step recovery sets a new password, which then logs in
    @Test
    public void recoveringAPasswordLetsTheNewOneLogIn() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.forgotBtn).performClick();
        Dialog first = recoveryStep("nobody@auction.test");
        // An unknown address is refused with a toast and the first dialog stays up, so the next
        // call types into that same dialog.
        App.waitFor("unknown e-mail refused", () -> "No account is registered with that email address".equals(ShadowToast.getTextOfLatestToast()));

        recoveryStep("admin@auction.test");
        // Step 2 counts as reached once a dialog other than the first is the latest one.
        App.waitFor("step 2", () -> ShadowDialog.getLatestDialog() != first);
        Dialog second = ShadowDialog.getLatestDialog();
        ((EditText) second.findViewById(R.id.password_ET)).setText("newpass1");
        ((EditText) second.findViewById(R.id.confirm_pwd_ET)).setText("newpass1");
        second.findViewById(R.id.nextBtn).performClick();
        App.waitFor("step 3", () -> ShadowDialog.getLatestDialog() != second);
        // The step-3 dialog shows its result in errorMsg; the root view gives App.text a view to
        // search from.
        assertEquals("Your password has been changed. You can now log in with your new password.",
                App.text(ShadowDialog.getLatestDialog().findViewById(R.id.errorMsg).getRootView(), R.id.errorMsg));

        // The changed password is then accepted by the ordinary login form, which closes and opens
        // the main screen.
        type(login, R.id.email_address, "admin@auction.test");
        type(login, R.id.password, "newpass1");
        login.findViewById(R.id.btnLogin).performClick();
        App.waitFor("login", login::isFinishing);
        App.follow(login, MainActivity.class);
    }

    /**
     * Recovery checks passwords before sending: three characters are refused for being under six,
     * and different entries are refused as well.
     */
    @Test
    public void recoveryRefusesShortOrDifferentPasswords() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.forgotBtn).performClick();
        Dialog first = recoveryStep("admin@auction.test");
        App.waitFor("step 2", () -> ShadowDialog.getLatestDialog() != first);
        Dialog second = ShadowDialog.getLatestDialog();
        EditText password = second.findViewById(R.id.password_ET);
        EditText confirm = second.findViewById(R.id.confirm_pwd_ET);

        password.setText("abc");
        confirm.setText("abc");
        second.findViewById(R.id.nextBtn).performClick();
        assertEquals("Password should have at least 6 characters", ShadowToast.getTextOfLatestToast());

        password.setText("newpass1");
        confirm.setText("newpass2");
        second.findViewById(R.id.nextBtn).performClick();
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        // The second dialog is still the latest, so neither refused attempt moved on to step 3.
        assertEquals(second, ShadowDialog.getLatestDialog());
    }
}
