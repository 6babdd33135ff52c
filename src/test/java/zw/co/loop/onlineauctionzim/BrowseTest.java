/*
 * Checks what a signed-in user sees while browsing: the feed with its countdowns and category
 * filter, search by category, city or text, the gallery, web pages and a post's detail screen.
 * Every test begins on a fresh server holding one registered seller, and signs in as the seed
 * admin account. Posts are created through App.newPost and approved with live; a post left
 * unapproved stays pending. Helpers read titles from the views that are actually laid out, and
 * reach off-screen rows by scrolling to them one position at a time, as a finger would.
 */
package zw.co.loop.onlineauctionzim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import zw.co.loop.onlineauctionzim.auth.LoginActivity;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.fragment.feed.FeedFragment;
import zw.co.loop.onlineauctionzim.fragment.feed.GalleryFragment;
import zw.co.loop.onlineauctionzim.fragment.feed.SearchFragment;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Category names written exactly as the server stores them and the category dialog shows them,
     * because the tests compare them as text.
     */
    private static final String CARS = "Cars, Truck, Sales, Parts, Accessories";
    private static final String KIDS = "Kids, Babies, Toys, Accessories";
    private static final String HEALTH = "Health, Beauty, Sports, Fitness";
    /**
     * Path prefix of the mobile API; the query parameter that follows selects the call.
     */
    private static final String API = "/logic/api_mobile.php?";

    private String seller;

    @Before
    public void setUp() throws Exception {
        App.start();
        seller = App.register("Rudo Chari", "rudo@auction.test", "0772223334", "secret1");
    }

    /** A post of the seller's, approved for the given days; its id. */
    private int live(String title, String category, String city, String price, String days) throws Exception {
        int id = App.newPost(seller, title, category, city, price);
        // Interval "1" approves the post for days given as a string, for example "0.00002" days is
        // 1.728 seconds and "2" is 48 hours.
        App.respond(id, "1", days);
        return id;
    }

    /** The titles of the rows a list shows, top to bottom. */
    private static List<String> titles(RecyclerView list) {
        // Lays out pending changes first so the children read below match the adapter's latest
        // data.
        App.idle();
        List<String> titles = new ArrayList<>();
        // Only laid-out children are read, so rows off screen are not included, and a hidden list
        // (the empty state is showing) yields an empty list.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            titles.add(App.text(list.getChildAt(i), R.id.bid_title));
        }
        return titles;
    }

    /** Taps (on tapId) the row of a list whose text (textId) is the given one, scrolling to it as a user does. */
    private static void tap(RecyclerView list, String text, int textId, int tapId) {
        // Each position is scrolled into view before it is read, because
        // findViewHolderForAdapterPosition has no holder for rows that are not laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            App.idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (App.text(row, textId).equals(text)) {
                row.findViewById(tapId).performClick();
                App.idle();
                return;
            }
        }
        // Reached only after every item has been checked without a match.
        throw new AssertionError("no row " + text);
    }

    /** The feed's category dialog, and the category tapped in it. */
    private static void pickCategory(View feed, String category) {
        feed.findViewById(R.id.catBtn).performClick();
        App.idle();
        // The dialog the category button just opened is the latest one shown; its categories are
        // tapped like any list of rows.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.cat_recyclerView), category, R.id.category_title, R.id.container);
    }

    /** The search field's menu button with the given title. */
    private static View menuButton(View search, String title) {
        ViewGroup bar = search.findViewById(R.id.floating_search_view);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Menu buttons are matched on their text, as a user finds them, rather than on their
            // position in the bar.
            if (bar.getChildAt(i) instanceof TextView && ((TextView) bar.getChildAt(i)).getText().toString().equals(title)) {
                return bar.getChildAt(i);
            }
        }
        throw new AssertionError("no menu button " + title);
    }

    private static void type(View search, String query) {
        // The search bar's first child is taken to be its text field.
        EditText field = (EditText) ((ViewGroup) search.findViewById(R.id.floating_search_view)).getChildAt(0);
        field.setText(query);
        // Sends the keyboard's search action, which is what runs the search, not the text change.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Scrolls a list row by row from one position to another, as a user's finger does. */
    private static void scroll(RecyclerView list, int from, int to) {
        // Steps one position at a time, so rows are bound and laid aside in order. From 0 to 11,
        // signum gives +1 and positions 0 to 10 are visited before the final scroll to 11.
        for (int i = from; i != to; i += Integer.signum(to - from)) {
            list.scrollToPosition(i);
            App.idle();
        }
        list.scrollToPosition(to);
        App.idle();
    }

    /** The search results screen a search opened, once they have loaded. */
    private static SearchResultsActivity results(MainActivity main) {
        SearchResultsActivity results = App.follow(main, SearchResultsActivity.class);
        // The progress bar goes away only once the results have loaded or failed, so reading
        // before that would see an empty list.
        App.waitFor("the results", () -> results.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return results;
    }

    /** The titles the results show, or their empty state's message. */
    private static List<String> shown(SearchResultsActivity results) {
        List<String> titles = titles(results.findViewById(R.id.search_recyclerView));
        // When no rows show, the empty state's message takes their place, so a single list
        // comparison covers both outcomes.
        if (titles.isEmpty()) titles.add(App.text(results, R.id.msgState));
        return titles;
    }

    // Live approved posts, newest first, with their countdowns; pull to refresh; empty state (tile or list rows: SettingsTest)
    @Test
    public void feedShowsLivePostsNewestFirstAndRefreshes() throws Exception {
        // The admin account comes from the server's seed data, so it signs in without registering.
        MainActivity main = App.signIn("admin@auction.test", "admin123");
        View feed = App.fragment(main, FeedFragment.class).getView();
        App.waitFor("the empty feed", () -> feed.findViewById(R.id.empty_state).isShown());
        assertEquals("No bids available", App.text(feed, R.id.msgState));

        live("Red bicycle", KIDS, "Harare", "40", "1");
        // This post lasts 1.728 seconds, and the two-second sleep below makes sure it has ended
        // before the refresh.
        live("Old radio", CARS, "Mutare", "15", "0.00002");
        live("Blue truck", CARS, "Gweru", "900", "2");
        // This post is left pending, so it must not appear among the live posts.
        App.newPost(seller, "Pending lamp", KIDS, "Harare", "5");
        Thread.sleep(2000);

        App.pullToRefresh(feed);
        RecyclerView list = feed.findViewById(R.id.bid_recyclerView);
        // Of the four posts only two qualify: the radio has ended and the lamp was never approved.
        App.waitFor("the posts", () -> list.getChildCount() == 2);
        assertEquals(List.of("Blue truck", "Red bicycle"), titles(list));
        // Blue truck was posted last, so it is listed first; approved for two days, it shows 48 h
        // minus the seconds already gone, so "47h:59m:".
        assertTrue(App.text(list.getChildAt(0), R.id.deadline).startsWith("47h:59m:"));
        assertEquals("$900", App.text(list.getChildAt(0), R.id.start_price));
    }

    // A row scrolled away and back counts on from the time really left; rows laid aside, or
    // closed with the screen, stop counting
    @Test
    public void feedCountdownsFollowTheTimeLeftAndStopWithTheirRows() throws Exception {
        for (int i = 1; i <= 12; i++) live("Post " + i, KIDS, "Harare", "40", "1");
        App.signIn("admin@auction.test", "admin123");
        // This launcher is built after the sign-in, and it starts MainActivity straight away.
        // Building that activity from its intent, through a controller, lets the test pause, stop
        // and destroy the screen later.
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        RecyclerView list = App.fragment(screen.get(), FeedFragment.class).getView().findViewById(R.id.bid_recyclerView);
        App.waitFor("the feed", () -> titles(list).size() > 0 && list.getAdapter().getItemCount() == 12);
        // The rows start just under the full day.
        assertTrue(App.text(App.row(list, 0), R.id.deadline).startsWith("23h:59m:"));

        scroll(list, 0, 11);
        // Scrolling to 11 has laid the first rows aside; this holder comes from the pool and is
        // bound to no row.
        TextView laidAside = list.getRecycledViewPool().getRecycledView(0).itemView.findViewById(R.id.deadline);
        String shown = laidAside.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // Ten looper minutes leave the laid-aside row's text unchanged, which shows its countdown
        // stopped.
        assertEquals(shown, laidAside.getText().toString());
        scroll(list, 11, 0);
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deadline);
        // Back at position 0 the row counts from the time really left: a day minus the 10 minutes
        // idled gives "23h:49m:".
        assertTrue(first.getText().toString(), first.getText().toString().startsWith("23h:49m:"));

        screen.pause().stop().destroy();
        shown = first.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After destroy the text stays as it was for three more looper seconds, so nothing is
        // still updating the closed screen's rows.
        assertEquals(shown, first.getText().toString());
    }

    // A long press on a row opens its menu only, not the post as well
    @Test
    public void feedLongPressOpensTheMenuOnly() throws Exception {
        live("Blue truck", CARS, "Gweru", "900", "1");
        MainActivity main = App.signIn("admin@auction.test", "admin123");
        RecyclerView list = App.fragment(main, FeedFragment.class).getView().findViewById(R.id.bid_recyclerView);
        App.waitFor("the feed", () -> titles(list).size() == 1);
        shadowOf(main).clearNextStartedActivities();

        // a finger held on the row's price for a second, then lifted
        View row = list.getChildAt(0).findViewById(R.id.article_card_root);
        int[] rowAt = new int[2], priceAt = new int[2];
        row.getLocationInWindow(rowAt);
        row.findViewById(R.id.start_price).getLocationInWindow(priceAt);
        // Touch coordinates are relative to the row; adding 1 puts the point one pixel inside the
        // price view's corner.
        float x = priceAt[0] - rowAt[0] + 1, y = priceAt[1] - rowAt[1] + 1;
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for one second outlasts the long-press timeout before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        App.idle();
        assertTrue(shadowOf(ShadowPopupMenu.getLatestPopupMenu()).isShowing());
        // No activity was started, so the lift after the long press did not also count as a tap
        // that opens the post.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // A price with cents shows them in the feed and the gallery
    @Test
    public void feedAndGalleryShowTheCents() throws Exception {
        // A price of 99.99 checks that cents are kept on both screens.
        live("Old radio", KIDS, "Harare", "99.99", "1");
        MainActivity main = App.signIn("admin@auction.test", "admin123");
        RecyclerView list = App.fragment(main, FeedFragment.class).getView().findViewById(R.id.bid_recyclerView);
        App.waitFor("the feed", () -> titles(list).size() == 1);
        assertEquals("$99.99", App.text(list.getChildAt(0), R.id.start_price));
        RecyclerView grid = App.fragment(main, GalleryFragment.class).getView().findViewById(R.id.gallery_rV);
        App.waitFor("the picture", () -> grid.getAdapter().getItemCount() == 1);
        assertEquals("$99.99", App.text(App.row(grid, 0), R.id.startprice));
    }

    // The category dialog filters the feed, names the category, and "All Categories" shows everything again
    @Test
    public void categoryFilterShowsOneCategoryThenAll() throws Exception {
        live("Red bicycle", KIDS, "Harare", "40", "1");
        live("Blue truck", CARS, "Gweru", "900", "1");
        MainActivity main = App.signIn("admin@auction.test", "admin123");
        View feed = App.fragment(main, FeedFragment.class).getView();
        RecyclerView list = feed.findViewById(R.id.bid_recyclerView);
        App.waitFor("the feed", () -> titles(list).size() == 2);
        // The server's notice must be gone first; otherwise the category's snackbar would wait in
        // line behind it.
        App.dismissNotice(main);

        pickCategory(feed, CARS);
        App.waitFor("the cars", () -> titles(list).equals(List.of("Blue truck")));
        assertTrue(feed.findViewById(R.id.toolbar_sub_title).isShown());
        assertEquals(CARS, App.text(feed, R.id.toolbar_sub_title));
        // The snackbar names the chosen category as well as the subtitle.
        assertEquals("Viewing " + CARS, App.text(feed, com.google.android.material.R.id.snackbar_text));

        pickCategory(feed, HEALTH);
        App.waitFor("the empty category", () -> feed.findViewById(R.id.empty_state).isShown());
        assertEquals("No bids available for " + HEALTH, App.text(feed, R.id.msgState));

        pickCategory(feed, "All Categories");
        App.waitFor("everything", () -> titles(list).equals(List.of("Blue truck", "Red bicycle")));
        // The subtitle hides again once all categories are shown.
        assertFalse(feed.findViewById(R.id.toolbar_sub_title).isShown());
    }

    // A category the server fails on shows the list again; one whose reply cannot be read
    // shows the empty state
    @Test
    public void failedCategoryLeavesTheScreenReadable() throws Exception {
        live("Red bicycle", KIDS, "Harare", "40", "1");
        MainActivity main = App.signIn("admin@auction.test", "admin123");
        View feed = App.fragment(main, FeedFragment.class).getView();
        RecyclerView list = feed.findViewById(R.id.bid_recyclerView);
        App.waitFor("the feed", () -> titles(list).size() == 1);
        App.dismissNotice(main);
        App.stopServer();
        // Every request now gets status 500 with an empty body.
        HttpServer failing = App.answering(500, "");
        try {
            pickCategory(feed, CARS);
            // A failed category request leaves the earlier list in place and shows "Category
            // Empty" rather than an empty screen.
            App.waitFor("the list again", () -> titles(list).equals(List.of("Red bicycle")));
            assertEquals("Category Empty", App.text(feed, com.google.android.material.R.id.snackbar_text));
            failing.stop(0);
            // Status 200 with a post that carries only an id, a reply the screen cannot turn into
            // rows, so it shows the empty state.
            failing = App.answering(200, "{\"BiddingPosts\":[{\"bid_id\":\"1\"}]}");
            pickCategory(feed, HEALTH);
            App.waitFor("the empty state", () -> feed.findViewById(R.id.empty_state).isShown());
            assertEquals("No bids available for " + HEALTH, App.text(feed, R.id.msgState));
        } finally {
            failing.stop(0);
        }
    }

    /** The search page, opened from the feed's search bar, once its categories have come. */
    private static View openSearch(MainActivity main) {
        App.fragment(main, FeedFragment.class).getView().findViewById(R.id.searchBar).performClick();
        App.idle();
        View search = App.fragment(main, SearchFragment.class).getView();
        // The count label reaches "7 Categories" only once the categories have arrived from the
        // server.
        App.waitFor("the categories", () -> App.text(search, R.id.categories).equals("7 Categories"));
        return search;
    }

    // The search page's categories and cities lists, and typed text, open the matching posts
    @Test
    public void searchFindsPostsByCityCategoryAndText() throws Exception {
        live("Red bicycle", KIDS, "Harare", "40", "1");
        live("Blue truck", CARS, "Gweru", "900", "1");
        MainActivity main = App.signIn("admin@auction.test", "admin123");
        View search = openSearch(main);
        RecyclerView list = search.findViewById(R.id.search_recyclerView);

        menuButton(search, "Cities").performClick();
        // The label changes to "6 Cities" once the list has switched to cities.
        App.waitFor("the cities", () -> App.text(search, R.id.categories).equals("6 Cities"));
        tap(list, "Gweru", R.id.category_title, R.id.article_card_root);
        SearchResultsActivity inGweru = results(main);
        assertEquals(List.of("Blue truck"), shown(inGweru));
        ((RecyclerView) inGweru.findViewById(R.id.search_recyclerView)).getChildAt(0).performClick();
        // The first result opens the detail screen, whose city confirms it is the Gweru post.
        assertEquals("Gweru", App.text(App.follow(inGweru, BidDetailActivity.class), R.id.city));

        menuButton(search, "Categories").performClick();
        App.waitFor("the categories again", () -> App.text(search, R.id.categories).equals("7 Categories"));
        tap(list, KIDS, R.id.category_title, R.id.article_card_root);
        assertEquals(List.of("Red bicycle"), shown(results(main)));

        // The upper-case "TRUCK" finds "Blue truck", so text search ignores case.
        type(search, "TRUCK");
        assertEquals(List.of("Blue truck"), shown(results(main)));
        type(search, "zebra");
        assertEquals(List.of("No bids available for zebra"), shown(results(main)));
    }

    // A category tapped while the cities are still on their way is searched for as a category
    @Test
    public void searchListSearchesByTheListItShows() throws Exception {
        MainActivity main = App.signIn("admin@auction.test", "admin123");
        View search = openSearch(main);
        RecyclerView list = search.findViewById(R.id.search_recyclerView);

        menuButton(search, "Cities").performClick();
        // Nothing waits after the Cities tap, so the list still shows categories, with this
        // category as its first row.
        View cars = list.getChildAt(0);
        assertEquals(CARS, App.text(cars, R.id.category_title));
        cars.findViewById(R.id.article_card_root).performClick();
        Intent searched = shadowOf(main).getNextStartedActivity();
        assertEquals(CARS, searched.getStringExtra("SEARCH_CATEGORY"));
        // The started search carries the category and a SEARCH_TYPE of 0, taken from the list
        // shown rather than from the button last tapped.
        assertEquals(0, searched.getIntExtra("SEARCH_TYPE", -1));
    }

    // With no server the results offer Retry, which asks again
    @Test
    public void searchResultsRetryAsksAgain() throws Exception {
        // With the server down, the results screen's first load fails.
        App.stopServer();
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent().putExtra("SEARCH_CATEGORY", "Gweru")).setup().get();
        App.waitFor("no connection", () -> results.findViewById(R.id.empty_state).isShown());
        assertEquals("Failed to retrieve bids. Swipe down to refresh", App.text(results, R.id.msgState));

        App.start();
        // The Retry action in the snackbar asks again; the server is back, so the answer is an
        // empty result rather than a failure.
        results.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        App.waitFor("the answer", () -> App.text(results, R.id.msgState).equals("No bids available for Gweru"));
    }

    // Web pages: Back or Up steps back through the links followed in a page before closing it;
    // a page is fetched again unless its cached copy is fresh
    @Test
    public void webPageStepsBackThroughItsLinks() {
        MainActivity main = App.signIn("admin@auction.test", "admin123");
        String host = "http://" + System.getProperty("onlineauction.ip_address");
        // The help entry opens the About page, so the test waits until the server's extras have
        // stored its URL in the session.
        App.waitFor("the extras", () -> (host + "/w/policy/about.html").equals(new SessionManager(main).getAboutURL()));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_help, 0);
        WebViewActivity page = App.follow(main, WebViewActivity.class);
        WebView web = page.findViewById(R.id.article_webview);
        // LOAD_DEFAULT lets WebView use a cached copy while it is fresh and fetch the page
        // otherwise.
        assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());

        // the engine's history, as a device keeps it, of the page and of a link tapped in it
        ShadowWebView engine = shadowOf(web);
        // The shadow WebView keeps no history by itself, so each load is pushed by hand, as the
        // engine would record it.
        engine.pushEntryToHistory(engine.getLastLoadedUrl());
        // Returning true means the screen handles the link itself, loading it in the same WebView.
        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(web, host + "/w/policy/rules.html"));
        engine.pushEntryToHistory(engine.getLastLoadedUrl());
        assertEquals(host + "/w/policy/rules.html", web.getUrl());

        // Up goes back one page while history remains, so the screen stays open.
        page.onSupportNavigateUp();
        assertFalse(page.isFinishing());
        assertEquals(host + "/w/policy/about.html", web.getUrl());
        page.onBackPressed();
        // With no earlier page left, Back closes the screen.
        assertTrue(page.isFinishing());
    }

    // The gallery page and the drawer's gallery show every live post's pictures; a picture opens its post
    @Test
    public void galleryPicturesOpenTheirPosts() throws Exception {
        live("Red bicycle", KIDS, "Harare", "40", "1");
        live("Blue truck", CARS, "Gweru", "900", "1");
        App.newPost(seller, "Pending lamp", KIDS, "Harare", "5");
        MainActivity main = App.signIn("admin@auction.test", "admin123");
        RecyclerView grid = App.fragment(main, GalleryFragment.class).getView().findViewById(R.id.gallery_rV);
        // The pending lamp is not approved, so the grid shows only the two live posts' pictures.
        App.waitFor("the pictures", () -> grid.getAdapter().getItemCount() == 2);
        // The grid's rows carry a price, not a title, so the $40 picture is found by its price.
        tap(grid, "$40", R.id.startprice, R.id.gallery_thumbnail);
        assertEquals("Red bicycle", App.text(App.follow(main, BidDetailActivity.class), R.id.title));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_gallery, 0);
        GalleryActivity gallery = App.follow(main, GalleryActivity.class);
        RecyclerView all = gallery.findViewById(R.id.gallery_rV);
        App.waitFor("the drawer's pictures", () -> all.getAdapter().getItemCount() == 2);
        tap(all, "$900", R.id.startprice, R.id.gallery_thumbnail);
        assertEquals("Blue truck", App.text(App.follow(gallery, BidDetailActivity.class), R.id.title));
    }

    // A post opened from the feed shows its fields, pictures and countdown, records a visit, and offers its actions
    @Test
    public void bidDetailShowsThePostAndOffersItsActions() throws Exception {
        // 0.001 days is 86.4 seconds, long enough to check the detail screen and short enough to
        // see it expire.
        int bid = live("Blue truck", CARS, "Gweru", "900", "0.001");
        String buyer = App.register("Tendai Moyo", "tendai@auction.test", "0775556667", "secret1");
        MainActivity main = App.signIn("tendai@auction.test", "secret1");
        RecyclerView list = App.fragment(main, FeedFragment.class).getView().findViewById(R.id.bid_recyclerView);
        App.waitFor("the feed", () -> titles(list).size() == 1);
        list.getChildAt(0).performClick();
        BidDetailActivity detail = App.follow(main, BidDetailActivity.class);

        assertEquals("Blue truck", App.text(detail, R.id.title));
        assertEquals("$900", App.text(detail, R.id.starting_price));
        assertEquals("Gweru", App.text(detail, R.id.city));
        assertEquals("Used & Clean", App.text(detail, R.id.product_state));
        assertEquals("Barely used", App.text(detail, R.id.more_details));
        assertEquals("Harare CBD", App.text(detail, R.id.collection_point));
        assertEquals("Cash, Transfer", App.text(detail, R.id.payment_method));
        RecyclerView tags = detail.findViewById(R.id.tagsRecyclerView);
        assertEquals("Cars", App.text(tags.getChildAt(0), R.id.tag_title));
        // Around 86 seconds remain by now, so the minutes show 00 or 01.
        assertTrue(App.text(detail, R.id.deadline).matches("00h:0[01]m:\\d\\ds"));
        ViewPager pictures = detail.findViewById(R.id.pager_);
        App.waitFor("the pictures", () -> pictures.getAdapter().getCount() == 1);
        App.waitFor("the visit", () -> {
            try {
                // The visit shows in the seller's sales as a watcher count of "1"; a failed
                // request is rethrown so the wait fails at once instead of timing out.
                return App.send(API + "getMySales=" + seller).getJSONArray("BiddingPosts").getJSONObject(0).getString("watchers").equals("1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        shadowOf(detail).clickMenuItem(R.id.action_add_wishlist);
        App.waitFor("the wishlist", () -> "Blue truck has been added to your wishlist".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(bid, App.send(API + "getWishlist=" + buyer).getJSONArray("BiddingPosts").getJSONObject(0).getInt("bid_id"));
        shadowOf(detail).clickMenuItem(R.id.action_ask_question);
        Intent question = shadowOf(detail).getNextStartedActivity();
        assertEquals(QuestionsActivity.class.getName(), question.getComponent().getClassName());
        assertEquals(bid, question.getIntExtra("BID_ID", 0));
        shadowOf(detail).clickMenuItem(R.id.action_start_bidding);
        Intent bidding = shadowOf(detail).getNextStartedActivity();
        assertEquals(BiddingActivity.class.getName(), bidding.getComponent().getClassName());
        assertEquals(900, bidding.getIntExtra("BID_START_PRICE", 0));

        // Ninety looper seconds pass the 86.4-second end, so the countdown reads EXPIRED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals("EXPIRED", App.text(detail, R.id.deadline));
        shadowOf(detail).clickMenuItem(R.id.action_start_bidding);
        // Once expired, the bidding menu item starts no activity and shows the toast instead.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals("This bid has expired", ShadowToast.getTextOfLatestToast());
    }
}
