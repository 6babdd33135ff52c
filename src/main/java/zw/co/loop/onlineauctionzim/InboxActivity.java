/*
 * Shows the session user's inbox fetched from the server and lets the user act on one message at a
 * time through a bottom sheet. onCreate builds the views, then getMessages turns each JSON entry
 * into a MessageModel with a heading, chosen by phrases in the text, and a short age label, and
 * refills the list the adapter shows. Tapping a row calls onContainerClicked, which copies that
 * message's id, bid id, phone and seller flag into fields. The sheet actions (view bid, call,
 * rate, delete) read those fields, so they act on whichever message was tapped last. Every server
 * call goes through the shared request queue.
 */
package zw.co.loop.onlineauctionzim;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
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

import zw.co.loop.onlineauctionzim.adapter.FeedHorizontalAdapter;
import zw.co.loop.onlineauctionzim.adapter.MessageAdapter;
import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.interfaces.MessageListener;
import zw.co.loop.onlineauctionzim.model.MessageModel;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.session.SessionModel;
import zw.co.loop.onlineauctionzim.util.custom.Convert;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;
import zw.co.loop.onlineauctionzim.util.views.SecondaryDividerItemDecoration;

public class InboxActivity extends AppCompatActivity implements MessageListener {

    /**
     * Request code passed to requestPermissions in makeCall and matched again in
     * onRequestPermissionsResult, so the two must stay equal.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 101;
    /**
     * Built over messagesList in initAdapter; getMessages refills that same list in place and then
     * notifies this adapter.
     */
    private MessageAdapter mAdapter;
    /**
     * The adapter keeps this exact list, so it is cleared and refilled but never swapped for a new
     * list object.
     */
    private List<MessageModel> messagesList = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Either "new" or "archived", matching the last inbox requested; EmptyState puts it into "You
     * have no ... messages".
     */
    String msg = "new";
    /**
     * Counts successful loads up to 1 so the bottom-up layout animation runs only on the first
     * list shown.
     */
    int onLaunch = 0;
    private ImageView imgState;
    private TextView msgState;
    private LinearLayout layoutEmptyState;
    private LinearLayout layoutBottomSheet;
    AlertDialog alertDialog, alertDialog1;
    /**
     * Filled by getBid through setValuesForSingleBid and read by initViewBid when it builds the
     * bid dialog; they keep their last values between requests.
     */
    String d_title, d_currency, d_price, d_tags, d_location, d_time_left, d_imageUrl;
    private BottomSheetDialog mBottomSheetDialog;
    private View sheetView;
    private LinearLayout bottomLayoutView,
            bottomLayoutCall,
            bottomLayoutCancel,
            bottomLayoutFeedback,
            bottomLayoutClear;
    /**
     * State of the last tapped message, set in onContainerClicked and read later by the bottom
     * sheet and rating handlers; msgStatus is stored but not read in this class.
     */
    int id, bidId, msgStatus;
    /**
     * Taken from the message's extras and dialled by the call action.
     */
    String phone;
    boolean seller;
    /**
     * True only when the tapped message's heading contains "Wishlist Reminder"; getBid then adds a
     * toast pointing to the wishlist.
     */
    boolean isWishlist = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initControls has to run before getMessages, because getMessages turns on
        // swipeRefreshLayout and fills the adapter that initControls creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        initControls();
        // Opens on the unread inbox; the archived list uses a different base URL and is reached
        // from the options menu.
        String url = URLs.INBOX_URL + new SessionModel(getApplicationContext()).getUserId();
        getMessages(url);
    }

    //initialize controls
    void initControls() {
        // Order matters: initAdapter must run before initRecyclerView, which hands mAdapter to the
        // list. If they were swapped, the RecyclerView would get a null adapter.
        initSwipeToRefresh();
        initEmptyState();
        initAdapter();
        initRecyclerView();
        initToolbar();
        initBottomSheet();
    }

    void initEmptyState() {
        layoutEmptyState = findViewById(R.id.empty_state);
        imgState = findViewById(R.id.imgState);
        msgState = findViewById(R.id.msgState);
    }

    void initBottomSheet() {
        // The sheet view is inflated once and reused for every tapped message; its handlers read
        // the activity fields at click time instead of holding values of their own.
        sheetView = this.getLayoutInflater().inflate(R.layout.bottom_sheet_inbox, null);
        bottomLayoutView = sheetView.findViewById(R.id.inbox_bottom_sheet_view);
        bottomLayoutCall = sheetView.findViewById(R.id.inbox_bottom_sheet_call);
        bottomLayoutCancel = sheetView.findViewById(R.id.inbox_bottom_sheet_cancel);
        bottomLayoutFeedback = sheetView.findViewById(R.id.inbox_bottom_sheet_feedback);
        bottomLayoutClear = sheetView.findViewById(R.id.inbox_bottom_sheet_clear);

        //setOnClickListeners
        bottomLayoutView.setOnClickListener(v -> {
            // bidId is the one stored by the last onContainerClicked; getBid shows the dialog once
            // the response arrives.
            String url = URLs.GET_SINGLE_BID + bidId;
            getBid(url);
        });
        bottomLayoutCall.setOnClickListener(v -> {
            // phone comes from the message's extras field; an empty string shows a toast instead
            // of dialling.
            if (!phone.equals(""))
                makeCall(phone);
            else
                Toasts.shortToast("Associated number not found", getApplicationContext());
        });
        bottomLayoutFeedback.setOnClickListener(v -> CreateAlertDialogWithRadioButtonGroup());
        bottomLayoutCancel.setOnClickListener(v -> mBottomSheetDialog.dismiss());
        bottomLayoutClear.setOnClickListener(v -> {
            // Sends the tapped message's id; when the server reports success, deleteSingleMsg
            // reloads the new-message list and closes this sheet.
            deleteSingleMsg(String.valueOf(id));
        });

        // Create a bottom sheet dialog
        layoutBottomSheet = findViewById(R.id.fragment_proceed_menu_bottom);
        // Only one dialog instance exists; onContainerClicked changes which rows are visible in it
        // before each show.
        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.setOnDismissListener(dialog -> {

        });
    }

    void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        // The custom title view shows "Inbox", so the default action bar title is turned off next
        // so the two don't both appear.
        toolbarTitle.setText("Inbox");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public void makeCall(String phnumber) {
        // ACTION_CALL dials at once rather than opening the dialer, which is why CALL_PHONE is
        // checked first.
        Intent in = new Intent(Intent.ACTION_CALL);
        in.setData(Uri.parse("tel:" + phnumber));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission it only asks for it and returns; this call does not start the
            // dial, so the user has to tap call again once it is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);

        } else {
            startActivity(in);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Handles the toolbar up arrow the same way as the back button, finishing or popping this
        // screen.
        super.onBackPressed();
        return super.onSupportNavigateUp();
    }

    //Adapter
    void initAdapter() {
        // The activity itself is passed as the MessageListener, so row taps reach
        // onContainerClicked.
        mAdapter = new MessageAdapter(messagesList, getApplicationContext(), this);
    }

    //Initialize swipe to refresh
    void initSwipeToRefresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(
                ContextCompat.getColor(Objects.requireNonNull(getApplicationContext()), R.color.colorAccent)
        );
        // The spinner disc uses the accent colour set above and cycles between white and the app
        // background colour.
        swipeRefreshLayout.setColorSchemeResources(R.color.white, R.color.app_background);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull always reloads the new-message inbox, so the label goes back to
                        // "new" even if archived messages were shown.
                        msg = "new";
                        String url = URLs.INBOX_URL +
                                new SessionModel(getApplicationContext()).getUserId();
                        getMessages(url);
                        // stop the refresh indicator after 2 seconds
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }, 2000);
                    }
                }
        );
    }

    /**
     * Sets the bottom-up animation, notifies the adapter, then schedules the animation so it plays
     * on the next layout of the rows.
     */
    private void runLayoutAnimationBottomUp(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    //initialize the recycler view
    void initRecyclerView() {
        recyclerView = findViewById(R.id.inbox_rV);
        // A vertical LinearLayoutManager with a custom divider drawable between rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addItemDecoration(
                new SecondaryDividerItemDecoration(
                        getApplicationContext(),
                        R.drawable.recyclerview_divider_bidding
                )
        );
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Stops the spinner only if it is running, so calling it from several paths is harmless.
     */
    void toggleSwipeRefresh() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    void getMessages(String url) {
        // The spinner is shown for every load, including the first load from onCreate and loads
        // after a delete.
        swipeRefreshLayout.setRefreshing(true);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Cleared only once a response has arrived, so on a failed request the
                            // old rows stay in the list, but EmptyState hides the list.
                            messagesList.clear();
                            JSONArray msgs = response.getJSONArray("BiddingPosts");
                            for (int i = 0; i < msgs.length(); i++) {
                                JSONObject msg = msgs.getJSONObject(i);

                                MessageModel m = new MessageModel();

                                // A sender_id that converts to 0 is labelled with the app's own
                                // name instead of a username.
                                if (Convert.toInt(msg.getString("sender_id")) == 0) {
                                    m.setSender(getResources().getString(R.string.app_name));
                                } else {
                                    m.setSender(msg.getString("sender_username"));
                                }

                                // Headings are chosen by the first phrase found, in this order. A
                                // text holding both "You have won" and "has expired" becomes "You
                                // Won". Only the two "won" cases set the seller flag, true and
                                // false; the other cases leave it unset.
                                if (msg.getString("message").contains("You have won")) {
                                    m.setHeading("You Won");
                                    m.setIsSeller(true);

                                } else if (msg.getString("message").contains("has expired")) {
                                    m.setHeading("Bid Expired");

                                } else if (msg.getString("message").contains("Your Wishlist Item")) {
                                    m.setHeading("Wishlist Reminder");

                                } else if (msg.getString("message").contains("has been won by")) {
                                    m.setHeading("Winner for your product");
                                    m.setIsSeller(false);
                                } else if (msg.getString("message").contains("request has been rejected")) {
                                    m.setHeading("Request Rejected");

                                } else if (msg.getString("message").contains("request has been approved")) {
                                    m.setHeading("Request Approved");

                                } else if (msg.getString("message").contains("has been revoked because:")) {
                                    m.setHeading("Revoked Post");

                                } else {
                                    // Unmatched texts get an empty heading, which
                                    // onContainerClicked treats like "You Won", with call and
                                    // feedback shown.
                                    m.setHeading("");
                                }
                                m.setId(msg.getInt("id"));
                                m.setBidId(msg.getInt("bid_id"));
                                m.setMessage(msg.getString("message"));
                                m.setExtras(msg.getString("extras"));
                                m.setPropic(msg.getString("pro_pic"));
                                m.setMsgRead(msg.getInt("msg_read"));
                                m.setMsgStatus(msg.getInt("status"));

                                // time_ago is split on ':' and only its first part, the hours,
                                // picks the format. For example "00:05:12" gives "05m ago" (the
                                // leading zero stays), "07:..." gives "7h ago", "50:..." gives
                                // 50/24 = 2, so "2d ago", and 168 to 191 hours gives "7d ago".
                                String[] timeAgo = msg.getString("time_ago").split(":", 3);
                                String hour = timeAgo[0];
                                if (hour.equals("00")) {
                                    m.setTimespan(timeAgo[1] + "m ago");
                                } else if (Integer.parseInt(hour) < 24) {
                                    m.setTimespan(Integer.parseInt(hour) + "h ago");
                                } else if (Integer.parseInt(hour) / 24 >= 1 && (Integer.parseInt(hour) / 24) <= 7) {
                                    m.setTimespan(Integer.parseInt(hour) / 24 + "d ago");
                                } else if (Integer.parseInt(hour) / 24 > 7) {

                                    String[] datesent = msg.getString("date_sent").split(" ", 2);
                                    String date = datesent[0];
                                    String[] spdate = date.split("-", 3);
                                    String year = spdate[0];
                                    String month = spdate[1];
                                    String day = spdate[2];
                                    String monthName = null;

                                    // A month outside "01" to "12" leaves monthName null, and the
                                    // label then holds the text "null".
                                    switch (month) {
                                        case "01":
                                            monthName = "Jan";
                                            break;
                                        case "02":
                                            monthName = "Feb";
                                            break;
                                        case "03":
                                            monthName = "Mar";
                                            break;
                                        case "04":
                                            monthName = "Apr";
                                            break;
                                        case "05":
                                            monthName = "May";
                                            break;
                                        case "06":
                                            monthName = "June";
                                            break;
                                        case "07":
                                            monthName = "July";
                                            break;
                                        case "08":
                                            monthName = "Aug";
                                            break;
                                        case "09":
                                            monthName = "Sep";
                                            break;
                                        case "10":
                                            monthName = "Oct";
                                            break;
                                        case "11":
                                            monthName = "Nov";
                                            break;
                                        case "12":
                                            monthName = "Dec";
                                            break;
                                    }

                                    // Shows day, short month name and the last two digits of the
                                    // year, so a day of "07" and month of "11" gives "07 Nov"
                                    // followed by the year's last two digits. The second substring
                                    // keeps both of those two digits.
                                    m.setTimespan(
                                            day + " "
                                                    + monthName + " "
                                                    + year.substring(year.length() - 2)
                                                    .substring(0, 2)
                                    );
                                }
                                messagesList.add(m);
                            }
                            // The adapter is notified only after the whole array is parsed; a
                            // JSONException part way through skips this, the empty-state update
                            // and the spinner reset.
                            mAdapter.notifyDataSetChanged();
                            // The animation runs on the first load that succeeds; later refreshes
                            // just redraw the rows.
                            if (onLaunch < 1) {
                                runLayoutAnimationBottomUp(recyclerView);
                                onLaunch++;
                            }
                            toggleSwipeRefresh();
                            // An empty array still reaches this line, so a successful response
                            // with zero messages shows an empty list rather than the empty-state
                            // view.
                            EmptyState(false, false);

                        } catch (JSONException e) {
                            Toasts.shortToast(e.getMessage(), getApplicationContext());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", error.toString());
                // An error whose text holds "[]" and any other error that is not a missing
                // connection both show the "no messages" state. Only NoConnectionError shows the
                // sync-problem image and failure text.
                if (error.toString().contains("[]")) {
                    EmptyState(true, false);
                } else if (error instanceof NoConnectionError) {
                    EmptyState(true, true);
                } else {
                    EmptyState(true, false);
                }
                toggleSwipeRefresh();
            }
        });
        // Adding request to request queue
        OAApplication.getInstance().addToRequestQueue(jsonObjReq, "inboxReq");
    }

    /**
     * check swaps the list for the placeholder; network picks its content. The plain text reads,
     * e.g., "You have no archived messages" after the archived menu item.
     */
    void EmptyState(boolean check, boolean network) {
        if (check) {
            recyclerView.setVisibility(View.GONE);
            layoutEmptyState.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            layoutEmptyState.setVisibility(View.GONE);
        }
        if (network) {
            imgState.setImageResource(R.drawable.baseline_sync_problem_24);
            msgState.setText(String.format("%s", "Failed to retrieve messages"));
        } else {
            imgState.setImageResource(R.drawable.baseline_inbox_24);
            // The %s%s%s format simply joins the three parts together.
            msgState.setText(String.format("%s%s%s", "You have no ", msg, " messages"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_inbox, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_archived) {
            // The label is set before the request so that an empty or failed archived load shows
            // text that matches it.
            msg = "archived";
            String url = URLs.INBOX_READ_URL +
                    new SessionModel(getApplicationContext()).getUserId();
            getMessages(url);
        } else if (id == R.id.action_delete) {
            // Asks for confirmation first; nothing is deleted until the dialog's Yes is tapped.
            reqDelete();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onContainerClicked(MessageModel message) {
        // These fields stay set after the sheet closes and are replaced only by the next tap.
        id = message.getId();
        phone = message.getExtras();
        bidId = Convert.toInt(message.getBidId());
        seller = message.isSeller();
        msgStatus = message.getMsgStatus();

        // Informational headings hide the call and feedback rows and post status 1; the rest, "You
        // Won", "Winner for your product" and an empty heading, show them and post status 0.
        if (message.getHeading().contains("Bid Expired") ||
                message.getHeading().contains("Request Approved") ||
                message.getHeading().contains("Request Rejected") ||
                message.getHeading().contains("Wishlist Reminder") ||
                message.getHeading().contains("Revoked Post")
        ) {
            bottomLayoutFeedback.setVisibility(View.GONE);
            bottomLayoutCall.setVisibility(View.GONE);
            // The read-state request is posted on every tap, before the sheet is shown and
            // regardless of which action follows.
            msgRead(message.getId(), 1);
        } else {
            bottomLayoutFeedback.setVisibility(View.VISIBLE);
            bottomLayoutCall.setVisibility(View.VISIBLE);
            msgRead(message.getId(), 0);
        }

        if (message.getHeading().contains("Wishlist Reminder"))
            isWishlist = true;
        else
            isWishlist = false;

        mBottomSheetDialog.show();
    }

    void initViewBid() {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setOnDismissListener(dialog -> {
        });
        View promptsView = getLayoutInflater().inflate(R.layout.dialog_view_bid_inbox, null);
        builderSingle.setView(promptsView);

        TextView title = promptsView.findViewById(R.id.bid_title);
        TextView price = promptsView.findViewById(R.id.start_price);
        TextView category = promptsView.findViewById(R.id.tags);
        TextView location = promptsView.findViewById(R.id.location);
        TextView time_left = promptsView.findViewById(R.id.deadline);
        ImageView image = promptsView.findViewById(R.id.bid_thumbnail);
        // The colour picked from the tags shows as a placeholder behind the image until Picasso
        // reports success or failure.
        int silentColor = FeedHorizontalAdapter.getSilentColor(d_tags);
        image.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), silentColor));

        ImageButton moreButton = promptsView.findViewById(R.id.feed_more_action);
        moreButton.setVisibility(View.GONE);

        title.setText(d_title);
        price.setText(d_price);
        category.setText(d_tags);
        location.setText(d_location);
        time_left.setText(d_time_left);

        // fit() sizes the download to the ImageView, which is why this runs on the inflated view
        // before the dialog is shown.
        Picasso.get()
                .load(d_imageUrl)
                .fit()
                .centerCrop()
                .into(image, new Callback() {
                    @Override
                    public void onSuccess() {
                        // A loaded image no longer needs the placeholder colour behind it.
                        image.setBackgroundColor(Color.TRANSPARENT);
                    }

                    @Override
                    public void onError(Exception e) {
                        // On a failed load the colour is set again from d_tags, which still holds
                        // the values used to build this dialog.
                        int silentColor = FeedHorizontalAdapter.getSilentColor(d_tags);
                        image.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), silentColor));
                    }
                });
        alertDialog = builderSingle.create();
        alertDialog.show();
    }

    /**
     * Only copies its arguments into the d_ fields; d_currency is stored but the dialog shows
     * d_price, which already includes the currency.
     */
    void setValuesForSingleBid(
            String title,
            String currency,
            String price,
            String tags,
            String location,
            String timeLeft,
            String imgUrl
    ) {
        this.d_title = title;
        this.d_currency = currency;
        this.d_price = price;
        this.d_tags = tags;
        this.d_location = location;
        this.d_time_left = timeLeft;
        this.d_imageUrl = imgUrl;
    }

    void getBid(String url) {

        // Creating volley request obj
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray result = response.getJSONArray("BiddingPosts");
                            // Each entry overwrites the d_ fields, so with several entries the
                            // dialog shows the last one. With an empty array it shows whatever the
                            // fields held from an earlier bid, or nulls.
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject jsonObject = result.getJSONObject(i);

                                String title = jsonObject.getString("bid_title");
                                String currency = jsonObject.getString("bid_currency");
                                // Currency and start price are joined with no space, e.g. "USD"
                                // and "50" give "USD50".
                                String price = jsonObject.getString("bid_currency") + jsonObject.getString("bid_start_price");
                                String category = jsonObject.getString("bid_tags");
                                String location = jsonObject.getString("bid_location");
                                // No time-left value is read from the response; the dialog always
                                // shows "--".
                                String time_left = "--";
                                String imageUrl = URLs.SERVER_IMAGE_STORE + jsonObject.getString("bid_cover_image");

                                setValuesForSingleBid(title, currency, price, category, location, time_left, imageUrl);
                            }
                            // The dialog is built only after the loop has set the fields, because
                            // initViewBid reads them while building the view.
                            initViewBid();
                            if (isWishlist)
                                Toasts.longToast("Please visit your wishlist", getApplicationContext());

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasts.shortToast(e.getMessage(), getApplicationContext());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // These checks are separate, not else-if, so an error may match both or neither;
                // an error matching neither shows no message at all.
                if (error instanceof NoConnectionError) {
                    Toasts.longToast("No Connection", getApplicationContext());
                }
                if (error.toString().contains("[]")) {
                    Toasts.longToast("Sorry, Bid Not Found", getApplicationContext());
                }
            }
        });
        // Allows up to 10000 ms per attempt, with Volley's default retry count and backoff
        // multiplier.
        req.setRetryPolicy(
                new DefaultRetryPolicy(
                        10000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );
        // Adding request to request queue
        OAApplication.getInstance().addToRequestQueue(req, "viewSingleBidReq");
    }

    /**
     * The list index maps to a rating in reverse: "Great" is 3, "Okay" is 2, "Not Good" is 1.
     */
    CharSequence values[] = new CharSequence[]{" Great ", " Okay ", " Not Good "};

    public void CreateAlertDialogWithRadioButtonGroup() {

        // Building an alert dialog
        AlertDialog.Builder alertDialog_builder = new AlertDialog.Builder(this);
        // -1 starts with no choice checked, so the first tap picks a rating and closes the dialog.
        alertDialog_builder.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        postRating(bidId, 3, seller);

                        break;
                    case 1:
                        postRating(bidId, 2, seller);

                        break;
                    case 2:
                        // The lowest rating also closes this dialog at once and opens the report
                        // prompt. The isShowing check below then finds it already closed and skips
                        // a second dismiss.
                        postRating(bidId, 1, seller);
                        alertDialog1.dismiss();
                        report();
                        break;

                }

                // Close the dialog once an answer is chosen
                if (alertDialog1.isShowing()) {
                    alertDialog1.dismiss();
                }
            }
        });
        alertDialog1 = alertDialog_builder.create();
        alertDialog1.show();
    }

    void report() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("We are sorry to hear that. Would you like to report this?");

        // Yes only shows a thank-you toast.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toasts.longToast("Thank you for for feedback, a report has been made", getApplicationContext());
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * bidId, rating and seller come from the parameters; the "id" value in getParams is the
     * activity's id field, i.e. the last tapped message.
     */
    void postRating(int bidId, int rating, boolean seller) {
        String url = URLs.POST_RATING;

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The server's JSON must hold an "error" flag plus "success_msg" or
                    // "error_msg" to match; a missing key lands in the catch and its message is
                    // toasted.
                    boolean error = jObj.getBoolean("error");
                    // Check for error node in json
                    if (!error) {
                        String msg = jObj.getString("success_msg");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toasts.longToast(e.getMessage(), getApplicationContext());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", String.valueOf(id));
                params.put("bid_id", String.valueOf(bidId));
                params.put("rating", String.valueOf(rating));
                // The boolean is sent as the text "true" or "false".
                params.put("seller", String.valueOf(seller));
                return params;
            }
        };

        // Adding request to request queue
        OAApplication.getInstance().addToRequestQueue(strReq, "reqPostRating");
    }

    /**
     * Marks message id with the given status, 1 for informational headings and 0 for the others.
     * The id parameter shadows the field, so getParams sends this argument.
     */
    void msgRead(int id, int status) {
        String url = URLs.MSG_READ;

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // Check for error node in json
                    if (error)
                        Toasts.longToast("M102:Error processing request", getApplicationContext());

                } catch (JSONException ignored) {
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", String.valueOf(id));
                params.put("status", String.valueOf(status));
                return params;
            }
        };

        // Adding request to request queue
        OAApplication.getInstance().addToRequestQueue(strReq, "reqMsgRead");
    }

    void reqDelete() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to delete all messages?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For a bulk delete the user id from the session is sent as "id", not a message
                // id.
                String id = new SessionModel(getApplicationContext()).getUserId();
                deleteMsgs(id);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    void deleteMsgs(String id) {
        String url = URLs.MSGS_DELETE;

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // error_msg is read before error is checked, so a success reply must contain
                    // that key too or it falls into the catch and nothing reloads.
                    String errorMsg = jObj.getString("error_msg");
                    // Check for error node in json
                    if (!error) {
                        // On success the new-message inbox is reloaded, even if archived messages
                        // were shown before.
                        String url = URLs.INBOX_URL +
                                new SessionModel(getApplicationContext()).getUserId();
                        getMessages(url);
                        Toasts.longToast("Your messages have been deleted", getApplicationContext());
                    } else {
                        Toasts.longToast(errorMsg, getApplicationContext());
                    }
                } catch (JSONException e) {
                    Toasts.longToast(e.getMessage(), getApplicationContext());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toasts.longToast("Your messages could not be deleted. Please check your network connection and try again", getApplicationContext());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                return params;
            }
        };

        // Adding request to request queue
        OAApplication.getInstance().addToRequestQueue(strReq, "reqDeleteMsgs");
    }

    void deleteSingleMsg(String id) {
        String url = URLs.MSG_DELETE_SINGLE;

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // As in deleteMsgs, error_msg must be present in every reply; on success its
                    // text is the toast shown to the user.
                    String errorMsg = jObj.getString("error_msg");
                    // Check for error node in json
                    if (!error) {
                        String url = URLs.INBOX_URL +
                                new SessionModel(getApplicationContext()).getUserId();
                        getMessages(url);
                        Toasts.longToast(errorMsg, getApplicationContext());
                        // The sheet closes only on server success; on failure it stays open so the
                        // user can try again.
                        mBottomSheetDialog.dismiss();
                    } else {
                        Toasts.longToast(errorMsg, getApplicationContext());
                    }
                } catch (JSONException e) {
                    Toasts.longToast(e.getMessage(), getApplicationContext());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                return params;
            }
        };

        // Adding request to request queue
        OAApplication.getInstance().addToRequestQueue(strReq, "reqDeleteMsgsSingle");
    }

    /**
     * Builds a plain-text share intent locked to the package named in setPackage and opens it
     * through a chooser with an empty title.
     */
    private void shareMsgOnWhatsApp(String thisMessage) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, thisMessage);
        startActivity(Intent.createChooser(sendIntent, ""));
    }

    private String getEditTextValue(EditText e) {
        String str = "";
        // A null EditText or one with no text gives ""; otherwise the text with surrounding
        // whitespace removed.
        if (null != e && e.length() > 0) {
            str = e.getText().toString().trim();
        }
        return str;
    }

    /**
     * Installation is tested by asking PackageManager for the package's info;
     * NameNotFoundException means it is not installed.
     */
    private boolean packageInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

}
