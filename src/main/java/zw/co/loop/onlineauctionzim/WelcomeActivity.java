/*
 * Entry screen with two routes: one button opens registration, and the other opens login after
 * setting the session's welcome flag. Both routes set LoginActivity.fromWelcome to 1 before
 * starting the next activity. onResume closes this screen once the session reports a logged-in
 * user, so coming back here after signing in finishes it.
 */
package zw.co.loop.onlineauctionzim;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import zw.co.loop.onlineauctionzim.auth.LoginActivity;
import zw.co.loop.onlineauctionzim.auth.RegisterActivity;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;

public class WelcomeActivity extends AppCompatActivity {
    private Button startBtn, loginBtn;
    private SessionManager session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        startBtn = findViewById(R.id.start_btn);
        loginBtn = findViewById(R.id.btnLinkToLoginScreen);

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               start();
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        applyTranslucentBar_preLollipop();
        // Created here because onResume, which always runs after onCreate, reads it.
        session = new SessionManager(getApplicationContext());

    }

    @Override
    protected void onResume() {
        if (session.isLoggedIn()) {
            finish();
        }
        super.onResume();
    }

    void applyTranslucentBar_preLollipop() {
        // On KitKat and later, FLAG_LAYOUT_NO_LIMITS lets the window content lay out past the
        // screen's system bars. Older versions keep the default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
    void start() {
        LoginActivity.fromWelcome = 1;
        Intent i = new Intent(this, RegisterActivity.class);
        startActivity(i);
    }
    void login() {
        // This is a separate local instance, and its welcome flag is set before LoginActivity
        // starts.
        SessionManager session = new SessionManager(getApplicationContext());
        session.setWelcome(true);
        LoginActivity.fromWelcome = 1;
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
    }

}
