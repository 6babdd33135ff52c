/*
 * Shows the admin panel as two swipeable tabs over a ViewPager. Pager position 0 builds
 * NewRequestsFragment and every other position builds UsersFragment. getCount fixes the pages at
 * two, matching the two tabs added in onCreate. The tabs are added in the same order as the
 * adapter's positions, and the two listeners link tab and pager both ways, so tab index and page
 * index always refer to the same screen.
 */
package zw.co.loop.onlineauctionzim;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import zw.co.loop.onlineauctionzim.fragment.admin.NewRequestsFragment;
import zw.co.loop.onlineauctionzim.fragment.admin.UsersFragment;

/**
 * The admin panel: post requests and users, one tab each. Both fragments close it for a
 * non-admin.
 */
public class AdminActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        GalleryActivity.setUpToolbar(this, "Admin");

        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Requests"));
        tabLayout.addTab(tabLayout.newTab().setText("Users"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        // Swiping the pager selects the tab with the same index.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Tapping a tab scrolls the pager to the page with the same index, which closes the
        // two-way link.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private static class PagerAdapter extends FragmentStatePagerAdapter {

        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh fragment is built whenever the pager asks for one; the state adapter drops
            // pages that are out of view and restores their saved state when they are rebuilt.
            return position == 0 ? new NewRequestsFragment() : new UsersFragment();
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of tabs added in onCreate, or a tab would point at no
            // page.
            return 2;
        }
    }
}
