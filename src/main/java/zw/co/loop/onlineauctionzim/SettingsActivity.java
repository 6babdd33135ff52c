/*
 * Hosts SettingsFragment under the shared toolbar and keeps a reference to it, so the permission
 * results this activity receives can be passed on to it.
 */
package zw.co.loop.onlineauctionzim;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import zw.co.loop.onlineauctionzim.fragment.settings.SettingsFragment;

/**
 * Hosts SettingsFragment.
 */
public class SettingsActivity extends AppCompatActivity {

    private SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        GalleryActivity.setUpToolbar(this, "Settings");
        // A new fragment is created on every onCreate and replaces any restored one, so the field
        // always points at the fragment on screen.
        settingsFragment = new SettingsFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, settingsFragment).commit();
    }

    // SettingsFragment asks for its permissions through this activity, so the answer arrives here
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after super, so the fragment sees the same request code and grant results.
        settingsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
