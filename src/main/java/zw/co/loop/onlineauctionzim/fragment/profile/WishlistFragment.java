/*
 * Loads the signed-in user's wishlist from the server and shows it as a grid of auction cards,
 * with an empty or error panel when there is nothing to show. onCreateView sets things up in a
 * fixed order: session and preferences, empty-state views, adapter, grid, and pull-to-refresh. It
 * then reads the user id and calls refreshFeed. refreshFeed builds the wishlist URL and hands it
 * to callBid, whose Volley response refills bidFeedModelList in place and switches between the
 * grid and the empty panel. Card clicks come back through the MainFeedListener callbacks and open
 * the detail screen or an image preview, and the popup menu's remove action POSTs to the server
 * and reloads the list on success.
 */
package zw.co.loop.onlineauctionzim.fragment.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

import zw.co.loop.onlineauctionzim.BidDetailActivity;
import zw.co.loop.onlineauctionzim.MainActivity;
import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.adapter.FeedAdapter;
import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.interfaces.DrawerListener;
import zw.co.loop.onlineauctionzim.interfaces.MainFeedListener;
import zw.co.loop.onlineauctionzim.model.FeedModel;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.session.SessionModel;
import zw.co.loop.onlineauctionzim.util.custom.Convert;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;
import zw.co.loop.onlineauctionzim.util.views.GridSpacingItemDecoration;

/**
 * Passed as the listener to FeedAdapter in setAdapter, so the onImageClicked, onMoreClicked,
 * onBidRowClicked and onRowLongClicked callbacks below handle taps on the wishlist cards.
 */
public class WishlistFragment extends Fragment implements MainFeedListener {

    private TextView toolbar_text;
    private Spinner spin;
    private FloatingActionButton fab;
    public Toolbar toolbar;
    private ImageButton catBtn;
    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;
    private FeedAdapter adapter;
    /**
     * callBid clears and refills this one list instance rather than reassigning it, then calls
     * notifyDataSetChanged on the adapter that was constructed with it.
     */
    private List<FeedModel> bidFeedModelList = new ArrayList<>();
    private RecyclerView.LayoutManager mLayoutManager;

    private View rootView;
    private ImageView imgState;
    private TextView msgState;
    private LinearLayout layoutEmptyState, backgroundLayout;

    private int RESULT_OK = Activity.RESULT_OK;

    /**
     * Holds the user id as a string, set in onCreateView before the first refresh. onResume, the
     * swipe and Retry handlers and the popup's remove action all read it at the moment they run.
     */
    private String userId;
    SharedPreferences settingsPrefs;
    /**
     * Read once in initSession from "pref_click_zoom", defaulting to false. onImageClicked uses it
     * to choose between the preview dialog and going straight to the detail screen.
     */
    private boolean clickToZoom;
    /**
     * Holds the most recently created image preview dialog, replaced each time initViewBid runs.
     */
    AlertDialog alertDialog;
    private SessionManager sessionManager;

    public static DrawerListener drawerListener;

    public WishlistFragment() {
    }

    public static WishlistFragment newIns() {
        return new WishlistFragment();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_sub_my_bids, container, false);

        // This order matters. setSecondRecyclerView reads sessionManager, so initSession must come
        // first. It also attaches the adapter, so setAdapter must precede it. userId must be set
        // before refreshFeed builds the URL.
        initSession();

        initEmptyState();

        setAdapter();

        setSecondRecyclerView();

        initSwipeRefreshLayout();

        userId = String.valueOf(new SessionModel(getContext()).getUserId());

        refreshFeed(userId);

        return rootView;
    }

    @Override
    public void onResume() {
        // Reloads each time the fragment becomes visible again, for example after returning from
        // BidDetailActivity. On first display this runs in addition to the call made in
        // onCreateView.
        refreshFeed(userId);

        super.onResume();
    }

    void initSession() {
        sessionManager = new SessionManager(getContext());
        // requireNonNull throws a NullPointerException if the fragment is not attached to a
        // context when this runs.
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(Objects.requireNonNull(getContext()));
        clickToZoom = settingsPrefs.getBoolean("pref_click_zoom", false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the adapter recycles every row, which stops their countdowns.
        recyclerView.setAdapter(null);
    }

    void setAdapter() {
        adapter = new FeedAdapter(bidFeedModelList, getActivity(), this, false);
    }

    void setSecondRecyclerView() {
        backgroundLayout = (LinearLayout) rootView.findViewById(R.id.backgroundLayout);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.bid_recyclerView);

        // Tile view paints both the list and the layout behind it with the card background colour;
        // otherwise both are white.
        if (sessionManager.isTileView()) {
            recyclerView.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.feed_card_background));
            backgroundLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.feed_card_background));
        } else {
            recyclerView.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
            backgroundLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
        }

        // The column count comes from the static MainActivity.spanView. The same count goes to
        // GridSpacingItemDecoration so the spacing matches the columns; dpToPx(10) gives 20 px on
        // a density-2.0 screen.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), MainActivity.spanView);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(MainActivity.spanView, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that its own size does not change when items are added or
        // removed, so it skips a re-layout on each change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    void initSwipeRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Starts the spinner before the first load; callBid's listeners turn it off when the
        // response or error arrives.
        swipeRefreshLayout.setRefreshing(true);

        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.colorAccent));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFeed(userId);

                // Hides the spinner after 2000 ms even if the request has not yet answered;
                // callBid also clears it when the reply lands, whichever comes first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });

        // Sets the colours of the spinning arrow; the circle behind it is set to colorAccent
        // above.
        swipeRefreshLayout.setColorSchemeResources(R.color.white, R.color.app_background);
    }

    void initEmptyState() {
        layoutEmptyState = (LinearLayout) rootView.findViewById(R.id.empty_state);
        imgState = (ImageView) rootView.findViewById(R.id.imgState);
        msgState = (TextView) rootView.findViewById(R.id.msgState);
    }

    /**
     * GETs the given URL and rebuilds the list from its "BiddingPosts" array. A missing key or
     * field, or a start price that is not a number, shows the exception's message as a toast.
     */
    void callBid(String url) {

        // A GET with a null body. Volley delivers both listeners on the main thread, so they can
        // touch views directly.
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Clearing first makes a reload replace the old items rather than append to
                    // them. If parsing fails partway, the list keeps the items parsed before the
                    // failure, and the catch notifies the adapter so the rows match.
                    bidFeedModelList.clear();

                    JSONArray feedArray = response.getJSONArray("BiddingPosts");

                    for (int i = 0; i < feedArray.length(); i++) {

                        final JSONObject feedObj = feedArray.getJSONObject(i);
                        final FeedModel item = new FeedModel();

                        item.setBidId(Convert.toInt(feedObj.getString("bid_id")));
                        item.setSellerId(Convert.toInt(feedObj.getString("seller_id")));
                        item.setTitle(feedObj.getString("bid_title"));
                        item.setCurrency(feedObj.getString("bid_currency"));
                        // Double.valueOf throws NumberFormatException for a non-numeric price such
                        // as "N/A", which lands in the catch below.
                        item.setStartPrice(Double.valueOf(feedObj.getString("bid_start_price")));
                        item.setTags(feedObj.getString("bid_tags"));
                        item.setLocation(feedObj.getString("bid_location"));
                        item.setDeadline(feedObj.getLong("time_ago"));

                        // productState will be new/clean etc
                        final String newUsed = feedObj.getString("new_used");
                        final String cleanDamaged = feedObj.getString("clean_damaged");
                        // Joins the two condition strings with " & "; for example, "Used" and
                        // "Clean" become "Used & Clean".
                        final String productState = newUsed + " & " + cleanDamaged;
                        item.setProductState(productState);

                        item.setMoreDetails(feedObj.getString("item_description"));
                        item.setCollectionPoint(feedObj.getString("collection_point"));
                        item.setPaymentMethod(feedObj.getString("payment_method"));
                        item.setWatchers(feedObj.getString("watchers"));
                        // The stored file name is appended directly to the image base URL, with no
                        // separator added here.
                        item.setImageUrl(URLs.SERVER_IMAGE_STORE + feedObj.getString("bid_cover_image"));

                        // add our data to array
                        bidFeedModelList.add(item);
                    }

                    // Chooses the plain empty panel when the array has no entries, and shows the
                    // grid otherwise.
                    if (bidFeedModelList.size() == 0) {
                        EmptyState(true, false);
                    } else {
                        EmptyState(false, false);
                    }

                    swipeRefreshLayout.setRefreshing(false);

                    // notify data changes to list adapter
                    adapter.notifyDataSetChanged();

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    // The toast shows the exception's own message, such as a JSONException naming
                    // the missing key.
                    Toasts.shortToast(e.getMessage(), getActivity());
                    adapter.notifyDataSetChanged();
                }

                // Also reached after an exception, so the spinner never keeps running after a
                // parse failure.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError gets the sync-problem message and a Retry snackbar. An empty
                // list ("[]") shows the plain empty-wishlist state; timeouts, server errors and
                // any other failure show the sync-problem message.
                if (error instanceof NoConnectionError) {

                    EmptyState(true, true);

                    // The snackbar is anchored to the coordinator view in this layout. Its Retry
                    // action reloads and turns the spinner back on, and the next response turns it
                    // off again.
                    Snackbar.make(rootView.findViewById(R.id.bid_frag_coordinator), "No Connection Established", Snackbar.LENGTH_LONG)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    refreshFeed(userId);
                                    swipeRefreshLayout.setRefreshing(true);
                                }
                            }).show();

                    // Clears the spinner right after the snackbar is shown, so it only spins again
                    // if Retry is tapped.
                    swipeRefreshLayout.setRefreshing(false);

                } else if (error.toString().contains("[]")) {
                    EmptyState(true, false);
                } else {
                    EmptyState(true, true);
                }

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }


                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Time out in 10 seconds; set before the request is queued
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The retry policy above allows one retry. Volley's default backoff multiplier of 1
        // doubles the timeout, so the first attempt waits 10 s and the retry 20 s before the error
        // listener receives a TimeoutError.
        OAApplication.getInstance().addToRequestQueue(jsonReq, "feedReq");
    }

    /**
     * Packs the card's values into the extras BidDetailActivity reads and starts it. initViewBid's
     * button builds the same extras, so a key added here must also be added there.
     */
    void getIntoBid(int bidId, String title, String currency, double startPrice, String city, String tags, long countDown, String productState, String moreDetails, int sellerId, String collectionPoint, String paymentMethod) {
        final Intent bid_intent = new Intent(getActivity(), BidDetailActivity.class);

        bid_intent.putExtra("BID_ID", bidId);
        bid_intent.putExtra("SELLER_ID", sellerId);
        bid_intent.putExtra("BID_TITLE", title);
        bid_intent.putExtra("BID_CURRENCY", currency);
        // The cast truncates the price, so 149.99 is sent as 149.
        bid_intent.putExtra("BID_START_PRICE", (int) startPrice);
        bid_intent.putExtra("BID_CITY", city);
        bid_intent.putExtra("BID_TAGS", tags);
        bid_intent.putExtra("BID_COUNT_DOWN", countDown);
        bid_intent.putExtra("PRODUCT_STATE", productState);
        bid_intent.putExtra("MORE_DETAILS", moreDetails);
        bid_intent.putExtra("COLLECTION_POINT", collectionPoint);
        bid_intent.putExtra("PAYMENT_METHOD", paymentMethod);

        startActivity(bid_intent);
        // Called after startActivity so the custom enter and exit animations replace the default
        // transition. It throws if the fragment has already been detached from its activity.
        Objects.requireNonNull(getActivity()).overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
    }

    @Override
    public void onImageClicked(View view, FeedModel feedModel) {
        // When the zoom preference is on, an image tap opens a preview dialog; otherwise it goes
        // straight to the detail screen, just like a row tap.
        if (clickToZoom) {
            initViewBid(feedModel.getBidId(),feedModel.getTitle(), feedModel.getCurrency(), feedModel.getStartPrice(), feedModel.getLocation(), feedModel.getTags(), feedModel.getCountDown(), feedModel.getProductState(), feedModel.getMoreDetails(), feedModel.getSellerId(), feedModel.getCollectionPoint(), feedModel.getPaymentMethod(), feedModel.getImageUrl());
        } else {
            getIntoBid(feedModel.getBidId(), feedModel.getTitle(), feedModel.getCurrency(), feedModel.getStartPrice(), feedModel.getLocation(), feedModel.getTags(), feedModel.getCountDown(), feedModel.getProductState(), feedModel.getMoreDetails(), feedModel.getSellerId(), feedModel.getCollectionPoint(), feedModel.getPaymentMethod());
        }
    }

    /**
     * Shows the cover image in a dialog with a progress bar and a button that opens the detail
     * screen. The dialog is not dismissed when that button starts the activity.
     */
    void initViewBid(int bidId, String title, String currency, double startPrice, String city, String tags, long countDown, String productState, String moreDetails, int sellerId, String collectionPoint, String paymentMethod, String imageUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        LayoutInflater inflater = getLayoutInflater();
        // The root is null because the dialog supplies the parent when setView is applied.
        View dialogLayout = inflater.inflate(R.layout.dialog_view_image, null);
        builder.setView(dialogLayout);
        ImageView imgView = dialogLayout.findViewById(R.id.bid_thumbnail);
        ImageButton viewBid = (ImageButton) dialogLayout.findViewById(R.id.viewBid);
        viewBid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent bid_intent = new Intent(getActivity(), BidDetailActivity.class);

                bid_intent.putExtra("BID_ID", bidId);
                bid_intent.putExtra("SELLER_ID", sellerId);
                bid_intent.putExtra("BID_TITLE", title);
                bid_intent.putExtra("BID_CURRENCY", currency);
                // Truncated to int here as well, matching getIntoBid.
                bid_intent.putExtra("BID_START_PRICE", (int) startPrice);
                bid_intent.putExtra("BID_CITY", city);
                bid_intent.putExtra("BID_TAGS", tags);
                bid_intent.putExtra("BID_COUNT_DOWN", countDown);
                bid_intent.putExtra("PRODUCT_STATE", productState);
                bid_intent.putExtra("MORE_DETAILS", moreDetails);
                bid_intent.putExtra("COLLECTION_POINT", collectionPoint);
                bid_intent.putExtra("PAYMENT_METHOD", paymentMethod);

                startActivity(bid_intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
            }
        });

        final ProgressBar progressBar = (ProgressBar) dialogLayout.findViewById(R.id.progress_bar);
        // Picasso loads the image asynchronously. The progress bar is hidden on both success and
        // failure, so a failed load leaves an empty image view with no spinner.
        Picasso.get().load(imageUrl).into(imgView, new Callback() {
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
        // Only the bid id is passed on, because removing from the wishlist needs nothing else from
        // the card.
        showPopupMenu(view, feedModel.getBidId());
    }

    private void showPopupMenu(View view, int bidId) {
        // inflate menu
        PopupMenu popup = new PopupMenu(getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_wishlist, popup.getMenu());
        // A new listener is created for each popup, carrying the id of the card that was tapped.
        popup.setOnMenuItemClickListener(new MenuItemClickListener(bidId));
        popup.show();
    }

    @Override
    public void onBidRowClicked(FeedModel feedModel) {
        getIntoBid(feedModel.getBidId(),
                feedModel.getTitle(),
                feedModel.getCurrency(),
                feedModel.getStartPrice(),
                feedModel.getLocation(),
                feedModel.getTags(),
                feedModel.getCountDown(),
                feedModel.getProductState(),
                feedModel.getMoreDetails(),
                feedModel.getSellerId(),
                feedModel.getCollectionPoint(),
                feedModel.getPaymentMethod());
    }

    @Override
    public void onRowLongClicked(View view, FeedModel feedModel) {
        // Long press has no actions on this screen; it only shows a toast.
        Toasts.longToast("No options available", getContext());
    }

    /**
     * Click listener for popup menu items
     */
    class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        /**
         * The id of the bid whose popup menu was opened, fixed when the menu is built.
         */
        private int bidId;

        public MenuItemClickListener(int bidId) {
            this.bidId = bidId;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only the remove item is handled, and it returns true to mark the click consumed. Any
            // other id falls through and returns false.
            switch (item.getItemId()) {
                case R.id.action_remove_from_wishlist:
                    // Passes the fragment's current userId field, read when the item is clicked.
                    removeFromWishlist(bidId, userId);
                    return true;
                default:
            }
            return false;
        }
    }

    /**
     * Handling empty states
     */
    void EmptyState(boolean show, boolean isError) {
        // The show flag swaps which of the grid and the empty panel is visible, and isError picks
        // the icon and text. When called as (false, false) for a non-empty list, the hidden
        // panel's text is still updated.
        if (show) {
            recyclerView.setVisibility(View.GONE);
            layoutEmptyState.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            layoutEmptyState.setVisibility(View.GONE);
        }

        // The text size is changed only on the empty-wishlist branch. A later failure
        // message keeps whatever size was last set.
        if (isError) {
            imgState.setImageResource(R.drawable.baseline_sync_problem_24);
            msgState.setText("Failed to retrieve wishlist. Swipe down to refresh");
        } else {
            imgState.setImageResource(R.drawable.ic_remove_shopping);

            msgState.setText("No items in your wishlist. Add an item to get notified 15-25 minutes before its bidding ends");

            if (getActivity() != null) {
                // getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX to
                // avoid scaling it a second time. The call is skipped when the fragment has no
                // activity.
                msgState.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.activity_padding));
            }
        }

    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // Scales dp by the screen density and rounds to the nearest pixel; 10 dp at density 3.0
        // gives 30.0, returned as 30.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Refreshing user feed
     */
    void refreshFeed(String userId) {
        // The user id is appended directly to the wishlist base URL; an id of "42" requests the
        // base URL followed by "42".
        callBid(URLs.MY_WISHLIST_URL + userId);
    }

    /**
     * POSTs bid_id and user_id and expects JSON with "error" and "error_msg". On success the
     * message is shown and the wishlist reloads. A failed request shows a toast, which asks to
     * check the connection on NoConnectionError.
     */
    void removeFromWishlist(final int bidId, final String userId) {
        // A form POST whose body comes from getParams below; the server is expected to reply with
        // a JSON object as text.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.REMOVE_FROM_WISHLIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);

                            // getBoolean throws a JSONException when the key is missing or not a
                            // boolean (org.json also accepts the strings "true" and "false"). That
                            // exception leads to the generic failure toast.
                            boolean error = obj.getBoolean("error");
                            String msg = obj.getString("error_msg");

                            // The server's message is shown in both cases, but only a success
                            // reloads the list, so the removed card disappears after the next
                            // response.
                            if (!error) {
                                Toasts.longToast(msg, getContext());
                                refreshFeed(userId);
                            } else {
                                Toasts.longToast(msg, getContext());
                            }
                        } catch (JSONException e) {
                            Toasts.longToast("Could not remove item from Wishlist", getContext());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError) {
                            Toasts.longToast("Could not remove item from Wishlist. Check your internet connection", getContext());
                        } else {
                            Toasts.longToast("Could not remove item from Wishlist", getContext());
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The values are sent as form fields, with the bid id turned into its decimal
                // string.
                params.put("bid_id", String.valueOf(bidId));
                params.put("user_id", userId);

                return params;
            }
        };

        // No retry policy is set here, so this request uses Volley's default timeout and retry
        // settings rather than the 10-second policy used for loading the list.
        OAApplication.getInstance().addToRequestQueue(stringRequest, "removeFromWishlistReq");
    }
}
