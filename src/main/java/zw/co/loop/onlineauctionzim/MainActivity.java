/*
 * Hosts the main screen: a four-page pager of feed, gallery, search and profile fragments kept in
 * step with a bottom navigation bar, plus a side drawer whose header shows the signed-in user's
 * name, email, initials or picture. On creation it sets the grid column count and wires the pager
 * and bottom bar. It then sends background JSON requests through the app's shared request queue
 * for rules (first launch only), server-side extras and account status. Their results land in the
 * session store, in dialogs or in a snackbar. Sign-out, whether chosen in the drawer or forced by
 * the account check, goes through one path that clears push state and stored user details before
 * opening the login screen.
 */
package zw.co.loop.onlineauctionzim;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.onesignal.OneSignal;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.co.loop.onlineauctionzim.adapter.dialog.DialogCategoryAdapter;
import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.auth.LoginActivity;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.base.BaseActivity;
import zw.co.loop.onlineauctionzim.fragment.feed.FeedFragment;
import zw.co.loop.onlineauctionzim.fragment.feed.GalleryFragment;
import zw.co.loop.onlineauctionzim.fragment.feed.ProfileFragment;
import zw.co.loop.onlineauctionzim.fragment.feed.SearchFragment;
import zw.co.loop.onlineauctionzim.interfaces.CategoryListener;
import zw.co.loop.onlineauctionzim.interfaces.DrawerListener;
import zw.co.loop.onlineauctionzim.interfaces.ViewPagerListener;
import zw.co.loop.onlineauctionzim.model.CategoryModel;
import zw.co.loop.onlineauctionzim.model.dialog.DialogCategoryModel;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;
import zw.co.loop.onlineauctionzim.util.images.PicassoCircleTransform;
import zw.co.loop.onlineauctionzim.util.other.BottomNavigationViewHelper;
import zw.co.loop.onlineauctionzim.util.views.SecondaryDividerItemDecoration;

/**
 * Acts as listener for drawer menu picks and for fragment and dialog callbacks; both category
 * click callbacks are left empty here.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, DrawerListener, CategoryListener, ViewPagerListener {
    private DrawerLayout drawer;
    private BottomNavigationView navigation;
    private SessionManager session;
    private NavigationView navigationView;
    public ViewPager pager;
    private String user_email, user_initials;
    private String username;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Bottom bar item checked by the last page change; null until the first change, when item 0 is
     * unchecked instead.
     */
    private MenuItem prevMenuItem;
    private boolean calledFromLogin = false;
    private Spinner spin;
    /**
     * Unread inbox total from the last inbox-count response; it decides which action view the
     * drawer's first menu item shows.
     */
    int messageCount;
    /**
     * Message and id of the server announcement read by getExtras. snack starts at 0 and is saved
     * to the session when the snackbar's OK is tapped, so an announcement with a matching id is
     * not shown again.
     */
    String snackMsg;
    int snack = 0;

    /**
     * Maps each bottom bar item to a fixed pager page from 0 to 3; the pager's page listener then
     * moves the check mark. Returning false for any other id leaves that item unselected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener
            mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_events:
                    pager.setCurrentItem(0);
                    return true;
                case R.id.navigation_gallery:
                    pager.setCurrentItem(1);
                    return true;
                case R.id.navigation_search:
                    pager.setCurrentItem(2);
                    return true;
                case R.id.navigation_profile:
                    pager.setCurrentItem(3);
                    return true;
            }
            return false;
        }
    };
    public static String user;
    // Alert Specific Variables
    private AlertDialog alertDialog;
    private Button profile;
    /**
     * Grid column count: 3 on tablets and 2 otherwise, set by setSpanView during onCreate. Being
     * static, it holds one value for the whole process.
     */
    public static int spanView = 2;
    /**
     * Read from a boolean resource, so the value follows the resource qualifiers of the current
     * device configuration.
     */
    public static boolean tabletSize;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Session manager
        session = new SessionManager(getApplicationContext());
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        setSpanView(tabletSize);

        SetupViewPager();
        SetupBottomNav();
        // Rules are fetched only while the first-launch flag is set; dismissing the rules dialog
        // clears the flag, so later launches skip this request.
        if (session.isFirstTimeLaunch()) {
            getRules(URLs.GET_RULES);
        }
        // Both requests run in the background. getExtras refreshes the stored links, prices and
        // announcement. The status check may sign the user out, e.g. when the server reports
        // revoked = 1 or force_log_out = 1.
        getExtras(URLs.GET_EXTRAS);
        checkAccountValidity(URLs.GET_ACCOUNT_STATUS + session.getUserId());
        // Removes notifications OneSignal has already shown, now that the app is open.
        OneSignal.clearOneSignalNotifications();
    }

    /**
     * Shows a snackbar that stays until its OK action is tapped, with up to six lines so that
     * multi-line contact details fit. Tapping OK stores the current announcement id, which stops
     * getExtras from showing the same announcement again; this also happens when the snackbar is
     * showing contact details.
     */
    void setSnackBar(String html) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.
                notificationCoordinator), html, Snackbar.LENGTH_INDEFINITE);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.app_background));
        TextView tv = (TextView) snackbarView.findViewById
                (R.id.snackbar_text);
        tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        tv.setMaxLines(6);
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.setSnack(snack);
            }
        });
        snackbar.show();
    }


    void setSpanView(boolean b) {
        if (b) {
            spanView = 3;
        } else {
            spanView = 2;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Receives the screen's toolbar. The drawer, its header and the inbox badge are built only
     * from here, so the drawer and navigationView fields stay unset until this runs.
     */
    @Override
    public void setToolbar(Toolbar toolbar) {
        setupNavDrawer(toolbar);
    }

    /**
     * Builds the pager and registers this activity with FeedFragment through its static
     * drawerListener and viewPagerListener fields; onNavigateTo is the page callback they lead to.
     */
    private void SetupViewPager() {
        pager = (ViewPager) findViewById(R.id.pager);
        FeedFragment.drawerListener = this;
        FeedFragment.viewPagerListener = this;
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // With four pages, a limit of 3 keeps every page alive once it is created, so switching
        // tabs does not rebuild fragments.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(viewPagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);

                } else {
                    navigation.getMenu().getItem(0).setChecked(false);

                }

                navigation.getMenu().getItem(position).setChecked(true);
                prevMenuItem = navigation.getMenu().getItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Lets code holding this activity switch pages. Unlike onNavigateTo, it does not check that
     * the pager exists.
     */
    public void changePage(int pageNumber) {
        pager.setCurrentItem(pageNumber);
    }

    private void SetupBottomNav() {
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        BottomNavigationViewHelper.removeShiftMode(navigation);
    }


    /**
     * Initials come from the first letters of the first two words, e.g. "Jane Doe" gives "JD". A
     * one-word name makes items[1] throw, and the catch then uses just the first letter; an empty
     * name gives no initials.
     */
    void setUserCredentials(NavigationView navView) {
        username = session.getProfileName();
        user_email = session.getUserEmail();
        String[] items = username.trim().split(" ");

        try {
            user_initials = String.format("%s%s", items[0].substring(0, 1), items[1].substring(0, 1));
        } catch (Exception e) {
            user_initials = items[0].isEmpty() ? "" : items[0].substring(0, 1);
        }
        // Runs after the initials are computed, so the header's initials text can be hidden when a
        // stored picture name exists.
        setProPic(navView);
    }

    /**
     * Loads the stored profile picture from the image store URL plus the saved file name, cropped
     * to a circle. NetworkPolicy.OFFLINE makes Picasso read only its cache, so an image that is
     * not yet cached goes to onError, which shows the round placeholder instead. The initials text
     * is hidden whenever a picture name is stored, even if loading then fails. With no picture
     * name, the placeholder shows and the initials stay visible.
     */
    void setProPic(final NavigationView navView) {
        // If profile pic exist
        if (!TextUtils.isEmpty(session.getProfilePic())) {
            Picasso.get()
                    .load(URLs.PROFILE_IMAGE_STORE + session.getProfilePic())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .transform(new PicassoCircleTransform())
                    .into(((ImageView) navView.getHeaderView(0).
                                    findViewById(R.id.proPic_thumbnail)),
                            new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(Exception e) {
                                    Picasso.get()
                                            .load(R.drawable.avatar_placeholder)
                                            .transform(new PicassoCircleTransform())
                                            .placeholder(R.drawable.avatar_placeholder)
                                            .error(R.drawable.avatar_placeholder)
                                            .into(((ImageView) navView.getHeaderView(0).
                                                    findViewById(R.id.proPic_thumbnail)));
                                }
                            });
            // Set username initial visibility to gone
            TextView txtIcon = navView.getHeaderView(0).findViewById(R.id.view_drawer_header_icon_text);
            txtIcon.setVisibility(View.GONE);

        } else {
            Picasso.get()
                    .load(R.drawable.avatar_placeholder)
                    .transform(new PicassoCircleTransform())
                    .placeholder(R.drawable.avatar_placeholder)
                    .error(R.drawable.avatar_placeholder)
                    .into(((ImageView) navView.getHeaderView(0).findViewById(R.id.proPic_thumbnail)));

        }
    }

    /**
     * Builds the drawer toggle on the given toolbar and fills the header from the session. It also
     * starts the inbox-count request that sets the badge. syncState aligns the toggle icon with
     * the drawer's current open state.
     */
    void setupNavDrawer(Toolbar toolbar) {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.setDrawerIndicatorEnabled(true);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Navigation drawer code here
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Must run before the header text is set below, because it fills username, user_email and
        // user_initials.
        setUserCredentials(navigationView);
        getInboxCount(session.getUserId());

        // Set on the header view
        ((TextView) navigationView.getHeaderView(0).
                findViewById(R.id.view_drawer_header_username)).setText(username);
        ((TextView) navigationView.getHeaderView(0).
                findViewById(R.id.view_drawer_header_email)).setText(user_email);
        ((TextView) navigationView.getHeaderView(0).
                findViewById(R.id.view_drawer_header_icon_text)).setText(user_initials);

        ((ImageView) navigationView.getHeaderView(0).
                findViewById(R.id.proPic_thumbnail)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                pager.setCurrentItem(3);
            }
        });

        // The admin entry opens AdminActivity. It is shown only when the session marks the user as
        // admin, and hidden otherwise.
        navigationView.getHeaderView(0).
                findViewById(R.id.view_drawer_header_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, AdminActivity.class));
            }
        });

        if (new SessionManager(MainActivity.this).isAdmin()) {
            navigationView.getHeaderView(0).
                    findViewById(R.id.view_drawer_header_profile).setVisibility(View.VISIBLE);
        } else {
            navigationView.getHeaderView(0).
                    findViewById(R.id.view_drawer_header_profile).setVisibility(View.GONE);
        }
    }

    /**
     * Every drawer choice closes the drawer afterwards. Returning false leaves the tapped item
     * unhighlighted.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_inbox) {
            startActivity(new Intent(MainActivity.this, InboxActivity.class));
        } else if (id == R.id.action_logout) {
            // Sign-out happens only after Yes in this dialog; No just dismisses it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Sign Out?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logoutUser();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_gallery) {
            Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_reach_us) {
           try {
               // The details string is comma-separated, with one line per value: "a,b,c" becomes
               // "a\nb\nc". Details never stored read as "Details Unavailable".
               String[] items = session.getDetails_Extra().split(",");
               StringBuilder str = new StringBuilder();
               int x = 0;
               for (String details : items) {
                   if (x == 0) {
                       str.append(details);
                       x++;
                   } else {
                       str.append(String.format("%s%s", "\n", details));
                   }
               }
               // Text of two characters or fewer counts as empty. For example, "a,b" joins to
               // "a\nb" (length 3) and is shown, while "ab" (length 2) shows the fallback message.
               if (str.toString().length() > 2) {
                   setSnackBar(str.toString());
               } else {
                   setSnackBar("Details not available at the moment");
               }
            } catch (Exception e) {
                setSnackBar("Details not available at the moment");
           }
        } else if (id == R.id.action_help) {
            // Help and About run the same action.
            showTerms();
        } else if (id == R.id.action_about) {
            showTerms();
        } else if (id == R.id.action_rules) {
            // Rules can be reopened at any time. This fetches them again, and dismissing the
            // dialog clears the first-launch flag again.
            getRules(URLs.GET_RULES);
        } else if (id == R.id.action_share) {
            // Shares a fixed promotional text through the system chooser, so the user picks the
            // target app.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "Download Auction Online on Google Play Store and find the best products at the best prices. Follow the link: https://play.google.com/store/apps/details?id=zw.co.loop.onlineauctionzim";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }

        // Looks the drawer up from the layout directly rather than through the drawer field.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    @Override
    public void onNavigateTo(int position) {
        if (pager != null)
            pager.setCurrentItem(position);
    }

    /**
     * Serves the four pages by fixed position. FragmentStatePagerAdapter can destroy fragments and
     * recreate them through getItem, though the offscreen limit keeps them alive here.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return FeedFragment.newIns();
                case 1:
                    return GalleryFragment.newIns();
                case 2:
                    return SearchFragment.newIns();
                case 3:
                    return ProfileFragment.newIns();
            }
            // Positions outside 0 to 3 give null; getCount keeps the pager from asking for them.
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_UNCHANGED tells the pager that existing pages never move or disappear, so
            // notifyDataSetChanged keeps the current fragments.
            return POSITION_UNCHANGED;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }


    @Override
    public void onContainerClicked(CategoryModel categoryModel) {

    }

    /**
     * Order matters. The player-id URL is built from the user id before voidSession sets that id
     * to null. OneSignal.setSubscription(false) stops push delivery to this device, and the login
     * screen opens before this activity finishes.
     */
    private void logoutUser() {
        session.setLogin(false);
        OneSignal.setSubscription(false);
        clearPlayerId(URLs.CLEAR_PLAYER_ID + session.getUserId());
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
        voidSession();
    }

    /**
     * Sets each stored user field to null through a fresh SessionManager; the login flag itself is
     * cleared in logoutUser.
     */
    void voidSession() {
        SessionManager sessionManager = new SessionManager(getApplicationContext());
        sessionManager.setHashId(null);
        sessionManager.setUserId(null);
        sessionManager.setUserName(null);
        sessionManager.setProfileName(null);
        sessionManager.setUserEmail(null);
        sessionManager.setUserNationalId(null);
        sessionManager.setUserPhoneNo(null);
        sessionManager.setUserCity(null);
        sessionManager.setAccountCreated(null);
    }


    @Override
    public void onBackPressed() {
        // A signed-out user who presses back is sent to the home screen and this activity ends;
        // otherwise the inherited back handling runs.
        if (!session.isLoggedIn()){
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
            finish();
        }else{
            super.onBackPressed();
        }
    }


    /**
     * Fetches server-side settings and stores them in the session: page links, contact details,
     * three prices, three day limits and an announcement. Each array item overwrites the same
     * keys, so the last item wins. prices and days_limit are comma lists read in order, e.g.
     * prices "5,10,20" sets A to 5, B to 10 and C to 20.
     */
    void getExtras(String url) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("BiddingPosts");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject item = jsonArray.getJSONObject(i);
                                SessionManager sessionManager = new SessionManager(getApplicationContext());
                                sessionManager.setAboutURL(item.getString("about_URL"));
                                sessionManager.setRulesURL(item.getString("rules_URL"));
                                sessionManager.setRecoverAccountURL(item.getString("recovery_URL"));
                                sessionManager.setShareURL(item.getString("share_URL"));
                                sessionManager.setDetails_Extra(item.getString("details"));
                                String[] items = item.getString("prices").split(",");

                                sessionManager.setPriceA(items[0]);
                                sessionManager.setPriceB(items[1]);
                                sessionManager.setPriceC(items[2]);
                                String[] days = item.getString("days_limit").split(",");
                                sessionManager.setDaysLimitA(days[0]);
                                sessionManager.setDaysLimitB(days[1]);
                                sessionManager.setDaysLimitC(days[2]);
                                snack = item.getInt("snackbar_id");
                                snackMsg = item.getString("snackbar_msg");

                            }
                            // The announcement shows only when its id differs from the one saved
                            // by the snackbar's OK. For example, a stored 3 with a received 4
                            // shows it; receiving 3 again does not.
                            if (session.getSnack() != snack) {
                                setSnackBar(snackMsg);
                            }

                        } catch (JSONException e) {
                            // A missing key or malformed JSON shows the parser's message as a
                            // toast; network errors are silent.
                            Toasts.longToast(e.getMessage(), getApplicationContext());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Adding request to request queue
        OAApplication.getInstance().addToRequestQueue(jsObjRequest, "extras_Req");
    }

    /**
     * Asks for this user's unread count, where the last array item's inboxCount wins. A count
     * above 0 gives the first drawer item the menu_image action view, otherwise menu_image_null.
     * Because the choice runs after the try, the badge is set even when parsing fails, which
     * counts as zero.
     */
    void getInboxCount(String userId) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, URLs.GET_INBOX_COUNT + userId, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("BiddingPosts");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject item = jsonArray.getJSONObject(i);
                                messageCount = item.getInt("inboxCount");
                            }
                        } catch (JSONException e) {
                            messageCount = 0;
                        }
                        if (messageCount > 0) {
                            navigationView.getMenu().getItem(0).setActionView(R.layout.menu_image);
                        } else {
                            navigationView.getMenu().getItem(0).setActionView(R.layout.menu_image_null);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Adding request to request queue
        OAApplication.getInstance().addToRequestQueue(jsObjRequest, "inboxCount_Req");
    }

    /**
     * Rule rows shared by getRules, which refills the list, and launchRules, which hands it to the
     * dialog adapter.
     */
    private List<DialogCategoryModel> list = new ArrayList<>();

    /**
     * Shows the rules as a list in a dialog. Dismissal in any way clears the first-launch flag, so
     * onCreate stops fetching rules. More opens a web view at the rules URL that getExtras stored
     * in the session.
     */
    void launchRules() {
        DialogCategoryAdapter adapter =
                new DialogCategoryAdapter(list, getApplicationContext(), this);
        AlertDialog.Builder mItemDialog = new AlertDialog.Builder(this);
        mItemDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                session.setFirstTimeLaunch(false);
            }
        });
        View additionalView = getLayoutInflater().inflate(R.layout.dialog_select_category, null);
        mItemDialog.setView(additionalView);
        RecyclerView recyclerView = (RecyclerView)
                additionalView.findViewById(R.id.cat_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.ItemDecoration itemDecoration1 = new
                SecondaryDividerItemDecoration(getApplicationContext(),
                R.drawable.recyclerview_divider_profile);
        recyclerView.addItemDecoration(itemDecoration1);
        recyclerView.setAdapter(adapter);
        mItemDialog.setMessage("Auction Online Rules");
        mItemDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        mItemDialog.setNegativeButton("More", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String rules_url = new SessionManager(getApplicationContext()).getRulesURL();
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.putExtra("URL", rules_url);
                startActivity(intent);
            }
        });
        alertDialog = mItemDialog.create();
        alertDialog.show();
    }


    /**
     * Fetches the rules, one string per array item, and opens the dialog only after parsing
     * succeeds. A parse failure or a network failure shows the same connection toast instead.
     */
    void getRules(String url) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("BiddingPosts");
                            // Drop rules from an earlier load so they are not shown twice
                            list.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject item = jsonArray.getJSONObject(i);
                                DialogCategoryModel cat = new DialogCategoryModel
                                        (item.getString("rules"));
                                list.add(cat);
                            }
                            launchRules();

                        } catch (JSONException e) {
                            Toasts.longToast("Could not load rules, please ensure you have an active internet connection.",
                                    getApplicationContext());
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toasts.longToast("Could not load rules, please ensure you have an active internet connection.",
                                getApplicationContext());
                    }
                });
        // Adding request to request queue
        OAApplication.getInstance().addToRequestQueue(jsObjRequest, "extrasReq");
    }

    /**
     * Checks the account each time this activity is created. For each item, revoked = 1 takes
     * priority and shows a dialog that signs out when dismissed; otherwise force_log_out = 1 signs
     * out at once. Parse and network failures are ignored, so the user stays signed in.
     */
    void checkAccountValidity(String url) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("BiddingPosts");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                if (item.getInt("revoked") == 1) {
                                    String reason = item.getString("revoke_reason");
                                    close(reason);
                                } else if (item.getInt("force_log_out") == 1) {
                                    logoutUser();
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Adding request to request queue
        OAApplication.getInstance().addToRequestQueue(jsObjRequest, "accountStatusReg");
    }

    /**
     * Appends the server's reason to the message. Since the dismiss listener signs out, closing
     * the dialog in any way ends the session.
     */
    void close(String reason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your account has been revoked " + reason);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes on Ok, and the dismiss listener below signs out
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                logoutUser();
            }
        });
        builder.create().show();
    }


    /**
     * Sends a GET to the given URL and ignores both the response and any error; logoutUser calls
     * it with the user id appended.
     */
    void clearPlayerId(String url) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Adding request to request queue
        OAApplication.getInstance().addToRequestQueue(jsObjRequest, "clearPlayerIdReg");
    }

    /**
     * Passes results on to the superclass, which forwards them to hosted fragments that started
     * the request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Row clicks from the rules dialog adapter, which receives this activity as its listener, are
     * not handled.
     */
    @Override
    public void onContainerClicked(DialogCategoryModel object) {

    }

}
