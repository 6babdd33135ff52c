/*
 * Hosts GalleryFragment in the shared fragment host layout and provides setUpToolbar, which the
 * other screens in this package call to set up their toolbar. The fragment is added only on a
 * fresh start, because after recreation the fragment manager restores it.
 */
package zw.co.loop.onlineauctionzim;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import zw.co.loop.onlineauctionzim.fragment.feed.GalleryFragment;

/**
 * The gallery page on its own screen, opened from the drawer.
 */
public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setUpToolbar(this, "Gallery");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, GalleryFragment.newIns()).commit();
        }
    }

    /**
     * The host screens' toolbar: a title and the Up arrow.
     */
    static void setUpToolbar(AppCompatActivity activity, String title) {
        // Needs a layout with toolbar and toolbar_title, so callers must run it after
        // setContentView.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        // The built-in title is hidden because the text goes into the toolbar_title view instead.
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The Up arrow triggers onSupportNavigateUp, which each host screen answers with finish().
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) activity.findViewById(R.id.toolbar_title)).setText(title);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
