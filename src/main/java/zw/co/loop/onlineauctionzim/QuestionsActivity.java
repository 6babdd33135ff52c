/*
 * Lets a user send one question about a bid. The bid's id and title arrive in the launching intent
 * and are shown, and the typed text is posted to the server when the send button is pressed. A
 * click with non-empty text shows the spinner, disables the button and queues a Volley POST tagged
 * "postQuestionReq". The response or error callback then restores the button and spinner and shows
 * a toast. Only a reply whose "error" flag is false closes the screen.
 */
package zw.co.loop.onlineauctionzim;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.session.SessionModel;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;
import zw.co.loop.onlineauctionzim.network.URLs;

public class QuestionsActivity extends AppCompatActivity {
    private Button cancelBtn, saveBtn;
    private EditText question_ET;
    private TextView title_TV, bidId_TV;
    private ProgressBar progressBar;

    String title;
    private int bidId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_question);
        // Intent data is read before the controls are built, because initControls writes title and
        // bidId into the text views.
        getIntentData();
        initControls();
    }

    void getIntentData() {
        Intent intent = getIntent();
        title = intent.getStringExtra("BID_TITLE");
        // A missing BID_ID extra yields 0, which is then shown and posted as the bid id.
        bidId = intent.getIntExtra("BID_ID", 0);
    }

    void initControls() {
        title_TV = findViewById(R.id.title);
        bidId_TV = findViewById(R.id.bid_id);
        question_ET = findViewById(R.id.question);
        cancelBtn = findViewById(R.id.cancel_action);
        saveBtn = findViewById(R.id.send_action);
        progressBar = findViewById(R.id.newpost_progress);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!question_ET.getText().toString().isEmpty()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The button stays disabled until a callback runs, so repeated taps cannot
                    // queue the same question twice.
                    saveBtn.setEnabled(false);
                    // The user id is read from the session at tap time, while the question text is
                    // read later, when Volley asks getParams for the body.
                    postQuestion(bidId, new SessionModel(getApplicationContext()).getUserId());
                } else {
                    Toasts.longToast("You cannot post a blank review", getApplicationContext());
                }
            }
        });

        title_TV.setText(title);
        bidId_TV.setText(String.format("Bid Id: %s", String.valueOf(bidId)));
    }

    void postQuestion(final int bid_id, final String userId) {

        StringRequest stringReq = new StringRequest(Request.Method.POST,
                URLs.POST_QUESTION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws when "error" is absent or not a boolean, which lands in
                    // the catch below and is reported as a connection failure.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        String message = jObj.getString("success_msg");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        String error_msg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
                    }
                    saveBtn.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    saveBtn.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Failed to connect to Server. Please check your network connection and try again!",
                            Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                saveBtn.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Failed to connect to Server. Please check your network connection and try again!",
                        Toast.LENGTH_LONG).show();
                // After a failure, this drops any other queued requests that carry the same tag.
                OAApplication.getInstance().cancelPendingRequests("postQuestionReq");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("bid_id", String.valueOf(bid_id));
                params.put("user_id", userId);
                // The text is taken when the body is built rather than at the tap, so it is
                // whatever the field holds at that moment.
                params.put("question", question_ET.getText().toString());
                return params;
            }
        };

        // A retry count of -1 leaves no attempt after the first failure, so the queue never
        // resends the question on its own. The first argument sets a zero initial timeout.
        stringReq.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        OAApplication.getInstance().addToRequestQueue(stringReq, "postQuestionReq");
    }
}
