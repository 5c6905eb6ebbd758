/*
 * Feedback screen with a text box and a send button. A tap trims the text and refuses an empty
 * message with a toast. Otherwise it posts a JSON body of feedbackType, title and content to the
 * feedback endpoint, with the access token added. The button stays disabled while the request is
 * in flight. Success shows a toast and closes the screen, and failure re-enables the button so the
 * user can retry.
 */
package com.fenrenix.yoko.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenrenix.yoko.R;
import com.fenrenix.yoko.network.netManger.VolleyManager;
import com.fenrenix.yoko.network.url.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a message to the team member chosen in the side menu: extras "title" (shown as the
 * heading and sent along) and "feedbackType" (1 CEO, 2 programmer, 3 designer).
 */
public class FeedBackActivity extends BaseActivity {

    private EditText mContent;
    private View mSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final String title = getIntent().getStringExtra("title");
        // A missing extra gives 0, which is still sent as is.
        final int feedbackType = getIntent().getIntExtra("feedbackType", 0);
        ((TextView) findViewById(R.id.feedback_title)).setText(title);
        mContent = (EditText) findViewById(R.id.feedback_content);
        mSend = findViewById(R.id.feedback_send);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mContent.getText().toString().trim();
                // Because of the trim, whitespace-only text counts as empty.
                if (content.isEmpty()) {
                    Toast.makeText(FeedBackActivity.this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                sendFeedback(feedbackType, title, content);
            }
        });
    }

    private void sendFeedback(int feedbackType, String title, String content) {
        JSONObject object = new JSONObject();
        // The keys are literals, so put does not throw here; a null title removes the key instead
        // of failing.
        try {
            object.put("feedbackType", feedbackType);
            object.put("title", title);
            object.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // appendAccessToken adds the user's token to the address before build.
        String url = UrlBuilder.startUrlBuilder("https://server.sample-app.example/feedback")
                .appendAccessToken()
                .build();
        // Disabled to stop duplicate sends until a response or an error arrives.
        mSend.setEnabled(false);
        VolleyManager.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response without "result" counts as success; only an explicit false is
                        // a failure.
                        if (response.optBoolean("result", true)) {
                            Toast.makeText(FeedBackActivity.this, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            onFailed();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onFailed();
                    }
                }));
    }

    private void onFailed() {
        mSend.setEnabled(true);
        Toast.makeText(this, R.string.feedback_failed, Toast.LENGTH_SHORT).show();
    }
}
