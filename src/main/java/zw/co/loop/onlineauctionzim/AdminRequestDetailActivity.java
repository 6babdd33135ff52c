/*
 * Shows an admin one bid request passed in through Intent extras and lets them approve it with a
 * number of days or reject it with a reason. onCreate binds the views and builds two bottom-sheet
 * dialogs, then reads the extras, which fills the text views and tag list and starts a Volley
 * request for the bid's images, and then requests the proof-of-payment image. The images response
 * rebuilds the sliding pager through init, and the payment response loads its image into the proof
 * sheet. Approving or rejecting posts the bid id and the entered value to the server and closes
 * the activity; the accepted and rejected flags change only when the server reports success.
 */
package zw.co.loop.onlineauctionzim;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.co.loop.onlineauctionzim.adapter.TagAdapter;
import zw.co.loop.onlineauctionzim.adapter.images.SlidingImageAdapter_Secondary;
import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.model.SlidingImageModel;
import zw.co.loop.onlineauctionzim.model.TagModel;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;

public class AdminRequestDetailActivity extends AppCompatActivity {

    Intent intent;
    /**
     * Handed to the pager adapter and cleared and refilled in place by each images response, so
     * the adapter and this list share the same contents.
     */
    private List<SlidingImageModel> imageItems = new ArrayList<>();
    private ArrayList<SlidingImageModel> imageModelArrayList = new ArrayList<>();
    private RecyclerView tagsRecyclerView;
    private TagAdapter tagAdapter;
    /**
     * Comma-separated tag string from the TAGS extra; getTags splits it, so it must be non-null by
     * the time setView runs.
     */
    private String tags = null;
    private LinearLayout layoutBottomSheet;
    private Button confirmAcceptBtn,confirmRejectBtn,proofBtn;
    BottomSheetDialog mBottomSheetDialog,popSheetDialog;
    private ImageButton approve,cancel;
    View sheetView,popView;
    private EditText numDays_ET,reason_ET;
    private TextView name_TV,startPrice_TV,bidId_TV,title_TV,city_TV,state_TV,moreDetails_TV;
    private TextInputLayout daysInputLayout,reasonInputLayout;
    /**
     * These pager fields are static, so their values are shared by every instance of this activity
     * rather than held per screen.
     */
    private static ViewPager mPager;
    public static int currentPage = 0;
    private static int NUM_PAGES = 0;
    private String bidId;
    private Timer swipeTimer;
    /**
     * Both flags start false and are set only in actReq's success branch; once set, the matching
     * confirm button shows a toast instead of opening the sheet.
     */
    boolean accepted,rejected=false;
    ImageView popImage;

    ImageButton closeBtn;
    /**
     * Full image URL, built from the server image store prefix and the payment_url field of the
     * response.
     */
    String popLink;

    /**
     * The order matters: initControls must bind the views before getIntentData writes into them,
     * and getIntentData sets bidId before getProofofPayment uses it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_request_details);
        initControls();
        getIntentData();
        getProofofPayment(bidId);
        init();
    }

    void initControls(){
        // The sheets are built first so the input layouts and dialogs the listeners below refer to
        // already exist.
        initBottomSheet();
        initPOPSheet();
        tagsRecyclerView=findViewById(R.id.tagsRecyclerView);
        mPager = (ViewPager) findViewById(R.id.pager_);
        name_TV =findViewById(R.id.name);
        startPrice_TV =findViewById(R.id.starting_price);
        bidId_TV =findViewById(R.id.bid_id);
        title_TV =findViewById(R.id.title);
        city_TV =findViewById(R.id.city);
        state_TV =findViewById(R.id.product_state);
        moreDetails_TV=findViewById(R.id.more_details);
        confirmAcceptBtn=findViewById(R.id.approveReq);
        confirmRejectBtn=findViewById(R.id.rejectReq);
        proofBtn=findViewById(R.id.proofBtn);


        initCollapsingToolbar();
        applyTranslucentBar_preLollipop();

        confirmAcceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One sheet serves both actions; showing only the days field marks it as an
                // approval, and the sheet's approve button later reads this choice back from the
                // field visibility.
                if(!accepted){
                    reasonInputLayout.setVisibility(View.GONE);
                    daysInputLayout.setVisibility(View.VISIBLE);
                    mBottomSheetDialog.show();
                }else  Toasts.longToast("You have already approved this request",getApplicationContext());

            }
        });
        confirmRejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!rejected){
                    daysInputLayout.setVisibility(View.GONE);
                    reasonInputLayout.setVisibility(View.VISIBLE);
                    mBottomSheetDialog.show();
                }else Toasts.longToast("You have already rejected this request",getApplicationContext());
            }
        });

        proofBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet only shows the image once getProofofPayment's response has loaded it
                // into popImage.
                popSheetDialog.show();
            }
        });


    }
    void initBottomSheet(){
        // Inflated with no parent and bound to the dialog below, so its views belong to the sheet,
        // not the activity layout.
        sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_admin_requests, null);
        approve =sheetView.findViewById(R.id.approVE);
        numDays_ET=sheetView.findViewById(R.id.days_ET);
        reason_ET=sheetView.findViewById(R.id.reason_ET);
        daysInputLayout=sheetView.findViewById(R.id.daysInputLayout);
        reasonInputLayout=sheetView.findViewById(R.id.reasonInputLayout);

        cancel=sheetView.findViewById(R.id.cancel);


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numDays_ET.setText(null);
                mBottomSheetDialog.dismiss();
            }
        });
        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible field decides the action: a visible reason field sends the reason
                // with code -1, otherwise the typed days are sent with code 1.
                if(reasonInputLayout.getVisibility()==View.VISIBLE){
                    actReq(bidId,reason_ET.getText().toString(),-1);
                }else {
                    actReq(bidId,numDays_ET.getText().toString(),1);
                }
                mBottomSheetDialog.dismiss();
                // The request is only queued at this point; the activity closes right away and the
                // response arrives afterwards.
                finish();
            }
        });


        layoutBottomSheet = (LinearLayout) findViewById(R.id.fragment_proceed_menu_bottom);
        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(sheetView);
        // Runs on any dismissal, including a swipe or back press, so the days field is empty the
        // next time the sheet opens.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                numDays_ET.setText(null);
            }
        });
    }

    void initPOPSheet(){
        popView = getLayoutInflater().inflate(R.layout.bottom_sheet_proof_of_payment, null);
        popImage =popView.findViewById(R.id.image_);
        closeBtn =popView.findViewById(R.id.close_action);


        popSheetDialog = new BottomSheetDialog(this);
        // A view can have only one parent, so any existing parent is detached before the view is
        // handed to the dialog.
        if (popView.getParent() != null) {
            ((ViewGroup) popView.getParent()).removeView(popView);
        }
        popSheetDialog.setContentView(popView);
        popSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSheetDialog.dismiss();
            }
        });
    }

    void getIntentData(){
        intent = getIntent();
        // bidId is read once here and reused by selectImages, getProofofPayment and actReq.
        bidId =intent.getStringExtra("BID_ID");

        // The images request is queued before the text views are filled; its response arrives
        // later and rebuilds the pager.
        selectImages(bidId);

        tags=intent.getStringExtra("TAGS");
        title_TV.setText(intent.getStringExtra("TITLE"));
        name_TV.setText(intent.getStringExtra("NAME"));
        bidId_TV.setText(intent.getStringExtra("BID_ID"));
        startPrice_TV.setText(intent.getStringExtra("START_PRICE"));
        city_TV.setText(intent.getStringExtra("CITY"));
        state_TV.setText(intent.getStringExtra("STATE"));

        // Only set when the extra exists, so otherwise the text from the layout stays in place.
        if (intent.getStringExtra("MORE_DETAILS") != null){
            moreDetails_TV.setText(intent.getStringExtra("MORE_DETAILS"));
        }
        setView();
    }

    void getProofofPayment(String bidId){
        // For a bid id of 42 this gives GET_PAYMENT_URL followed by getProofOfPayment=42.
        String url  = URLs.GET_PAYMENT_URL + "getProofOfPayment="+bidId;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONArray count = jsonObject.getJSONArray("BiddingPosts");
                    // Only the first entry is used; an empty BiddingPosts array throws a
                    // JSONException, which ends in the toast below.
                    JSONObject c = count.getJSONObject(0);
                    popLink= URLs.SERVER_IMAGE_STORE+c.getString("payment_url");
                    try{
                        // Loads asynchronously into the view inside the proof sheet, whether or
                        // not that sheet is open.
                        Glide.with(getApplicationContext()).load(popLink).into(popImage);
                    }catch (Exception e){
                        Toasts.shortToast(e.getMessage(),getApplicationContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toasts.shortToast(e.getMessage(),getApplicationContext());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Volley", volleyError.toString());
            }
        });
        // The tag string is passed with the request to the application's shared request queue.
        OAApplication.getInstance().addToRequestQueue(request,"proofOfPaymentReq");
    }

    private void init() {


        // The adapter gets `imageItems`. NUM_PAGES below is taken from the copy in imageModelArrayList,
        // which holds the same number of entries once populateList has run.
        mPager.setAdapter(new SlidingImageAdapter_Secondary(this,imageItems));
        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);

        indicator.setViewPager(mPager);
        // Converts 4 dp to pixels; with a density of 2.0 the indicator radius is 8 px.
        final float density = getResources().getDisplayMetrics().density;
        indicator.setRadius(4 * density);

        // On the first call from onCreate the images response has not arrived yet, so this is 0
        // until selectImages calls init again.
        NUM_PAGES =imageModelArrayList.size();

        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };
        if (swipeTimer != null) swipeTimer.cancel();
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 3000, 3000);

        // Pager listener over indicator
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the static currentPage in step with the page the user actually lands on.
                currentPage = position;

            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int pos) {

            }
        });

    }

    void selectImages(String bidId){
        // Built the same way as the payment URL, with the bid id appended to the getBidImages
        // query key.
        String url = URLs.GET_IMAGES_URL + "getBidImages="+bidId;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Cleared first so a repeated response replaces the images instead of adding
                    // duplicates.
                    imageItems.clear();
                    JSONArray count = jsonObject.getJSONArray("BiddingPosts");

                    for(int i=0;i<count.length();i++) {
                        JSONObject c = count.getJSONObject(i);
                        SlidingImageModel model=new SlidingImageModel();
                        // The server returns a relative path, which is made absolute with the
                        // image store prefix.
                        model.setImageUrl(URLs.SERVER_IMAGE_STORE+c.getString("image_url"));
                        imageItems.add(model);
                    }

                    // Builds new model objects with the same URLs, so the page count matches `imageItems`.
                    imageModelArrayList=populateList();

                    // Each call creates a new adapter, indicator listener and Timer, cancelling the
                    // previous Timer.
                    init();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toasts.shortToast(e.getMessage(),getApplicationContext());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Volley", volleyError.toString());
            }
        });
        OAApplication.getInstance().addToRequestQueue(request,"bidImagesReq");
    }

    private ArrayList<SlidingImageModel> populateList(){

        ArrayList<SlidingImageModel> list = new ArrayList<>();

        // An empty imageItems gives an empty list, which makes NUM_PAGES 0.
        for(int i = 0; i < imageItems.size(); i++){
            SlidingImageModel imageModel = new SlidingImageModel();
            imageModel.setImageUrl(imageItems.get(i).getImageUrl());
            list.add(imageModel);
        }

        return list;
    }

    /**
     * Shows the tags in a horizontal staggered grid with one row, so they lie in a single line
     * that scrolls sideways.
     */
    private void setView(){

        tagsRecyclerView.setHasFixedSize(true);
        tagsRecyclerView.setVisibility(View.VISIBLE);
        // With HORIZONTAL orientation the span count of 1 means one row.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        tagsRecyclerView.setLayoutManager(layoutManager);
        tagAdapter =new TagAdapter(getTags(),getApplicationContext());
        tagsRecyclerView.setAdapter(tagAdapter);

    }

    void applyTranslucentBar_preLollipop(){
        // Applies on API 19 and above, letting the window draw past the screen limits so content
        // can sit under the translucent bars.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
    private List<TagModel> getTags(){
        // For example "a,b" gives tags a and b; spaces are kept, so "a, b" gives " b", and
        // trailing empty pieces such as in "a,b," are dropped.
        String[] myTags = tags.split(",");

        List<TagModel> tagModels= new ArrayList<>();
        for(String tag:myTags){
            tagModels.add(new TagModel(tag));
        }
        return tagModels;
    }

    private void initCollapsingToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The back arrow in the toolbar closes the screen with a custom slide animation.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition is called right after finish so the exit uses these
                // animators instead of the default.
                finish();
                overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
            }
        });

        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        // A single space is set instead of an empty string, which leaves the expanded header with
        // no visible title.
        collapsingToolbar.setTitle(" ");

        final AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read once, on the first offset change, and reused
                // afterwards.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Fully collapsed when the offset equals minus the range; with a range of 300, an
                // offset of -300 sums to 0.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle("");
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }
    /**
     * days carries either the number of days for an approval or the rejection reason, depending on
     * responseCode.
     */
    private void actReq(String bidID, String days, int responseCode) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                String.format("%s%s", URLs.RESPOND_REQUEST,String.valueOf(responseCode)), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // The server signals the outcome with a boolean error field, with success_msg
                    // or error_msg holding the matching text.
                    if (!jsonObject.getBoolean("error")) {
                        String success_msg = jsonObject.getString("success_msg");
                        try {

                            // Any code other than 1, including -1, counts as a rejection here.
                            if(responseCode==1){
                                accepted=true;
                            }else rejected=true;
                            mBottomSheetDialog.dismiss();

                            Toasts.longToast(success_msg,getApplicationContext());

                        } catch (Exception e) {

                        }
                    } else {
                        String error_msg = jsonObject.getString("error_msg");
                        try {

                            Toasts.longToast(error_msg,getApplicationContext());

                        } catch (Exception e) {

                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON or lacks the expected fields is shown as a
                    // toast with the parser's message.
                    Toasts.longToast(e.getMessage(),getApplicationContext());
                }

            }
        }, new Response.ErrorListener() {
            // A network failure leaves both flags unchanged. The activity has already closed, so
            // the toast goes through the application context.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toasts.longToast("Could not respond to the request. Check your internet connection",getApplicationContext());

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields in the POST body: bid_id and interval, where interval holds
                // either the days or the reason.
                Map<String, String> params = new HashMap<>();
                params.put("bid_id", bidID);
                params.put("interval", days);
                return params;
            }
        };

        // Queued under its own tag on the application's shared Volley queue.
        OAApplication.getInstance().addToRequestQueue(stringRequest,"approveBidReq");
    }

    @Override
    protected void onDestroy() {
        // init always runs in onCreate, so swipeTimer has been created by the time the activity is
        // destroyed.
        swipeTimer.cancel();
        super.onDestroy();
    }

}
