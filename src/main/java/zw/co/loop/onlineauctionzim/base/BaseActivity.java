package zw.co.loop.onlineauctionzim.base;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import zw.co.loop.onlineauctionzim.WebViewActivity;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;

public class BaseActivity extends AppCompatActivity {

    /**
     * Opens the about page the server named in its extras, or URLs.ABOUT_URL until it has.
     */
    protected void showTerms() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("URL", new SessionManager(this).getAboutURL());
        startActivity(intent);
    }
}
