/*
 * Shows the live list of bids for one auction item, lets a user other than the seller post a new
 * offer, and polls the server every two seconds while the fragment is started. The fragment
 * arguments supply the item, seller and start price; onStart builds the adapter and views, then
 * starts the polling loop. Each GET response rebuilds the shared commentModelList and bids lists
 * in place, refreshes the adapter and enables the offer box. The post button checks the offer
 * against the highest bid or start price, then either rejects it, asks for confirmation, or sends
 * it with postBid, which then reloads the list.
 */
package zw.co.loop.onlineauctionzim.fragment.bidding;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.co.loop.onlineauctionzim.BiddingActivity;
import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.adapter.BiddingAdapter;
import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.base.BaseFragment;
import zw.co.loop.onlineauctionzim.interfaces.BiddingListener;
import zw.co.loop.onlineauctionzim.model.BiddingModel;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.session.SessionModel;
import zw.co.loop.onlineauctionzim.util.custom.Convert;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;
import zw.co.loop.onlineauctionzim.util.views.SecondaryDividerItemDecoration;

public class BiddingFragment extends BaseFragment implements BiddingListener {

    private RecyclerView recyclerView;
    private BiddingAdapter adapter;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place on every response,
     * so the adapter and this field must keep referring to the same list object.
     */
    private List<BiddingModel> commentModelList =  new ArrayList<>();
    /**
     * Bid prices from the latest response, in the same order as commentModelList; the post-button
     * checks and HighestBid read from it.
     */
    private List<Integer> bids =  new ArrayList<>();
    /**
     * Runs the two-second polling loop; onStop clears every pending callback on it.
     */
    private Handler handler = new Handler();
    /**
     * Counts GET requests started, not responses; it only ever grows, so the highest-bid toast can
     * appear just once per fragment instance.
     */
    private int isFirstCall = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the currency of the last row parsed; it stays null until a response with at least one
     * bid arrives.
     */
    private String currency = null;
    private LinearLayout emptyStateLayout;
    private View rootView;
    private int bidID,sellerId;
    private ImageButton postBidBtn;
    private EditText bidOfferTxt;
    private ProgressBar progressBar;
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * False when the signed-in user is the seller; the post button then refuses every offer.
     */
    public boolean canBid;
    /**
     * Start price from the fragment arguments; used for the range checks when no bids exist yet.
     */
    private int bidStartprice;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        //Argument attached to the fragment
        bidID = getArguments().getInt("BID_ID");
        sellerId = getArguments().getInt("SELLER_ID");
        bidStartprice = getArguments().getInt("BID_START_PRICE");

        // Both ids are compared as ints, so the session's string user id goes through
        // Convert.toInt first.
        canBid = sellerId != Convert.toInt(new SessionModel(getContext()).getUserId());


        rootView = inflater.inflate(R.layout.fragment_bidding, container, false);
        postBidBtn = rootView.findViewById(R.id.postBid);
        bidOfferTxt = rootView.findViewById(R.id.bidOffer);
        // The offer box stays disabled and the button greyed until the first successful bid list
        // response calls enablePosting.
        disablePosting();
        progressBar = rootView.findViewById(R.id.pbar_postBid);
        emptyStateLayout = rootView.findViewById(R.id.empty_state);
        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container);
        postBidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if(canBid) {


                        // With existing bids, the offer is measured against the highest bid: it
                        // must be strictly higher and at most 500 above it.
                        if (bids.size() >= 1) {

                            //Not empty, Strig is not null and string does not have lenght equals zero

                            if (bidOfferTxt.getText().length() == 0) {
                                alert("You cannot make an empty offer");
                            } else if (bidOfferTxt.getText() == null || bidOfferTxt.getText().length() != 0) {
                                // Example with a highest bid of 1000: 1000 is rejected as not
                                // higher, 1600 is rejected as more than 1500, 1100 is above 1070
                                // and opens the confirmation dialog, and 1050 is posted straight
                                // away.
                                if (Convert.toInt(bidOfferTxt.getText().toString()) <= Convert.toInt(HighestBid(bids))) {
                                    alert("You cannot make an offer that is lower or equivalent to the current highest offer");
                                } else if (Convert.toInt(bidOfferTxt.getText().toString()) > (Convert.toInt(HighestBid(bids)) + 500)) {
                                    alert("Please bid within a range of $500 of the current highest bid");
                                } else if(Convert.toInt(bidOfferTxt.getText().toString()) > (Convert.toInt(HighestBid(bids)) + 70)){
                                    // Offers more than 70 above the current highest bid need a yes
                                    // from the user before postBid runs.
                                    confirmPost(Convert.toString(bidID), new SessionModel(getContext()).getUserId(), bidOfferTxt.getText().toString());
                                }else {
                                    postBid(Convert.toString(bidID), new SessionModel(getContext()).getUserId(), bidOfferTxt.getText().toString());

                                }

                            }
                        } else {
                            // With no bids yet, the floor comes from the static start price on
                            // BiddingActivity, while the range checks below use the start price
                            // from this fragment's arguments.
                            if (Convert.toInt(bidOfferTxt.getText().toString()) <= BiddingActivity.bidActivity_bidStartPrice) {
                                alert("You cannot make an offer that is lower or equivalent to the starting price");
                            } else if (bids.size() >= 1) {

                                if (Convert.toInt(bidOfferTxt.getText().toString()) > (Convert.toInt(HighestBid(bids)) + 500)) {
                                    Toasts.longToast("Please bid within a range of $500 of the current highest bid", getContext());
                                } else if(Convert.toInt(bidOfferTxt.getText().toString()) > (Convert.toInt(HighestBid(bids)) + 70)){
                                    confirmPost(Convert.toString(bidID), new SessionModel(getContext()).getUserId(), bidOfferTxt.getText().toString());
                                }else {
                                    postBid(Convert.toString(bidID), new SessionModel(getContext()).getUserId(), bidOfferTxt.getText().toString());
                                }
                            } else {
                                // Example with a start price of 200 and no bids: 750 is rejected
                                // as more than 700, 300 is above 270 and asks for confirmation,
                                // and 250 is posted directly.
                                if (Convert.toInt(bidOfferTxt.getText().toString()) > (bidStartprice + 500)) {
                                    alert("Please bid within a range of $500 of the current highest bid");
                                } else if(Convert.toInt(bidOfferTxt.getText().toString()) > (bidStartprice + 70)){
                                    confirmPost(Convert.toString(bidID), new SessionModel(getContext()).getUserId(), bidOfferTxt.getText().toString());
                                }else {
                                    postBid(Convert.toString(bidID), new SessionModel(getContext()).getUserId(), bidOfferTxt.getText().toString());
                                }
                            }
                        }

                    }else{
                        alert("You cannot bid on your own product");
                    }
                } catch (Exception e) {
                    // Any exception in the checks, such as one thrown while parsing the typed
                    // text, is shown to the user as an alert with its message.
                    alert(e.getMessage());
                }
            }
        });

        return rootView;
    }

    /**
     * Asks the user to confirm a large offer; only Yes calls postBid with the captured values, and
     * No just closes the dialog.
     */
    private void confirmPost(final String bidId, final String userId, final String bidPrice) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
        alertDialogBuilder.setMessage("Your offer is a bit higher than current bid price, Are you sure you want to post it?");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        postBid(bidId, userId , bidPrice);

                    }
                });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start: a new adapter is built over the same list, then setView binds it,
        // and only then does polling begin, so responses always have an adapter to notify.
        setAdapter();
        setView();
        cycleNetwork();
    }

    // Polls the bids every two seconds until onStop
    private void cycleNetwork() {
        // Each pass fires one GET and schedules the next pass two seconds later, whether or not
        // the previous request has answered yet.
        NetworkCall(URLs.BIDS_URL +bidID);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                cycleNetwork();
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A null token removes every pending runnable, which ends the polling loop.
        handler.removeCallbacksAndMessages(null);

        NetworkCall(URLs.BIDS_URL +bidID);
    }



    @Override
    public void onContainerClicked(List<Integer> myList) {

    }

    @Override
    public void onContainerLongClicked(BiddingModel model) {

    }

    public void setAdapter(){
        // The adapter gets this fragment as its BiddingListener, so taps on rows come back to the
        // empty callbacks above.
        adapter = new BiddingAdapter(commentModelList , getActivity(), this);

    }



    private void NetworkCall(String uri) {
        // Incremented before the request is sent, so a response sees how many calls had started by
        // the time it arrives.
        isFirstCall+=1;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Both lists are emptied before parsing so each response fully replaces the
                    // previous list rather than appending to it.
                    commentModelList.clear();
                    bids.clear();

                    JSONArray array = jsonObject.getJSONArray("BiddingPosts");
                    for(int i =0; i< array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        BiddingModel model = new BiddingModel();

                        String result = "";
                        String userName = object.getString("bidder_username");
                        // Initials come from the first letters of the first two words; for "ab cd"
                        // the result is "ac". A one-word name throws on words[1], and the catch
                        // keeps only the first letter, or an empty string if the name is empty.
                        String[] words = userName.split(" ");
                        try {
                            result = String.format("%s%s", words[0].substring(0, 1), words[1].substring(0, 1));
                            model.setBidderName(result);
                        } catch (Exception e) {
                            result = words[0].isEmpty() ? "" : words[0].substring(0, 1);
                            model.setBidderName(result);                        }

                        model.setBidderId(object.getString("bidder_id"));
                        model.setCurrency(object.getString("bid_currency"));
                        model.setPrice(Convert.toInt(object.getString("bid_price")));
                        model.setProPic(URLs.PROFILE_IMAGE_STORE +object.getString("bidder_proPic"));
                        // Overwritten on each row, so after the loop it holds the currency of the
                        // last bid in the array.
                        currency = object.getString("bid_currency");
                        bids.add(Convert.toInt(object.getString("bid_price")));
                        // bid_time_ago is split into hours, minutes and the rest: "00:05:12"
                        // becomes "05m ago", "00:00:30" becomes "Now", and any nonzero hour goes
                        // to the branch below.
                        String[] timeString = object.getString("bid_time_ago").split(":",3);
                        if(timeString[0].equals("00")){
                            if(!timeString[1].equals("00")) {
                                model.setTimeAgo(timeString[1] + "m ago");
                            }
                             else{
                                model.setTimeAgo("Now");
                            }

                        }else {
                            // Hours below 24 show as hours; for example "05" gives "5h ago", and
                            // 50 hours gives 50 / 24 = 2, so "2d ago". From 168 to 191 hours the
                            // result is "7d ago".
                            if (Integer.parseInt(timeString[0]) < 24) {
                                model.setTimeAgo(Integer.parseInt(timeString[0]) + "h ago");
                            } else if ((Integer.parseInt(timeString[0]) / 24) >= 1 && (Integer.parseInt(timeString[0]) / 24) <= 7) {

                                model.setTimeAgo((Integer.parseInt(timeString[0]) / 24) + "d ago");
                            } else if ((Integer.parseInt(timeString[0]) / 24) > 7) {
                                // From 192 hours on, the date is taken from time_bid, read as a
                                // "year-month-day time" string, and shown as day, short month name
                                // and year.
                                String[] dateString = object.getString("time_bid").split(" ",2);
                                String[] dateSplit = dateString[0].split("-",3);
                                String year = dateSplit[0];
                                String month = dateSplit[1];
                                String day = dateSplit[2];
                                String monthString = null;

                                switch (month){
                                    case "01":
                                        monthString ="Jan";
                                        break;
                                    case "02":
                                        monthString ="Feb";
                                        break;
                                    case "03":
                                        monthString ="Mar";
                                        break;
                                    case "04":
                                        monthString ="Apr";
                                        break;
                                    case "05":
                                        monthString ="May";
                                        break;
                                    case "06":
                                        monthString ="June";
                                        break;
                                    case "07":
                                        monthString ="July";
                                        break;
                                    case "08":
                                        monthString ="Aug";
                                        break;
                                    case "09":
                                        monthString ="Sep";
                                        break;
                                    case "10":
                                        monthString ="Oct";
                                        break;
                                    case "11":
                                        monthString ="Nov";
                                        break;
                                    case "12":
                                        monthString ="Dec";
                                        break;

                                    default:
                                        break;

                                }
                                // Keeps the last two characters of the year, so a four-digit year
                                // shows as two digits; the second substring leaves those two
                                // characters as they are.
                                year = year.substring( year.length()- 2 );
                                year = year.substring( 0,2 );
                                model.setTimeAgo(day+ " "+ monthString + " "+ year);

                            }
                        }
                        commentModelList.add(model);
                    }

                    // After a successful parse the placeholder shimmer and empty state are hidden,
                    // even when the array was empty.
                    adapter.notifyDataSetChanged();
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    emptyStateLayout.setVisibility(View.GONE);
                    // Posting becomes possible only once bids have been loaded, so the post-button
                    // checks always see a filled bids list when bids exist.
                    enablePosting();


                    //Show the highest bid only after the first network call
                    if(isFirstCall<=1){
                    // Reached only when no later GET had been started before this response
                    // arrived; with the two-second polling, a slow first response can skip the
                    // toast for good.
                    int listSize = commentModelList.size();
                        try {

                            if (listSize >= 1) {
                                raiseCustomToast("The Highest Bid is " + currency+ HighestBid(bids));


                            } else {

                                Toasts.longToast("No Data Retrieved", getContext());

                            }
                        }catch (Exception err){
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toasts.shortToast(e.getMessage(), getContext());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Volley", volleyError.toString());

                // On a failed GET the empty state is shown and the shimmer stopped; the list and
                // the posting state keep whatever they held before.
                emptyStateLayout.setVisibility(View.VISIBLE);
                mShimmerViewContainer.stopShimmer();
                mShimmerViewContainer.setVisibility(View.GONE);
            }
        });

        // Requests are tagged "biddingReqs" in the application-wide queue.
        OAApplication.getInstance().addToRequestQueue(request, "biddingReqs");

        // A zero initial timeout and a retry count of -1 mean Volley does not retry a failed poll;
        // the next poll two seconds later stands in for a retry.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private void enablePosting() {
        bidOfferTxt.setEnabled(true);
        // Tinting the button needs Lollipop or newer and an attached context; on older versions
        // only the text field's enabled state changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(getContext()!= null) {

                postBidBtn.setImageTintList(ContextCompat.getColorStateList(requireContext(), R.color.black));
            }
        }
    }
    private void disablePosting() {
        bidOfferTxt.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(getContext()!= null) {

                postBidBtn.setImageTintList(ContextCompat.getColorStateList(requireContext(), R.color.grey));
            }
        }
    }

    private void setView() {
        recyclerView = rootView.findViewById(R.id.biddin_rV);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // setView runs on every onStart, so these listener and colour settings are simply applied
        // again each time.
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(requireContext(), R.color.colorAccent));
        swipeRefreshLayout.setColorSchemeResources(R.color.white, R.color.app_background);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                NetworkCall(URLs.BIDS_URL +bidID);

                // The refresh spinner is hidden after a fixed two seconds, whether or not the GET
                // has answered by then.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });


        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The divider is added only once, because repeated onStart calls would otherwise stack
        // extra decorations.
        if(getContext()!= null && recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SecondaryDividerItemDecoration(getContext(), R.drawable.recyclerview_divider_bidding));
        }

        recyclerView.setAdapter(adapter);


    }


    /**
     * Returns the largest value in the list as a string; the list must not be empty, since
     * list.get(0) throws on an empty list.
     */
    String HighestBid(List<Integer> list){
       int highestBid = list.get(0);

        for (int bid : list){
            // Ties also replace the current value, which gives the same result for ints.
            if(highestBid <= bid){
                highestBid = bid;
            }
        }

        return Convert.toString(highestBid);
    }

    /**
     * Mirror of HighestBid: starts from the first element and keeps the smallest value, so it also
     * needs a non-empty list.
     */
    String LowestBid(List<Integer> list){
        int lowestBid = list.get(0);

        for (int bid : list){
            if(lowestBid >= bid){
                lowestBid = bid;
            }
        }

        return Convert.toString(lowestBid);
    }

    void raiseCustomToast(String toast_text){
        try {
            LayoutInflater inflater = getLayoutInflater();

            View layout = inflater.inflate(R.layout.custom_toast,
                    (ViewGroup) rootView.findViewById(R.id.toast_layout_root));

            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(toast_text);

            Toast toast = new Toast(getActivity());
            // Places the custom toast at the top centre, shifted 40 across and 205 down.
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 40, 205);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }catch (Exception e){
            Toasts.longToast(e.getMessage(),getActivity());
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // The shimmer runs only between onResume and onPause, and a successful response stops and
        // hides it for good.
        mShimmerViewContainer.startShimmer();
    }

    @Override
    public void onPause() {
        mShimmerViewContainer.stopShimmer();
        super.onPause();
    }

    /**
     * Sends the offer as a form POST; the server replies with JSON holding an "error" flag plus
     * either "success_msg" or "error_msg".
     */
    private void postBid(final String bid_id, final String userID, final String bidPrice) {
        // Shows the progress bar; each response path toggles it once more, so the show and hide
        // calls must stay paired.
        setProgressBar();
        StringRequest packageRequest = new StringRequest(Request.Method.POST, URLs.POST_BID , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                setProgressBar();
                try {

                    // Parsing json object response
                    // response will be a json object
                    JSONObject jObj = new JSONObject(response);


                    // Check for error node in json
                    if (!jObj.getBoolean("error")) {
                         String msg = jObj.getString("success_msg");
                        try {
                            Toasts.longToast(msg, getContext());
                        } catch (Exception e) {
                        }

                         // On success the offer box is cleared and the list is fetched at once,
                         // without waiting for the next poll.
                         bidOfferTxt.setText(null);
                        NetworkCall(URLs.BIDS_URL +bid_id);
                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        try {
                            Toasts.longToast(errorMsg, getContext());
                        } catch (Exception e) {
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON is reported as a connection problem, just
                    // like a network error.
                    Toasts.longToast("Could not place your bid. Check your internet connection", getContext());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setProgressBar();
                Toasts.longToast("Could not place your bid. Check your internet connection", getContext());

            }
        }) {
            // These three fields make up the form body that Volley sends with the POST.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("bidder_id", userID);
                params.put("bid_id", bid_id);
                params.put("bid_price", bidPrice);
                return params;
            }
        };


        // Caching is turned off and retries are disabled, so a single tap sends the bid at most
        // once.
        packageRequest.setShouldCache(false);
        packageRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        OAApplication.getInstance().addToRequestQueue(packageRequest, "postBidReq");
    }

    // Toggles the progress bar between visible and gone
    void setProgressBar(){

        // Flips the current visibility rather than setting a fixed state, so the bar's state
        // depends on how many calls came before.
        if(progressBar.getVisibility()==View.VISIBLE){
            progressBar.setVisibility(View.GONE);
        }else {
            progressBar.setVisibility(View.VISIBLE);
        }

    }


}
