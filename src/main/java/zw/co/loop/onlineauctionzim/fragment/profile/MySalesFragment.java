/*
 * Shows the signed-in user's sales in a grid, loaded with Volley from a per-user URL, with
 * swipe-to-refresh and an empty or error panel in place of the list when there is nothing to show.
 * onCreateView builds the views in a fixed order and then calls refreshFeed, which hands the URL
 * to callBid; callBid refills bidFeedModelList in place and notifies the adapter. The adapter
 * reports taps through the MainFeedListener methods, which open BidDetailActivity, an image
 * preview dialog or a popup menu for deleting a sale or looking up its winner. The winner lookup
 * stores the name, phone and a found flag in fields that setSnackBar then reads to decide whether
 * to offer a CALL action, which makeCall places after a CALL_PHONE permission check.
 */
package zw.co.loop.onlineauctionzim.fragment.profile;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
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
 * Acts as the MainFeedListener for its own FeedAdapter, so every row, image and overflow tap on a
 * sale lands in this class.
 */
public class MySalesFragment extends Fragment implements MainFeedListener {

    private SessionManager sessionManager;
    private FloatingActionButton fab;
    SharedPreferences settingsPrefs;
    private View rootView;
    public Toolbar toolbar;
    /**
     * Rows shown by the adapter; callBid clears and refills this same list object instead of
     * assigning a new one, then calls notifyDataSetChanged.
     */
    private List<FeedModel> bidFeedModelList = new ArrayList<>();
    private FeedAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private Spinner spin;
    AlertDialog alertDialog;

    private LinearLayout backgroundLayout;

    //Empty State Views
    private LinearLayout layoutEmptyState;
    private ImageView imgState;
    private TextView msgState;

    /**
     * Filled in onCreateView from SessionModel; the swipe, retry and post-delete refreshes read
     * this field when they run rather than receiving the id as an argument.
     */
    private String userId;
    /**
     * Written by getWinner's response handler and read by setSnackBar and its CALL action, so they
     * only hold the most recent lookup.
     */
    String winnerName, winnerPhone;
    /**
     * Must be set before setSnackBar is called, since that method checks it to decide whether the
     * snackbar gets a CALL action.
     */
    boolean winnerFound = false;

    private TextView toolbar_text;
    private ImageButton catBtn;

    private int RESULT_OK = Activity.RESULT_OK;
    /**
     * Read once in initSession; a change to the preference applies only when the view is created
     * again.
     */
    private boolean clickToZoom;

    /**
     * Public and static, so it is shared by every instance; onCreateView sets it to the sales
     * caption each time the view is created.
     */
    public static String selectionMsg;

    public static MySalesFragment newIns(){
        MySalesFragment fragment = new MySalesFragment();
        return fragment;
    }

    public static DrawerListener drawerListener;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of the setup calls below matters: initSession creates sessionManager before
        // setSecondRecyclerView reads the tile setting, setAdapter builds the adapter before
        // setSecondRecyclerView attaches it, and initSwipeRefreshLayout must run before
        // refreshFeed because the response handlers call swipeRefreshLayout.
        rootView = inflater.inflate(R.layout.fragment_sub_my_bids, container, false);
        selectionMsg = "Items you've sold";
        initSession();
        initEmptyState();
        setAdapter();
        setSecondRecyclerView();
        initSwipeRefreshLayout();

        // The numeric user id becomes the suffix of the feed URL in refreshFeed, so id 42 requests
        // MY_BIDS_URL followed by "42".
        userId = String.valueOf(new SessionModel(getContext()).getUserId());
        refreshFeed(userId);

        return rootView;
    }

    @Override
    public void onResume() {
        // Reloads the list each time the fragment comes back to the foreground, so a sale changed
        // on the detail screen shows its new state here.
        refreshFeed(userId);
        super.onResume();
    }

    void initSession(){
        sessionManager = new SessionManager(getContext());
        // requireNonNull throws if the fragment is not attached to a context; onCreateView calls
        // this method while attached.
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(Objects.requireNonNull(getContext()));

        clickToZoom = settingsPrefs.getBoolean("pref_click_zoom", false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the adapter recycles every row, which stops their countdowns.
        recyclerView.setAdapter(null);
    }

    void setAdapter(){
        adapter = new FeedAdapter(bidFeedModelList, getActivity(), this, true);
    }

    void setSecondRecyclerView() {
        backgroundLayout = rootView.findViewById(R.id.backgroundLayout);
        recyclerView = rootView.findViewById(R.id.bid_recyclerView);
        // Tile view gets the card background colour on both the list and its container; any other
        // mode gets white on both, so the two never differ.
        if(sessionManager.isTileView()) {
            recyclerView.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.feed_card_background));
            backgroundLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.feed_card_background));
        }else {
            recyclerView.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
            backgroundLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
        }
        // The column count comes from MainActivity.spanView at creation time, and the spacing
        // decoration uses the same count so gaps line up with the columns.
        GridLayoutManager manager = new GridLayoutManager(getContext(), MainActivity.spanView);
        recyclerView.setLayoutManager(manager);
        // A spacing of 10 dp becomes 20 px on a display with density 2.0 and 15 px at 1.5, through
        // dpToPx.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(MainActivity.spanView, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);
    }

    void initSwipeRefreshLayout(){
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // Shows the spinner straight away, because onCreateView starts the first load right after
        // this method returns.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFeed(userId);
                // Stops the spinner after 2000 ms even if the request is still running; the
                // response handlers also stop it when the request ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });

        swipeRefreshLayout.setColorSchemeResources(
                R.color.white,
                R.color.app_background
        );
    }


    void initEmptyState(){
        layoutEmptyState = rootView.findViewById(R.id.empty_state);
        imgState = rootView.findViewById(R.id.imgState);
        msgState = rootView.findViewById(R.id.msgState);
    }


    /**
     * Fetches the feed JSON and rebuilds the list; every outcome either shows the list or the
     * empty panel and turns the spinner off.
     */
    void callBid(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Clearing comes first, so if a row fails to parse halfway through, the rows
                    // read before it stay in the list and the catch block notifies the adapter to
                    // show them.
                    bidFeedModelList.clear();
                    // Each element of the "BiddingPosts" array becomes one FeedModel; a missing
                    // key raises JSONException and a malformed start price raises
                    // NumberFormatException, both caught below.
                    JSONArray obj = response.getJSONArray("BiddingPosts");
                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject bidObj = obj.getJSONObject(i);
                        FeedModel feedModel = new FeedModel();

                        //Bid Details
                        feedModel.setBidId(Convert.toInt(bidObj.getString("bid_id")));
                        feedModel.setSellerId(Convert.toInt(bidObj.getString("seller_id")));
                        feedModel.setTitle(bidObj.getString("bid_title"));
                        feedModel.setCurrency(bidObj.getString("bid_currency"));
                        feedModel.setStartPrice(Double.valueOf(bidObj.getString("bid_start_price")));
                        feedModel.setTags(bidObj.getString("bid_tags"));
                        feedModel.setLocation(bidObj.getString("bid_location"));
                        feedModel.setDeadline(bidObj.getLong("time_ago"));
                        // The two condition fields are joined with " & ", so values "A" and "B"
                        // give "A & B".
                        feedModel.setProductState(bidObj.getString("new_used") + " & " + bidObj.getString("clean_damaged"));
                        feedModel.setMoreDetails(bidObj.getString("item_description"));
                        feedModel.setCollectionPoint(bidObj.getString("collection_point"));
                        feedModel.setPaymentMethod(bidObj.getString("payment_method"));
                        feedModel.setWatchers(bidObj.getString("watchers"));
                        // Only the cover image file name comes from the server; the image store
                        // prefix is prepended here to make the full URL that Picasso loads.
                        feedModel.setImageUrl(URLs.SERVER_IMAGE_STORE + bidObj.getString("bid_cover_image"));
                        bidFeedModelList.add(feedModel);
                    }
                    // Decides which panel is visible: no rows shows the plain empty message, any
                    // rows shows the grid.
                    if (bidFeedModelList.size() == 0){
                        EmptyState(true, false);
                    }else{
                        EmptyState(false, false);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    Toasts.shortToast(e.getMessage(), getActivity());
                    adapter.notifyDataSetChanged();
                }
                // Makes sure the spinner also stops on the exception path, which skips the call
                // above.
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a missing connection shows a Retry action. An empty list ("[]") shows the
                // plain empty state, any other failure the error icon.
                if (error instanceof NoConnectionError){
                    //empty state
                    EmptyState(true, true);
                    // Retry restarts the same user's feed request and turns the spinner back on
                    // until that request finishes.
                    Snackbar.make(rootView.findViewById(R.id.bid_frag_coordinator), "No Connection Established", Snackbar.LENGTH_LONG)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    refreshFeed(userId);
                                    swipeRefreshLayout.setRefreshing(true);
                                }
                            }).show();
                    swipeRefreshLayout.setRefreshing(false);
                }else {
                    if (error.toString().contains("[]")){
                        EmptyState(true, false);
                    }else {
                        EmptyState(true, true);
                    }
                }
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Each attempt times out after 10000 ms, with Volley's default retry count and backoff
        // multiplier. Set before queueing, as the network thread may take the request at once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag "feedReq" is the one the request is filed under in the application's queue.
        OAApplication.getInstance().addToRequestQueue(jsonObjectRequest, "feedReq");
    }

    /**
     * Copies the sale's fields into intent extras under fixed keys for BidDetailActivity; the same
     * keys are used by initViewBid's button.
     */
    void getIntoBid(int bidId, String title, String currency, double price,
                    String city, String tags, long countDown, String productState,
                    String moreDetails, int sellerId, String collectionPoint,
                    String paymentMethod){

        Intent intent = new Intent(getActivity(), BidDetailActivity.class);
        intent.putExtra("BID_ID", bidId);
        intent.putExtra("SELLER_ID", sellerId);
        intent.putExtra("BID_TITLE", title);
        intent.putExtra("BID_CURRENCY", currency);
        // The start price is passed as an int, so 12.75 arrives as 12.
        intent.putExtra("BID_START_PRICE", (int) price);
        intent.putExtra("BID_CITY", city);
        intent.putExtra("BID_TAGS", tags);
        intent.putExtra("BID_COUNT_DOWN", countDown);
        intent.putExtra("PRODUCT_STATE", productState);
        intent.putExtra("MORE_DETAILS", moreDetails);
        intent.putExtra("COLLECTION_POINT", collectionPoint);
        intent.putExtra("PAYMENT_METHOD", paymentMethod);

        startActivity(intent);
        // The transition override follows startActivity so it applies to the activity just
        // launched.
        Objects.requireNonNull(getActivity()).overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
    }

    @Override
    public void onImageClicked(View view, FeedModel feedModel) {
        // The click-to-zoom preference chooses between a preview dialog that has a button to the
        // detail screen and opening the detail screen directly.
        if(clickToZoom){
            initViewBid(
                    feedModel.getBidId(),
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
                    feedModel.getPaymentMethod(),
                    feedModel.getImageUrl()
            );
        }else {
            getIntoBid(
                    feedModel.getBidId(),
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
                    feedModel.getPaymentMethod()
            );
        }
    }

    /**
     * Builds an image preview dialog for one sale; its button starts BidDetailActivity with the
     * same extras that getIntoBid sends.
     */
    void initViewBid(int bidId, String title, String currency, double price,
                     String city, String tags, long countDown, String productState, String details,
                     int sellerId, String collectionPoint, String paymentMethod, String image){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        // The inflated layout supplies the thumbnail, the button that opens the sale and the
        // progress bar used while the image loads.
        View viewImage = getLayoutInflater().inflate(R.layout.dialog_view_image, null);
        dialogBuilder.setView(viewImage);

        ImageView thumbNail = viewImage.findViewById(R.id.bid_thumbnail);
        ImageButton getBid = viewImage.findViewById(R.id.viewBid);

        getBid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BidDetailActivity.class);
                intent.putExtra("BID_ID", bidId);
                intent.putExtra("SELLER_ID", sellerId);
                intent.putExtra("BID_TITLE", title);
                intent.putExtra("BID_CURRENCY", currency);
                intent.putExtra("BID_START_PRICE", (int) price);
                intent.putExtra("BID_CITY", city);
                intent.putExtra("BID_TAGS", tags);
                intent.putExtra("BID_COUNT_DOWN", countDown);
                intent.putExtra("PRODUCT_STATE", productState);
                intent.putExtra("MORE_DETAILS", details);
                intent.putExtra("COLLECTION_POINT", collectionPoint);
                intent.putExtra("PAYMENT_METHOD", paymentMethod);

                startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
            }
        });

        ProgressBar progressBar = viewImage.findViewById(R.id.progress_bar);
        // The progress bar is hidden on success and on failure, so a broken image URL leaves an
        // empty thumbnail rather than a spinner that never stops.
        Picasso.get().load(image).into(thumbNail, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                progressBar.setVisibility(View.GONE);
            }
        });

        // The field keeps the most recently shown dialog; each call replaces it.
        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onMoreClicked(View v, FeedModel feedModel) {
        // A count-down above 5000 counts as a sale still running and gets only a toast; 5000 or
        // less opens the menu, so 5000 shows the menu and 5001 does not.
        if(feedModel.getCountDown() > 5000){
            Toasts.longToast("No options for ongoing sale", getContext());
        }else{
            showPopupMenu(v, feedModel.getBidId());
        }
    }

    /**
     * Each popup gets its own listener holding the bid id, so the delete or winner action targets
     * the row that was tapped.
     */
    private void showPopupMenu(View view, int bidId) {
        // inflate menu
        PopupMenu popup = new PopupMenu(getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_mysales, popup.getMenu());

        popup.setOnMenuItemClickListener(new MenuItemClickListener(bidId));
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        private int bidId;

        public MenuItemClickListener(int bid){
            this.bidId = bid;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returns true for the two handled items; any other item id returns false.
            switch (item.getItemId()) {
                case R.id.action_delete:
                    deleteSale(this.bidId);
                    return true;
                case R.id.action_view_winner:
                    getWinner(this.bidId);
                    return true;
                default:

            }
            return false;
        }
    }

    /**
     * Row taps always open the detail screen, whatever the click-to-zoom setting.
     */
    @Override
    public void onBidRowClicked(FeedModel feedModel) {
        getIntoBid(
                feedModel.getBidId(),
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
                feedModel.getPaymentMethod()
        );
    }

    @Override
    public void onRowLongClicked(View view, FeedModel feedModel) {
        Toasts.longToast("No options available", getContext());
    }

    /**
     * The two flags are independent: show picks between the grid and the panel, and error picks
     * the panel's icon and text. callBid uses (true, false) for no sales, (true, true) for a
     * failed load and (false, false) for a filled list.
     */
    void EmptyState(boolean show, boolean error){
        if(show){
            recyclerView.setVisibility(View.GONE);
            layoutEmptyState.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            layoutEmptyState.setVisibility(View.GONE);
        }
        if(error){
            imgState.setImageResource(R.drawable.baseline_sync_problem_24);
            msgState.setText("Failed to retrieve bids. Swipe down to refresh");
        }else{
            imgState.setImageResource(R.drawable.ic_shopping_basket);
            msgState.setText("You haven't sold any products yet");
        }
    }

    /**
     * Inflates the custom toast layout and shows it for a long duration at the top, centred
     * horizontally, offset by 40 px across and 205 px down.
     */
    void raiseCustomToast(String msg){
        View view = getLayoutInflater().inflate(
                R.layout.custom_toast, rootView.findViewById(R.id.toast_layout_root)
        );
        TextView message = view.findViewById(R.id.text);
        message.setText(msg);

        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 40, 205);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        // Converts using the current display density and rounds to the nearest pixel, so 10 dp at
        // density 1.75 gives 17.5, rounded to 18.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    void refreshFeed(String userId){
        // The feed URL is the base URL with the user id appended directly.
        callBid(URLs.MY_BIDS_URL + userId);
    }

    /**
     * Posts the bid id as the form field "bid_id" to the delete endpoint and expects a JSON reply
     * with a boolean "error" and a matching message field.
     */
    void deleteSale(int bidId){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URLs.DELETE_SALE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ServerResponse) {
                        try {
                            JSONObject jsonObject = new JSONObject(ServerResponse);
                            boolean error = jsonObject.getBoolean("error");
                            // On success the toast shows the server's message and the feed is
                            // reloaded, so the deleted sale disappears; on a reported error only
                            // the server's error message is shown.
                            if (!error) {
                                String successMsg = jsonObject.getString("success_msg");
                                Toasts.longToast(successMsg, getContext());
                                refreshFeed(userId);
                            } else {
                                String errorMsg = jsonObject.getString("error_msg");
                                Toasts.longToast(errorMsg, getContext());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasts.longToast(e.getMessage(), getContext());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any Volley failure, whatever its cause, shows this same connection
                        // message.
                        Toasts.longToast("Could not delete your sale. Check your internet connection", getContext());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Overriding getParams makes Volley send the map as the form-encoded POST body.
                Map<String, String> params = new HashMap<>();
                params.put("bid_id", String.valueOf(bidId));

                return params;
            }
        };
        OAApplication.getInstance().addToRequestQueue(stringRequest, "reqDeleteSale_mySalesFragment");
    }

    /**
     * Requests the winner for one bid by appending its id to the winner URL, then shows the result
     * in a snackbar or a toast.
     */
    void getWinner(int bidId){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, URLs.GET_SALE_WINNER + bidId, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray obj = response.getJSONArray("BiddingPosts");
                    // An empty array returns early with a toast and does not call setSnackBar.
                    if (obj.length() == 0) {
                        Toasts.longToast("No winner found for your product", getContext());
                        return;
                    }
                    // If the array has several entries, each one overwrites the fields, so the
                    // last entry's name and phone are shown.
                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject bidObj = obj.getJSONObject(i);
                        winnerName = bidObj.getString("winner");
                        winnerPhone = bidObj.getString("phone_number");
                    }

                    // Set before setSnackBar so that the snackbar adds the CALL action for this
                    // winner's phone.
                    winnerFound = true;
                    setSnackBar(
                            "Winner name: "+ winnerName,
                            winnerPhone,
                            Snackbar.LENGTH_LONG
                    );
                } catch (JSONException e) {
                    winnerFound = false;
                    // Only an exception message containing "[]" produces a toast; any other parse
                    // error clears the flag and shows nothing.
                    if (e.getMessage().contains("[]")){
                        Toasts.longToast("No winner found for your product", getContext());
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                winnerFound = false;
                // The null check keeps contains from being called on a missing message; a null or
                // other message shows "Details not found", and because winnerFound is false that
                // snackbar has no CALL action.
                if (error.getMessage() != null && error.getMessage().contains("[]")){
                    Toasts.longToast("No winner found for your product", getContext());
                }else{
                    setSnackBar("Details not found", "", Snackbar.LENGTH_LONG);
                }
            }
        });

        OAApplication.getInstance().addToRequestQueue(jsonObjectRequest, "fetchWinner_Req");
    }

    void setSnackBar(String winner, final String phone, int duration){
        // The snackbar is anchored to the coordinator layout in this fragment's view, so it needs
        // the view that onCreateView inflated.
        Snackbar snackBar = Snackbar.make(rootView.findViewById(R.id.bid_frag_coordinator), winner, duration);
        View sbView = snackBar.getView();
        // Colours are applied only while the fragment has a context; when detached the snackbar
        // keeps its default colours.
        if(getContext() != null){
            sbView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_background));
        }
        TextView txt = sbView.findViewById(R.id.snackbar_text);
        if(getContext() != null){
            txt.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }
        // Allows up to five lines so a long winner name is not cut to the default length.
        txt.setMaxLines(5);
        if (winnerFound){
            snackBar.setAction("CALL", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    makeCall(phone);
                }
            });
        }
        snackBar.show();
    }

    /**
     * Builds an ACTION_CALL intent with a "tel:" URI and starts it only when the CALL_PHONE
     * permission is already granted.
     */
    public void makeCall(String num){
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + num));

        // Does nothing when the fragment is detached, since both the permission check and the
        // request need an activity and a context.
        if(getActivity() != null && getContext() != null){
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // When the permission is missing this branch only requests it with request code
                // 101; this method does not place the call in that case.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 101);
            }else {
                startActivity(callIntent);
            }
        }
    }

}
