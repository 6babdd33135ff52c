/*
 * Collects a new user's details on a form, checks them locally, asks the user to accept the terms,
 * and then POSTs them to the register endpoint through the app-wide Volley queue. A tap on
 * register runs checkInput. Only when it returns true does confirmTerms show its dialog, whose
 * Continue button swaps the buttons for a progress bar and calls registerUser. A successful JSON
 * reply passes the returned email to LoginActivity, sets the welcome flag in SessionManager and
 * closes this screen, while any failure brings the buttons back and shows a toast. Leaving by back
 * or up goes through close, which reads static flags shared with LoginActivity to choose the
 * screen to return to.
 */
package zw.co.loop.onlineauctionzim.auth;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.WelcomeActivity;
import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.base.BaseActivity;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;

public class RegisterActivity extends BaseActivity{

    /**
     * Reset to false at the start of every checkInput call and set true only when all checks pass.
     */
    private boolean inputComplete = false;

    private Toolbar toolbar;
    private TextView toolbar_text;

    private TextView fullName_txt, emailAdd_txt, phone_txt, nationalId_txt,  city_txt, password_txt, confirm_password_txt;
    private Spinner genderSpinner;

    private EditText dob_txt;

    private ProgressBar progressBar;

    private Button termsBtn, registerBtn;

    /**
     * These are static, so they outlive this instance and are shared with other screens. close
     * reads fromLogin, and a successful registration sets fromRegister to 1 before opening
     * LoginActivity.
     */
    public static int fromLogin = 0;
    public static int fromRegister = 0;
    public static int APP_REQUEST_CODE = 99;

    /**
     * Kept in a field so the response listener can cancel this same request when the reply is not
     * valid JSON. Each registerUser call replaces it.
     */
    StringRequest strReq = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_register);

        initToolbar();
        initControls();
    }

    void initControls() {
        fullName_txt = findViewById(R.id.full_name);
        emailAdd_txt = findViewById(R.id.email_address);
        phone_txt = findViewById(R.id.phone_number);
        nationalId_txt = findViewById(R.id.national_id);
        city_txt = findViewById(R.id.city);
        genderSpinner = findViewById(R.id.genderSpinner);
        dob_txt = findViewById(R.id.d_o_b);
        // myCalendar and date are field initializers declared lower down, but they run when the
        // activity is constructed, before onCreate, so both are set here. The picker opens on
        // myCalendar's date, which is today at first and the last picked date afterwards.
        dob_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(RegisterActivity.this, date, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        password_txt = findViewById(R.id.password);
        confirm_password_txt = findViewById(R.id.confirm_password);

        termsBtn = findViewById(R.id.termsBtn);
        progressBar = findViewById(R.id.regProgress);

        registerBtn = findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation stops at the first failing field, so the terms dialog opens only once
                // every check passes.
                if (checkInput()) {
                    // Only the phone number is trimmed here. The other fields are read again in
                    // confirmTerms and sent as typed.
                    confirmTerms(phone_txt.getText().toString().trim());
                }
            }
        });

        termsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTerms();
            }
        });
    }

    void disableAllControls() {
        dob_txt.setEnabled(false);

        fullName_txt.setEnabled(false);

        nationalId_txt.setEnabled(false);
        emailAdd_txt.setEnabled(false);
        city_txt.setEnabled(false);
        password_txt.setEnabled(false);
    }

    /**
     * Continue replaces the buttons with the progress bar and sends the current field values.
     * Cancel finishes the whole registration screen, not just the dialog.
     */
    void confirmTerms(final String phoneNumberString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
        builder.setMessage("By creating an account with us, you are agreeing to our terms and conditions");
        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                setProgress(true);

                registerUser(fullName_txt.getText().toString(), emailAdd_txt.getText().toString(), phoneNumberString, nationalId_txt.getText().toString(),
                        city_txt.getText().toString(), dob_txt.getText().toString(), genderSpinner.getSelectedItem().toString(),
                        password_txt.getText().toString());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    Calendar myCalendar = Calendar.getInstance();
    /**
     * Copies the picked date into myCalendar. The picker's month is zero-based, as Calendar.MONTH
     * is, so it is stored unchanged.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    private void updateLabel() {
        // For 5 March 1990 this gives "03/05/90". The fixed Locale.US keeps the output independent
        // of the device locale, and the slash it always contains is what checkInput looks for.
        String myFormat = "MM/dd/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dob_txt.setText(sdf.format(myCalendar.getTime()));
    }

    void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar_text = findViewById(R.id.toolbar_title);
        if (RegisterActivity.this.getApplicationContext() != null) {
            toolbar_text.setText(getApplicationContext().getResources().getString(R.string.reg_header_message));
        }
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Checks fields in a fixed order and reports only the first problem, either as an error on the
     * field or as a toast. Blank checks use trimmed text, but the password rules use raw text, so
     * spaces count: "abc   " (six characters) passes the length rule, while "abc12" (five) fails
     * it.
     */
    boolean checkInput() {
        inputComplete = false;

        if (fullName_txt.getText().toString().trim().equalsIgnoreCase("")) {
            fullName_txt.setError("This field can not be blank");
        } else if (!isFullName(fullName_txt.getText().toString().trim())) {
            Toasts.longToast("Please enter your full name", getApplicationContext());
        }
        else if(emailAdd_txt.getText().toString().trim().equalsIgnoreCase("")) {
            emailAdd_txt.setError("This field can not be blank");
        }
        else if(nationalId_txt.getText().toString().trim().equalsIgnoreCase("")) {
            nationalId_txt.setError("This field can not be blank");
        }
        else if(city_txt.getText().toString().trim().equalsIgnoreCase("")) {
            city_txt.setError("This field can not be blank");
        }
        else if (password_txt.getText().toString().length() < 6) {
            Toasts.longToast("Password must be more than 5 characters", getApplicationContext());
        }
        else if (!password_txt.getText().toString().equals(confirm_password_txt.getText().toString())){
            Toasts.longToast("Passwords do not match", getApplicationContext());
        }
        else if(!isValidEmail(emailAdd_txt.getText().toString())) {
            emailAdd_txt.setError("Please enter a valid email address");
        }
        else if(genderSpinner.getSelectedItem().toString().equals("Gender")) {
            Toasts.longToast("Please specify your gender", getApplicationContext());
        }
        else if(!dob_txt.getText().toString().contains("/")){
            dob_txt.setError("Please specify your date of birth");
        }
        else {
            inputComplete = true;
        }

        return inputComplete;
    }

    /**
     * Splits on single spaces and reports whether a second element exists. The caller trims first,
     * so "John Doe" passes, while "John" gives one element, the index throws and false is
     * returned. "John  Doe" also passes, with an empty middle element.
     */
    boolean isFullName(String str) {
        String[] split = str.split(" ");
        try {
            // A second word must exist
            String y = split[1];
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a form POST to URLs.URL_REGISTER. Volley calls getParams when it writes the body, so
     * the eight values are captured as final parameters.
     */
    private void registerUser(final String full_name, final String email_address, final String phone_no, final String national_id,
                              final String city, final String dob, final String gender, final String password) {

        strReq = new StringRequest(Request.Method.POST, URLs.URL_REGISTER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                setProgress(true);

                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply must be JSON with a boolean "error". A missing key or non-JSON
                    // text throws JSONException and ends in the catch below.
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {

                        Toasts.longToast(jObj.getString("success_msg"), getApplicationContext());

                        // The email passed on to LoginActivity is the one in the server's user
                        // object, not the typed field.
                        String email = jObj.getJSONObject("user").getString("email_address");

                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        intent.putExtra("EMAIL", email);
                        // Set before startActivity, so the static flag is already 1 when the login
                        // screen is launched.
                        fromRegister = 1;
                        startActivity(intent);
                        SessionManager sessionManager = new SessionManager(getApplicationContext());
                        // Writes the welcome flag that SessionManager.Welcome reads back.
                        sessionManager.setWelcome(true);
                        finish();
                    } else {
                        // Error occurred in registration. Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        setProgress(false);
                        Toasts.longToast(errorMsg, getApplicationContext());
                    }

                } catch (JSONException e) {
                    // Reached on any JSON problem, including a missing "success_msg" or "user"
                    // field. It cancels the request, restores the buttons and shows the exception
                    // message.
                    strReq.cancel();
                    // JSON error
                    setProgress(false);
                    Toasts.longToast(e.getMessage(), getApplicationContext());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures end here, with the buttons restored and Volley's
                // message shown.
                setProgress(false);
                Toasts.longToast(error.getMessage(), getApplicationContext());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url
                Map<String, String> params = new HashMap<>();

                params.put("full_name", full_name);
                params.put("email_address", email_address);
                params.put("phone_no", phone_no);
                params.put("national_id", national_id);
                params.put("city", city);
                params.put("dob", dob);
                params.put("gender", gender);
                params.put("password", password);

                return params;
            }
        };

        OAApplication.getInstance().addToRequestQueue(strReq, "registerUser");
    }

    /**
     * While loading, both buttons are hidden so the form cannot be sent twice. Passing false
     * brings them back.
     */
    void setProgress(boolean loading) {
        if (loading) {
            termsBtn.setVisibility(View.GONE);
            registerBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            registerBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            termsBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        close();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        close();
        super.onBackPressed();
    }

    /**
     * Chooses the return screen from two static flags. If the user came from login and not
     * welcome, LoginActivity is opened; if from welcome and not login, WelcomeActivity is opened.
     * When both flags are 1 or both are 0, nothing is started. The slide animation and finish run
     * in every case.
     */
    void close() {
        if (fromLogin == 1 && LoginActivity.fromWelcome == 0) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else if (fromLogin == 0 && LoginActivity.fromWelcome == 1){
            Intent intent = new Intent(RegisterActivity.this, WelcomeActivity.class);
            startActivity(intent);
        }
        overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
        finish();
    }

    /**
     * Returns false for null and for any text that Android's EMAIL_ADDRESS pattern does not fully
     * match.
     */
    public static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

}
