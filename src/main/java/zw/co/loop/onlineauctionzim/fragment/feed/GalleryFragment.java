/*
 * Shows a grid of auction listings fetched as JSON from the gallery endpoint, and opens a
 * listing's detail screen when a tile is tapped. onCreateView builds the adapter, the empty-state
 * views, the grid and swipe-to-refresh, then starts the first load. loadGallery refills the shared
 * galleryModelList and then notifies the adapter. Results and failures both pass through
 * EmptyState, which switches between the grid and a message panel. Tapping a tile calls back into
 * onClick, which unpacks the model into the extras of a BidDetailActivity intent.
 */
package zw.co.loop.onlineauctionzim.fragment.feed;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import zw.co.loop.onlineauctionzim.BidDetailActivity;
import zw.co.loop.onlineauctionzim.MainActivity;
import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.adapter.GalleryAdapter;
import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.interfaces.GalleryListener;
import zw.co.loop.onlineauctionzim.model.GalleryModel;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.util.custom.Convert;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;
import zw.co.loop.onlineauctionzim.util.views.GridSpacingItemDecoration;

public class GalleryFragment extends Fragment implements GalleryListener {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Passed to the adapter in setAdapter. loadGallery clears and refills this same object rather
     * than replacing it, then calls notifyDataSetChanged.
     */
    private List<GalleryModel> galleryModelList = new ArrayList<>();
    private GalleryAdapter adapter;
    private LinearLayout layoutEmptyState;
    private ImageView imgState;
    private TextView msgState;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static GalleryFragment newIns(){
        return new GalleryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery,container,false);

        // Order matters here. The adapter must exist before setRecyclerView attaches it, and the
        // empty-state and refresh views must be looked up before loadGallery's callbacks use them.
        setAdapter();
        initEmptyState();
        setRecyclerView();
        initSwipeToRefresh();
        loadGallery(URLs.LOAD_GALLERY);

        return rootView;
    }

    void initSwipeToRefresh(){
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat
                .getColor(Objects.requireNonNull(getContext()), R.color.colorAccent));
        swipeRefreshLayout.setColorSchemeResources(R.color.white,R.color.app_background);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGallery(URLs.LOAD_GALLERY);
                // A refresh reloads the gallery and also stops the spinner after two seconds,
                // whatever happens to the request. A response that arrives first stops it sooner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },2000);
            }
        });

        // Shows the spinner for the initial load started in onCreateView. The response or error
        // callback turns it off.
        swipeRefreshLayout.setRefreshing(true);
    }

    void setAdapter(){
        adapter = new GalleryAdapter(galleryModelList,getContext(),this);
    }

    /**
     * Packs one listing into a BidDetailActivity intent under fixed extra keys, then starts it.
     * The parameters are positional and several are Strings, so a swapped argument still compiles;
     * callers must keep the order, with sellerId tenth.
     */
    void getIntoBid(int bidId, String bidTitle, String bidCurrency, double bidStartPrice, String bidCity, String bidTags, long countDown, String productState, String moreDetails, int sellerId, String collectionPoint, String paymentMethod){
        Intent intent = new Intent(getContext(), BidDetailActivity.class);
        intent.putExtra("BID_ID",bidId);
        intent.putExtra("SELLER_ID",sellerId);
        intent.putExtra("BID_TITLE",bidTitle);
        intent.putExtra("BID_CURRENCY",bidCurrency);
        // The cast drops the fraction, so a start price of 149.99 is sent as 149.
        intent.putExtra("BID_START_PRICE",(int)bidStartPrice);
        intent.putExtra("BID_CITY",bidCity);
        intent.putExtra("BID_TAGS",bidTags);
        intent.putExtra("BID_COUNT_DOWN",countDown);
        intent.putExtra("PRODUCT_STATE",productState);
        intent.putExtra("MORE_DETAILS",moreDetails);
        intent.putExtra("COLLECTION_POINT",collectionPoint);
        intent.putExtra("PAYMENT_METHOD",paymentMethod);
        startActivity(intent);
        // Called right after startActivity, so these animations replace the default transition for
        // this launch.
        getActivity().overridePendingTransition(R.animator.activity_enter,R.animator.activity_exit);
    }

    /**
     * Fetches the gallery with a GET and rebuilds galleryModelList from its BiddingPosts array.
     * Every field is read as required, so a missing key or an unparsable number throws and lands
     * in the catch.
     */
    void loadGallery(String url){
        JsonObjectRequest loadGalleryReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The list is cleared before parsing. A failure partway leaves only the
                    // listings read before the bad entry, and these are still shown because
                    // notifyDataSetChanged runs after the try.
                    galleryModelList.clear();
                    JSONArray jsonArray=response.getJSONArray("BiddingPosts");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        GalleryModel galleryModel = new GalleryModel();

                        galleryModel.setUrl(URLs.SERVER_IMAGE_STORE + jsonObject.getString("image_url"));
                        galleryModel.setBidId(Convert.toInt(jsonObject.getString("bid_id")));
                        galleryModel.setSellerId(Convert.toInt(jsonObject.getString("seller_id")));
                        galleryModel.setBidTitle(jsonObject.getString("bid_title"));
                        galleryModel.setBidCurrency(jsonObject.getString("bid_currency"));
                        galleryModel.setBidStartPrice(Double.valueOf(jsonObject.getString("bid_start_price")));
                        galleryModel.setBidTags(jsonObject.getString("bid_tags"));
                        galleryModel.setBidCity(jsonObject.getString("bid_location"));
                        galleryModel.setBidCountDown(jsonObject.getLong("time_ago"));
                        // Joins two server fields: new_used "Used" and clean_damaged "Clean" give
                        // "Used & Clean".
                        galleryModel.setProductState(jsonObject.getString("new_used") + " & " + jsonObject.getString("clean_damaged"));
                        galleryModel.setMoreDetails(jsonObject.getString("item_description"));
                        galleryModel.setCollectionPoint(jsonObject.getString("collection_point"));
                        galleryModel.setPaymentMethod(jsonObject.getString("payment_method"));

                        galleryModelList.add(galleryModel);
                    }
                    // An empty array shows the empty-gallery message; any rows show the grid
                    // instead.
                    if (galleryModelList.size()==0)
                    {
                        EmptyState(true,false);
                    }
                    else {
                        EmptyState(false,false);
                    }

                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception je) {
                    // The catch takes any Exception, including a NumberFormatException from the
                    // price, and shows its message. The empty state is left as it was.
                    swipeRefreshLayout.setRefreshing(false);
                    Toasts.longToast(je.getMessage(),getContext());
                }

                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No connection shows the sync-problem panel and a toast. An error whose text
                // contains [] is treated as an empty gallery. Any other error keeps the current
                // views and only stops the spinner.
                if (error instanceof NoConnectionError){
                    EmptyState(true,true);
                    Toasts.longToast("Ensure you have an active internet connection", getContext());
                }
                else if (error.toString().contains("[]")){
                    EmptyState(true, false);
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Each attempt gets a 10-second timeout, with Volley's default retry count and backoff. Set
        // before the request is queued.
        loadGalleryReq.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        OAApplication.getInstance().addToRequestQueue(loadGalleryReq,"loadGalleryReq");
    }

    void setRecyclerView(){
        recyclerView = rootView.findViewById(R.id.gallery_rV);
        recyclerView.setHasFixedSize(true);
        // The column count comes from the static MainActivity.spanView. The same count goes to the
        // spacing decoration so the gutters line up with the columns.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(MainActivity.spanView,StaggeredGridLayoutManager.VERTICAL);
        // Lets the layout move items between columns to close gaps left as tiles of different
        // heights shift.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(MainActivity.spanView, dpToPx(2), true));
        // The pool keeps no views of type 0, so each holder of that type is discarded when it
        // scrolls off, and new holders are created.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0,0);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Scales dp by the display density and rounds the result. For example, 2dp at density 2.75 is
     * 5.5, which rounds to 6 pixels.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public void onClick(GalleryModel galleryModel) {
        // Forwards each field in getIntoBid's parameter order.
        getIntoBid(galleryModel.getBidId(),galleryModel.getBidTitle(),galleryModel.getBidCurrency(),galleryModel.getBidStartPrice(),
                galleryModel.getBidCity(),galleryModel.getBidTags(),galleryModel.getBidCountDown(),galleryModel.getProductState(),
                galleryModel.getMoreDetails(),galleryModel.getSellerId(),galleryModel.getCollectionPoint(),galleryModel.getPaymentMethod());
    }

    void initEmptyState(){
        layoutEmptyState = rootView.findViewById(R.id.empty_state);
        imgState = rootView.findViewById(R.id.imgState);
        msgState = rootView.findViewById(R.id.msgState);
    }
    /**
     * The two flags are independent: _show picks whether the grid or the panel is visible, and
     * sync picks the icon and text. Callers use (true,true) for no connection, (true,false) for an
     * empty gallery and (false,false) for data. The text is set even while the panel is hidden.
     */
    void EmptyState(boolean _show,boolean sync){
        if (_show){
            recyclerView.setVisibility(View.GONE);
            layoutEmptyState.setVisibility(View.VISIBLE);
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
            layoutEmptyState.setVisibility(View.GONE);
        }
        if (sync){
            imgState.setImageResource(R.drawable.baseline_sync_problem_24);
            msgState.setText("Failed to retrieve images. Swipe down to refresh");
        }
        else {
            imgState.setImageResource(R.drawable.ic_no_images);
            msgState.setText("Gallery is empty at the moment");
        }
    }
}
