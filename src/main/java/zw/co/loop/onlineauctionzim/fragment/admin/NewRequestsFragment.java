/*
 * Shows administrators a pull-to-refresh list of pending bidding posts fetched as JSON, and lets
 * them call a post's seller from a bottom sheet. onCreateView builds the views in a fixed order.
 * onResume and each swipe then call getRequests, which rebuilds requestsList in place, notifies
 * the shared AdminAdapter and switches between the list and an empty-state panel. Tapping a row
 * opens AdminRequestDetailActivity with its fields as extras. A long press stores the row's number
 * in phone for the bottom sheet's call option. For each post getRequests also fires selectImages,
 * whose responses fill fragment-level image lists.
 */
package zw.co.loop.onlineauctionzim.fragment.admin;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.co.loop.onlineauctionzim.AdminRequestDetailActivity;
import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.adapter.AdminAdapter;
import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.model.AdminModel;
import zw.co.loop.onlineauctionzim.model.SlidingImageModel;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.util.custom.Convert;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;
import zw.co.loop.onlineauctionzim.util.views.SecondaryDividerItemDecoration;

/**
 * Registered with AdminAdapter as its listener, so row clicks and long clicks arrive in
 * onContainerClicked and onContainerLongClicked.
 */
public class NewRequestsFragment extends Fragment implements AdminAdapter.AdminListener {

    public static int currentPage;
    private static int NUM_PAGES;

    private static ViewPager mPager;
    /**
     * Static, so the value set in onCreateView is shared by every instance and outlives the
     * fragment.
     */
    public static int visitedAdminActivity;
    private LinearLayout layoutEmptyState;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private AdminAdapter adapter;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place, never
     * reassigned, and the adapter is notified after each rebuild.
     */
    private List<AdminModel> requestsList = new ArrayList<>();
    private View rootView;
    private SessionManager sessionManager;

    private BottomSheetDialog mBottomSheetDialog;
    private View sheetView;
    private LinearLayout layoutBottomSheet;
    private LinearLayout bottomLayoutCall, bottomLayoutCancel;
    /**
     * Number from the row last clicked or long-pressed, read by the bottom sheet's call option;
     * null until a row has been touched.
     */
    private String phone;
    private ImageView imgState;
    private TextView msgState;
    /**
     * Request code passed with the CALL_PHONE permission request in makeCall.
     */
    private final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 101;

    /**
     * Replaced by a fresh copy of imageItems after each selectImages response.
     */
    private ArrayList<SlidingImageModel> imageModelArrayList = new ArrayList<>();
    /**
     * Refilled by every selectImages response, so it only ever holds one bid's images.
     */
    private List<SlidingImageModel> imageItems = new ArrayList<>();


    private RecyclerView imagesRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_requests, container, false);

        // Order matters: the adapter must exist before initRecyclerView attaches it, and all view
        // lookups must finish before onResume runs getRequests, which touches the refresh layout,
        // the list and the empty-state views.
        initAdapter();
        initSwipeToRefresh();
        initRecyclerView();
        initBottomSheet();
        initEmptyState();

        visitedAdminActivity = 1;
        sessionManager = new SessionManager(getContext());

        // For a non-admin the host activity is finished, but the view is still built and returned.
        if (!sessionManager.isAdmin()) {
            getActivity().finish();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // Reloads on every resume, not only on first display.
        String URL = URLs.ADMIN_URL;
        getRequests(URL);
        super.onResume();
    }


    void initEmptyState() {
        layoutEmptyState = rootView.findViewById(R.id.empty_state);
        imgState = rootView.findViewById(R.id.imgState);
        msgState = rootView.findViewById(R.id.msgState);
    }

    void initAdapter() {
        adapter = new AdminAdapter(requestsList, getContext(), this);
    }

    void initSwipeToRefresh() {
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(
                Objects.requireNonNull(getContext()),
                R.color.colorAccent));
        swipeRefreshLayout.setColorSchemeResources(
                R.color.white,
                R.color.app_background);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        String URL = URLs.ADMIN_URL;
                        getRequests(URL);
                        // The spinner is forced off after 2000 ms whether or not the request has
                        // finished; the response handlers also turn it off.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }, 2000);
                    }
                }

        );
    }

    void getRequests(String URL) {
        // The spinner stays on until a response or error handler calls toggleSwipeRefresh.
        swipeRefreshLayout.setRefreshing(true);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // Cleared first, so each response replaces the list instead of
                            // appending to it. If a later read throws, rows already added stay in
                            // the list while the empty state hides it.
                            requestsList.clear();
                            // Every field below is read with getString, so a missing key in any
                            // post throws JSONException and sends the whole response to the catch
                            // block.
                            JSONArray users = response.getJSONArray("BiddingPosts");

                            for (int i = 0; i < users.length(); i++) {
                                JSONObject userData = users.getJSONObject(i);


                                String bidId = userData.getString("bid_id");
                                String sellerId = userData.getString("seller_id");
                                String username = userData.getString("username");
                                String title = userData.getString("bid_title");
                                String phoneNo = userData.getString("phone_number");
                                String currency = userData.getString("bid_currency");
                                String startPrice = userData.getString("bid_start_price");
                                String imageCount = userData.getString("image_count");
                                String tags = userData.getString("bid_tags");
                                String location = userData.getString("bid_location");
                                // Joins two fields with ' & ', so values 'A' and 'B' give 'A & B'.
                                String state = userData.getString("new_used") + " & " + userData.getString("clean_damaged");
                                String details = userData.getString("item_description");
                                // The stored image name is appended to SERVER_IMAGE_STORE to form
                                // the cover URL.
                                String coverImg = URLs.SERVER_IMAGE_STORE + userData.getString("bid_cover_image");
                                String timeAgo = userData.getString("time_ago");


                                AdminModel model = new AdminModel();

                                model.setBidId(Convert.toInt(bidId));
                                // Starts a separate asynchronous images request per post. Each
                                // response overwrites the shared image lists, so they end up
                                // holding whichever bid's images arrived last.
                                selectImages(userData.getString("bid_id"));
                                model.setSellerId(Convert.toInt(sellerId));
                                model.setUserName(username);
                                model.setTitle(title);
                                model.setPhoneNo(phoneNo);
                                model.setCurrency(currency);
                                model.setStartPrice(startPrice);
                                model.setImageCount(imageCount);
                                model.setTags(tags);
                                model.setLocation(location);
                                model.setProductState(state);
                                model.setMoreDetails(details);
                                model.setImageURL(coverImg);

                                // time_ago is split into an hour part, a minute part and the rest.
                                // Worked cases: '00:05:..' gives '05m ago'; '05:..' gives '5h
                                // ago'; '50:..' gives '2d ago' (50 / 24 = 2). 192 hours or more
                                // falls through to the published date.
                                String[] timeSplit = timeAgo.split(":", 3);
                                // Only the exact text '00' takes the minutes branch; a bare '0'
                                // would parse to 0 and give '0h ago'.
                                if (timeSplit[0].equals("00")) {
                                    model.setTimeAgo(timeSplit[1] + "m ago");
                                } else {
                                    int hours = Integer.parseInt(timeSplit[0]);
                                    if (hours < 24) {
                                        model.setTimeAgo(hours + "h ago");
                                    } else {
                                        if (hours / 24 >= 1 && hours / 24 <= 7) {
                                            model.setTimeAgo(hours / 24 + "d ago");
                                        } else if (hours / 24 > 7) {
                                            //extract published year
                                            String[] publishedDate = userData.getString("bid_created").split(" ", 2);
                                            // bid_created is read as a year-month-day date, then a
                                            // space and the rest. The date part is split on '-'
                                            // into at most three pieces.
                                            String[] dateArray = publishedDate[0].split("-", 3);

                                            String year = dateArray[0];
                                            //short-published year
                                            String shortYear = year.substring(year.length() - 2).substring(0, 2);

                                            //published month
                                            String month = dateArray[1];
                                            String monthShortName = null;
                                            // A month outside '01' to '12' leaves monthShortName
                                            // null, which the concatenation below prints as
                                            // 'null'.
                                            switch (month) {
                                                case "01":
                                                    monthShortName = "Jan";
                                                    break;
                                                case "02":
                                                    monthShortName = "Feb";
                                                    break;
                                                case "03":
                                                    monthShortName = "Mar";
                                                    break;
                                                case "04":
                                                    monthShortName = "Apr";
                                                    break;
                                                case "05":
                                                    monthShortName = "May";
                                                    break;
                                                case "06":
                                                    monthShortName = "June";
                                                    break;
                                                case "07":
                                                    monthShortName = "July";
                                                    break;
                                                case "08":
                                                    monthShortName = "Aug";
                                                    break;
                                                case "09":
                                                    monthShortName = "Sep";
                                                    break;
                                                case "10":
                                                    monthShortName = "Oct";
                                                    break;
                                                case "11":
                                                    monthShortName = "Nov";
                                                    break;
                                                case "12":
                                                    monthShortName = "Dec";
                                                    break;
                                            }

                                            //published day
                                            String day = dateArray[2];
                                            // Produces day, short month name and two-digit year
                                            // separated by spaces; the day keeps any leading zero
                                            // from the source.
                                            model.setTimeAgo(day + " " + monthShortName + " " + shortYear);
                                        }
                                    }
                                }
                                requestsList.add(model);
                            }
                            // Notified once after the loop, so the adapter redraws the whole
                            // rebuilt list in one pass.
                            adapter.notifyDataSetChanged();
                            toggleSwipeRefresh();
                            EmptyState(false, false);
                        } catch (final JSONException e) {
                            adapter.notifyDataSetChanged();
                            toggleSwipeRefresh();
                            EmptyState(true, false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", error.toString());

                // Errors whose text contains '[]' are treated as an empty result. Only
                // NoConnectionError gets the retry icon and swipe hint; every other error shows
                // 'No requests'.
                if (error.toString().contains("[]")) {
                    EmptyState(true, false);
                } else {
                    if (error instanceof NoConnectionError) {
                        EmptyState(true, true);
                    } else {
                        EmptyState(true, false);
                    }
                }

                toggleSwipeRefresh();

            }
        });
        OAApplication.getInstance().addToRequestQueue(jsonObjReq, "adminReq");
    }

    /**
     * status chooses whether the list or the empty panel is visible. internet chooses the
     * sync-problem icon and refresh hint when true, or the no-requests icon and text when false.
     * All of these views must already be looked up.
     */
    void EmptyState(boolean status, boolean internet) {
        if (status) {
            recyclerView.setVisibility(View.GONE);
            layoutEmptyState.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            layoutEmptyState.setVisibility(View.GONE);
        }

        if (internet) {
            imgState.setImageResource(R.drawable.baseline_sync_problem_24);
            msgState.setText("Failed to retrieve requests. Swipe down to refresh");
        } else {
            imgState.setImageResource(R.drawable.ic_request);
            msgState.setText("No requests at the moment");
        }
    }

    void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.admin_rV);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Divider drawable passed to the item decoration between rows.
        recyclerView.addItemDecoration(new SecondaryDividerItemDecoration(getContext(),
                R.drawable.recyclerview_divider_bidding));
        recyclerView.setAdapter(adapter);
    }


    void initBottomSheet() {
        // Inflated with a null parent because it becomes the dialog's content view.
        sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_admin, null);

        bottomLayoutCall = sheetView.findViewById(R.id.admin_bottom_sheet_call);
        bottomLayoutCancel = sheetView.findViewById(R.id.admin_bottom_sheet_cancel);

        bottomLayoutCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the number saved by the last row click or long press; a null or empty
                // number shows a toast instead of calling.
                if (phone != null && phone.length() != 0) {
                    makeCall(phone);
                } else {
                    Toasts.shortToast("Associated number not found", getContext());
                }
            }
        });

        bottomLayoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        layoutBottomSheet = rootView.findViewById(R.id.fragment_proceed_menu_bottom);
        mBottomSheetDialog = new BottomSheetDialog(getContext());
        mBottomSheetDialog.setContentView(sheetView);

        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    void toggleSwipeRefresh() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void makeCall(String number) {

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));

        // Without CALL_PHONE this tap only requests the permission and places no call. The user
        // must tap call again after granting.
        if (ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this.getActivity(),
                    new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            // ACTION_CALL dials at once instead of opening the dialer, which is why the permission
            // check comes first.
            startActivity(intent);
        }
    }

    @Override
    public void onContainerClicked(AdminModel item) {
        Intent intent = new Intent(getContext(), AdminRequestDetailActivity.class);
        intent.putExtra("TITLE", item.getTitle());
        // The int bid id is converted back to a string for the extra.
        intent.putExtra("BID_ID", Convert.toString(item.getBidId()));
        intent.putExtra("CITY", item.getLocation());
        intent.putExtra("NAME", item.getUserName());
        intent.putExtra("TAGS", item.getTags());
        intent.putExtra("STATE", item.getProductState());
        // Currency and price are joined with no separator, so 'USD' and '20' give 'USD20'.
        intent.putExtra("START_PRICE", String.format("%s%s", item.getCurrency(), item.getStartPrice()));
        intent.putExtra("MORE_DETAILS", item.getMoreDetails());
        startActivity(intent);
        // Also records the row's number, though only a long press opens the sheet that uses it.
        phone = item.getPhoneNo();

    }

    @Override
    public void onContainerLongClicked(AdminModel item) {
        phone = item.getPhoneNo();
        // The number is saved before showing the sheet, so its call option targets this row.
        mBottomSheetDialog.show();
    }

    void selectImages(String bidId) {

        // Appends the bid id as the value of getBidImages.
        String URL_IMAGES = URLs.GET_IMAGES_URL + "getBidImages=" + bidId;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL_IMAGES, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // Each response discards the previous bid's images before adding its
                            // own.
                            imageItems.clear();
                            JSONArray users = response.getJSONArray("BiddingPosts");

                            for (int i = 0; i < users.length(); i++) {
                                JSONObject userData = users.getJSONObject(i);


                                String imageUrl = userData.getString("image_url");
                                SlidingImageModel model = new SlidingImageModel();
                                model.setImageUrl(URLs.SERVER_IMAGE_STORE + imageUrl);
                                imageItems.add(model);

                            }
                            imageModelArrayList = populateList();


                        } catch (final JSONException e) {
                            // Parse failures show the exception message as a toast; network errors
                            // below are ignored.
                            Toasts.shortToast(e.getMessage(), getContext());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        OAApplication.getInstance().addToRequestQueue(jsonObjReq, "adminImagesReq");
    }

    /**
     * Builds new SlidingImageModel objects carrying the same URLs, so a later clear of imageItems
     * leaves the returned list intact.
     */
    private ArrayList<SlidingImageModel> populateList() {

        ArrayList<SlidingImageModel> list = new ArrayList<>();

        for (int i = 0; i < imageItems.size(); i++) {
            SlidingImageModel imageModel = new SlidingImageModel();
            imageModel.setImageUrl(imageItems.get(i).getImageUrl());
            list.add(imageModel);
        }

        return list;
    }

}
