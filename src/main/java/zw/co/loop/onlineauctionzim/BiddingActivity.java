/*
 * Runs in one of two modes, chosen in onCreate by the viewQueriesMode extra. In questions mode it
 * shows a list backed by the questions field, filled by getQueries. A long press on a row,
 * reported through BiddingListener, asks for confirmation, and then deleteQuery removes the
 * question on the server and, if the server reports success, from the adapter. In the other mode
 * it stores the start price in the static field and hands the bid id, seller id and start price to
 * a BiddingFragment placed in fragment_container.
 */
package zw.co.loop.onlineauctionzim;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.co.loop.onlineauctionzim.adapter.ReviewsAdapter;
import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.fragment.bidding.BiddingFragment;
import zw.co.loop.onlineauctionzim.interfaces.BiddingListener;
import zw.co.loop.onlineauctionzim.model.BiddingModel;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.session.SessionModel;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;
import zw.co.loop.onlineauctionzim.util.views.SecondaryDividerItemDecoration;

/**
 * A post's bids (BiddingFragment), or with viewQueriesMode=1 the questions asked on it, where a
 * long press deletes one.
 */
public class BiddingActivity extends AppCompatActivity implements BiddingListener {

    /**
     * The start price of the post being bid on; BiddingFragment reads it.
     */
    public static int bidActivity_bidStartPrice;

    /**
     * Defaults to 0 when the extra is missing. It is used for the questions URL and the fragment
     * arguments.
     */
    private int bidId;
    /**
     * The adapter is built with this list. getQueries clears and refills it in place.
     */
    private final List<BiddingModel> questions = new ArrayList<>();
    /**
     * Set only in questions mode, so getQueries and deleteQuery must only run in that mode.
     */
    private ReviewsAdapter adapter;
    private TextView msgState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bidding);
        GalleryActivity.setUpToolbar(this, getIntent().getStringExtra("BID_TITLE"));
        bidId = getIntent().getIntExtra("BID_ID", 0);

        // Only the value 1 selects questions mode; a missing extra or any other value shows the
        // bids.
        if (getIntent().getIntExtra("viewQueriesMode", 0) == 1) {
            msgState = findViewById(R.id.msgState);
            adapter = new ReviewsAdapter(questions, this, this);
            RecyclerView recyclerView = findViewById(R.id.queries_rV);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new SecondaryDividerItemDecoration(this, R.drawable.recyclerview_divider_bidding));
            recyclerView.setAdapter(adapter);
            getQueries();
        } else if (savedInstanceState == null) {
            // Set before the fragment is created, so the fragment can read it once it starts.
            bidActivity_bidStartPrice = getIntent().getIntExtra("BID_START_PRICE", 0);
            Bundle args = new Bundle();
            args.putInt("BID_ID", bidId);
            args.putInt("SELLER_ID", getIntent().getIntExtra("SELLER_ID", 0));
            args.putInt("BID_START_PRICE", bidActivity_bidStartPrice);
            BiddingFragment fragment = new BiddingFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    void getQueries() {
        // The bid id is appended directly, so bid 7 requests GET_QUERIES followed by "7".
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URLs.GET_QUERIES + bidId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            JSONArray array = jsonObject.getJSONArray("BiddingPosts");
                            questions.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                BiddingModel model = new BiddingModel();
                                // The id is kept as the review id that deleteQuery later appends
                                // to its URL.
                                model.setReviewId(object.getString("id"));
                                model.setBidderId(object.getString("user_id"));
                                model.setBidderName(object.getString("username"));
                                // ReviewsAdapter shows the question in the currency slot
                                model.setCurrency(object.getString("question"));
                                model.setTimeAgo(object.getString("date_asked"));
                                // pro_pic is a file name that becomes a full URL with the store
                                // prefix.
                                model.setProPic(URLs.PROFILE_IMAGE_STORE + object.getString("pro_pic"));
                                // The logged-in user's id is stored on every row.
                                model.setConfirmationOwnerId(new SessionModel(getApplicationContext()).getUserId());
                                questions.add(model);
                            }
                            adapter.notifyDataSetChanged();
                            // The status text is hidden whenever the reply parses, including when
                            // the array is empty.
                            msgState.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            Toasts.shortToast(e.getMessage(), getApplicationContext());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An empty list arrives as a bare []
                        questions.clear();
                        adapter.notifyDataSetChanged();
                        // An error whose text contains "[]" is taken as an empty list and shows
                        // the no-questions message; any other error shows the failure text.
                        msgState.setText(error.toString().contains("[]") ? "No questions on this post yet" : "Failed to retrieve questions");
                        msgState.setVisibility(View.VISIBLE);
                    }
                });
        OAApplication.getInstance().addToRequestQueue(request, "queriesReq");
    }

    @Override
    public void onContainerClicked(List<Integer> myList) {
    }

    @Override
    public void onContainerLongClicked(final BiddingModel model) {
        // Nothing is deleted until Delete is pressed; Cancel just closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage("Delete this question?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteQuery(model);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    void deleteQuery(final BiddingModel model) {
        // Sent as a GET with the review id appended to DELETE_REVIEW.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URLs.DELETE_REVIEW + model.getReviewId(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // The server's message is shown on both success and failure.
                            Toasts.shortToast(jsonObject.getString("error_msg"), getApplicationContext());
                            // The row leaves the list only when the server reports no error, so a
                            // failed delete keeps it on screen.
                            if (!jsonObject.getBoolean("error")) {
                                adapter.removeData(model);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            Toasts.shortToast(e.getMessage(), getApplicationContext());
                        }
                    }
                }, null);
        OAApplication.getInstance().addToRequestQueue(request, "deleteQueryReq");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
