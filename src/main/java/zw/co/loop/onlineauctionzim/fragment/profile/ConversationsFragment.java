/*
 * Shows the recent questions asked about the user's listed items in a RecyclerView, fetched as
 * JSON from the server with Volley. onCreateView inflates the layout and sets up the session, the
 * empty-state views, the adapter, the list and swipe-to-refresh in that order, because
 * setSecondRecyclerView reads both sessionManager and the adapter. It then sends the first request
 * for the session's user id. The response listener clears and refills conversationList, which the
 * adapter shares by reference, and EmptyState switches between the list and an empty-state panel.
 * Tapping a row opens BiddingActivity to view queries, and tapping a thumbnail opens a dialog with
 * the full image.
 */
package zw.co.loop.onlineauctionzim.fragment.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.co.loop.onlineauctionzim.BidDetailActivity;
import zw.co.loop.onlineauctionzim.BiddingActivity;
import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.adapter.RecentConversationsAdapter;
import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.interfaces.DrawerListener;
import zw.co.loop.onlineauctionzim.interfaces.RecentConversationClickListener;
import zw.co.loop.onlineauctionzim.model.RecentConversationModel;
import zw.co.loop.onlineauctionzim.model.dialog.DialogCategoryModel;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;
import zw.co.loop.onlineauctionzim.util.views.SecondaryDividerItemDecoration;

/**
 * Receives row and image taps from RecentConversationsAdapter through
 * RecentConversationClickListener, since setAdapter passes this fragment to the adapter.
 */
public class ConversationsFragment extends Fragment implements RecentConversationClickListener {

    private View rootView;
    private LinearLayout backgroundLayout;
    /**
     * Static, so every instance shares one value; no code in this class reads or assigns it.
     */
    public static DrawerListener drawerListener;
    private RecentConversationsAdapter adapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Handed by reference to the adapter in setAdapter, so additions and removals here reach the
     * screen only after notifyDataSetChanged runs.
     */
    private List<RecentConversationModel> conversationList = new ArrayList<>();
    private LinearLayout layoutEmptyState;
    private ImageView imgState;
    private TextView msgState;
    private SessionManager sessionManager;
    private String userId;
    AlertDialog alertDialog;
    private int RESULT_OK = Activity.RESULT_OK;
    private ImageButton catBtn;
    private FloatingActionButton fab;
    public Toolbar toolbar;
    private TextView toolbar_text;
    private Spinner spin;
    List<DialogCategoryModel> list;
    String selectedCategory;

    /**
     * Builds a fragment with no arguments, because all of its data comes from the session and the
     * network in onCreateView.
     */
    public static ConversationsFragment newIns() {
        ConversationsFragment conversationsFragment = new ConversationsFragment();
        return conversationsFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sub_my_bids, container, false);
        initSession();
        initEmptyState();
        setAdapter();
        setSecondRecyclerView();
        initSwipeRefreshLayout();
        // Read after setup and kept in a field so the swipe listener can fetch again for the same
        // user without asking the session a second time.
        userId = String.valueOf(sessionManager.getUserId());
        // initSwipeRefreshLayout has already started the spinner, and the response or error
        // listener stops it when the request finishes.
        refreshFeed(userId);
        return rootView;
    }

    void initSession() {
        sessionManager = new SessionManager(getContext());
    }

    void setAdapter() {
        adapter = new RecentConversationsAdapter(conversationList, getActivity(), this);
    }

    /**
     * Finds the list and its container, colours them, and attaches a layout manager, the divider
     * and the adapter built by setAdapter. If this ran before setAdapter, the list would get a
     * null adapter.
     */
    void setSecondRecyclerView() {
        backgroundLayout = rootView.findViewById(R.id.backgroundLayout);
        recyclerView = rootView.findViewById(R.id.bid_recyclerView);
        if (sessionManager.isTileView()) {
            recyclerView.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.feed_card_background));
            backgroundLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.feed_card_background));
        } else {
            recyclerView.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
            backgroundLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
        }
        // Runs after the branch above, so the list ends up white in both cases and only
        // backgroundLayout keeps the tile-view colour.
        recyclerView.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SecondaryDividerItemDecoration(getContext(), R.drawable.recyclerview_divider_profile));
        // Tells RecyclerView that item changes never change its own size, so it can skip measuring
        // itself again when the data changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    void initSwipeRefreshLayout() {
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // Starts the spinner before the first request is queued, so loading shows as soon as the
        // view appears.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Fetches again with the userId field set in onCreateView.
                refreshFeed(userId);
                // Stops the spinner after 2000 ms even if the reply has not arrived. The listeners
                // also stop it, so whichever comes first ends it.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.white, R.color.app_background);
    }

    void initEmptyState() {
        layoutEmptyState = rootView.findViewById(R.id.empty_state);
        imgState = rootView.findViewById(R.id.imgState);
        msgState = rootView.findViewById(R.id.msgState);
    }

    /**
     * Queues a GET on the given URL. On success it turns each element of the "BiddingPosts" array
     * into one RecentConversationModel, and on failure it shows the empty-state panel with a
     * message chosen by the error. Volley delivers both callbacks on the main thread, so they can
     * change views directly.
     */
    void callConversation(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Cleared before parsing so that a refresh replaces the rows instead
                            // of appending to them.
                            conversationList.clear();
                            JSONArray jsonArray = response.getJSONArray("BiddingPosts");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                RecentConversationModel conversationModel = new RecentConversationModel();
                                conversationModel.setBidId(jsonObject.getString("bid_id"));
                                conversationModel.setBidTitle(jsonObject.getString("bid_title"));
                                conversationModel.setMessage(jsonObject.getString("question"));

                                String asking = jsonObject.getString("username");
                                // Builds initials from the first two words: "John Smith" gives
                                // "JS". A one-word name makes nameParts[1] throw, and the catch
                                // falls back to one letter: "Alice" gives "A".
                                String[] nameParts = asking.split(" ");

                                try {
                                    conversationModel.setAsking(String.format("%s%s", nameParts[0].substring(0, 1), nameParts[1].substring(0, 1)));
                                } catch (Exception e) {
                                    conversationModel.setAsking(nameParts[0].substring(0, 1));
                                }

                                // time_ago is read as colon-separated fields with hours first and
                                // minutes second.
                                String time_ago = jsonObject.getString("time_ago");

                                // A limit of 3 keeps any extra colons inside the third field, and
                                // only the first two fields are used.
                                String[] elapsedTime = time_ago.split(":", 3);
                                String hrs = elapsedTime[0];
                                // Under an hour the minutes are shown as sent, so "00:05:12" gives
                                // "05m ago" with its leading zero.
                                if (hrs.equals("00")) {
                                    conversationModel.setTimeAgo(elapsedTime[1] + "m ago");
                                } else {
                                    // Examples: "05:…" gives "5h ago", "30:…" gives 30/24 = 1 and
                                    // "1d ago", and "168:…" gives "7d ago". Because of integer
                                    // division, 191 hours still reads "7d ago" and 192 is the
                                    // first value that moves to the date branch.
                                    int hours = Integer.parseInt(hrs);
                                    if (hours < 24) {
                                        conversationModel.setTimeAgo(hours + "h ago");
                                    } else if (hours / 24 >= 1 && hours / 24 <= 7) {
                                        conversationModel.setTimeAgo(hours / 24 + "d ago");
                                    } else if (hours / 24 > 7) {
                                        // Posts older than about a week show the date they were
                                        // asked. date_asked is split at its first space, and the
                                        // part before it is split on dashes into year, month and
                                        // day.
                                        String time = jsonObject.getString("date_asked");
                                        String[] split_time = time.split(" ", 2);
                                        String[] dash_split = split_time[0].split("-", 3);
                                        String year = dash_split[0];
                                        String month_number = dash_split[1];
                                        String date_n = dash_split[2];

                                        String month = null;

                                        // Maps the two-digit month field to a short name. June and
                                        // July keep four letters.
                                        switch (month_number) {
                                            case "01":
                                                month = "Jan";
                                                break;
                                            case "02":
                                                month = "Feb";
                                                break;
                                            case "03":
                                                month = "Mar";
                                                break;
                                            case "04":
                                                month = "Apr";
                                                break;
                                            case "05":
                                                month = "May";
                                                break;
                                            case "06":
                                                month = "June";
                                                break;
                                            case "07":
                                                month = "July";
                                                break;
                                            case "08":
                                                month = "Aug";
                                                break;
                                            case "09":
                                                month = "Sep";
                                                break;
                                            case "10":
                                                month = "Oct";
                                                break;
                                            case "11":
                                                month = "Nov";
                                                break;
                                            case "12":
                                                month = "Dec";
                                                break;
                                        }

                                        // Produces "day Mon yy". A four-digit year keeps only its
                                        // last two characters, and the second substring(0, 2)
                                        // leaves those two unchanged.
                                        conversationModel.setTimeAgo(date_n + " " + month + " " + year.substring(year.length() - 2).substring(0, 2));
                                    }
                                }
                                // The server sends only the file name, and prefixing the image
                                // store base makes a full URL that Picasso can load.
                                conversationModel.setImageURL(URLs.SERVER_IMAGE_STORE + jsonObject.getString("bid_cover_image"));

                                conversationList.add(conversationModel);
                            }

                            // (true, false) shows the no-enquiries message, and (false, false)
                            // hides the panel and shows the list.
                            if (conversationList.size() == 0) {
                                EmptyState(true, false);
                            } else {
                                EmptyState(false, false);
                            }
                            // Stops the spinner and redraws the list with the rebuilt rows.
                            swipeRefreshLayout.setRefreshing(false);
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasts.shortToast(e.getMessage(), getActivity());
                            // The list was cleared and maybe partly refilled before the throw.
                            adapter.notifyDataSetChanged();
                        }
                        // This check also covers the JSONException path, which does not stop the
                        // spinner itself.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An empty list ("[]") shows the no-enquiries state. Every other error shows
                        // the sync-problem message.
                        if (error instanceof NoConnectionError) {
                            // With no connection, the panel shows the sync-problem icon and the
                            // swipe-to-retry message.
                            EmptyState(true, true);
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            String errresponse = error.toString();
                            if (errresponse.contains("[]")) {
                                EmptyState(true, false);
                            } else {
                                EmptyState(true, true);
                            }
                        }
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // Stops the spinner on every error, whether or not the check above fired.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

        // Each attempt times out after 10 s, using Volley's default retry count and backoff
        // multiplier. Set before queueing, as the network thread may take the request at once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the application-wide request queue under the tag "feedReq".
        OAApplication.getInstance().addToRequestQueue(jsonObjectRequest, "feedReq");
    }

    /**
     * Opens BidDetailActivity and passes only the bid id, seller id and title as extras.
     */
    void getIntoBid(int id, String title, String desc, double price, String image, String time_ago, long time, String sold, String username, int seller_id, String status, String queries) {
        Intent intent = new Intent(getActivity(), BidDetailActivity.class);
        intent.putExtra("BID_ID", id);
        intent.putExtra("SELLER_ID", seller_id);
        intent.putExtra("BID_TITLE", title);
        startActivity(intent);
        // overridePendingTransition has to follow startActivity to apply to that launch.
        // requireNonNull throws if the fragment has been detached.
        Objects.requireNonNull(getActivity()).overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
    }

    @Override
    public void onImageClicked(RecentConversationModel dataModel) {
        // Shows the row's full image URL in a popup dialog.
        initViewBid(dataModel.getImageURL());
    }

    /**
     * Builds a dialog from dialog_view_image, hides its view-bid button and loads the image with
     * Picasso. The progress bar is hidden in both the success and error callbacks, so it stops
     * whether or not the load works.
     */
    void initViewBid(String image) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        LayoutInflater inflater = getLayoutInflater();
        // The parent is null because the dialog supplies its own window when setView attaches the
        // layout.
        final View dialogView = inflater.inflate(R.layout.dialog_view_image, null);
        dialogBuilder.setView(dialogView);

        ImageView imgView = (ImageView) dialogView.findViewById(R.id.bid_thumbnail);
        ImageButton viewBid = (ImageButton) dialogView.findViewById(R.id.viewBid);
        viewBid.setVisibility(View.GONE);

        final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progress_bar);
        Picasso.get().load(image)
                .into(imgView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
        // Kept in the alertDialog field, which holds the most recently shown image dialog.
        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * emptyState chooses between the list and the empty panel, and networkError chooses the
     * panel's icon and message. The text size, taken in pixels from the activity_padding
     * dimension, is set only for the no-enquiries message and is skipped when the fragment has no
     * activity.
     */
    void EmptyState(boolean emptyState, boolean networkError) {
        if (emptyState) {
            recyclerView.setVisibility(View.GONE);
            layoutEmptyState.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            layoutEmptyState.setVisibility(View.GONE);
        }
        if (networkError) {
            imgState.setImageResource(R.drawable.baseline_sync_problem_24);
            msgState.setText("Failed to retrieve conversations. Swipe down to refresh");
        } else {
            imgState.setImageResource(R.drawable.ic_conversation);
            msgState.setText("No enquiries on any of your product(s) at the moment");
            if (getActivity() != null) {
                msgState.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.activity_padding));
            }
        }
    }

    /**
     * Converts density-independent pixels to whole pixels with rounding, so at a display density
     * of 2.0, 8 dp gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    void refreshFeed(String userId) {
        // The user id is appended straight onto the base URL, with no separator or encoding added
        // here.
        callConversation(URLs.GET_RECENT_CONVERSATIONS_URL + userId);
    }

    /**
     * Opens BiddingActivity with viewQueriesMode set to 1, plus the bid's id and title.
     */
    @Override
    public void onContainerClick(RecentConversationModel dataModel) {
        Intent intent = new Intent(getActivity(), BiddingActivity.class);
        intent.putExtra("viewQueriesMode", 1);
        // BiddingActivity receives the bid id as an int. A non-numeric getBidId() throws
        // NumberFormatException here.
        intent.putExtra("BID_ID", Integer.valueOf(dataModel.getBidId()));
        intent.putExtra("BID_TITLE", dataModel.getBidTitle());
        startActivity(intent);
    }
}
