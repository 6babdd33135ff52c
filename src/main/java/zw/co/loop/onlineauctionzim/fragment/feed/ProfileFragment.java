/*
 * Builds the signed-in user's profile screen. It shows a toolbar with a round avatar or the user's
 * initials, and a three-tab pager of nested fragments. Tapping the avatar opens a details dialog
 * filled from a profile GET. Its "More" button leads to a picture upload: storage permission,
 * gallery pick, onActivityResult, uploadFile, setResponse, and then a fresh picture fetch. The
 * edit button opens a form dialog that the same profile endpoint fills, and Save posts the form.
 * The methods share state through fields: the single alertDialog slot, the profile strings that
 * fetchUserDetails writes and loadAdapter reads, the picUpload flag, and the picture name kept in
 * sessionManager.
 */
package zw.co.loop.onlineauctionzim.fragment.feed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.adapter.ProfileAdapter;
import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.fragment.bidding.PlaceholderFragment;
import zw.co.loop.onlineauctionzim.fragment.profile.ConversationsFragment;
import zw.co.loop.onlineauctionzim.fragment.profile.InteractionsFragment;
import zw.co.loop.onlineauctionzim.fragment.profile.WishlistFragment;
import zw.co.loop.onlineauctionzim.model.ProfileModel;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.session.SessionModel;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;
import zw.co.loop.onlineauctionzim.util.images.PicassoCircleTransform;
import zw.co.loop.onlineauctionzim.util.images.StringParser;
import zw.co.loop.onlineauctionzim.util.images.UploadProfilePicRequest;
import zw.co.loop.onlineauctionzim.util.views.SecondaryDividerItemDecoration;

public class ProfileFragment extends Fragment {

    int viewQueriesMode;
    /**
     * Holds whichever dialog was created last, either the editor or the details dialog. The
     * editor's network callbacks dismiss through this field, so opening the other dialog in
     * between changes which one they close.
     */
    private AlertDialog alertDialog;
    private View rootView;
    /**
     * The avatar image and the initials text sit in the same toolbar spot. Every path that loads a
     * real picture URL hides the initials.
     */
    private ImageView toolbarProPicIcon;
    private TextView toolbarProPicIconText;
    /**
     * selectedImagePath is the file path of the last gallery pick, and setResponse reuses it after
     * an upload. pro_pic is overwritten by each profile response that contains it.
     */
    String selectedImagePath, pro_pic;
    private Toolbar toolbar;
    private TextView toolbar_text;
    /**
     * Only GALLERY_PICTURE is compared in onActivityResult, so results for any other request code
     * are ignored.
     */
    protected static final int CAMERA_REQUEST = 0;
    protected static final int GALLERY_PICTURE = 1;
    private ImageButton editProfile;

    private RequestQueue mRequest;
    /**
     * Set after a successful upload. While it is true, the next details response also refreshes
     * the picture, and then clears the flag.
     */
    private boolean picUpload;
    /**
     * These views belong to the edit dialog and stay null until launchProfileEditor inflates it.
     * setEPValues and fetchUserProfile write into them.
     */
    LinearLayout contentHolder;
    ProgressBar progressBar;
    EditText name, nationalId, city, phoneNo;

    private SessionManager sessionManager;
    ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Written by the fetchUserDetails response and read by loadAdapter(true) to build the detail
     * rows. They keep their previous values, or null, when a response has no entries.
     */
    String userId,phoneNo_,created_at,nationalId_,email_address,city_,profileName;

    /**
     * Takes no arguments and puts nothing in a Bundle, so the fragment reads all user data from
     * the session stores at runtime.
     */
    public static ProfileFragment newIns() {
        ProfileFragment fragment = new ProfileFragment();
        return fragment;
    }
    
    private RecyclerView recyclerView;

    /**
     * Backing list handed to each ProfileAdapter. loadAdapter clears and refills it in place, so
     * the adapter only needs notifyDataSetChanged to show the new rows.
     */
    private List<ProfileModel> profileModelList = new ArrayList<>();
    private ProfileAdapter profileAdapter;

    //file uploads
    private UploadProfilePicRequest uploadProfilePicRequest;
    /**
     * Cleared by both upload callbacks. The shown code never sets it to true.
     */
    private boolean mIsLoad = false;
    /**
     * The same code serves both storage permission requests, so one result handler can re-run the
     * permission chain whichever permission was asked for.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Holds at most one file, because onActivityResult clears it before adding the picked image.
     * Its size is passed to the upload request.
     */
    private ArrayList<File> mFile = new ArrayList<>();
    /**
     * Checked in order, read first and then write, by permissionAccess.
     */
    String readStoragePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    String writeStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        editProfile=rootView.findViewById(R.id.profileBtn);
        toolbarProPicIcon = rootView.findViewById(R.id.proPic_thumbnail);
        toolbarProPicIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchProfileDetails();
            }
        });
        toolbarProPicIconText = rootView.findViewById(R.id.icon_text);

        sessionManager = new SessionManager(getContext());
        // The editor dialog is built before the fetch. Volley delivers the response later on the
        // main thread, and by then the name, city, phone, progress and content views it fills
        // already exist.
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchProfileEditor();
                fetchUserProfile(sessionManager.getUserId());
            }
        });

        // The order matters. The tabs must exist before initViewPager reads getTabCount (3) for
        // the page count, and before changeTabsFont walks their text views.
        initToolbar();
        initTabLayout();
        initViewPager();
        changeTabsFont();

        // Loads the avatar on every view creation. The response also stores the server's picture
        // name in the session before the avatar is drawn.
        fetchProfilePic(sessionManager.getUserId());
        return rootView;
    }

    /**
     * Makes the layout toolbar the host activity's action bar and hides its built-in title, so
     * only the custom "Profile" text shows. The host must be an AppCompatActivity, and the static
     * FeedFragment.drawerListener must be non-null when this runs.
     */
    void initToolbar() {
        toolbar =  rootView.findViewById(R.id.toolbar);
        toolbar_text =  rootView.findViewById(R.id.toolbar_title);
        toolbar_text.setText("Profile");
        setHasOptionsMenu(true);
        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);
        Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setDisplayShowTitleEnabled(false);
        FeedFragment.drawerListener.setToolbar(toolbar);
    }

    /**
     * The tab order here must match PagerAdapter.getItem: 0 Interactions, 1 Wishlist, 2 Enquiries.
     */
    void initTabLayout(){
        tabLayout = rootView.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Interactions"));
        tabLayout.addTab(tabLayout.newTab().setText("Wishlist"));
        tabLayout.addTab(tabLayout.newTab().setText("Enquiries"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    void initViewPager(){
        viewPager = rootView.findViewById(R.id.pager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        // The page count comes from the tabs just added, which is 3.
        final FragmentStatePagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Links both directions. Swiping a page selects its tab, and selecting a tab moves the
        // pager to the same position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    /**
     * Fills the edit form. The enable flag only affects the national id field, and that field's
     * enabled state later decides, through getParams, whether national_id is sent at all.
     */
    void setEPValues(String fullName, String national, String city_, String phone, boolean enable){
        name.setText(fullName);
        nationalId.setText(national);
        city.setText(city_);
        phoneNo.setText(phone);
        if (!enable) {
            nationalId.setEnabled(false);
        } else {
            nationalId.setEnabled(true);
        }
    }

    /**
     * The dialog opens right away with the layout's initial state. The progress bar and the form
     * are only swapped once fetchUserProfile answers.
     */
    void launchProfileEditor(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builder.setMessage("Update Profile Information");
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        final View view = getLayoutInflater().inflate(R.layout.dialog_edit_account, null);
        builder.setView(view);
        contentHolder = view.findViewById(R.id.content_holder);
        progressBar = view.findViewById(R.id.regProgress);
        name = view.findViewById(R.id.full_name);
        nationalId = view.findViewById(R.id.national_id);
        city = view.findViewById(R.id.city);
        phoneNo = view.findViewById(R.id.phone_number);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A post is refused only when the phone field was changed to an empty value. For
                // example, if the session has "0771" and the field is cleared, the values differ
                // and the field is empty, so a toast shows and nothing is sent. If the field
                // equals the session value, the post goes ahead even when both are empty.
                if (!phoneNo.getText().toString().trim().equals(sessionManager.getUserPhoneNo())){
                    if (!phoneNo.getText().toString().trim().isEmpty()) {
                        // nationalId.isEnabled() carries the lock decision from setEPValues into
                        // the request parameters.
                        postProfileChanges(sessionManager.getUserId(), name.getText().toString().trim(), nationalId.getText().toString().trim(), phoneNo.getText().toString().trim(), city.getText().toString().trim(),nationalId.isEnabled());
                    } else {
                        Toasts.longToast("P103: An error occured whilst confirming your phone number, please try again", getContext());
                    }
                } else {
                    postProfileChanges(sessionManager.getUserId(), name.getText().toString().trim(), nationalId.getText().toString().trim(), phoneNo.getText().toString().trim(), city.getText().toString().trim(),nationalId.isEnabled());
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Stored in the shared field so the fetch and post callbacks can dismiss this dialog.
        alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Requests the profile by appending the user id to the base URL and reads only element 0 of
     * the "BiddingPosts" array. An empty array or any missing key throws JSONException, which
     * hides both the spinner and the form and toasts the parser message.
     */
    void fetchUserProfile(String userId) {
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, URLs.GET_USER_PROFILE + userId, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("BiddingPosts");
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    int accountAge = jsonObject.getInt("account_age");
                    // An account_age above 1 locks the national id. A value of 0 or 1 passes
                    // enable=true and leaves it editable, while 2 passes false.
                    if (accountAge > 1) {
                        setEPValues(jsonObject.getString("username"), jsonObject.getString("national_id"), jsonObject.getString("city"), jsonObject.getString("phone_number"), false);
                    } else {
                        setEPValues(jsonObject.getString("username"), jsonObject.getString("national_id"), jsonObject.getString("city"), jsonObject.getString("phone_number"), true);
                    }

                    // On success the spinner is replaced by the filled form.
                    progressBar.setVisibility(View.GONE);
                    contentHolder.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    contentHolder.setVisibility(View.GONE);
                    showToast(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                contentHolder.setVisibility(View.GONE);
                // With no connection the whole editor is closed. Any other error keeps it open
                // with both the form and the spinner hidden, leaving only the message and buttons.
                if (error instanceof NoConnectionError) {
                    alertDialog.dismiss();
                    showToast("Please ensure you have an active internet connection");
                } else {
                    showToast(error.getMessage());
                }

            }
        });
        // Adding request to request queue
        OAApplication.getInstance().addToRequestQueue(req, "getEditProfileReq");
    }

    /**
     * Skips the toast once the fragment has no context, so late network callbacks do not need
     * their own check.
     */
    void showToast(String message) {
        if (getContext() != null) {
            Toasts.shortToast(message, getContext());
        }
    }

    /**
     * Sends the edited fields as a form POST to the edit URL for this user, and expects a JSON
     * reply with a boolean "error". Only a reply with error false updates the session, which keeps
     * the stored values in step with what the server accepted.
     */
    void postProfileChanges(final String userId, final String name, final String national_id, final String phone_number, final String city, final boolean national_id_enable) {
        StringRequest strRequest = new StringRequest(Request.Method.POST, URLs.PROFILE_EDIT + userId, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply that is not JSON or lacks "error" lands in the catch below and is
                    // reported as a connection failure.
                    boolean error = jsonObject.getBoolean("error");


                    if (!error) {
                        String success_message = jsonObject.getString("success_msg");

                        alertDialog.dismiss();

                        showToast(success_message);

                        // Because the phone number is stored only after the server confirms, the
                        // next Save compares against the confirmed number. The national id is
                        // copied to the session even when it was locked and not sent.
                        sessionManager.setUserPhoneNo(phone_number);
                        sessionManager.setUserCity(city);
                        sessionManager.setUserNationalId(national_id);
                        sessionManager.setProfileName(name);
                    } else {
                        // The server's own error text is shown, and the session is left unchanged.
                        String errorMsg = jsonObject.getString("error_msg");
                        Toasts.longToast(errorMsg, getContext());
                    }
                } catch (JSONException e) {
                    Toasts.longToast("Failed to connect to Server. Please check your network connection and try again!", getContext());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures tell the user the edits were not saved, and cancel any other
                // requests still queued under this tag.
                Toasts.longToast("Failed to connect to Server. Please check your network connection and try again!", getContext());
                OAApplication.getInstance().cancelPendingRequests("postProfileChangesReq");
            }
        }) {


            /**
             * Form parameters sent with the request; the national id only when it may still be edited
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("city", city);
                params.put("phone_number", phone_number);
                params.put("full_name", name);
                if (national_id_enable) {
                    params.put("national_id", national_id);
                }
                return params;
            }

        };
        // Adding request to request queue
        OAApplication.getInstance().addToRequestQueue(strRequest, "postProfileChangesReq");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful gallery pick is processed. With a null intent the user sees
        // "Cancelled", and every other result is ignored without feedback.
        if (resultCode == Activity.RESULT_OK && requestCode == GALLERY_PICTURE) {
            if (data != null) {
                // Get the Image from data

                Uri selectedImageUri = data.getData();
                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column. If no path comes back, the image is not uploaded and an error toast
                // shows instead.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                assert selectedImageUri != null;
                @SuppressLint("Recycle") Cursor cursor = getContext().getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                selectedImagePath = cursor.getString(columnIndex);
                cursor.close();

                if (selectedImagePath != null) {
                    // Clearing first keeps exactly one file queued, so a second pick replaces the
                    // first rather than being sent with it.
                    mFile.clear();
                    File file = new File(selectedImagePath);
                    mFile.add(file);
                    Toasts.longToast("Uploading profile picture", getContext());
                    uploadFile();

                } else {
                    Toasts.longToast("Error uploading image", getContext());
                }
            } else {
                Toasts.longToast("Cancelled", getContext());
            }
        }
    }

    /**
     * Initials from the first two words: "Alpha Beta" gives "AB". A single word makes splitName[1]
     * throw and falls back to "A", and an empty name gives no initials. A missing name throws,
     * and the outer catch skips the placeholder load as well.
     */
    void setProPic(){
        try {
            String[] splitName = sessionManager.getProfileName().trim().split(" ");
            String proPicText;
            try {
                proPicText = splitName[0].substring(0, 1) + splitName[1].substring(0, 1);
                toolbarProPicIconText.setText(proPicText);
            } catch (Exception c) {
                proPicText = splitName[0].isEmpty() ? "" : splitName[0].substring(0, 1);
                toolbarProPicIconText.setText(proPicText);
            }
            // Always draws the bundled placeholder, because this path is taken only when no
            // picture name is stored. The initials set above are the only personal mark.
            Picasso.get().load(R.drawable.avatar_placeholder)
                    .transform(new PicassoCircleTransform())
                    .placeholder(R.drawable.avatar_placeholder)
                    .error(R.drawable.avatar_placeholder)
                    .into(toolbarProPicIcon);
        } catch (Exception ignored){
        }

    }
    /**
     * Walks the TabLayout's first child, which holds the tab views, and then each tab's children.
     * Every TextView found gets the pixel size of R.dimen.chef, no forced capitals, and the
     * bundled Myriad font. It must run after the tabs are added, and it loads the font once per
     * tab text.
     */
    private void changeTabsFont() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTextSize(TypedValue.COMPLEX_UNIT_PX,Objects.requireNonNull(getActivity()).getResources().getDimension(R.dimen.chef));
                    ((TextView) tabViewChild).setAllCaps(false);
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/MyriadProRegular.ttf"), Typeface.NORMAL);
                }
            }
        }

    }

    /**
     * Each opening builds a fresh adapter over the shared list, so loadAdapter always notifies the
     * adapter of the newest dialog. The id comes from SessionModel rather than sessionManager.
     */
    void launchProfileDetails(){
        profileAdapter = new ProfileAdapter(profileModelList, getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // "More" closes the details dialog and then asks whether to upload a new picture.
        builder.setNegativeButton("More", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startDialog();
            }
        });
        final View view = getLayoutInflater().inflate(R.layout.dialog_user_details, null);
        builder.setView(view);
        ProgressBar progressBar=view.findViewById(R.id.progress_bar);
        SessionModel sessionModel = new SessionModel(getContext());
        // The request is queued before the list is set up. Its response arrives later on the main
        // thread, after the adapter below is attached.
        fetchUserDetails(sessionModel.getUserId(),view);
        recyclerView = view.findViewById(R.id.profile_rV);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.ItemDecoration itemDecoration = new SecondaryDividerItemDecoration(getContext(), R.drawable.recyclerview_divider_profile);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(profileAdapter);
        // Replaces the shared dialog slot, so any editor still open is no longer referenced here.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Fetches the same profile endpoint as fetchUserProfile but loops over every array element, so
     * the last element's values win. An empty array leaves the fields unchanged, and
     * loadAdapter(true) still runs on them. The view argument is the dialog's root, used to hide
     * its progress bar.
     */
    void fetchUserDetails(String uniqueId,View view){
        JsonObjectRequest userProfileRequest = new JsonObjectRequest(Request.Method.GET, URLs.GET_USER_PROFILE + uniqueId, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("BiddingPosts");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        userId = jsonObject.getString("id");
                        profileName = jsonObject.getString("username");
                        phoneNo_ = jsonObject.getString("phone_number");
                        nationalId_ = jsonObject.getString("national_id");
                        email_address = jsonObject.getString("email_address");
                        city_ = jsonObject.getString("city");
                        created_at = jsonObject.getString("created_at");
                        pro_pic = jsonObject.getString("pro_pic");
                    }
                    // Both branches rebuild the rows. After an upload, the picture is also
                    // re-fetched and the flag is cleared, so only the first details response after
                    // an upload does the extra fetch.
                    if (!picUpload) {
                        loadAdapter(true);
                    } else {
                        loadAdapter(true);
                        fetchProfilePic(uniqueId);
                        picUpload = false;
                    }
                    ProgressBar progressBar=view.findViewById(R.id.progress_bar);
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    ProgressBar progressBar=view.findViewById(R.id.progress_bar);
                    progressBar.setVisibility(View.GONE);
                    loadAdapter(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure fills the rows from locally stored values instead of leaving
                // the list empty.
                loadAdapter(false);
                ProgressBar progressBar=view.findViewById(R.id.progress_bar);
                progressBar.setVisibility(View.GONE);
            }
        });
        OAApplication.getInstance().addToRequestQueue(userProfileRequest, "userProfileReq");
    }

    /**
     * Copies the server's picture name into the session for each element, then redraws the avatar.
     * updateProPic runs on success, on a parse error and on a network error, so a failed fetch
     * redraws from whatever name was stored before.
     */
    void fetchProfilePic(String userId){
        JsonObjectRequest reqProfilePic = new JsonObjectRequest(Request.Method.GET, URLs.GET_USER_PROFILE + userId, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("BiddingPosts");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        pro_pic = jsonObject.getString("pro_pic");
                        sessionManager.setProfilePic(pro_pic);
                    }
                    updateProPic();
                } catch (JSONException e) {
                    updateProPic();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                updateProPic();
            }
        });
        OAApplication.getInstance().addToRequestQueue(reqProfilePic, "userProfilePicReq");
    }

    /**
     * Rebuilds six rows in a fixed order: email, national id, phone, city, user id, created date.
     * They come from the response fields when isServerResponse is true, and from SessionModel
     * otherwise. It also redraws the toolbar avatar and initials, and must run after
     * launchProfileDetails has created profileAdapter.
     */
    void loadAdapter(boolean isServerResponse){
        profileModelList.clear();
        if (isServerResponse) {

            ProfileModel emailModel = new ProfileModel("Email Address",email_address);
            profileModelList.add(emailModel);
            ProfileModel nationalIDModel = new ProfileModel("National ID",nationalId_);
            profileModelList.add(nationalIDModel);
            ProfileModel phoneNumberModel = new ProfileModel("Phone Number",phoneNo_);
            profileModelList.add(phoneNumberModel);
            ProfileModel cityModel = new ProfileModel("City",city_);
            profileModelList.add(cityModel);
            ProfileModel accountIdModel = new ProfileModel("User Id",userId);
            profileModelList.add(accountIdModel);
            ProfileModel createdAtModel = new ProfileModel("Account Created",created_at);
            profileModelList.add(createdAtModel);
            // A stored picture name wins over initials. The image URL is the store base URL plus
            // that name, and the initials are hidden.
            if (!TextUtils.isEmpty(sessionManager.getProfilePic())) {
                if (getActivity() != null) {
                    Picasso.get().load(URLs.PROFILE_IMAGE_STORE+sessionManager.getProfilePic())
                            .transform(new PicassoCircleTransform())
                            .placeholder(R.drawable.avatar_placeholder)
                            .error(R.drawable.avatar_placeholder)
                            .into((ImageView) rootView.findViewById(R.id.proPic_thumbnail));
                    TextView textview = rootView.findViewById(R.id.icon_text);
                    textview.setVisibility(View.GONE);
                }
            } else {
                Picasso.get().load(R.drawable.avatar_placeholder)
                        .transform(new PicassoCircleTransform())
                        .placeholder(R.drawable.avatar_placeholder)
                        .error(R.drawable.avatar_placeholder)
                        .into((ImageView) rootView.findViewById(R.id.proPic_thumbnail));
                ((TextView) rootView.findViewById(R.id.icon_text)).setVisibility(View.VISIBLE);
                try {
                    // Initials take the first letter of every word, so "Alpha Beta Gamma" gives
                    // "ABG". A double space yields an empty word, substring throws, and the catch
                    // leaves the old initials in place.
                    String[] splitName = profileName.split(" ");
                    StringBuilder textNames = new StringBuilder();
                    for (String splitName1 : splitName) {
                        textNames.append(splitName1.substring(0, 1));
                    }
                    ((TextView) rootView.findViewById(R.id.icon_text)).setText(textNames);
                } catch (Exception ignored) {
                }
            }
            if (getContext()!=null) {
                // Built only while attached, with the fetched values. The instance is not kept, so
                // any lasting effect comes from its constructor.
                new SessionModel(profileName,nationalId_,phoneNo_,city_,getContext());
            }
        } else {
            // With no server data, the rows and initials come from a new SessionModel read for
            // each value. The avatar is set to the plain circle drawable rather than a picture.
            if (getActivity() != null) {
                ProfileModel emailModel = new ProfileModel("Email Address",new SessionModel(getActivity()).getEmail());
                profileModelList.add(emailModel);
                ProfileModel nationalIDModel = new ProfileModel("National ID",new SessionModel(getActivity()).getNationalID());
                profileModelList.add(nationalIDModel);
                ProfileModel phoneNumberModel = new ProfileModel("Phone Number",new SessionModel(getActivity()).getPhoneNo());
                profileModelList.add(phoneNumberModel);
                ProfileModel cityModel = new ProfileModel("City",new SessionModel(getActivity()).getCity());
                profileModelList.add(cityModel);
                ProfileModel accountIdModel = new ProfileModel("User Id",new SessionModel(getActivity()).getUserId());
                profileModelList.add(accountIdModel);
                ProfileModel createdAtModel = new ProfileModel("Account Created",new SessionModel(getActivity()).getAccountCreated());
                profileModelList.add(createdAtModel);
                ImageView imageview=rootView.findViewById(R.id.proPic_thumbnail);
                Drawable placeholder = getActivity().getResources().getDrawable(R.drawable.bg_circle);
                imageview.setImageDrawable(placeholder);
                try {
                    String[] splitName = new SessionModel(getActivity()).getProfileName().split(" ");
                    StringBuilder textNames = new StringBuilder();
                    for (String splitName1 : splitName) {
                        textNames.append(splitName1.substring(0, 1));
                    }
                    ((TextView) rootView.findViewById(R.id.icon_text)).setText(textNames);
                } catch (Exception ignored) {
                }
            }
            // Once the fragment has detached there is no context, so no toast shows.
            Toasts.longToast("Profile not up to date because of failed internet connection", getContext());
        }
        // Needed because the list was changed in place rather than replaced.
        profileAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the upload outcome. A null response shows the Volley error. Otherwise
     * StringParser.getCode must return "2" for success; any other code shows the parsed message.
     */
    void setResponse(Object response, VolleyError error){
        if(response == null){
            Toasts.shortToast("Error\n" + error, getContext());
        } else {
            if (StringParser.getCode(response.toString()).equals("2")){
                Toasts.longToast("Your profile has been successfully udpated", getContext());
                // Left true until the next fetchUserDetails response, so the next details dialog
                // also re-fetches the picture.
                picUpload=true;

                // The local file path is stored for the moment. The fetch that follows overwrites
                // it with the server's picture name when that request succeeds.
                sessionManager.setProfilePic(selectedImagePath);
                fetchProfilePic(sessionManager.getUserId());
            } else {
                Toasts.shortToast("Error\n" + StringParser.getMessage(response.toString()), getContext());
            }
        }

    }

    /**
     * Draws the avatar from the stored picture name. With a name, it tries the cache, then the
     * network with placeholders, and hides the initials. With an empty or missing name, it falls
     * back to setProPic's initials and placeholder.
     */
    void updateProPic(){
        if (!TextUtils.isEmpty(sessionManager.getProfilePic())) {
            if (getActivity() != null) {
                // Try the cached image first, fall back to the network on a cache miss
                Picasso.get().load(URLs.PROFILE_IMAGE_STORE+sessionManager.getProfilePic())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .transform(new PicassoCircleTransform())
                        .into((ImageView) rootView.findViewById(R.id.proPic_thumbnail), new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                // The second load has no offline policy, so it may use the
                                // network. Its placeholder and error images keep the avatar from
                                // staying blank.
                                Picasso.get().load(URLs.PROFILE_IMAGE_STORE+sessionManager.getProfilePic())
                                        .transform(new PicassoCircleTransform())
                                        .placeholder(R.drawable.avatar_placeholder)
                                        .error(R.drawable.avatar_placeholder)
                                        .into((ImageView) rootView.findViewById(R.id.proPic_thumbnail));
                            }
                        });
                TextView textview = rootView.findViewById(R.id.icon_text);
                textview.setVisibility(View.GONE);
            }
        } else {
            setProPic();
        }

    }
    /**
     * Uses its own request queue for the upload rather than the application queue. The queue is
     * made on the first upload, reused by later ones and stopped when the fragment is destroyed.
     */
    void uploadFile(){
        try {
            if (mRequest == null) {
                mRequest = Volley.newRequestQueue(Objects.requireNonNull(getContext()));
                mRequest.start();
            }

            uploadProfilePicRequest = new UploadProfilePicRequest(
                    error -> {
                        // Both callbacks clear the flag before handing off, so setResponse sees a
                        // finished request whatever the outcome.
                        mIsLoad = false;
                        setResponse(null, error);
                    },
                    response -> {
                        mIsLoad = false;
                        setResponse(response, null);
                    },
                    mFile, mFile.size(), new SessionModel(getContext()).getUserId()
            );

            uploadProfilePicRequest.setTag("uploadRequest");
            // The upload gets a 100000 ms (100 s) timeout and zero retries, so the file is sent in
            // one attempt only. The backoff multiplier has no effect without retries.
            uploadProfilePicRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequest.add(uploadProfilePicRequest);
        } catch (Exception e){
            Toasts.longToast("Upload error U101: " + e.getMessage(), getContext());
        }

    }

    /**
     * Only the fragment's own upload queue is stopped here. Requests on the application queue are
     * left as they are.
     */
    @Override
    public void onDestroy() {
        if (mRequest != null) {
            mRequest.stop();
        }
        super.onDestroy();
    }

    /**
     * "Yes" starts the permission chain that ends in the gallery picker, and "No" just closes the
     * prompt.
     */
    private void startDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Upload a profile picture?");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        permissionAccess();
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    /**
     * Asks for one missing permission at a time. Each grant re-enters here through
     * onRequestPermissionsResult. With neither granted, the first pass asks for read, the second
     * asks for write, and the third opens the picker with request code GALLERY_PICTURE.
     */
    private void permissionAccess() {
        if (!checkPermission(readStoragePermission)) {
            requestPermission(readStoragePermission);
        } else if (!checkPermission(writeStoragePermission)) {
            requestPermission(writeStoragePermission);
        } else {
            startActivityForResult(new Intent(
                    Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_PICTURE);
        }

    }

    /**
     * requireNonNull throws when the fragment is detached, so this must only run while attached.
     */
    private boolean checkPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(Objects.requireNonNull(getContext()), permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does nothing when the fragment is detached or the permission is already granted. In that
     * case no result callback arrives and the chain stops.
     */
    private void requestPermission(String permissionCheck) {
        if (getContext() != null && getActivity() != null) {
            if (ContextCompat.checkSelfPermission(getContext(), permissionCheck) != PackageManager.PERMISSION_GRANTED) {
                // Requested through the fragment so that onRequestPermissionsResult below receives the result
                requestPermissions(new String[]{permissionCheck}, PERMISSION_REQUEST_CODE);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result is checked, since each request asks for a single permission. A
            // denial shows a toast and ends the chain.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionAccess();
            } else {
                Toasts.longToast("Permission has been denied", getContext());
            }
        }
    }
    /**
     * Builds a page fragment for each tab position. FragmentStatePagerAdapter may destroy pages
     * and call getItem again, so each call returns a new instance.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new InteractionsFragment();
                case 1:
                    return WishlistFragment.newIns();

                case 2:
                    return ConversationsFragment.newIns();
                // Positions outside 0 to 2 get a placeholder page. With a count of 3 from the
                // tabs, such positions are not requested.
                default:
                    return new PlaceholderFragment();
            }
        }

        @Override
        public int getCount() {
            // The count is fixed at construction, so adding a tab later would not add a page.
            return mNumOfTabs;
        }
    }
}
