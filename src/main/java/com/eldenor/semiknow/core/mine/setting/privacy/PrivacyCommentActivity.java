/*
 * Lets the user pick who may comment, as one of three options marked by a tick icon. The code it
 * starts with comes from the intent. Tapping an option sends the choice to the server, and the
 * local code and ticks change only once the server answers 200. Leaving by the top bar's left
 * button or by system back returns the current code with result code 2, which the caller reads as
 * a comment change.
 */
package com.eldenor.semiknow.core.mine.setting.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.TopBar;

import java.util.HashMap;
import java.util.Map;

import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyCommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 0, 1 or 2, matching stateItem0–2. It stays at the last value the server accepted.
     */
    public int commentSet;
    public View stateIcon0, stateIcon1, stateIcon2;

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_comment_privacy);
        // Sends the result back, as system back does.
        topBar.setLeftCustomListener(view -> finishWithResult());
        applyInsetsToTopBarAssist(R.id.edgeToEdge_comment_privacy, topBar, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_comment);
        edgeToEdge();
        // Without the extra it starts at option 0.
        commentSet = getIntent().getIntExtra("commentSet", 0);

        initViews();
    }

    private void initViews(){
        LinearLayout stateItem0 = findViewById(R.id.stateItem0_comment_privacy);
        LinearLayout stateItem1 = findViewById(R.id.stateItem1_comment_privacy);
        LinearLayout stateItem2 = findViewById(R.id.stateItem2_comment_privacy);

        stateIcon0 = findViewById(R.id.stateIcon0_comment_privacy);
        stateIcon1 = findViewById(R.id.stateIcon1_comment_privacy);
        stateIcon2 = findViewById(R.id.stateIcon2_comment_privacy);

        stateItem0.setOnClickListener(this);
        stateItem1.setOnClickListener(this);
        stateItem2.setOnClickListener(this);

        // Intercepts system back so a result is set before finishing. Without it the caller would
        // get RESULT_CANCELED and keep its old label.
        OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishWithResult();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        // Draws the starting tick from the intent value. A value outside 0–2 matches no case, so
        // all three icons keep their layout state.
        handler.sendEmptyMessage(0);
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("commentSet", commentSet);
        // Code 2 is the value the caller's result switch maps to commentSet. The extra key must
        // stay "commentSet".
        setResult(2, intent);
        finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == 0){
            // Exactly one icon is VISIBLE; the other two are INVISIBLE, so the rows keep their
            // width.
            switch (commentSet){
                case 0:
                    stateIcon0.setVisibility(View.VISIBLE);
                    stateIcon1.setVisibility(View.INVISIBLE);
                    stateIcon2.setVisibility(View.INVISIBLE);
                    break;

                case 1:
                    stateIcon0.setVisibility(View.INVISIBLE);
                    stateIcon1.setVisibility(View.VISIBLE);
                    stateIcon2.setVisibility(View.INVISIBLE);
                    break;

                case 2:
                    stateIcon0.setVisibility(View.INVISIBLE);
                    stateIcon1.setVisibility(View.INVISIBLE);
                    stateIcon2.setVisibility(View.VISIBLE);
                    break;
            }
        }

        return false;
    }

    public final void updateCommentSet(int target){
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();

        Map<String, Object> params = new HashMap<>();
        // Sends the target, not the current value. Tapping the option already chosen still sends a
        // request.
        params.put("commentSet", target);
        RequestHelper.post(this, holder, params, ServerUrls.updatePrivacyUrl, "CXC_PrivacyComment");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int code = jo.optInt("code");
                    if(code == 200){
                        // Updated only after a 200 reply. On failure the old tick stays, and that
                        // old value is what finishWithResult returns.
                        commentSet = target;
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PrivacyComment","JSONException: " + e.getMessage());
                }

            }

            @Override
            public void onFinish() {

            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Row 0, 1 or 2 requests code 0, 1 or 2.
        if(id == R.id.stateItem0_comment_privacy){
            updateCommentSet(0);
        }else if(id == R.id.stateItem1_comment_privacy){
            updateCommentSet(1);
        }else if(id == R.id.stateItem2_comment_privacy){
            updateCommentSet(2);
        }
    }
}
