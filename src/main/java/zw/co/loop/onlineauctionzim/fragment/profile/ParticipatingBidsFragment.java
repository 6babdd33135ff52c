/*
 * Loads the auctions the signed-in user is taking part in from the server and shows them as a grid
 * of cards, with an empty or error panel in place of the grid when there is nothing to show.
 * onCreateView sets things up in a fixed order: session and preferences, empty-state views,
 * adapter, grid, swipe refresh, and then the first request. The callBid response handlers rebuild
 * bidFeedModelList in place. The adapter holds that same list, so a data-set-changed notice is
 * enough to redraw the grid. Taps on cards return through the MainFeedListener callbacks and
 * either open BidDetailActivity with the bid's fields as extras or, when the click-to-zoom
 * preference is on, show an image dialog first.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import zw.co.loop.onlineauctionzim.model.dialog.DialogCategoryModel;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.util.custom.Convert;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;
import zw.co.loop.onlineauctionzim.util.views.GridSpacingItemDecoration;

public class ParticipatingBidsFragment extends Fragment implements MainFeedListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FeedAdapter adapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The adapter receives this list object, and callBid clears and refills it in place, so
     * reassigning the field would leave the adapter showing a stale list.
     */
    private List<FeedModel> bidFeedModelList = new ArrayList<>();
    private SessionManager sessionManager;
    private FloatingActionButton fab;
    private Spinner spin;
    private ImageView imgState;
    private TextView msgState;
    private View rootView;
    private TextView toolbar_text;
    /**
     * Set once in onCreateView and reused by the swipe-refresh and Retry handlers, so each reload
     * asks for the same user.
     */
    private String userId;
    private ImageButton catBtn;
    String selectedCategory;
    List<DialogCategoryModel> list;
    private LinearLayout layoutEmptyState,backgroundLayout;
    private int RESULT_OK = Activity.RESULT_OK;
    private int postType = 0;
    SharedPreferences settingsPrefs;
    /**
     * Read once in initSession, so a changed preference only takes effect the next time the view
     * is created.
     */
    private boolean clickToZoom;
    AlertDialog alertDialog;

    public static DrawerListener drawerListener;

    public Toolbar toolbar;

    public static ParticipatingBidsFragment newIns() {
        return new ParticipatingBidsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sub_my_bids, container, false);

        // Writes a static field shared with MySalesFragment, so whichever fragment created its
        // view last decides the text.
        MySalesFragment.selectionMsg = "Items you're participating in";

        // Must run first, because setSecondRecyclerView reads isTileView from sessionManager and
        // the user id below also comes from it.
        initSession();

        initEmptyState();

        // The adapter is built before the grid so that setSecondRecyclerView can attach it.
        setAdapter();
        setSecondRecyclerView();

        initSwipeRefreshLayout();
        userId = String.valueOf(sessionManager.getUserId());
        // The spinner was turned on in initSwipeRefreshLayout, and the callBid handlers turn it
        // off when this first request ends.
        refreshFeed(userId);

        return rootView;
    }

    void initSession(){
        sessionManager = new SessionManager(getContext());
        // requireNonNull throws if the fragment is not attached to a context at this point.
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(Objects.requireNonNull(getContext()));
        // Defaults to false, so tapping a card image opens the detail screen directly unless the
        // user has enabled zoom.
        clickToZoom = settingsPrefs.getBoolean("pref_click_zoom", false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the adapter recycles every row, which stops their countdowns.
        recyclerView.setAdapter(null);
    }

    void setAdapter() {
        adapter = new FeedAdapter(bidFeedModelList, getActivity(), this,false);
    }

    void setSecondRecyclerView(){
        backgroundLayout = (LinearLayout) rootView.findViewById(R.id.backgroundLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.bid_recyclerView);

        // Tile view gives both the grid and its container the card background colour. Otherwise
        // both are white, so the two always match.
        if (sessionManager.isTileView()){
            recyclerView.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.feed_card_background));
            backgroundLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.feed_card_background));
        }else {
            recyclerView.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
            backgroundLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
        }

        // The same MainActivity.spanView column count goes to the layout manager and the spacing
        // decoration, keeping the gaps in step with the columns.
        RecyclerView.LayoutManager manager = new GridLayoutManager(getContext(), MainActivity.spanView);
        recyclerView.setLayoutManager(manager);
        // Spacing is given in dp and converted to pixels, so at a density of 1.5 the 10 dp gap
        // becomes 15 px.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(MainActivity.spanView, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that changes to the adapter's contents do not change the view's own
        // size, so it can skip a relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    void initSwipeRefreshLayout(){
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Starts in the refreshing state because onCreateView fires the first request right after
        // this setup.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload and the timer run independently. The spinner is hidden after 2000 ms
                // even if the response has not arrived, and the response handlers hide it again
                // when it does.
                refreshFeed(userId);
                // The handler is created in onRefresh, which runs on the main thread, so the
                // delayed hide also runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.white, R.color.app_background);
    }


    void initEmptyState(){
        layoutEmptyState = (LinearLayout) rootView.findViewById(R.id.empty_state);
        imgState = (ImageView) rootView.findViewById(R.id.imgState);
        msgState = (TextView) rootView.findViewById(R.id.msgState);
    }

    /**
     * This sends a GET and expects a "BiddingPosts" array in the response. A missing key or a start
     * price that is not a number in any element aborts the parse and shows a toast with the
     * exception message.
     */
    void callBid(String bidLink) {
        JsonObjectRequest feedReq = new JsonObjectRequest(Request.Method.GET, bidLink, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Clearing first means that if parsing fails partway, the list holds only the
                    // elements parsed before the failure, and the catch block still redraws those.
                    bidFeedModelList.clear();
                    JSONArray jSonArray = response.getJSONArray("BiddingPosts");

                    for (int i = 0; i < jSonArray.length(); i++) {
                        JSONObject jsonObject = jSonArray.getJSONObject(i);

                        FeedModel feedModel = new FeedModel();
                        feedModel.setBidId(Convert.toInt(jsonObject.getString("bid_id")));
                        feedModel.setSellerId(Convert.toInt(jsonObject.getString("seller_id")));
                        feedModel.setTitle(jsonObject.getString("bid_title"));
                        feedModel.setCurrency(jsonObject.getString("bid_currency"));
                        feedModel.setStartPrice(Double.valueOf(jsonObject.getString("bid_start_price")));
                        feedModel.setTags(jsonObject.getString("bid_tags"));
                        feedModel.setLocation(jsonObject.getString("bid_location"));
                        feedModel.setDeadline(jsonObject.getLong("time_ago"));
                        // The two condition fields are joined with " & ", so "New" and "Clean"
                        // become "New & Clean".
                        feedModel.setProductState(jsonObject.getString("new_used") + " & " + jsonObject.getString("clean_damaged"));
                        feedModel.setMoreDetails(jsonObject.getString("item_description"));
                        feedModel.setCollectionPoint(jsonObject.getString("collection_point"));
                        feedModel.setPaymentMethod(jsonObject.getString("payment_method"));
                        feedModel.setWatchers(jsonObject.getString("watchers"));
                        // The stored file name is appended directly to the server image prefix,
                        // with no separator added.
                        feedModel.setImageUrl(URLs.SERVER_IMAGE_STORE + jsonObject.getString("bid_cover_image"));

                        bidFeedModelList.add(feedModel);
                    }
                    // A well-formed response with zero elements hides the grid and shows the
                    // non-error "not participating" panel.
                    if (bidFeedModelList.size() == 0) {
                        EmptyState(true, false);
                    } else {
                        EmptyState(false, false);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    // Redraws from the shared list, which now holds only the freshly parsed
                    // entries.
                    adapter.notifyDataSetChanged();

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    Toasts.shortToast(e.getMessage(), getActivity());
                    adapter.notifyDataSetChanged();
                }
                // The success path has already stopped the spinner. This check covers the catch
                // path, which does not.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a missing connection shows the Retry snackbar. An empty list ("[]") shows
                // "not participating"; every other failure shows the error state.
                if (error instanceof NoConnectionError) {
                    // Hides the grid and shows the error panel before offering Retry.
                    EmptyState(true, true);
                    Snackbar.make(rootView.findViewById(R.id.bid_frag_coordinator), "No Connection Established", Snackbar.LENGTH_LONG).setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reloads for the stored user id and turns the spinner back on.
                            // The callBid handlers turn it off again when that request ends.
                            refreshFeed(userId);
                            swipeRefreshLayout.setRefreshing(true);
                        }
                    }).show();
                    swipeRefreshLayout.setRefreshing(false);
                }else if (error.toString().contains("[]")){
                    EmptyState(true, false);
                }else {
                    EmptyState(true, true);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Each attempt gets a 10 s timeout, with Volley's default retry count and backoff
        // multiplier. Set before queueing, as the network thread may take the request at once.
        feedReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        OAApplication.getInstance().addToRequestQueue(feedReq, "feedReq");
    }

    /**
     * Opens the detail screen with each bid field as an Intent extra. initViewBid's button sends
     * the same extra keys, so both ways into BidDetailActivity deliver identical data.
     */
    void getIntoBid(int bidId, String title, String currency, double startPrice, String city, String tags, long countDown,String productState,String moreDetails,int sellerId,String collectionPoint,String paymentMethod){
        Intent intent = new Intent(getActivity(), BidDetailActivity.class);
        intent.putExtra("BID_ID", bidId);
        intent.putExtra("SELLER_ID", sellerId);
        intent.putExtra("BID_TITLE", title);
        intent.putExtra("BID_CURRENCY", currency);
        // The price is cast to int, which truncates, so 149.99 is sent as 149.
        intent.putExtra("BID_START_PRICE", (int) startPrice);
        intent.putExtra("BID_CITY", city);
        intent.putExtra("BID_TAGS",tags);
        intent.putExtra("BID_COUNT_DOWN",countDown);
        intent.putExtra("PRODUCT_STATE",productState);
        intent.putExtra("MORE_DETAILS",moreDetails);
        intent.putExtra("COLLECTION_POINT",collectionPoint);
        intent.putExtra("PAYMENT_METHOD",paymentMethod);
        startActivity(intent);
        // Called right after startActivity so that the custom enter and exit animations apply to
        // this transition.
        Objects.requireNonNull(getActivity()).overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
    }

    @Override
    public void onImageClicked(View view, FeedModel mBidData) {
        // The preference read in initSession decides whether a card image tap shows the zoom
        // dialog, which also needs the image URL, or goes straight to the detail screen.
        if (clickToZoom){
            initViewBid(mBidData.getBidId(), mBidData.getTitle(), mBidData.getCurrency(), mBidData.getStartPrice(), mBidData.getLocation(), mBidData.getTags(), mBidData.getCountDown(),mBidData.getProductState(),mBidData.getMoreDetails(),mBidData.getSellerId(),mBidData.getCollectionPoint(),mBidData.getPaymentMethod(),mBidData.getImageUrl());
        }else {
            getIntoBid(mBidData.getBidId(), mBidData.getTitle(), mBidData.getCurrency(), mBidData.getStartPrice(), mBidData.getLocation(), mBidData.getTags(), mBidData.getCountDown(),mBidData.getProductState(),mBidData.getMoreDetails(),mBidData.getSellerId(),mBidData.getCollectionPoint(),mBidData.getPaymentMethod());
        }
    }

    void initViewBid(int bidId, String title, String currency, double startPrice, String city, String tags, long countDown,String productState,String moreDetails,int sellerId,String collectionPoint,String paymentMethod,String image){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // Inflated with no parent, because the dialog builder becomes the view's container through
        // setView.
        View view = getLayoutInflater().inflate(R.layout.dialog_view_image, null);
        builder.setView(view);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.bid_thumbnail);
        ImageButton viewBid = (ImageButton) view.findViewById(R.id.viewBid);
        // The dialog's button opens the same detail screen, with the same extras, as getIntoBid.
        viewBid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BidDetailActivity.class);
                intent.putExtra("BID_ID", bidId);
                intent.putExtra("SELLER_ID", sellerId);
                intent.putExtra("BID_TITLE", title);
                intent.putExtra("BID_CURRENCY", currency);
                intent.putExtra("BID_START_PRICE", (int) startPrice);
                intent.putExtra("BID_CITY", city);
                intent.putExtra("BID_TAGS",tags);
                intent.putExtra("BID_COUNT_DOWN",countDown);
                intent.putExtra("PRODUCT_STATE",productState);
                intent.putExtra("MORE_DETAILS",moreDetails);
                intent.putExtra("COLLECTION_POINT",collectionPoint);
                intent.putExtra("PAYMENT_METHOD",paymentMethod);
                startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
            }
        });
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Picasso loads the image asynchronously. Both callbacks hide the progress bar, so it
        // disappears whether the load succeeds or fails.
        Picasso.get().load(image).into(thumbnail, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // Keeps a reference to the most recently shown dialog in the field.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The two flags act independently: activate decides whether the grid or the panel is visible,
     * and hasError picks the icon and message shown in the panel.
     */
    void EmptyState(boolean activate, boolean hasError) {
        if (activate) {
            recyclerView.setVisibility(View.GONE);
            layoutEmptyState.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            layoutEmptyState.setVisibility(View.GONE);
        }
        if (hasError){
            imgState.setImageResource(R.drawable.baseline_sync_problem_24);
            msgState.setText("Failed to retrieve bids. Swipe down to refresh");
        }else {
            imgState.setImageResource(R.drawable.baseline_tv_off_24);
            msgState.setText("You are currently not participating in any bids");
            // getDimension returns pixels, hence the COMPLEX_UNIT_PX unit. The null check skips
            // resizing when the fragment is no longer attached to an activity.
            if (getActivity()!=null) msgState.setTextSize(TypedValue.COMPLEX_UNIT_PX, Objects.requireNonNull(getActivity()).getResources().getDimension(R.dimen.activity_padding));
        }
    }

    /**
     * A tap anywhere on the row always opens the detail screen, regardless of the zoom preference.
     */
    @Override
    public void onBidRowClicked(FeedModel mBidData) {
        getIntoBid(mBidData.getBidId(), mBidData.getTitle(), mBidData.getCurrency(), mBidData.getStartPrice(), mBidData.getLocation(), mBidData.getTags(), mBidData.getCountDown(),mBidData.getProductState(),mBidData.getMoreDetails(),mBidData.getSellerId(),mBidData.getCollectionPoint(),mBidData.getPaymentMethod());
    }

    /**
     * Long-press and the more button give the same toast, because this list offers no actions on a
     * bid.
     */
    @Override
    public void onRowLongClicked(View view, FeedModel mBidData) {
        Toasts.longToast("No options available",getContext());
    }

    @Override
    public void onMoreClicked(View view, FeedModel mBidData) {
        Toasts.longToast("No options available",getContext());
    }

    void raiseCustomToast(String message) {
        // The custom layout is inflated with the view found under rootView as its parent. The
        // toast is placed top-centre, shifted 40 px across and 205 px down.
        View layout = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) rootView.findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);
        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 40, 205);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    //Helper functions
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * The id is appended directly to the base URL, so an id of "42" produces the base URL followed
     * by 42.
     */
    void refreshFeed(String id) {
        callBid(URLs.PARTICIPATING_BIDS_URL + id);
    }
}
