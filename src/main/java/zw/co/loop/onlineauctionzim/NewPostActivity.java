/*
 * Lets a user compose an auction post, attach product photos and an optional proof of payment, and
 * upload it all as one multipart request. onCreate binds views, listeners and the image adapter,
 * then reads stored payment credit to set how many images may be attached and how many days the
 * post may run. Picked images come back through onActivityResult, where a mode flag decides
 * whether the paths join the product photos or become the proof of payment. mFile and imageList
 * hold the same product images in the same order. Posting runs through checkInput, then a bottom
 * sheet, then uploadFile, whose reply is handled in setResponse; on success the stored credit is
 * cleared and the screen closes.
 */
package zw.co.loop.onlineauctionzim;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alhazmy13.mediapicker.Image.ImagePicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zw.co.loop.onlineauctionzim.adapter.NewPostImageAdapter;
import zw.co.loop.onlineauctionzim.adapter.dialog.DialogCategoryAdapter;
import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.interfaces.CategoryListener;
import zw.co.loop.onlineauctionzim.model.CategoryModel;
import zw.co.loop.onlineauctionzim.model.SlidingImageModel;
import zw.co.loop.onlineauctionzim.model.dialog.DialogCategoryModel;
import zw.co.loop.onlineauctionzim.session.SessionModel;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;
import zw.co.loop.onlineauctionzim.util.images.MultiPartRequest;
import zw.co.loop.onlineauctionzim.util.images.StringParser;
import zw.co.loop.onlineauctionzim.util.views.SecondaryDividerItemDecoration;
import zw.co.loop.onlineauctionzim.network.URLs;

/**
 * Both callbacks it implements feed back into the form: a category pick fills catTxt, and an image
 * removal shrinks mFile and imageList together.
 */
public class NewPostActivity extends AppCompatActivity implements CategoryListener, NewPostImageAdapter.onClickRemoveImage {
    LinearLayout layoutBottomSheet;
    BottomSheetDialog mBottomSheetDialog;
    /**
     * moreChkBx shows or hides the description field; the other three are the payment-method
     * choices read by getPaymentMethod and checkInput.
     */
    CheckBox moreChkBx, cashChkBx, ecocashChkBx, transferChkBx;
    ImageButton closeBtn, initBidBtn;
    ImageView imgViewPopImage;
    /**
     * Rows of the bottom sheet: attach a proof of payment, send the post, or cancel and drop the
     * proof.
     */
    LinearLayout bottomLayoutAttach, bottomLayoutPost, bottomLayoutCancel;
    View sheetView;
    TextInputLayout textInputLayout;
    /**
     * Category picker dialog, kept so onContainerClicked can dismiss it; it is only set once
     * initCategoryScreen has run.
     */
    AlertDialog alertDialog;
    private TextView summarySelectedImages_Txt;
    private NewPostImageAdapter adapter;
    /**
     * Files sent by uploadFile: the product images in pick order, then at most one
     * proof-of-payment file appended last while paymentProof is true.
     */
    private ArrayList<File> mFile = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MultiPartRequest mMultiPartRequest;
    private RequestQueue mRequest;
    /**
     * True from the moment a request is queued until its success or error callback runs.
     */
    private boolean mIsLoad = false;
    private boolean moreDet = false;
    /**
     * Loaded from the session in checkPayment; when true, the bottom sheet skips the proof step
     * and offers the send row at once.
     */
    private boolean paymentMade;
    /**
     * Tells removeLastPayment that the last entry of mFile is the proof and may be dropped.
     */
    private boolean paymentProof = false;
    /**
     * Which picker opened last: 1 for product photos, 2 for the proof. onActivityResult routes
     * results on it, and while it is still 0 a returned pick matches neither branch and is
     * ignored.
     */
    private int popORbids = 0;
    private EditText headingTxt, priceTxt, cityTxt, descTxt, catTxt, collectionTxt;
    private Spinner currencySpinner;
    private ImageButton picBtn, removeImagesBtn;
    private SessionManager sessionManager;
    RadioGroup rg_new_used, rg_clean_damaged;
    ProgressBar postProgress;
    List<DialogCategoryModel> list;
    boolean inputComplete = false;
    public static final int PICK_IMAGE = 2;

    /**
     * Null unless paymentMade, because checkPayment only parses it on that path.
     */
    Double amountPaid;
    /**
     * Cap on product images, set in checkPayment: 3 or 5 by credit tier, 5 with no credit, and
     * left at 0 when the credit is below the lowest tier.
     */
    private int imagesToBeAttached = 0;
    /**
     * Days the post may run, taken from the session's limit for the matched tier; it stays at its
     * default of 0 when no tier matches or no credit exists.
     */
    int numberOfDaysAllowed;

    StringBuilder paymentMethod = new StringBuilder();
    /**
     * Joins the labels of the ticked payment boxes in cash, transfer, then third-box order, each
     * with a leading comma. Two ticked boxes labelled A and B give ",A,B". With nothing ticked the
     * result is empty, but checkInput rules that out before the sheet opens.
     */
    String getPaymentMethod() {

        // Start afresh so repeated posting attempts don't duplicate entries
        paymentMethod.setLength(0);

        if(cashChkBx.isChecked())
            paymentMethod.append(String.format("%s%s", ",", cashChkBx.getText().toString()));

        if(transferChkBx.isChecked())
            paymentMethod.append(String.format("%s%s", ",", transferChkBx.getText().toString()));

        if(ecocashChkBx.isChecked())
            paymentMethod.append(String.format("%s%s", ",", ecocashChkBx.getText().toString()));

        return String.valueOf(paymentMethod);
    }

    /**
     * Sent with the upload: the allowed number of days as text when credit was found, otherwise
     * "0".
     */
    String autoPayment = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // The order matters: the session must exist before checkPayment reads it, views must
            // be bound before listeners attach and the city is filled in, and the adapter must
            // exist before the first pick reaches setView.
            setContentView(R.layout.activity_new_post);
            initSession();
            initBottomSheet();
            initControls();
            setListeners();
            setAdapter();
            getList();
            getPromotion(URLs.GET_EXTRAS);
            checkPayment();

            // Pre-fills the city from the stored profile, with surrounding spaces trimmed, so
            // checkInput usually passes that field without typing.
            SessionManager sessionManager = new SessionManager(getApplicationContext());
            cityTxt.setText(sessionManager.getUserCity().trim());

            // A queue private to this screen, used only by uploadFile and stopped in onDestroy;
            // every other request here goes through the app-wide queue in OAApplication.
            mRequest = Volley.newRequestQueue(this);

            // The guided tour shows once: tap3 stores this flag when its last target is tapped,
            // and later visits skip the tour.
            if(!new SessionManager(this.getApplicationContext()).getTourSessionNewPost())
                startTour();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen's own request queue ends with it, and its dispatcher threads with it
        mRequest.stop();
    }

    void initSession() {
        sessionManager = new SessionManager(getApplicationContext());
    }

    /**
     * Turns stored credit into limits. Tiers are half-open ranges: from priceA up to but not
     * including priceB gives 3 images and daysLimitA, from priceB up to priceC gives 5 and
     * daysLimitB, and priceC or more gives 5 and daysLimitC. With prices 5, 10 and 20, a credit of
     * 12 lands in the middle tier.
     */
    void checkPayment() {

        // Every later step here depends on this flag; with no payment, the limits fall back to the
        // defaults in the else branch.
        paymentMade = sessionManager.paymentMade();

        if(paymentMade) {
            // The stored amount may carry a dollar sign, so a failed parse retries with it
            // stripped, turning "$12.5" into 12.5; if the second parse also fails, the exception
            // escapes onCreate.
            try {
                amountPaid = Double.parseDouble(sessionManager.getAmountPaid());
            }catch (Exception e) {
                amountPaid = Double.parseDouble(sessionManager.getAmountPaid().replace("$", ""));
            }

            // The three tier prices come from the session as text; they must parse as numbers, or
            // this throws.
            Double priceA = Double.parseDouble(sessionManager.getPriceA());
            Double priceB = Double.parseDouble(sessionManager.getPriceB());
            Double priceC = Double.parseDouble(sessionManager.getPriceC());

            // A credit below priceA matches no branch, so images and days both stay 0, and the
            // snackbar's OK action then returns the credit to the account.
            if ( amountPaid >= priceA && amountPaid  < priceB) {
                imagesToBeAttached = 3;
                numberOfDaysAllowed = Integer.parseInt(sessionManager.getDaysLimitA());
            } else if ( amountPaid >= priceB && amountPaid < priceC) {
                imagesToBeAttached = 5;
                numberOfDaysAllowed = Integer.parseInt(sessionManager.getDaysLimitB());
            } else if ( amountPaid >= priceC ) {
                imagesToBeAttached = 5;
                numberOfDaysAllowed = Integer.parseInt(sessionManager.getDaysLimitC());
            }

            //Set up the autoPayment variable
            autoPayment = String.valueOf(numberOfDaysAllowed);

            // The amount is printed with Double's default text, so a credit of 12 appears as
            // "$12.0".
            setSnackBar("Your account has $"+String.valueOf(amountPaid)+" credit which allows your post to " +
                    "run for "+numberOfDaysAllowed+" day(s) with "+imagesToBeAttached+" images attached");

        } else {
            // Without credit the cap is 5 images, and the post carries no prepaid days.
            imagesToBeAttached = 5;
            autoPayment = "0";
        }
    }

    /**
     * Shows a message that stays until it is dismissed or its action is tapped; five lines let the
     * long credit message show in full rather than being cut at the default limit.
     */
    void setSnackBar(String message) {

        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout_newPost), message, Snackbar.LENGTH_INDEFINITE);

        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.app_background));
        TextView textView =  view.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        textView.setMaxLines(5);

        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Credit is below the lowest tier, so return it to the account
                if(amountPaid<Double.parseDouble(sessionManager.getPriceA())) {
                    creditAccount(String.valueOf(amountPaid), sessionManager.getUserId());
                }
            }
        });
        snackbar.show();
    }

    /**
     * POSTs amount and user_id as form fields through the app-wide queue. Only a reply whose
     * "error" field is false clears the session's payment flag and amount. Unreadable JSON and
     * network failures leave the session unchanged, and the user is told nothing.
     */
    void creditAccount(final String amount, final String user_id) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLs.CREDIT_ACCOUNT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws when "error" is missing or is not a boolean; the catch
                    // below then skips the session update.
                    if (!jObj.getBoolean("error")) {

                        sessionManager.setPayment(false);
                        sessionManager.setAmountPaid(null);
                    }

                } catch (JSONException e) {
                    // JSON error
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("amount", String.valueOf(amount));
                params.put("user_id", (user_id));

                return params;
            }
        };
        OAApplication.getInstance().addToRequestQueue(strReq, "creditAccount_Req");

    }

    /**
     * Keeps the text after the last slash, so "/storage/pics/a.jpg" gives "a.jpg"; a path with no
     * slash comes back whole.
     */
    String splitImagePath(String path) {
        String urlArray[] = path.split("/");
        return urlArray[urlArray.length - 1];
    }

    /**
     * Registers every form listener; initControls must have bound the views first, or these calls
     * hit null fields.
     */
    void setListeners() {
        catTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCategoryScreen();
            }
        });

        // Focus opens the picker as well as a click, so reaching the field without a tap still
        // offers the list.
        catTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    initCategoryScreen();

                }
            }
        });

        // The bottom sheet only opens after checkInput passes, so the upload code can rely on the
        // checked fields being filled.
        initBidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkInput()) {

                    //Check if user has made payment
                    int flag = 0;
                    // With credit, the proof step is hidden and the send row is shown at once.
                    // Without credit, the attach row is shown, and the send row appears only after
                    // a proof is picked in onActivityResult.
                    if(paymentMade)
                        flag = 1;
                    else
                        flag = 0;

                    if(flag==1) {
                        bottomLayoutAttach.setVisibility(View.GONE);
                        bottomLayoutPost.setVisibility(View.VISIBLE);

                    } else
                        bottomLayoutAttach.setVisibility(View.VISIBLE);

                    mBottomSheetDialog.show();
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Confirmation is only asked when work would be lost: any attached file, or
                    // heading, price or collection text longer than one character. A one-letter
                    // heading on its own closes the screen at once.
                    if (mFile.size() > 0 || headingTxt.getText().toString().length() > 1 || priceTxt.getText().toString().length() > 1 || collectionTxt.getText().toString().length()>1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewPostActivity.this);
                        builder.setMessage("Are you sure you want to leave without posting?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                }
                        );

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }
                        );

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        finish();
                    }
            }
        });

        moreChkBx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Ticking shows the description field, and checkInput then requires the
                // description to be filled in.
                if(b)
                    textInputLayout.setVisibility(View.VISIBLE);
                else
                    textInputLayout.setVisibility(View.GONE);
            }
        });

        picBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 1 makes onActivityResult add the picks to the product images, subject to
                // imagesToBeAttached.
                popORbids = 1;

                // Opens the picker for camera or gallery with several images allowed and a 600 by
                // 600 scale setting; results return to onActivityResult.
                new ImagePicker.Builder(NewPostActivity.this)
                        .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                        .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                        .directory(ImagePicker.Directory.DEFAULT)
                        .extension(ImagePicker.Extension.PNG)
                        .extension(ImagePicker.Extension.JPG)
                        .scale(600, 600)
                        .allowMultipleImages(true)
                        .enableDebuggingMode(true)
                        .build();


            }
        });

        removeImagesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewPostActivity.this);
                builder.setMessage("Remove all images?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Clears both lists together so they stay index-aligned, then
                                // hides the strip, the button itself and the count text.
                                mFile.clear();
                                imageList.clear();

                                adapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.GONE);
                                removeImagesBtn.setVisibility(View.GONE);
                                summarySelectedImages_Txt.setText("");

                            }
                        }
                );

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }
                );

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Deletes from storage every file listed in mFile, the proof included, once the server has
     * accepted the post. Any exception is swallowed, so a failed delete cannot stop the screen
     * from closing.
     */
    void delDuplicates() {

        try {
            for (File ff : mFile) {
                ff.delete();
            }

        }catch (Exception e) {
        }
    }

    /**
     * Binds the form views by id; this must run before setListeners and before onCreate fills in
     * the city.
     */
    void initControls() {
        headingTxt = findViewById(R.id.heading_et);
        priceTxt = findViewById(R.id.price_et);
        cityTxt = findViewById(R.id.city_et);
        currencySpinner = findViewById(R.id.currencySpinner);
        descTxt = findViewById(R.id.description_et);
        catTxt = findViewById(R.id.cat_et);
        collectionTxt = findViewById(R.id.collection_et);

        picBtn = findViewById(R.id.selectImageBtn);
        removeImagesBtn = findViewById(R.id.removeImagesBtn);
        rg_clean_damaged = findViewById(R.id.radio_clean_damaged);
        rg_new_used = findViewById(R.id.radio_new_used);
        closeBtn = findViewById(R.id.new_bid_close_action);
        initBidBtn = findViewById(R.id.bid_send_action);

        summarySelectedImages_Txt = findViewById(R.id.selectedText);
        textInputLayout = findViewById(R.id.txtInputLayout_More);
        moreChkBx = findViewById(R.id.more_checkbox);

        cashChkBx = findViewById(R.id.cash_checkbox);
        transferChkBx = findViewById(R.id.transfer_checkbox);
        ecocashChkBx = findViewById(R.id.ecocash_checkbox);

    }

    /**
     * Builds the posting bottom sheet once from its own layout and wires its three rows. Its views
     * are looked up in sheetView, not in the activity layout.
     */
    void initBottomSheet() {
        sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet, null);

        bottomLayoutAttach = sheetView.findViewById(R.id.fragment_proceed_bottom_sheet_attach);
        bottomLayoutPost = sheetView.findViewById(R.id.fragment_proceed_bottom_sheet_post);
        bottomLayoutCancel = sheetView.findViewById(R.id.fragment_proceed_bottom_sheet_cancel);
        postProgress = sheetView.findViewById(R.id.post_progress_bar);

        layoutBottomSheet = findViewById(R.id.fragment_proceed_menu_bottom);

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        imgViewPopImage = sheetView.findViewById(R.id.popImage);
        bottomLayoutAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 2 sends the next pick to the proof-of-payment branch, which keeps only the
                // first chosen image.
                popORbids = 2;

                new ImagePicker.Builder(NewPostActivity.this)
                        .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                        .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                        .directory(ImagePicker.Directory.DEFAULT)
                        .extension(ImagePicker.Extension.PNG)
                        .extension(ImagePicker.Extension.JPG)
                        .scale(600, 600)
                        .allowMultipleImages(true)
                        .enableDebuggingMode(true)
                        .build();
            }
        });

        bottomLayoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner stays until setResponse hides it, on success, server error or
                // network failure alike.
                postProgress.setVisibility(View.VISIBLE);

                uploadFile();

            }
        });

        bottomLayoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes a proof: clears the preview and drops the proof from mFile while
                // paymentProof still says it is there, then resets the flag. Clearing the flag
                // first would leave the file in the upload.
                imgViewPopImage.setImageDrawable(null);

                removeLastPayment();
                paymentProof = false;

                mBottomSheetDialog.dismiss();

                bottomLayoutPost.setVisibility(View.GONE);
                postProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds one multipart request from mFile and the form, and sends it on the screen's own
     * queue. The stored file name is the first file's name under the user's id, so mFile must hold
     * at least one file. The condition radio groups are read through their checked ids, which must
     * not be -1; checkInput guarantees both before the sheet opens.
     */
    void uploadFile() {
        // A second tap while the upload runs sends nothing more
        if (mIsLoad)
            return;
        try {
            // Volley's start first stops any running dispatchers, then starts fresh ones before
            // the request is added.
            mRequest.start();

            mMultiPartRequest = new MultiPartRequest(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Both callbacks clear the busy flag before handling the reply, so a failed
                    // post can be sent again from the sheet.
                    mIsLoad = false;
                    setResponse(null, error);
                }
            }, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    mIsLoad = false;
                    setResponse(response, null);
                }
            }, mFile, mFile.size(),
                    new SessionModel(this).getUserId(),
                    new SessionManager(this).getUserId() + "/" + splitImagePath(mFile.get(0).getAbsolutePath()),//Use one image name
                    headingTxt.getText().toString(), currencySpinner.getSelectedItem().toString(), priceTxt.getText().toString(),
                    cityTxt.getText().toString(), catTxt.getText().toString(), descTxt.getText().toString(), ((RadioButton) findViewById(rg_new_used.getCheckedRadioButtonId())).getText().toString(),
                    ((RadioButton) findViewById(rg_clean_damaged.getCheckedRadioButtonId())).getText().toString(),
                    collectionTxt.getText().toString(),
                    getPaymentMethod(), autoPayment);

            mMultiPartRequest.setTag("MultiRequest");

            // No timeout and no retries
            mMultiPartRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            mRequest.add(mMultiPartRequest);
            // Set only after add returns; an exception earlier in the try leaves the flag false
            // and shows its message as a toast instead.
            mIsLoad = true;

        } catch (Exception e) {
            Toasts.longToast("error here" + e.getMessage(), getApplicationContext());
        }
    }

    /**
     * A null response is how the error callback reports failure. Otherwise the reply text is read
     * with StringParser: code "2" means accepted, so the session's payment flag and amount are
     * cleared, the files are deleted and the screen closes. Any other code shows the server's
     * message and keeps the form for another try.
     */
    void setResponse(Object response, VolleyError error) {

        if (response == null) {
            Toasts.shortToast("Error N101:\n" + "The Server failed to respond to your request", getApplicationContext());
            postProgress.setVisibility(View.GONE);

        } else {

            // Only the exact string "2" counts as success; any other code, including an empty one,
            // takes the error branch.
            if (StringParser.getCode(response.toString()).equals("2")) {
                Toasts.longToast(StringParser.getMessage(response.toString()), getApplicationContext());
                sessionManager.setPayment(false);
                sessionManager.setAmountPaid(null);

                delDuplicates();

                finish();
            } else {
                Toasts.shortToast("Error\n" + StringParser.getMessage(response.toString()), getApplicationContext());
            }

            postProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Called after each accepted product pick. It shows the images as one horizontal row and
     * refreshes the count text; setting the adapter again makes the row rebuild from imageList.
     */
    private void setView() {

        recyclerView = findViewById(R.id.imagesRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVisibility(View.VISIBLE);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        summarySelectedImages_Txt.setText(imageList.size()+" image(s) selected");
    }

    /**
     * Product images shown in the strip; each entry's path matches the mFile entry at the same
     * index.
     */
    private List<SlidingImageModel> imageList = new ArrayList<>();

    /**
     * The adapter shares imageList itself, so changes to the list show once notifyDataSetChanged
     * or setView runs.
     */
    private void setAdapter() {
        adapter = new NewPostImageAdapter(imageList, this, this);
    }

    private String getTags() {
        StringBuilder tags = new StringBuilder();
        ArrayList<String> tag_list = new ArrayList<>();

        for (String tag : tag_list) {
            tags.append(",");
            tags.append(tag);
        }

        String str = tags.toString();
        return str.substring(1);
    }

    @Override
    public void onBackPressed() {

        // Same guard as the close button: anything attached, or more than one character in
        // heading, price or collection, asks first; otherwise the default back handling runs.
        if (mFile.size() > 0 || headingTxt.getText().toString().length() > 1 || priceTxt.getText().toString().length() > 1 || collectionTxt.getText().toString().length()>1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NewPostActivity.this);
            builder.setMessage("Are you sure you want to leave without posting?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }
            );

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }
            );

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 42141 is the image picker's request code
        if (requestCode == 42141 && resultCode == RESULT_OK && popORbids == 1) {
            removeImagesBtn.setVisibility(View.VISIBLE);

            // The picker returns the chosen paths as a serializable list under EXTRA_IMAGE_PATH.
            List<String> imagesPath = (List<String>) data.getSerializableExtra("EXTRA_IMAGE_PATH");

            // Three cases against the cap, traced with a cap of 5. Holding 0 and picking 4, or
            // holding 2 and picking 3, fits, and every pick is added. Holding 3 and picking 4
            // overshoots by 2, so the next branch adds only the first 2. Picking 6 at once exceeds
            // the cap, and only a toast is shown.
            if((mFile.size() == 0 && imagesPath.size() <= imagesToBeAttached) || (mFile.size() + imagesPath.size() <= imagesToBeAttached)) {
                    for (String s : imagesPath) {
                        imageList.add(new SlidingImageModel(s));//get image path and put in imageList
                        mFile.add(new File(s));//get file path and put in mFile
                    }
                    setView();
            }  else if (mFile.size() <= imagesToBeAttached && imagesPath.size() <= imagesToBeAttached) {
                // Fills only the room left: with a cap of 5 and 5 held, this is 0, and nothing is
                // added.
                int filesAllowed = imagesToBeAttached - mFile.size();

                for(int i = 0; i < filesAllowed; i++) {
                    imageList.add(new SlidingImageModel(imagesPath.get(i)));//get image path and put in imageList
                    mFile.add(new File(imagesPath.get(i)));//get file path and put in mFile
                }
                setView();
            } else if(mFile.size() > imagesToBeAttached || imagesPath.size() > imagesToBeAttached) {

                Toasts.longToast(String.format("%s%s%s", "You cannot attach more than ", String.valueOf(imagesToBeAttached), " images(s)"), getApplicationContext());

            }

        } else if (requestCode == 42141 && resultCode == RESULT_OK && popORbids == 2) {

            try {

                // Only the first picked image becomes the proof; any further picks are ignored.
                List<String> imagesPath = (List<String>) data.getSerializableExtra("EXTRA_IMAGE_PATH");

                Glide.with(getApplicationContext())
                        .load(imagesPath.get(0))
                        .into(imgViewPopImage);

                // Drops a previous proof first, so mFile holds at most one proof and it stays
                // last.
                removeLastPayment();

                mFile.add(new File(imagesPath.get(0)));//get file path and put in mFile

                bottomLayoutPost.setVisibility(View.VISIBLE);

                // Set after the file is in mFile, so the flag is only true while a proof sits at
                // the end of the list.
                paymentProof = true;

            } catch (Exception e) {
                Toasts.shortToast(e.getMessage(), getApplicationContext());
            }

            imgViewPopImage.setVisibility(View.VISIBLE);
            Toasts.shortToast("Proof of Payment Attached", getApplicationContext());
        }
    }

    /**
     * Checks the fields in a fixed order and reports only the first problem: heading, price, city,
     * category, the two condition choices, a payment method, at least one file, then the
     * description when that option is ticked. inputComplete is reset on entry so a true left from
     * an earlier pass cannot leak through.
     */
    boolean checkInput() {
        inputComplete = false;

        if (headingTxt.getText().toString().trim().equalsIgnoreCase(""))
            headingTxt.setError("This field can not be blank");
        else if (priceTxt.getText().toString().trim().equalsIgnoreCase(""))
            priceTxt.setError("This field can not be blank");
        else if (cityTxt.getText().toString().trim().equalsIgnoreCase(""))
            cityTxt.setError("This field can not be blank");
        else if (catTxt.getText().toString().trim().equalsIgnoreCase(""))
            catTxt.setError("This field can not be blank");
        else if (rg_new_used.getCheckedRadioButtonId() == -1)
            Toasts.shortToast("Please state whether product is new or used", getApplicationContext());

        else if (rg_clean_damaged.getCheckedRadioButtonId() == -1)
            Toasts.shortToast("Please state whether product is clean or damaged", getApplicationContext());
        else if(!ecocashChkBx.isChecked() && !transferChkBx.isChecked() && !cashChkBx.isChecked()) {
            Toasts.shortToast("Please specify a payment method", getApplicationContext());

        } else if (mFile.size() == 0)
            Toasts.shortToast("Please attach pictures of your product", getApplicationContext());

        else if (moreChkBx.isChecked()) {
            // Only checked when the description option is ticked; an unticked box lets an empty
            // description through.
            if (descTxt.getText().toString().trim().equalsIgnoreCase("")) {
                descTxt.setError("This field can not be blank");
                inputComplete = false;
                Toasts.longToast("Please fill in brief product description or untick the brief description option", getApplicationContext());

            } else {
                inputComplete = true;
            }

        } else {
            inputComplete = true;
        }

        return inputComplete;
    }

    /**
     * Relies on the proof being the last entry of mFile; callers keep paymentProof true only while
     * that holds.
     */
    void removeLastPayment() {
        if(paymentProof)
            mFile.remove(mFile.size() -1);
    }

    /**
     * Fills the category field and closes the dialog that initCategoryScreen stored in
     * alertDialog.
     */
    @Override
    public void onContainerClicked(DialogCategoryModel dialogCategoryModel) {
        catTxt.setText(dialogCategoryModel.getCategoryName());
        alertDialog.dismiss();
    }

    /**
     * Builds the category choices from the chipSuggestions string array, in resource order;
     * onCreate runs it once, before any dialog can open.
     */
    void getList() {
        list = new ArrayList<>();

        String[] strings = getResources().getStringArray(R.array.chipSuggestions);

        for (String s : strings) {
            DialogCategoryModel dialogCategoryModel = new DialogCategoryModel(s);
            list.add(dialogCategoryModel);
        }
    }

    /**
     * Builds a new dialog on each call, listing the categories from getList. The adapter calls
     * back into onContainerClicked, which dismisses through alertDialog, so the field is assigned
     * before show.
     */
    void initCategoryScreen() {

        DialogCategoryAdapter newPostTagsAdapter = new DialogCategoryAdapter(list, getApplicationContext(), this);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        View sheetView = this.getLayoutInflater().inflate(R.layout.dialog_select_category, null);//inflate dialog layout
        builder.setView(sheetView);

        RecyclerView recyclerView = sheetView.findViewById(R.id.cat_recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A divider drawable separates the rows; the list uses a plain vertical layout with
        // default animations.
        recyclerView.addItemDecoration(new SecondaryDividerItemDecoration(getApplicationContext(), R.drawable.recyclerview_divider_profile));
        recyclerView.setAdapter(newPostTagsAdapter);

        builder.setMessage("Which category best suits your product?");
        alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * First step of a chained tour. Tapping each highlighted target opens the next one, and
     * tapping outside does not dismiss it, so the chain runs through to tap3.
     */
    void startTour() {

        TapTargetView.showFor(this,
                TapTarget.forView(findViewById(R.id.selectImageBtn), "Attach pictures of your product", "Click on this icon to attach pictures of your product to your post.")
                        .outerCircleColor(R.color.colorAccent)      // Specify a color for the outer circle
                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                        .targetCircleColor(R.color.white)   // Specify a color for the target circle
                        .titleTextSize(26)                  // Specify the size of the title text
                        .titleTextColor(R.color.white)      // Specify the color of the title text
                        .descriptionTextSize(19)            // Specify the size of the description text
                        .descriptionTextColor(R.color.white)  // Specify the color of the description text
                        .textColor(R.color.white)            // Specify a color for both the title and description text
                        .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                        .dimColor(R.color.black)            // Color to dim behind the view
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(true)                   // Whether to tint the target view's color
                        .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                        .icon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.baseline_photo_camera_24))                     // Specify a custom drawable to draw as the target
                        .targetRadius(60),                  // Specify the target radius

                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);

                        tap2();
                    }
                });

    }

    /**
     * Second step, on the cash checkbox; tapping its target opens tap3.
     */
    void tap2() {

        TapTargetView.showFor(this,
                TapTarget.forView(findViewById(R.id.cash_checkbox), "Preferred method of payment", "Specify the method of payment you accept")
                        .outerCircleColor(R.color.colorAccent)      // Specify a color for the outer circle
                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                        .targetCircleColor(R.color.white)   // Specify a color for the target circle
                        .titleTextSize(26)                  // Specify the size of the title text
                        .titleTextColor(R.color.white)      // Specify the color of the title text
                        .descriptionTextSize(19)            // Specify the size of the description text
                        .descriptionTextColor(R.color.white)  // Specify the color of the description text
                        .textColor(R.color.white)            // Specify a color for both the title and description text
                        .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                        .dimColor(R.color.black)            // Color to dim behind the view
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(true)                   // Whether to tint the target view's color
                        .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                        .icon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_attach_money_black_24dp))                     // Specify a custom drawable to draw as the target
                        .targetRadius(60),                  // Specify the target radius

                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);

                        tap3();
                    }
                });

    }

    /**
     * Last step, on the post button; tapping it stores the flag that stops the tour from showing
     * again.
     */
    void tap3() {

        TapTargetView.showFor(this,
                TapTarget.forView(findViewById(R.id.bid_send_action), "Post your product", "Click here to post your product.")
                        .outerCircleColor(R.color.colorAccent)      // Specify a color for the outer circle
                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                        .targetCircleColor(R.color.white)   // Specify a color for the target circle
                        .titleTextSize(26)                  // Specify the size of the title text
                        .titleTextColor(R.color.white)      // Specify the color of the title text
                        .descriptionTextSize(19)            // Specify the size of the description text
                        .descriptionTextColor(R.color.white)  // Specify the color of the description text
                        .textColor(R.color.white)            // Specify a color for both the title and description text
                        .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                        .dimColor(R.color.black)            // Color to dim behind the view
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(true)                   // Whether to tint the target view's color
                        .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                        .icon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.baseline_done_24))                     // Specify a custom drawable to draw as the target
                        .targetRadius(60),                  // Specify the target radius

                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);

                        SessionManager sessionManager = new SessionManager(getApplicationContext());
                        sessionManager.setTourSessionNewPost(true);
                    }
                });

    }

    /**
     * Highlights the close button and, when it is tapped, stores the same tour flag that tap3
     * sets.
     */
    void tap4() {

        TapTargetView.showFor(this,
                TapTarget.forView(findViewById(R.id.new_bid_close_action), "Cancel Post", "Change your mind? You can cancel your post here.")
                        .outerCircleColor(R.color.colorAccent)      // Specify a color for the outer circle
                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                        .targetCircleColor(R.color.white)   // Specify a color for the target circle
                        .titleTextSize(26)                  // Specify the size of the title text
                        .titleTextColor(R.color.white)      // Specify the color of the title text
                        .descriptionTextSize(19)            // Specify the size of the description text
                        .descriptionTextColor(R.color.white)  // Specify the color of the description text
                        .textColor(R.color.white)            // Specify a color for both the title and description text
                        .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                        .dimColor(R.color.black)            // Color to dim behind the view
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(true)                   // Whether to tint the target view's color
                        .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                        .icon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_close_black_24dp))                     // Specify a custom drawable to draw as the target
                        .targetRadius(60),                  // Specify the target radius

                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);

                        SessionManager sessionManager = new SessionManager(getApplicationContext());
                        sessionManager.setTourSessionNewPost(true);
                    }
                });

    }

    //Extras
    void getPromotion(final String url) {

        // making fresh volley request and getting json
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    // A missing or non-array BiddingPosts field throws JSONException, which is
                    // caught and ignored, as are network errors in the listener below.
                    JSONArray jsonArray= response.getJSONArray("BiddingPosts");

                    // Each element is read as an object but not kept; a non-object entry throws
                    // and ends the loop at the catch.
                    for(int s = 0; s < jsonArray.length(); s++) {
                        jsonArray.getJSONObject(s);
                    }

                } catch (JSONException e) {
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Access the RequestQueue through your singleton class.
        OAApplication.getInstance().addToRequestQueue(jsonReq, "getPromotionReq");
    }

    /**
     * Required by CategoryListener; this screen takes its category picks through the
     * DialogCategoryModel overload instead.
     */
    @Override
    public void onContainerClicked(CategoryModel categoryModel) {

    }

    /**
     * Finds the removed image by matching its path to each file's absolute path, then removes the
     * same index from both mFile and imageList, which keeps the two aligned. When nothing is left,
     * the strip, the remove-all button and the count text are cleared.
     */
    @Override
    public void onRemoveImage(SlidingImageModel slidingImageModel) {
        for(int s = 0; s < mFile.size(); s++) {
            if(slidingImageModel.getImageUrl().equals(mFile.get(s).getAbsolutePath())) {
                mFile.remove(s);
                imageList.remove(s);
            }
        }

        adapter.notifyDataSetChanged();
        summarySelectedImages_Txt.setText(imageList.size()+" image(s) selected");

        //Remove the remove-images Btn
        if(mFile.size() == 0) {
            removeImagesBtn.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            summarySelectedImages_Txt.setText("");
        }

    }
}
