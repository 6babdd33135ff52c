/*
 * Loads every user from the server with Volley into a RecyclerView, and lets the admin verify a
 * user or revoke that verification from a popup menu on each row, posting the choice back to the
 * server. onCreateView builds the adapter, swipe-to-refresh, list and empty-state views, then
 * finishes the host activity if the session is not an admin. onResume and each pull-down refresh
 * call getUsers, which refills the usersList shared with the adapter. A row tap comes in through
 * onContainerClicked, opens the menu, and ends in setAccess.
 */
package zw.co.loop.onlineauctionzim.fragment.admin;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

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
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.adapter.UsersAdapter;
import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.interfaces.UsersAdminListener;
import zw.co.loop.onlineauctionzim.model.SlidingImageModel;
import zw.co.loop.onlineauctionzim.model.UsersModel;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;
import zw.co.loop.onlineauctionzim.util.views.SecondaryDividerItemDecoration;

/**
 * Fragment that allows administrator to view the users on the system
 * Verifies a user or revoke a verification on profiles
 */
public class UsersFragment extends Fragment implements UsersAdminListener {
    public static int visitedAdminActivity = 0;
    private View rootView;
    private RecyclerView recyclerView;

    /**
     * getUsers clears and refills this same instance rather than assigning a new list, then
     * notifies the adapter that was built from it.
     */
    private List<UsersModel> usersList = new ArrayList<>();

    private UsersAdapter adapter;
    private ArrayList<SlidingImageModel> imageModelArrayList = new ArrayList<>();
    private List<SlidingImageModel> slidingImages = new ArrayList<>();
    private static ViewPager mPager;
    public static int currentPage = 0;
    private static int NUM_PAGES = 0;

    private RecyclerView imagesRecyclerView;

    private BottomSheetDialog mBottomSheetDialog;
    private View sheetView;
    private LinearLayout bottomLayoutCancel;
    private LinearLayout bottomLayoutCall;

    private LinearLayout layoutBottomSheet;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout layoutEmptyState;
    private ImageView imgState;
    private TextView msgState;
    private SessionManager sessionManager;

    public UsersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_users, container, false);

        // Must run before initRecyclerView, which hands this adapter to setAdapter; in the reverse
        // order the adapter would still be null.
        initAdapter();

        // swipeRefreshLayout has to be assigned here because getUsers, first called from onResume
        // after this method, calls setRefreshing on it right away.
        initSwipeToRefresh();

        initRecyclerView();

        initEmptyState();

        //Session Manager
        sessionManager = new SessionManager(getContext());

        // The inflated view is still returned after finish(), so the rest of this method and its
        // return run for a non-admin too.
        if (!sessionManager.isAdmin()) {
            getActivity().finish();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // Reloads on every resume, not only the first, so returning to this screen shows the
        // server's current users and access.
        getUsers(URLs.USERS_URL);
        super.onResume();
    }

    void initEmptyState() {
        layoutEmptyState = rootView.findViewById(R.id.empty_state);
        imgState = rootView.findViewById(R.id.imgState);
        msgState = rootView.findViewById(R.id.msgState);
    }

    void initAdapter() {
        adapter = new UsersAdapter(usersList, getContext(), this);
    }

    void initSwipeToRefresh() {
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // requireNonNull throws if the fragment has no context at this point.
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.colorAccent));
        swipeRefreshLayout.setColorSchemeResources(R.color.white, R.color.app_background);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUsers(URLs.USERS_URL);

                // Turns the spinner off after 2000 ms whether or not the request has answered; the
                // response handlers also call toggleSwipeRefresh, so the spinner goes at whichever
                // comes first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
    }

    void getUsers(String url) {
        // Shows the spinner for both callers, including onResume, where no pull gesture started
        // it.
        swipeRefreshLayout.setRefreshing(true);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Clearing first makes a reload replace the rows instead of appending to them;
                    // if parsing fails partway, the list keeps only the rows read before the
                    // failure.
                    usersList.clear();

                    // getJSONArray and each getString below throw JSONException when a key is
                    // missing, so one incomplete user ends the loop and control goes to the catch
                    // block.
                    JSONArray jsonArray = response.getJSONArray("BiddingPosts");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        UsersModel m = new UsersModel();
                        m.setUserId(jsonObject.getString("id"));
                        m.setUsername(jsonObject.getString("username"));
                        m.setPhoneNo(jsonObject.getString("phone_number"));
                        m.setNationalId(jsonObject.getString("national_id"));
                        m.setEmail(jsonObject.getString("email_address"));
                        m.setDateCreated(jsonObject.getString("created_at"));
                        // The image URL is the PROFILE_IMAGE_STORE prefix joined directly to the
                        // pro_pic value, with nothing added between them.
                        m.setProfileImage(URLs.PROFILE_IMAGE_STORE + jsonObject.getString("pro_pic"));

                        usersList.add(m);
                    }

                    adapter.notifyDataSetChanged();
                    toggleSwipeRefresh();
                    // The list is shown even when the array held zero users, so an empty array
                    // gives a blank list rather than the empty-state view.
                    EmptyState(false, false);

                } catch (JSONException e) {
                    // Notifying here keeps the adapter in step with whatever rows were added
                    // before the parse failed.
                    adapter.notifyDataSetChanged();
                    Toasts.shortToast(e.getMessage(), getContext());
                    toggleSwipeRefresh();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", error.toString());

                // The "[]" text check runs first, so any error whose text contains "[]" gets the
                // generic empty state even if it is a NoConnectionError; only other
                // NoConnectionErrors get the sync icon and refresh hint.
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
        OAApplication.getInstance().addToRequestQueue(req, "adminReq");
    }

    /**
     * status chooses between showing the list and showing the empty-state view; internet chooses
     * the icon and message.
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
            msgState.setText("Failed to load users at the moment");
        }
    }

    void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.users_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SecondaryDividerItemDecoration(getContext(), R.drawable.recyclerview_divider_bidding));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Clears the spinner only if it is still showing, so it does nothing when the 2000 ms timer
     * has already turned it off.
     */
    void toggleSwipeRefresh() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private ArrayList<SlidingImageModel> populateList() {
        ArrayList<SlidingImageModel> list = new ArrayList<>();

        for (int i = 0; i < slidingImages.size(); i++) {
            SlidingImageModel imageModel = new SlidingImageModel();
            imageModel.setImageUrl(slidingImages.get(i).getImageUrl());
            list.add(imageModel);
        }

        return list;
    }

    private final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 101;

    private String phone;

    @Override
    public void onContainerClicked(View v, UsersModel obj) {
        showPopupMenu(v, obj.getUserId());
    }

    private void showPopupMenu(View v, String userId) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.getMenuInflater().inflate(R.menu.menu_users, popup.getMenu());
        // Each popup gets its own listener holding that row's id, so the menu action applies to
        // the user that was tapped.
        popup.setOnMenuItemClickListener(new MenuItemClickListener(userId));
        popup.show();
    }

    class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        private String userId;

        public MenuItemClickListener(String userId) {
            this.userId = userId;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Verify sends type 0 and revoke sends type 1; any other item falls through and
            // returns false, leaving the click unhandled.
            switch (item.getItemId()) {
                case R.id.action_verify:
                    setAccess(userId, 0);
                    return true;
                case R.id.action_revoke:
                    setAccess(userId, 1);
                    return true;
                default:
            }
            return false;
        }
    }

    /**
     * Posts user_id and type as form parameters. The list is not reloaded afterwards, so rows
     * change only on the next resume or refresh.
     */
    void setAccess(final String userId, final int type) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLs.SET_USER_ACCESS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Both values are read before the branch, so a reply missing either key goes
                    // to the catch block and its exception message is shown.
                    boolean error = jObj.getBoolean("error");

                    String message = jObj.getString("error_msg");

                    // Both outcomes show the server's error_msg as a long toast; the error flag
                    // does not change what the user sees.
                    if (!error) {
                        Toasts.longToast(message, getContext());
                    } else {
                        Toasts.longToast(message, getContext());
                    }
                } catch (JSONException e) {
                    Toasts.longToast(e.getMessage(), getContext());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, whatever its cause, gets this same connection message.
                Toasts.longToast("Could not change the user's access. Check your internet connection", getContext());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the access url
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("type", String.valueOf(type));

                return params;
            }

        };

        // Adding request to request queue
        OAApplication.getInstance().addToRequestQueue(strReq, "userAccessChangesReq");
    }
}
