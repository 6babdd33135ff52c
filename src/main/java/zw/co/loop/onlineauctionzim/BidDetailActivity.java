/*
 * Builds the detail screen from intent extras, fetches the post's picture URLs by bid id into the
 * image pager, and runs a one-second countdown from BID_COUNT_DOWN. The countDown field is shared
 * state: the timer rewrites it on every tick, and the bidding action reads it both to decide
 * whether bidding may start and to pass the remaining time on to BiddingActivity. post() sends
 * bid_id and the session user id to a URL. onCreate uses it to record a visit, and the wishlist
 * action uses it to add the post.
 */
package zw.co.loop.onlineauctionzim;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.co.loop.onlineauctionzim.adapter.FeedAdapter;
import zw.co.loop.onlineauctionzim.adapter.TagAdapter;
import zw.co.loop.onlineauctionzim.adapter.images.SlidingImageAdapter_Secondary;
import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.model.SlidingImageModel;
import zw.co.loop.onlineauctionzim.model.TagModel;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;

/**
 * One post in full: the fields its caller passes as extras, its pictures, the time left, and the
 * feed row menu's actions (bid, ask, wishlist) in the toolbar. Opening it counts as a visit.
 */
public class BidDetailActivity extends AppCompatActivity {

    /**
     * Each of these is 0 when the caller left out its extra.
     */
    private int bidId, sellerId, startPrice;
    /**
     * Milliseconds left. It starts from the extra and is overwritten by the timer, so later reads
     * see the current remaining time rather than the value the screen opened with.
     */
    private long countDown;
    private String title;
    /**
     * The pager's adapter is given this list. loadImages clears and refills this same instance
     * rather than replacing it, then notifies the adapter.
     */
    private final List<SlidingImageModel> images = new ArrayList<>();
    private ViewPager pager;
    /**
     * Kept so onDestroy can cancel it; otherwise it would keep ticking and writing to the deadline
     * view after the screen has gone.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid_detail);
        GalleryActivity.setUpToolbar(this, getIntent().getStringExtra("BID_TITLE"));

        Intent intent = getIntent();
        bidId = intent.getIntExtra("BID_ID", 0);
        sellerId = intent.getIntExtra("SELLER_ID", 0);
        startPrice = intent.getIntExtra("BID_START_PRICE", 0);
        // With no extra this is 0, so the timer finishes at once, shows EXPIRED and the bidding
        // action is refused.
        countDown = intent.getLongExtra("BID_COUNT_DOWN", 0);
        title = intent.getStringExtra("BID_TITLE");

        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.starting_price)).setText(intent.getStringExtra("BID_CURRENCY") + startPrice);
        ((TextView) findViewById(R.id.city)).setText(intent.getStringExtra("BID_CITY"));
        ((TextView) findViewById(R.id.product_state)).setText(intent.getStringExtra("PRODUCT_STATE"));
        ((TextView) findViewById(R.id.more_details)).setText(intent.getStringExtra("MORE_DETAILS"));
        ((TextView) findViewById(R.id.collection_point)).setText(intent.getStringExtra("COLLECTION_POINT"));
        // ",Cash,Transfer" reads "Cash, Transfer"
        String payment = intent.getStringExtra("PAYMENT_METHOD");
        ((TextView) findViewById(R.id.payment_method)).setText(payment == null ? "" : payment.replaceFirst("^,", "").replace(",", ", "));

        List<TagModel> tags = new ArrayList<>();
        // Tags arrive as one comma-separated string, for example "phone, samsung", which becomes
        // the two tags "phone" and "samsung" after trimming.
        for (String tag : String.valueOf(intent.getStringExtra("BID_TAGS")).split(",")) {
            tags.add(new TagModel(tag.trim()));
        }
        RecyclerView tagsRecyclerView = findViewById(R.id.tagsRecyclerView);
        // One horizontal row, so the tags sit side by side and scroll sideways.
        tagsRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        tagsRecyclerView.setAdapter(new TagAdapter(tags, getApplicationContext()));

        pager = findViewById(R.id.pager_);
        pager.setAdapter(new SlidingImageAdapter_Secondary(this, images));
        CirclePageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // The radius is 4 dp converted to pixels; on a screen of density 2 this gives 8 px.
        indicator.setRadius(4 * getResources().getDisplayMetrics().density);

        final TextView deadline = findViewById(R.id.deadline);
        // Counts down from the remaining milliseconds in one-second ticks.
        timer = new CountDownTimer(countDown, 1000) {
            @Override
            public void onTick(long l) {
                // Stored so the options menu checks, and forwards, the live remaining time.
                countDown = l;
                deadline.setText(FeedAdapter.formatMilliSecondsToTime(l));
            }

            @Override
            public void onFinish() {
                // Zero keeps the 5000 ms check in onOptionsItemSelected failing from now on.
                countDown = 0;
                deadline.setText("EXPIRED");
            }
        }.start();

        loadImages();
        // A null toast key means the reply is ignored. onCreate runs again whenever the activity
        // is recreated, so each run posts another visit.
        post(URLs.POST_NEW_VISIT, null);
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    void loadImages() {
        // For bid 42 the URL ends in "getBidImages=42". Each image_url in the reply's BiddingPosts
        // array is prefixed with SERVER_IMAGE_STORE to make a full address.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URLs.GET_IMAGES_URL + "getBidImages=" + bidId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            JSONArray array = jsonObject.getJSONArray("BiddingPosts");
                            // Clearing first means a repeated call replaces the pictures instead
                            // of appending duplicates.
                            images.clear();
                            for (int i = 0; i < array.length(); i++) {
                                images.add(new SlidingImageModel(URLs.SERVER_IMAGE_STORE + array.getJSONObject(i).getString("image_url")));
                            }
                            pager.getAdapter().notifyDataSetChanged();
                            // the indicator draws one dot a page, so it is drawn again for them
                            findViewById(R.id.indicator).invalidate();
                        } catch (JSONException e) {
                            Toasts.shortToast(e.getMessage(), getApplicationContext());
                        }
                    }
                }, null);
        // The tag lets OAApplication.cancelPendingRequests cancel this request by name.
        OAApplication.getInstance().addToRequestQueue(request, "bidImagesReq");
    }

    /**
     * Posts bid_id and user_id; the reply's message, when a toast is wanted, shows either way.
     */
    void post(String url, final String toastKey) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply is parsed only when a key is given, so the visit call can never
                    // reach the catch. The wishlist action is the only caller here that passes a
                    // key, which is why the fallback text speaks of the wishlist.
                    if (toastKey != null) {
                        Toasts.longToast(new JSONObject(response).getString(toastKey), getApplicationContext());
                    }
                } catch (JSONException e) {
                    Toasts.longToast("Could not add item to Wishlist", getApplicationContext());
                }
            }
        }, null) {
            @Override
            protected Map<String, String> getParams() {
                // Volley asks for the params when it builds the body, so the user id is read from
                // the session at send time.
                Map<String, String> params = new HashMap<>();
                params.put("bid_id", String.valueOf(bidId));
                params.put("user_id", new SessionManager(getApplicationContext()).getUserId());
                return params;
            }
        };
        OAApplication.getInstance().addToRequestQueue(request, "bidDetailReq");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the feed row's menu, so the same three action ids are handled below.
        getMenuInflater().inflate(R.menu.menu_feed, menu);
        return true;
    }

    // The feed row menu's actions, with its rule that under 5000 ms left the bidding is over
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_start_bidding) {
            // Bidding needs at least 5000 ms left: with 4200 ms left the expiry toast shows, while
            // exactly 5000 ms is allowed.
            if (countDown >= 5000L) {
                Intent intent = new Intent(this, BiddingActivity.class);
                intent.putExtra("BID_ID", bidId);
                intent.putExtra("SELLER_ID", sellerId);
                intent.putExtra("BID_START_PRICE", startPrice);
                // Passes the current remaining time, not the value the screen was opened with.
                intent.putExtra("BID_COUNT_DOWN", countDown);
                intent.putExtra("BID_TITLE", title);
                startActivity(intent);
            } else {
                Toast.makeText(this, "This bid has expired", Toast.LENGTH_LONG).show();
            }
            return true;
        } else if (id == R.id.action_ask_question) {
            Intent intent = new Intent(this, QuestionsActivity.class);
            intent.putExtra("BID_ID", bidId);
            intent.putExtra("BID_TITLE", title);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_add_wishlist) {
            // The server's error_msg text is toasted whether or not the add succeeded.
            post(URLs.ADD_TO_WISHLIST, "error_msg");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
