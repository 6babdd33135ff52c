/*
 * Lists the auctions the signed-in user has won and lets them open an item or call its seller.
 * onCreateView builds the session, empty-state views, adapter, grid and swipe-to-refresh, then
 * fetches the list through refreshFeed, which hands a URL to callBid. callBid sends a Volley GET,
 * refills bidFeedModelList in place and chooses between the list and the empty-state panel through
 * EmptyState. The adapter reports taps back through the MainFeedListener methods, which open
 * BidDetailActivity, show an image preview dialog, or show a popup menu whose call action leads
 * through initCall to makeCall. The swipe spinner is started on creation and stopped by the
 * response, by the error handler, or two seconds after a manual refresh.
 */
package zw.co.loop.onlineauctionzim.fragment.profile;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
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
import zw.co.loop.onlineauctionzim.util.custom.Convert;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;
import zw.co.loop.onlineauctionzim.util.views.GridSpacingItemDecoration;
import zw.co.loop.onlineauctionzim.util.views.SecondaryDividerItemDecoration;

/**
 * A simple {@link Fragment} subclass.
 */
public class BidsWonFragment extends Fragment implements MainFeedListener {

    private View rootView;
    private RecyclerView recyclerView;
    private TextView msgState;
    private ImageView imgState;
    private LinearLayout layoutEmptyState, backgroundLayout;
    private SessionManager sessionManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView.LayoutManager mLayoutManager;
    private FeedAdapter adapter;

    /**
     * Set from the session in onCreateView and reused by the swipe and Retry handlers, so each
     * refresh asks for the same user.
     */
    private String userId;

    /**
     * Read once per view creation from the "pref_click_zoom" setting, default false; a change in
     * settings takes effect the next time the view is built.
     */
    private boolean clickToZoom;
    private ImageButton catBtn;
    SharedPreferences settingsPrefs;
    AlertDialog alertDialog;

    public static DrawerListener drawerListener;

    public Toolbar toolbar;
    /**
     * The adapter is built over this list, which callBid clears and refills in place; the field is
     * never reassigned.
     */
    private List<FeedModel> bidFeedModelList = new ArrayList<>();

    public static BidsWonFragment newIns() {
        return new BidsWonFragment();
    }

    public BidsWonFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sub_my_bids, container, false);
        // Writes a shared static on MySalesFragment, so its value is whatever the last fragment to
        // create its view set.
        MySalesFragment.selectionMsg = "Items you've won";
        // The order matters: the session must exist before setSecondRecyclerView reads isTileView,
        // the adapter before it is attached, and the empty-state and swipe views before
        // refreshFeed's callbacks touch them.
        initSession();
        initEmptyState();
        setAdapter();
        setSecondRecyclerView();
        initSwipeRefreshLayout();
        // Stored before refreshFeed so later refreshes reuse it without asking the session again.
        userId = String.valueOf(sessionManager.getUserId());
        refreshFeed(userId);
        return rootView;
    }

    void initSession(){
        sessionManager = new SessionManager(getContext());
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(Objects.requireNonNull(getContext()));
        // requireNonNull throws if the fragment has no context, so this must run while attached,
        // as it does from onCreateView.
        clickToZoom = settingsPrefs.getBoolean("pref_click_zoom", false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the adapter recycles every row, which stops their countdowns.
        recyclerView.setAdapter(null);
    }

    void setAdapter(){
        adapter = new FeedAdapter(bidFeedModelList, getActivity(), this, false);
    }

    void setSecondRecyclerView() {
        backgroundLayout = rootView.findViewById(R.id.backgroundLayout);
        recyclerView = rootView.findViewById(R.id.bid_recyclerView);
        // Tile view uses the card background colour for both the list and the layout behind it;
        // otherwise both are white, so they never show different colours.
        if (sessionManager.isTileView()){
            recyclerView.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.feed_card_background));
            backgroundLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.feed_card_background));
        }else {
            recyclerView.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
            backgroundLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
        }
        // The column count comes from MainActivity.spanView, and the same count goes to the
        // spacing decoration so the gaps line up with the columns.
        mLayoutManager = new GridLayoutManager(getContext(), MainActivity.spanView);
        recyclerView.setLayoutManager(mLayoutManager);
        // dpToPx(10) is 10dp in pixels, e.g. 20px on a density-2.0 screen.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(MainActivity.spanView, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that data changes don't alter its own size, so a full
        // notifyDataSetChanged doesn't trigger a re-measure of the view.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    void setSecondRecyclerViewAside() {
        recyclerView = rootView.findViewById(R.id.bid_recyclerView);
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SecondaryDividerItemDecoration(getContext(), R.drawable.recyclerview_divider_bidding));
        recyclerView.setAdapter(adapter);
    }

    void initSwipeRefreshLayout(){
        // SWIPE REFRESH LAYOUT
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // Starts the spinner at once because onCreateView fires the first fetch right after this.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Re-fetches with the stored userId; the response handler may stop the
                        // spinner before the delayed stop below runs.
                        refreshFeed(userId);

                        // A no-argument Handler posts to the thread that created it, here the main
                        // thread, so the spinner is stopped on the UI thread after 2000 ms whether
                        // or not the request has finished.
                        new Handler().postDelayed(new Runnable() {
                            @Override public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }, 2000);
                    }
                }
        );
        swipeRefreshLayout.setColorSchemeResources(R.color.white, R.color.app_background);
    }

    void initEmptyState(){
        //EMPTY STATE INITIALIZATION
        layoutEmptyState = rootView.findViewById(R.id.empty_state);
        imgState = rootView.findViewById(R.id.imgState);
        msgState = rootView.findViewById(R.id.msgState);
    }

    /**
     * Fetches the won-bids JSON for url and rebuilds the list from its "BiddingPosts" array; the
     * list, the empty state and the spinner are updated in both the success and the error
     * listener.
     */
    void callBid(String url){
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Cleared before parsing so each response replaces the rows instead of
                    // appending to them.
                    bidFeedModelList.clear();
                    // getJSONArray throws JSONException if the key is absent or not an array,
                    // which lands in the catch with an empty list.
                    JSONArray array = response.getJSONArray("BiddingPosts");

                    for (int i = 0; i < array.length(); i++){
                        JSONObject details = array.getJSONObject(i);
                        FeedModel feedModel = new FeedModel();
                        // Every field is read as a string and converted here; a missing key throws
                        // JSONException and a non-numeric price throws NumberFormatException from
                        // Double.valueOf, both caught below.
                        feedModel.setBidId(Convert.toInt(details.getString("bid_id")));
                        feedModel.setSellerId(Convert.toInt(details.getString("seller_id")));
                        feedModel.setTitle(details.getString("bid_title"));
                        feedModel.setCurrency(details.getString("bid_currency"));
                        feedModel.setStartPrice(Double.valueOf(details.getString("bid_start_price")));
                        feedModel.setTags(details.getString("bid_tags"));
                        feedModel.setLocation(details.getString("bid_location"));
                        // getLong accepts a JSON number or a numeric string.
                        feedModel.setDeadline(details.getLong("time_ago"));
                        // Joins two fields with " & ", e.g. "Used" and "Clean" give "Used &
                        // Clean".
                        feedModel.setProductState(details.getString("new_used") + " & " + details.getString("clean_damaged"));
                        feedModel.setMoreDetails(details.getString("item_description"));
                        feedModel.setCollectionPoint(details.getString("collection_point"));
                        feedModel.setPaymentMethod(details.getString("payment_method"));
                        feedModel.setSellerPhoneNumber(details.getString("seller_phone_number"));
                        feedModel.setSellerName(details.getString("seller_name"));
                        feedModel.setWatchers(details.getString("watchers"));
                        // The stored name is appended to the server image prefix to form the full
                        // image URL.
                        feedModel.setImageUrl(URLs.SERVER_IMAGE_STORE + details.getString("bid_cover_image"));
                        bidFeedModelList.add(feedModel);
                    }

                    // An empty array means no wins: show the empty panel with the no-wins message,
                    // not the error one.
                    if (bidFeedModelList.size() == 0){
                        EmptyState(true, false);
                    }  else {
                        EmptyState(false, false);
                    }

                    swipeRefreshLayout.setRefreshing(false);

                    adapter.notifyDataSetChanged();

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    // If rows were parsed before the failure the list stays visible; the error
                    // image and text go onto the empty panel, which stays hidden in that case.
                    EmptyState(bidFeedModelList.size() == 0, true);
                    adapter.notifyDataSetChanged();
                }

                // This runs after the try/catch, so the spinner also stops when a missing or
                // mistyped key throws partway through the loop. Rows parsed before that key stay
                // in the list and are shown.
                if (swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A missing connection gets the error image, the failure message and a Retry
                // action. Retry starts the same request for the stored userId and shows the
                // spinner again. An empty list ("[]") shows the plain empty state, any other
                // error the failure message.
                if (error instanceof NoConnectionError){
                    EmptyState(true, true);
                    Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.bid_frag_coordinator), "No Connection Established", Snackbar.LENGTH_LONG)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    refreshFeed(userId);
                                    swipeRefreshLayout.setRefreshing(true);
                                }
                            });
                    snackbar.show();
                    // Stops the spinner here as well, since Retry turns it back on.
                    swipeRefreshLayout.setRefreshing(false);
                }else if (error.toString().contains("[]")){
                    EmptyState(true, false);
                }else {
                    EmptyState(true, true);
                }
                if (swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // ADDING RETRY POLICY, before the request is queued
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the "feedReq" tag through the application-wide queue.
        OAApplication.getInstance().addToRequestQueue(jsonReq , "feedReq");
    }

    /**
     * Opens BidDetailActivity with the bid's fields as twelve extras under fixed keys.
     */
    void getIntoBid(int bId, String bTitle, String bCurrency, double bStartPrice, String bCity, String bTags, long bCountDown, String productState, String moreDetails, int sellerId, String collectionPoint, String paymentMethod){
        Intent intent = new Intent(getActivity(), BidDetailActivity.class);
        intent.putExtra("BID_ID", bId);
        intent.putExtra("SELLER_ID", sellerId);
        intent.putExtra("BID_TITLE", bTitle);
        intent.putExtra("BID_CURRENCY", bCurrency);
        // Cast to int, so the fractional part is dropped: 49.99 is passed as 49.
        intent.putExtra("BID_START_PRICE", (int) bStartPrice);
        intent.putExtra("BID_CITY", bCity);
        intent.putExtra("BID_TAGS", bTags);
        intent.putExtra("BID_COUNT_DOWN", bCountDown);
        intent.putExtra("PRODUCT_STATE", productState);
        intent.putExtra("MORE_DETAILS", moreDetails);
        intent.putExtra("COLLECTION_POINT", collectionPoint);
        intent.putExtra("PAYMENT_METHOD", paymentMethod);
        startActivity(intent);
        // Called after startActivity so the custom enter and exit animations replace the default
        // transition; requireNonNull throws if the fragment is detached.
        Objects.requireNonNull(getActivity()).overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
    }

    @Override
    public void onImageClicked(View view, FeedModel feedModel) {
        // With click-to-zoom on, a tap on the image shows the preview dialog first; otherwise it
        // goes straight to the detail screen, as a row tap does.
        if (clickToZoom){
            initViewBid(feedModel.getBidId(), feedModel.getTitle(), feedModel.getCurrency(), feedModel.getStartPrice(),feedModel.getLocation(), feedModel.getTags(),feedModel.getCountDown(), feedModel.getProductState(), feedModel.getMoreDetails(), feedModel.getSellerId(), feedModel.getCollectionPoint(), feedModel.getPaymentMethod(), feedModel.getImageUrl());
        }else {
            getIntoBid(feedModel.getBidId(), feedModel.getTitle(), feedModel.getCurrency(), feedModel.getStartPrice(),feedModel.getLocation(), feedModel.getTags(),feedModel.getCountDown(), feedModel.getProductState(), feedModel.getMoreDetails(), feedModel.getSellerId(), feedModel.getCollectionPoint(), feedModel.getPaymentMethod());
        }
    }

    /**
     * Shows the cover image in a dialog; its viewBid button opens the detail screen with the same
     * extras and price truncation as getIntoBid.
     */
    void initViewBid(int bId, String bTitle, String bCurrency, double bStartPrice, String bCity, String bTags, long bCountDown, String productState, String moreDetails, int sellerId, String collectionPoint, String paymentMethod, String bImagePath){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_view_image, null);
        builder.setView(dialogView);

        ImageView bidImage = (ImageView) dialogView.findViewById(R.id.bid_thumbnail);
        final ImageButton viewBid = dialogView.findViewById(R.id.viewBid);
        viewBid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BidDetailActivity.class);
                intent.putExtra("BID_ID", bId);
                intent.putExtra("SELLER_ID", sellerId);
                intent.putExtra("BID_TITLE", bTitle);
                intent.putExtra("BID_CURRENCY", bCurrency);
                intent.putExtra("BID_START_PRICE", (int) bStartPrice);
                intent.putExtra("BID_CITY", bCity);
                intent.putExtra("BID_TAGS", bTags);
                intent.putExtra("BID_COUNT_DOWN", bCountDown);
                intent.putExtra("PRODUCT_STATE", productState);
                intent.putExtra("MORE_DETAILS", moreDetails);
                intent.putExtra("COLLECTION_POINT", collectionPoint);
                intent.putExtra("PAYMENT_METHOD", paymentMethod);
                startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
            }
        });
        final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progress_bar);

        // The progress bar is hidden on both success and failure so it never keeps spinning over a
        // missing image.
        Picasso.get().load(bImagePath).into(bidImage, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                progressBar.setVisibility(View.GONE);
            }
        });

        // Kept in the alertDialog field, which holds the latest dialog shown.
        alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    public void onMoreClicked(View view, FeedModel feedModel) {
        // Both the more button and a long press open the same seller popup.
        showPopupMenu(view, feedModel.getSellerName(), feedModel.getSellerPhoneNumber());
    }

    @Override
    public void onBidRowClicked(FeedModel feedModel) {
        getIntoBid(feedModel.getBidId(), feedModel.getTitle(), feedModel.getCurrency(), feedModel.getStartPrice(),feedModel.getLocation(), feedModel.getTags(),feedModel.getCountDown(), feedModel.getProductState(), feedModel.getMoreDetails(), feedModel.getSellerId(), feedModel.getCollectionPoint(), feedModel.getPaymentMethod());
    }

    @Override
    public void onRowLongClicked(View view, FeedModel feedModel) {
        showPopupMenu(view, feedModel.getSellerName(), feedModel.getSellerPhoneNumber());
    }

    /**
     * The first flag picks which of the list and the empty panel is visible; the second
     * independently picks the error or no-wins image and text, e.g. (true, true) hides the list
     * and shows the failure message.
     */
    void EmptyState(boolean Emptystate, boolean isError){
        if (Emptystate){
            recyclerView.setVisibility(View.GONE);
            layoutEmptyState.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            layoutEmptyState.setVisibility(View.GONE);
        }
        if (isError){
            imgState.setImageResource(R.drawable.baseline_sync_problem_24);
            msgState.setText("Failed to retrieve bids. Swipe down to refresh");
        }else {
            imgState.setImageResource(R.drawable.ic_shopping_basket);
            msgState.setText("You haven't won any items yet. Items won will dissapear after 2 weeks");
            // The text size is changed only in the no-wins branch and only while attached to an
            // activity.
            if (getActivity() != null){
                msgState.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.activity_padding));
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels for the current screen and rounds to the
     * nearest int, e.g. 10dp at density 1.5 gives 15.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    void refreshFeed(String userId){
        // The user id is appended directly to the won-bids URL, e.g. "42" ends the URL with "42".
        callBid(URLs.BIDS_WON_URL + userId);
    }

    private void showPopupMenu(View view, String sellerName, String sellerPhone) {
        // inflate menu
        PopupMenu popup = new PopupMenu(getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_bid_won_detail, popup.getMenu());
        // The listener captures the tapped row's seller name and phone, so each popup acts on its
        // own row.
        popup.setOnMenuItemClickListener(new MenuItemClickListener(sellerName, sellerPhone));
        popup.show();
    }

    /**
     * Handles only the call-seller item, returning true to consume it; any other item returns
     * false and is left to other handlers.
     */
    class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        private String sellerPhone;
        private String sellerName;
        public MenuItemClickListener(String sellerName, String sellerPhone) {
            this.sellerPhone = sellerPhone;
            this.sellerName = sellerName;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_call_seller:
                    initCall(sellerName, sellerPhone);
                    return true;

                default:
            }
            return false;
        }
    }

    void initCall(String sellerName, String sellerPhone){
        // Needs a name longer than one character and a phone longer than three; otherwise a toast
        // reports missing details. A null name or phone throws here.
        if (sellerName.length() > 1 && sellerPhone.length() > 3){
            // Splits on single spaces and shows the first piece, e.g. "First Last" gives "First";
            // a name starting with a space gives an empty first piece.
            String firstName[] = sellerName.split(" ");
            if (getContext() != null){
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("The seller's name is " + firstName[0]);
                builder.setPositiveButton("Call", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The number is only dialled after the user confirms; Cancel just closes
                        // the dialog.
                        makeCall(sellerPhone);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        } else {
            Toasts.longToast("Seller details not found", getContext());
        }
    }
    /**
     * Does nothing while detached; otherwise needs more than three characters before building a
     * tel: URI.
     */
    public void makeCall(String phoneNumber){
        if (getActivity() != null && getContext() != null){
            if (phoneNumber.length() > 3){
                // ACTION_CALL dials without the dialer's confirmation screen, which is why
                // CALL_PHONE must be granted first.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                // Without the permission, this asks for it with request code 101 and returns
                // without starting the call in this pass.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CALL_PHONE},
                            101);
                } else {
                    startActivity(callIntent);
                }
            } else {
                Toasts.longToast("Number not found", getContext());
            }

        }
    }
}
