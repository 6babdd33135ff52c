/*
 * Signs a user in against the server with an email address or phone number plus a password, stores
 * the returned user in the session and opens the main screen. It also runs a dialog-based password
 * reset. onCreate redirects at once if the session is already logged in or the welcome screen
 * hasn't been seen, then wires the login, sign-up and forgot-password buttons. Login and recovery
 * calls are Volley POST requests on the application-wide queue, and their callbacks drive the next
 * step. Recovery moves through three phases of a dialog, sharing the email, dialog and message
 * fields between the request callbacks.
 */
package zw.co.loop.onlineauctionzim.auth;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zw.co.loop.onlineauctionzim.MainActivity;
import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.WelcomeActivity;
import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.session.SessionModel;
import zw.co.loop.onlineauctionzim.util.custom.Convert;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;

/**
 * Login activity!
 */

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private ProgressDialog pDialog;
    private SessionManager session;

    private EditText inputPassword;
    private EditText inputEmail;
    /**
     * Static flag read by onBackPressed: when it is 1, going back while logged in reopens the
     * welcome screen.
     */
    public static int fromWelcome = 0;

    /**
     * Filled by the OneSignal ids handler registered in getPlayerId; it stays null until that
     * handler has run.
     */
    String player_id = null;//OneSignal

    AlertDialog recoveryDialog;
    /**
     * Message the recovery dialog shows in phase 3, set from the server's reply by recoverEmail or
     * confirmNumbers.
     */
    private String errorMsgNumbersDontMatch;
    /**
     * Email confirmed by checkEmailExistence, then reused by phase 2 and by confirmNumbers.
     */
    private String emailToBeRecovered;
    /**
     * Counts automatic login resends. It only ever increases here, so only the first failed
     * request in this activity triggers a silent resend, and every later failure shows the
     * Snackbar instead.
     */
    int retry = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // onPause sets pDialog to null, so it is rebuilt here; without this, a later showDialog
        // would dereference null.
        pDialog = new ProgressDialog(this);
        try {
            // Leaves this screen when returning after a login has completed. Any exception from
            // the check is ignored.
            if (session.isLoggedIn()) {
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_login);

        initToolbar();
        inputEmail = (EditText) findViewById(R.id.email_address);
        inputPassword = (EditText) findViewById(R.id.password);

        final Button btnLogin = (Button) findViewById(R.id.btnLogin);
        final Button btnSignUp = (Button) findViewById(R.id.signUpBtn);
        Button forgotPassword = (Button) findViewById(R.id.forgotBtn);
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        //prefill the login field after registration
        if (RegisterActivity.fromRegister == 1) {
            // The register screen raises its static flag and passes the email as the EMAIL extra,
            // so the user doesn't retype it.
            Intent intent = getIntent();
            inputEmail.setText(intent.getStringExtra("EMAIL"));
        }

        //check session manager
        session = new SessionManager(getApplicationContext());
        // Already logged in goes straight to the main screen. Not logged in, with the welcome
        // screen not yet seen, goes to the welcome screen first. The setup below still runs,
        // because finish only takes effect after onCreate returns.
        if (session.isLoggedIn()) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
            overridePendingTransition(R.animator.slide_in_up, R.animator.slide_out_up);
        } else if (!session.isLoggedIn() && !session.Welcome()) {
            startActivity(new Intent(LoginActivity.this, WelcomeActivity.class));
            finish();
            overridePendingTransition(R.animator.slide_in_up, R.animator.slide_out_up);
        }

        //login
        btnLogin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Both fields are trimmed, so input made only of spaces counts as empty.
                String emailText = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();
                if (!emailText.isEmpty() && !password.isEmpty()) {
                    // Text matching the platform email pattern is sent as an email. Anything else,
                    // for example digits only, is sent as a phone number.
                    if (isValidEmail(emailText)) {
                        checkLogin(emailText, password, true);
                    } else {
                        checkLogin(emailText, password, false);
                    }
                } else {
                    Toasts.longToast("Please fill in the required credentials", getApplicationContext());
                }
            }
        });
        //sign up method
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                signup();
            }
        });

        //start account recovery
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAccountRecovery(1);
            }
        });
    }

    //set up the Toolbar
    void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    //up navigation
    @Override
    public boolean onSupportNavigateUp() {
        // When the welcome screen hasn't been seen, it is opened before this screen finishes;
        // otherwise this screen just finishes.
        if(session.Welcome()){
            // finishes if this activity is on the stack
            finish();
        } else {
            startActivity(new Intent(LoginActivity.this, WelcomeActivity.class));
            finish();
        }
        return super.onSupportNavigateUp();
    }

    /*
     * verify login details with the server
     * login
     */
    private void checkLogin(final String emailText, final String password, final boolean isEmail) {
        // Tag used to cancel the request
        String tag_string_req = "reqLogin";
        pDialog.setMessage("Signing in ...");
        showDialog();

        // Posts the credentials to the login URL. The parameters are built in getParams when
        // Volley sends the request, not here.
        StringRequest strReq = new StringRequest(Request.Method.POST, URLs.URL_LOGIN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Hides the progress dialog before parsing, so every server reply ends the wait,
                // whether it reports success or an error.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply without the error key throws JSONException and is reported to the
                    // user as a connection failure.
                    boolean error = jObj.getBoolean("error");
                    // Check for error node in json
                    if (!error) {
                        //setup the session
                        session.setLogin(true);
                        // By this point the logged-in flag is already set. A success reply missing
                        // any field read below still leaves the session marked logged in, while
                        // the user sees the connection-failure toast.
                        String hash_id = jObj.getString("hash_id");
                        JSONObject user = jObj.getJSONObject("user");
                        String userId = user.getString("user_id");
                        String fullName = user.getString("full_name");
                        String email = user.getString("email");
                        String nationalId = user.getString("national_id");
                        String phoneNo = user.getString("phone_no");
                        String city = user.getString("city");
                        String createdAt = user.getString("created_at");
                        user.getString("special_name");
                        // Any value that Convert.toInt turns into a non-zero number marks the
                        // session as admin; 0 clears the admin flag.
                        int isAdmin = Convert.toInt(user.getString("admin"));
                        if (isAdmin != 0) {
                            session.setIsAdmin(true);
                        } else {
                            session.setIsAdmin(false);
                        }
                        //enable the OneSignal subscription
                        OneSignal();
                        SessionModel sessionModel = new SessionModel(hash_id,
                                userId, fullName, fullName, email, nationalId, phoneNo, city, createdAt, getApplicationContext());
                        SessionManager sessionManager = new SessionManager(getApplicationContext());
                        // Marks the welcome screen as seen, so once this user is logged out,
                        // onCreate keeps them on this screen instead of sending them to the
                        // welcome screen.
                        sessionManager.setWelcome(true);
                        // Takes the text before the first space as the greeting name. A full name
                        // "A B C" gives "A", and a name with no space is used whole.
                        String firstName = fullName.split(" ", 2)[0];
                        Toast.makeText(LoginActivity.this, "Hie " + firstName, Toast.LENGTH_LONG).show();
                        // Launch main activity
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // Error in login. Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        // On a reported error, the server's error_msg is shown; if that key is
                        // missing, parsing fails and the connection-failure toast appears instead.
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(getApplicationContext(), "Failed to connect to Server. Please check your network connection and try again!", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The first failure resends the same request once, shows nothing and keeps the
                // progress dialog up. Later failures show the error message in a Snackbar whose
                // Retry action sends the request again.
                if (retry < 1) {
                    checkLogin(emailText, password, isEmail);
                    retry++;
                } else {
                    Snackbar.make(findViewById(R.id.coordinator), error.getMessage(), Snackbar.LENGTH_LONG)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkLogin(emailText, password, isEmail);
                                }
                            }).show();
                    hideDialog();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //Posting params to login url
                Map<String, String> params = new HashMap<>();
                // login_type tells the server which field carries the identifier: 0 goes with
                // email, 1 with phone_number.
                if (isEmail) {
                    params.put("email", emailText);
                    params.put("login_type", String.valueOf(0));
                } else {
                    params.put("phone_number", emailText);
                    params.put("login_type", String.valueOf(1));
                }
                params.put("password", password);

                //onesignal
                if (getPlayerId() == null) {
                    // Runs only while no player id is known. It enables the subscription so that
                    // the next getPlayerId call can receive one.
                    OneSignal();
                }
                // An id that is still null or empty after the second lookup is posted as an empty
                // playerId.
                if (getPlayerId() != null && getPlayerId().length() != 0) {
                    params.put("playerId", getPlayerId());
                } else {
                    params.put("playerId", "");
                }

                return params;
            }

        };

        //adding request to the queue
        OAApplication.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Get OneSignal PlayerId
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    String getPlayerId() {
        // Enables the subscription and registers a handler that stores the player id in player_id.
        // The return value is whatever the field holds when this method returns, so a call made
        // before the handler fires can return null while a later call returns the id. Exceptions
        // from OneSignal are ignored.
        try {
            OneSignal.setSubscription(true);
            OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                @Override
                public void idsAvailable(String playerId, String registrationId) {
                    player_id = playerId;
                }
            });
        } catch (Exception e) {
        }
        return player_id;
    }

    private void showDialog() {
        // Checked so a second request, such as the automatic login resend, doesn't show the dialog
        // twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed so the dialog isn't left showing on a paused activity. It is then set to null
        // and rebuilt in onResume.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        pDialog = null;
    }

    //previous activity on the stack
    @Override
    public void onBackPressed() {
        // A user who isn't logged in is sent to the device home screen instead of back to an
        // earlier screen of the app.
        if (!session.isLoggedIn()) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
            this.finish();
        } else {
            super.onBackPressed();
            //return to the calling activity
            if (fromWelcome == 1) {
                startActivity(new Intent(LoginActivity.this, WelcomeActivity.class));
                overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
                finish();
            } else {
                finish();
            }
        }
    }

    //OneSignal Notifications
    private void OneSignal() {
        try {
            // Only the subscription is enabled here; if that throws, OneSignal debug logging is
            // turned on instead.
            OneSignal.setSubscription(true);
        } catch (Exception e) {
            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.DEBUG);
        }
    }

    public void signup() {
        // Static flag that tells the register screen it was opened from here.
        RegisterActivity.fromLogin = 1;
        startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
        finish();
    }

    //Check for the email address in the string
    public static boolean isValidEmail(CharSequence target) {
        // Null returns false; otherwise the whole text must match the platform email pattern.
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * @param phase 1 - email; 2 - new password; 3 - result message
     */
    void startAccountRecovery(final int phase) {
        // Each call builds a fresh dialog for the given phase and stores it in recoveryDialog,
        // replacing the previous reference. Phases 2 and 3 are reached from the request callbacks
        // below.
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        View view = getLayoutInflater().inflate(R.layout.dialog_account_recovery, null);
        //Initialize dialog views and modify visibility
        final EditText email = (EditText) view.findViewById(R.id.email_ET);
        final EditText password = (EditText) view.findViewById(R.id.password_ET);
        final EditText confirmPassword = (EditText) view.findViewById(R.id.confirm_pwd_ET);
        Button nextBtn = (Button) view.findViewById(R.id.nextBtn);
        TextInputLayout emailLayout = (TextInputLayout) view.findViewById(R.id.emailInputLayout);
        TextInputLayout pwdLayout = (TextInputLayout) view.findViewById(R.id.passInputLayout);
        TextInputLayout confirmLayout = (TextInputLayout) view.findViewById(R.id.confirmInputLayout);
        TextView errorMsg = (TextView) view.findViewById(R.id.errorMsg);
        // Each phase shows and enables only its own inputs and sets the button label. Any other
        // phase value leaves the layout as inflated.
        switch (phase) {
            case 1:
                pwdLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.VISIBLE);

                email.setEnabled(true);
                password.setEnabled(false);
                confirmPassword.setEnabled(false);
                errorMsg.setVisibility(View.GONE);

                nextBtn.setText("Next");
                break;
            case 2:
                pwdLayout.setVisibility(View.VISIBLE);
                confirmLayout.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.GONE);

                email.setEnabled(false);
                password.setEnabled(true);
                confirmPassword.setEnabled(true);
                errorMsg.setVisibility(View.GONE);

                nextBtn.setText("Continue");

                // Closes the dialog that was showing before this one. It is still in
                // recoveryDialog because that field is replaced only at the end of this method.
                recoveryDialog.dismiss();
                break;
            case 3:
                pwdLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.GONE);

                email.setEnabled(false);
                password.setEnabled(false);
                confirmPassword.setEnabled(false);
                errorMsg.setVisibility(View.VISIBLE);
                if (errorMsgNumbersDontMatch != null) {
                    errorMsg.setText(errorMsgNumbersDontMatch);
                } else {
                    errorMsg.setText("Error Encountered");
                }
                nextBtn.setText("Exit");
                break;
        }
        builder.setView(view);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phase == 1) {
                    // Phase 1 asks the server whether the email exists only when the text is
                    // non-empty and matches the email pattern. The move to phase 2 happens in that
                    // request's callback.
                    if (email.getText().toString().length() != 0) {
                        if (LoginActivity.isValidEmail(email.getText().toString())) {
                            Toasts.shortToast("Confirming...", getApplicationContext());
                            checkEmailExistence(email.getText().toString());
                        } else {
                            Toasts.longToast("Invalid email address", getApplicationContext());
                        }
                    } else {
                        Toasts.longToast("Please input an email address", getApplicationContext());
                    }
                } else if (phase == 2) {
                    // A new password needs at least 6 characters and must equal the confirmation
                    // exactly. For example, "abc12" fails on length, and "abc123" against "abc124"
                    // fails on the match. The trimmed confirmation is what gets sent.
                    if (password.getText().toString().length() >= 6 && password.getText().toString().equals(confirmPassword.getText().toString())) {
                        Toasts.shortToast("Working...", getApplicationContext());
                        recoverEmail(emailToBeRecovered, confirmPassword.getText().toString().trim());
                    } else {
                        if (password.getText().toString().length() < 6) {
                            Toasts.longToast("Password should have at least 6 characters", getApplicationContext());
                        } else {
                            Toasts.longToast("Passwords do not match", getApplicationContext());
                        }
                    }
                } else if (phase == 3) {
                    recoveryDialog.dismiss();
                }
            }
        });
        recoveryDialog = builder.create();
        recoveryDialog.show();
    }

    /**
     * Posts the email to the existence check. A found reply stores the email for the later phases
     * and moves the dialog to phase 2; otherwise the server's message is shown.
     */
    void checkEmailExistence(final String email) {
        String URL = URLs.CHECK_EMAIL_EXISTENCE;
        StringRequest strReq = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean exists = jObj.getBoolean("found");
                            // error_msg is read even when the email is found, so a reply lacking
                            // it throws and shows the R101 message.
                            String errorMsg = jObj.getString("error_msg");
                            if (exists) {
                                recoveryDialog.dismiss();
                                emailToBeRecovered = email;
                                startAccountRecovery(2);
                            } else {
                                Toasts.longToast(errorMsg, getApplicationContext());
                            }
                        } catch (JSONException e) {
                            Toasts.longToast("Error R101: Could not complete process", getApplicationContext());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    Toasts.longToast("Error encountered. Check your internet connection", getApplicationContext());
                } else {
                    Toasts.longToast("Error R101: Could not complete process", getApplicationContext());
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                //Posting params to volley post url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);

                return params;
            }
        };

        //adding request to the queue
        OAApplication.getInstance().addToRequestQueue(strReq, "emailExistence_Req");
    }

    /**
     * Posts the confirmed email with the new password. On success, the server's message is kept
     * for phase 3 and the dialog moves there; a reported error is shown as a toast.
     */
    void recoverEmail(final String email, final String password) {
        String URL = URLs.URL_PASSWORD_RECOVERY;
        StringRequest strReq = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            String errorMsg = jObj.getString("error_msg");
                            if (!error) {
                                errorMsgNumbersDontMatch = errorMsg;
                                recoveryDialog.dismiss();
                                startAccountRecovery(3);
                            } else {
                                Toasts.longToast(errorMsg, getApplicationContext());
                            }
                        } catch (JSONException e) {
                            Toasts.longToast(e.getMessage(), getApplicationContext());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only connection failures are reported. Other request errors leave the dialog as
                // it is, with no message.
                if (error instanceof NoConnectionError) {
                    Toasts.longToast("Error encountered. Check your internet connection", getApplicationContext());
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                //Posting params to volley post url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("new_password", password);
                return params;
            }
        };

        //adding request to the queue
        OAApplication.getInstance().addToRequestQueue(strReq, "recoverEmail_Req");
    }

    /**
     * Asks the server whether the phone number matches the account in emailToBeRecovered, so
     * checkEmailExistence must have succeeded first for the email parameter to be set. A match
     * opens phase 2; a mismatch stores the server's message and opens phase 3.
     */
    void confirmNumbers(final String phoneNumber) {
        String URL = URLs.DO_NUMBERS_MATCH;
        StringRequest strReq = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean doNumbersMatch = jObj.getBoolean("match");
                            String errorMsg = jObj.getString("error_msg");
                            if (doNumbersMatch) {
                                startAccountRecovery(2);
                            } else {
                                errorMsgNumbersDontMatch = errorMsg;
                                startAccountRecovery(3);
                            }
                        } catch (JSONException e) {
                            Toasts.longToast(e.getMessage(), getApplicationContext());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A connection failure shows two toasts: the connection message, then the error's
                // own message.
                if (error instanceof NoConnectionError) {
                    Toasts.longToast("Error encountered. Check your internet connection", getApplicationContext());
                }
                Toasts.longToast(error.getMessage(), getApplicationContext());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                //Posting params to volley post url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", emailToBeRecovered);
                params.put("phone_number", phoneNumber);

                return params;
            }
        };

        //adding request to the queue
        OAApplication.getInstance().addToRequestQueue(strReq, "confirmNumbers_Req");
    }
}
