/*
 * Shows the user's three privacy choices (post time range, who may comment, who may send private
 * letters) as text labels and opens a sub-screen for each one. On create it posts an empty request
 * to the privacy endpoint and copies the returned codes into three int fields. It then sends
 * handler message 0, which handleMessage turns into labels. The time, comment and letter screens
 * are started through one result launcher, and their result code picks which field to overwrite
 * before the labels are redrawn.
 */
package com.eldenor.semiknow.core.mine.setting.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.TopBar;

import java.util.HashMap;

import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.dialog.LoadingManager;
import app.nav.NavUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {

    public AppCompatTextView postTimeContent, commentContent, letterContent;
    /**
     * Codes read by handleMessage: postTimeSet 0–3, commentSet 0–2, letterSet 0–3. Each starts at
     * 0, which is also what optInt yields when the server omits a field.
     */
    public int postTimeSet = 0, commentSet = 0, letterSet = 0;
    /**
     * A single launcher serves all three sub-screens, so the result code, not the launcher, tells
     * them apart.
     */
    public ActivityResultLauncher<Intent> activityLauncher;

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_privacy);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_privacy, topBar, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        // initViews must run before the request so the text views and the launcher exist when the
        // response or a result arrives.
        edgeToEdge();
        initViews();

        loadPrivacySettings();
    }

    private void loadPrivacySettings() {
        LoadingManager.show(this, null);

        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        // The body is an empty map; the endpoint returns the current settings. The tag string
        // marks this screen's requests.
        RequestHelper.post(this, holder, new HashMap<>(), ServerUrls.pushPrivacyUrl, "CXC_Privacy");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int code = obj.optInt("code");
                    // Fields change only when code is 200 and both content and content.data are
                    // objects. Any other reply leaves the fields and labels as they were.
                    if (code == 200) {
                        JSONObject content = obj.optJSONObject("content");
                        if (content != null) {
                            JSONObject data = content.optJSONObject("data");
                            if (data != null) {
                                postTimeSet = data.optInt("postTime");
                                commentSet = data.optInt("commentSet");
                                letterSet = data.optInt("privateMessageSet");
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Privacy", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the loading dialog shown above is always
                // closed.
                LoadingManager.dismiss();
            }
        };
    }

    private void initViews() {
        LinearLayout homeItem = findViewById(R.id.homeItem_privacy);
        LinearLayout blackItem = findViewById(R.id.blackItem_privacy);
        LinearLayout postTimeItem = findViewById(R.id.postTimeItem_privacy);
        LinearLayout commentItem = findViewById(R.id.commentItem_privacy);
        LinearLayout letterItem = findViewById(R.id.letterItem_privacy);

        postTimeContent = findViewById(R.id.postTimeContent_privacy);
        commentContent = findViewById(R.id.commentContent_privacy);
        letterContent = findViewById(R.id.letterContent_privacy);

        // INVISIBLE hides the letter row but keeps its slot in the layout. letterSet is still
        // loaded and its label still set.
        letterItem.setVisibility(View.INVISIBLE);

        homeItem.setOnClickListener(this);
        blackItem.setOnClickListener(this);
        postTimeItem.setOnClickListener(this);
        commentItem.setOnClickListener(this);
        letterItem.setOnClickListener(this);

        // registerForActivityResult has to be called while the activity is being created, before
        // it starts, which is why it sits in initViews.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            int resultCode = result.getResultCode();
            // Codes 1, 2 and 3 belong to the time, comment and letter screens. For example, the
            // comment screen returns code 2 with extra commentSet=1, so commentSet becomes 1 and
            // the label reads "互相关注". Any other code, such as RESULT_CANCELED (0), changes
            // nothing.
            switch (resultCode) {
                case 1:
                    if (result.getData() != null) {
                        // A missing extra falls back to 0, the first option.
                        postTimeSet = result.getData().getIntExtra("postTimeSet", 0);
                        handler.sendEmptyMessage(0);
                    }
                    break;

                case 2:
                    if (result.getData() != null) {
                        commentSet = result.getData().getIntExtra("commentSet", 0);
                        handler.sendEmptyMessage(0);
                    }
                    break;

                case 3:
                    if (result.getData() != null) {
                        letterSet = result.getData().getIntExtra("letterSet", 0);
                        handler.sendEmptyMessage(0);
                    }
                    break;
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            // No default branch: a code outside the listed cases, such as postTimeSet 4, leaves
            // the label's previous text in place.
            switch (postTimeSet) {
                case 0:
                    postTimeContent.setText("全部");
                    break;

                case 1:
                    postTimeContent.setText("最近三天");
                    break;

                case 2:
                    postTimeContent.setText("最近一个月");
                    break;

                case 3:
                    postTimeContent.setText("最近半年");
                    break;
            }

            switch (commentSet) {
                case 0:
                    commentContent.setText("所有人");
                    break;

                case 1:
                    commentContent.setText("互相关注");
                    break;

                case 2:
                    commentContent.setText("仅自己");
                    break;
            }

            switch (letterSet) {
                case 0:
                    letterContent.setText("所有人（不限制）");
                    break;

                case 1:
                    letterContent.setText("所有人（仅一条）");
                    break;

                case 2:
                    letterContent.setText("我关注的人");
                    break;

                case 3:
                    letterContent.setText("互相关注");
                    break;
            }
        }

        return false;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.homeItem_privacy){
            NavUtils.openActivity(this, PrivacyHomeActivity.class);
        }else if(id == R.id.blackItem_privacy){
            NavUtils.openActivity(this, PrivacyBlackActivity.class);
        }else if(id == R.id.postTimeItem_privacy){
            // Each sub-screen receives the current code under the same key it sends back, so it
            // can mark the current choice.
            Intent intent = new Intent(this, PrivacyTimeActivity.class);
            intent.putExtra("postTimeSet", postTimeSet);
            activityLauncher.launch(intent);
        }else if(id == R.id.commentItem_privacy){
            Intent intent = new Intent(this, PrivacyCommentActivity.class);
            intent.putExtra("commentSet", commentSet);
            activityLauncher.launch(intent);
        }else if(id == R.id.letterItem_privacy){
            Intent intent = new Intent(this, PrivacyLetterActivity.class);
            intent.putExtra("letterSet", letterSet);
            activityLauncher.launch(intent);
        }
    }
}
