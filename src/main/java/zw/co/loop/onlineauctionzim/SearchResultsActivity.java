/*
 * Shows the bids that match one search category. The category comes from the launching intent, is
 * appended to the search URL and is fetched with a Volley GET. Each BiddingPosts entry becomes a
 * FeedModel in a list that a FeedAdapter renders in a staggered grid. That list object is refilled
 * in place, so notifyDataSetChanged is enough. Adapter taps arrive through the MainFeedListener
 * callbacks and open BidDetailActivity, an image dialog when zoom is on, or a popup menu for
 * wishlist, bidding or questions. An empty panel replaces the grid when nothing comes back or the
 * fetch fails.
 */
package zw.co.loop.onlineauctionzim;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.co.loop.onlineauctionzim.adapter.FeedAdapter;
import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.interfaces.MainFeedListener;
import zw.co.loop.onlineauctionzim.model.FeedModel;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.util.custom.Convert;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;
import zw.co.loop.onlineauctionzim.util.views.GridSpacingItemDecoration;

public class SearchResultsActivity extends AppCompatActivity implements MainFeedListener {

    private FeedAdapter adapter;
    private SessionManager sessionManager;
    private LinearLayout layoutEmptyState;
    private LinearLayout backgroundLayout;
    private ImageView imgState;
    private TextView msgState;
    private Toolbar toolbar;
    private TextView toolbarText;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private List<FeedModel> bidFeedModelList;
    /**
     * Read once from settings in initPrefs, so a change made while this screen is open takes
     * effect only when the screen is created again.
     */
    private boolean clickToZoom;
    private String selectedCategory, searchKey;
    private int searchType;
    SharedPreferences settingsPrefs;
    /**
     * Holds the most recent image dialog; each zoomed image tap replaces it.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Created before initAdapter, since the adapter is built around this very list object and
        // callBid later clears and refills it in place.
        bidFeedModelList = new ArrayList<>();
        searchType = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        initPrefs();
        // This starts the fetch before the adapter, views and progress bar are assigned. It works
        // because Volley delivers its callbacks on the main thread, which only runs them after
        // onCreate has returned.
        getIntentData();
        initAdapter();
        initEmptyState();
        initProgressBar();
        initRecyclerView();
        initToolbar();

    }

    /**
     * Also sets the sessionManager field that the popup menu later reads for the wishlist user id.
     */
    void initPrefs() {
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(Objects.requireNonNull(getApplicationContext()));
        clickToZoom = settingsPrefs.getBoolean("pref_click_zoom", false);
        sessionManager = new SessionManager(getApplicationContext());
    }

    //Initiate Toolbar
    void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarText = (TextView) findViewById(R.id.toolbar_title);
        // The searched category serves as the screen title, which is why the default action-bar
        // title is hidden below.
        toolbarText.setText(selectedCategory);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    //Get the search category from the intent and start the search
    void getIntentData() {
        Intent intent = getIntent();
        selectedCategory = intent.getStringExtra("SEARCH_CATEGORY");

        // Only spaces are escaped: "Home Appliances" becomes "Home%20Appliances" appended to
        // GET_BID_BY_SEARCH, and every other character is sent as it stands. The SEARCH_CATEGORY
        // extra must be present, since replaceAll is called on it.
        String targetUrl = String.format("%s%s", URLs.GET_BID_BY_SEARCH,
                selectedCategory.replaceAll(" ", "%20"));
        callBid(targetUrl);
    }

    //Send intent with bidPost details to BidDetail Activity
    void getIntoBid(int id, String title, String currency, double startingPrice, String city, String tags,
                    long deadline, String productCondition, String itemDescription, int sellerId, String collectionPoint, String paymentMethod) {
        // The transition override right after startActivity applies the enter and exit animations
        // to this switch.
        Intent intent = new Intent(getApplicationContext(), BidDetailActivity.class);
        intent.putExtra("BID_ID", id);
        intent.putExtra("SELLER_ID", sellerId);
        intent.putExtra("BID_TITLE", title);
        intent.putExtra("BID_CURRENCY", currency);
        // The price is truncated to a whole number for the extra, e.g. 149.99 is passed as 149.
        intent.putExtra("BID_START_PRICE", (int) startingPrice);
        intent.putExtra("BID_CITY", city);
        intent.putExtra("BID_TAGS", tags);
        intent.putExtra("BID_COUNT_DOWN", deadline);
        intent.putExtra("PRODUCT_STATE", productCondition);
        intent.putExtra("MORE_DETAILS", itemDescription);
        intent.putExtra("COLLECTION_POINT", collectionPoint);
        intent.putExtra("PAYMENT_METHOD", paymentMethod);
        startActivity(intent);
        overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
    }

    //Initiate Search Adapter
    void initAdapter() {
        // The third argument registers this activity as the MainFeedListener that receives row,
        // image and menu taps.
        adapter = new FeedAdapter(bidFeedModelList, getApplicationContext(), this, false);
    }

    // Initiate progress bar displayed on search activity start
    void initProgressBar() {
        progressBar = findViewById(R.id.progress_bar);
        SessionManager sessionManager = new SessionManager(getApplicationContext());
        // The spinner's background matches the colour initRecyclerView gives the grid for the same
        // tile-view setting.
        if (sessionManager.isTileView()){
            progressBar.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getApplicationContext()), R.color.feed_card_background));
        } else {
            progressBar.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getApplicationContext()), R.color.white));
        }
    }

    //Initialise search recycler view
    void initRecyclerView() {
        backgroundLayout = findViewById(R.id.backgroundLayout);
        recyclerView = findViewById(R.id.search_recyclerView);
        SessionManager sessionManager = new SessionManager(getApplicationContext());
        if (sessionManager.isTileView()) {
            recyclerView.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getApplicationContext()), R.color.feed_card_background));
            backgroundLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getApplicationContext()), R.color.feed_card_background));
        } else {
            recyclerView.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getApplicationContext()), R.color.white));
            backgroundLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getApplicationContext()), R.color.white));
        }

        recyclerView.setHasFixedSize(true);
        // The span count follows MainActivity.spanView so search results match the main feed
        // layout.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(MainActivity.spanView, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // The 10 dp spacing is converted to pixels for the current screen by dpToPx.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(MainActivity.spanView, dpToPx(10), true));
        recyclerView.setAdapter(adapter);
    }

    //Initiate empty search result component
    void initEmptyState() {
        layoutEmptyState = findViewById(R.id.empty_state);
        imgState = findViewById(R.id.imgState);
        msgState = findViewById(R.id.msgState);
    }

    //Show empty search result component based on Boolean status
    void EmptyState(boolean state, boolean offLine) {
        // The two flags are independent. state swaps the grid for the panel, while offLine only
        // picks the icon and text, which are set even when the panel stays hidden.
        if (state) {
            recyclerView.setVisibility(View.GONE);
            layoutEmptyState.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            layoutEmptyState.setVisibility(View.GONE);
        }

        if (offLine) {
            imgState.setImageResource(R.drawable.baseline_sync_problem_24);
            msgState.setText("Failed to retrieve bids. Swipe down to refresh");
        } else {
            imgState.setImageResource(R.drawable.baseline_tv_off_24);
            msgState.setText("No bids available for " + selectedCategory);
        }

    }

    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension multiplies by the screen density and the result is rounded, e.g. 10 dp at
        // density 2.75 gives 27.5, returned as 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    //Retrieve bids based on the passed search categories
    void callBid(String getBids_URL) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, getBids_URL, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Cleared first so a repeat call, such as the Retry action, replaces
                            // the old results instead of appending to them.
                            bidFeedModelList.clear();
                            JSONArray posts = response.getJSONArray("BiddingPosts");
                            for (int i = 0; i < posts.length(); i++) {
                                JSONObject jsonObject = posts.getJSONObject(i);

                                FeedModel bidFeedModel = new FeedModel();

                                // Ids arrive as strings and go through Convert.toInt. The price
                                // goes through Double.valueOf, which throws NumberFormatException
                                // on non-numeric text, caught below together with JSON errors.
                                bidFeedModel.setBidId(Convert.toInt(jsonObject.getString("bid_id")));
                                bidFeedModel.setSellerId(Convert.toInt(jsonObject.getString("seller_id")));
                                bidFeedModel.setTitle(jsonObject.getString("bid_title"));
                                bidFeedModel.setCurrency(jsonObject.getString("bid_currency"));
                                bidFeedModel.setStartPrice(Double.valueOf(jsonObject.getString("bid_start_price")));
                                bidFeedModel.setTags(jsonObject.getString("bid_tags"));
                                bidFeedModel.setLocation(jsonObject.getString("bid_location"));
                                // The long stored as the deadline comes from time_ago. It is what
                                // is later passed on as BID_COUNT_DOWN and checked in the popup
                                // menu.
                                bidFeedModel.setDeadline(jsonObject.getLong("time_ago"));
                                bidFeedModel.setMoreDetails(jsonObject.getString("item_description"));
                                // Two condition fields are joined, e.g. "Used" and "Clean" give
                                // "Used & Clean".
                                bidFeedModel.setProductState(jsonObject.getString("new_used") + " & " + jsonObject.getString("clean_damaged"));
                                bidFeedModel.setCollectionPoint(jsonObject.getString("collection_point"));
                                bidFeedModel.setPaymentMethod(jsonObject.getString("payment_method"));
                                bidFeedModel.setWatchers(jsonObject.getString("watchers"));
                                // The cover image name is appended to the image store prefix to
                                // form the full URL that Picasso loads in the preview dialog.
                                bidFeedModel.setImageUrl(URLs.SERVER_IMAGE_STORE + jsonObject.getString("bid_cover_image"));

                                bidFeedModelList.add(bidFeedModel);
                            }

                            // The empty panel is shown when the server returned an empty
                            // BiddingPosts array (or, below, when nothing could be read).
                            if (bidFeedModelList.size() == 0) {
                                EmptyState(true, false);
                            } else {
                                EmptyState(false, false);
                            }

                            adapter.notifyDataSetChanged();

                        } catch (JSONException | NumberFormatException e) {
                            // The list was cleared above, so the adapter is told, and the
                            // results or the empty panel show.
                            e.printStackTrace();
                            Toasts.shortToast(e.getMessage(), getApplicationContext());
                            adapter.notifyDataSetChanged();
                            // Entries parsed before the bad one remain, so a failure at index 3
                            // leaves three rows on show and keeps the empty panel hidden.
                            EmptyState(bidFeedModelList.size() == 0, false);
                        }
                        // Both the success and the parse-failure paths reach this line, so the
                        // spinner is hidden once any reply has been read.
                        progressBar.setVisibility(View.GONE);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Only a missing connection gets the offline panel and a Retry action; any
                        // other error shows the no-bids panel.
                        if (error instanceof NoConnectionError) {
                            EmptyState(true, true);
                            Snackbar.make(findViewById(R.id.bid_frag_coordinator), "No Connection Established",
                                    Snackbar.LENGTH_LONG)
                                    .setAction("Retry", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Retry shows the spinner again and repeats the
                                            // request with the same URL; the old list is cleared
                                            // only once a reply arrives.
                                            progressBar.setVisibility(View.VISIBLE);
                                            callBid(getBids_URL);
                                        }
                                    })
                                    .show();
                        } else if (error.toString().contains("[]")) {
                            EmptyState(true, false);
                        } else {
                            EmptyState(true, false);
                        }

                        progressBar.setVisibility(View.GONE);
                    }

                });

        // The timeout starts at 10 s with one retry. Because the backoff multiplier is 1.0, the
        // timeout grows by its own size, so the retry waits 20 s. Set before the request is queued.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The "searchReq" tag lets the application's queue cancel this search by tag.
        OAApplication.getInstance().addToRequestQueue(jsonObjectRequest, "searchReq");


    }


    @Override
    public void onImageClicked(View view, FeedModel feedModel) {
        // With zoom on, an image tap opens a preview dialog instead of the detail screen, while a
        // row tap always goes straight to the detail screen.
        if (clickToZoom) {
            //animate and view bid dialog
            initViewBid(feedModel.getBidId(), feedModel.getTitle(), feedModel.getCurrency(), feedModel.getStartPrice(), feedModel.getLocation(),
                    feedModel.getTags(), feedModel.getCountDown(), feedModel.getProductState(), feedModel.getMoreDetails(),
                    feedModel.getSellerId(), feedModel.getCollectionPoint(), feedModel.getPaymentMethod(), feedModel.getImageUrl());
        } else {
            getIntoBid(
                    feedModel.getBidId(), feedModel.getTitle(), feedModel.getCurrency(), feedModel.getStartPrice(), feedModel.getLocation(),
                    feedModel.getTags(), feedModel.getCountDown(), feedModel.getProductState(), feedModel.getMoreDetails(),
                    feedModel.getSellerId(), feedModel.getCollectionPoint(), feedModel.getPaymentMethod()
            );
        }

    }

    void initViewBid(int id, String title, String currency, double startingPrice, String city, String tags,
                     long deadline, String productCondition, String itemDescription, int sellerId, String collectionPoint, String paymentMethod, String imageUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SearchResultsActivity.this);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // Inflated without a parent, since the dialog supplies its own container through setView.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_view_image, null);
        builder.setView(dialogView);
        ImageView bidThumbnail = dialogView.findViewById(R.id.bid_thumbnail);
        ImageButton gotoBid = dialogView.findViewById(R.id.viewBid);

        // The button builds the same extras as getIntoBid, including the price truncated to an
        // int.
        gotoBid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BidDetailActivity.class);
                intent.putExtra("BID_ID", id);
                intent.putExtra("SELLER_ID", sellerId);
                intent.putExtra("BID_TITLE", title);
                intent.putExtra("BID_CURRENCY", currency);
                intent.putExtra("BID_START_PRICE", (int) startingPrice);
                intent.putExtra("BID_CITY", city);
                intent.putExtra("BID_TAGS", tags);
                intent.putExtra("BID_COUNT_DOWN", deadline);
                intent.putExtra("PRODUCT_STATE", productCondition);
                intent.putExtra("MORE_DETAILS", itemDescription);
                intent.putExtra("COLLECTION_POINT", collectionPoint);
                intent.putExtra("PAYMENT_METHOD", paymentMethod);
                startActivity(intent);
                overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
            }
        });

        // This local spinner belongs to the dialog and hides the activity's field of the same
        // name.
        ProgressBar progressBar = dialogView.findViewById(R.id.progress_bar);

        // The dialog's spinner is hidden whether the image loads or fails, so a bad URL leaves an
        // empty image area rather than endless loading.
        Picasso.get().load(imageUrl).into(bidThumbnail, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                progressBar.setVisibility(View.GONE);
            }
        });

        alertDialog = builder.create();

        alertDialog.show();
    }

    @Override
    public void onMoreClicked(View view, FeedModel feedModel) {
        // The start price is cast to int here, so the bidding screen opened from the menu gets a
        // whole-number price.
        showPopupMenu(view, feedModel.getBidId(), (int) feedModel.getStartPrice(), feedModel.getCountDown(), feedModel.getTitle(), feedModel.getSellerId());
    }

    @Override
    public void onBidRowClicked(FeedModel feedModel) {
        getIntoBid(
                feedModel.getBidId(), feedModel.getTitle(), feedModel.getCurrency(), feedModel.getStartPrice(), feedModel.getLocation(),
                feedModel.getTags(), feedModel.getCountDown(), feedModel.getProductState(), feedModel.getMoreDetails(),
                feedModel.getSellerId(), feedModel.getCollectionPoint(), feedModel.getPaymentMethod()
        );
    }

    @Override
    public void onRowLongClicked(View view, FeedModel feedModel) {
        showPopupMenu(view, feedModel.getBidId(), (int) feedModel.getStartPrice(), feedModel.getCountDown(), feedModel.getTitle(), feedModel.getSellerId());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        super.onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the adapter recycles every row, which stops their countdowns.
        recyclerView.setAdapter(null);
    }


    /**
     * Showing dropdown menu when user clicks menu (extra) icon or long-clicks a row
     */
    private void showPopupMenu(View view, int bidId, int startPricePass, long bidCountDownPass, String bidTitlePass, int sellerIdPass) {
        // inflate menu
        PopupMenu popup = new PopupMenu(getApplicationContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_feed, popup.getMenu());
        // The listener is given this bid's values when the menu opens, so the chosen item acts on
        // that bid even if the list is refilled meanwhile.
        popup.setOnMenuItemClickListener(new MenuItemClickListener(bidId, startPricePass, bidCountDownPass, bidTitlePass, sellerIdPass));
        popup.show();
    }


    /**
     * An inner class, so it can reach sessionManager, addToWishlist and startActivity on the
     * enclosing activity.
     */
    class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        private long bidCountDown = 0;
        private int bidId, bidStartPrice, sellerId;
        private String bidTitle;

        public MenuItemClickListener(int bidId, int bidStartPrice, long bidCountDown, String bidTitle, int sellerId) {
            this.bidId = bidId;
            this.sellerId = sellerId;
            this.bidStartPrice = bidStartPrice;
            this.bidCountDown = bidCountDown;
            this.bidTitle = bidTitle;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_add_wishlist:
                    addToWishlist(bidId, sessionManager.getUserId());
                    return true;
                case R.id.action_start_bidding:
                    // Bidding opens only when the stored countdown is at least 5000; for example
                    // 4999 shows the expired-bid toast instead.
                    if (bidCountDown >= 5000) {
                        Intent intent = new Intent(getApplicationContext(), BiddingActivity.class);
                        intent.putExtra("BID_ID", bidId);
                        intent.putExtra("SELLER_ID", sellerId);
                        intent.putExtra("BID_START_PRICE", bidStartPrice);
                        intent.putExtra("BID_COUNT_DOWN", bidCountDown);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "This bid has expired but is still on display for reference until your next refresh",
                                Toast.LENGTH_LONG).show();
                    }
                    return true;
                // Passes the id and title that QuestionsActivity reads in its getIntentData.
                case R.id.action_ask_question:
                    Intent intent = new Intent(getApplicationContext(), QuestionsActivity.class);
                    intent.putExtra("BID_ID", bidId);
                    intent.putExtra("BID_TITLE", bidTitle);
                    startActivity(intent);
                    return true;
                // Any other item falls through and returns false, leaving the click unhandled.
                default:
            }
            return false;
        }
    }

    //Add the bid to the user's wishlist
    void addToWishlist(final int bidId, final String userId) {
        // No retry policy is set, so Volley's default applies; the request is queued under the tag
        // "addToWishlist_Req".
        StringRequest stringReq = new StringRequest(Request.Method.POST,
                URLs.ADD_TO_WISHLIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject linkJSONObject = new JSONObject(response);
                    boolean error = linkJSONObject.getBoolean("error");
                    // error_msg is read before the flag is checked, so the server must send it on
                    // success too. Its text is shown either way, and a missing field lands in the
                    // catch with the generic toast.
                    String errorMessage = linkJSONObject.getString("error_msg");
                    if (!error) {
                        Toasts.longToast(errorMessage, getApplicationContext());
                    } else {
                        Toasts.longToast(errorMessage, getApplicationContext());

                    }

                } catch (JSONException e) {
                    Toasts.longToast("Could not add item to Wishlist", getApplicationContext());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only a missing connection is reported; other failures pass without a message.
                if (error instanceof NoConnectionError) {
                    Toasts.longToast("Could not add item to Wishlist. Check your internet connection", getApplicationContext());
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to wishlist url
                Map<String, String> params = new HashMap<>();
                params.put("bid_id", String.valueOf(bidId));
                params.put("user_id", userId);

                return params;
            }

        };

        // Adding request to request queue
        OAApplication.getInstance().addToRequestQueue(stringReq, "addToWishlist_Req");
    }


}
