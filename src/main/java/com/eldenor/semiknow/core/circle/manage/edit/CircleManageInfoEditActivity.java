/*
 * Edits one field of a circle, either its name or its description, and sends the change to the
 * server. onCreate reads the circle id, the current text and the mode flag from the intent.
 * initViews then wires a text watcher and posts message 0, so handleMessage sets up the screen for
 * the chosen mode: the length limit, the labels and the prefilled text. The watcher keeps the
 * content field and the counter in step with every edit. Pressing confirm rejects blank text with
 * a toast; otherwise submitEdit posts it, and a server code of 200 leads to message 1, which shows
 * a toast and closes the screen.
 */
package com.eldenor.semiknow.core.circle.manage.edit;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.TopBar;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleManageInfoEditActivity extends BaseActivity implements View.OnClickListener {
    public TopBar topBar;
    public AppCompatTextView tipText;
    public FixedLineHeightEditText contentEditText;
    public AppCompatTextView countText;

    /**
     * Current text of the field. It starts as the intent's "content" extra, which may be null, and
     * is replaced on every edit by the text watcher; submitEdit sends this value.
     */
    public String content = "";
    /**
     * Circle being edited; 0 if the intent carries no "circleId".
     */
    public int circleId;
    /**
     * True edits the name (limit 20) and false the description (limit 150); it also picks the
     * request key in submitEdit.
     */
    public boolean isName;

    /**
     * Character limit shown in the counter; it stays 0 until handleMessage case 0 sets it.
     */
    public int maxLength;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_manage_info_edit);

        edgeToEdge();
        circleId = getIntent().getIntExtra("circleId", 0);
        content = getIntent().getStringExtra("content");
        isName = getIntent().getBooleanExtra("isName", false);
        initViews();
    }

    public void edgeToEdge() {
        topBar = findViewById(R.id.topBar_edit_info_manage_circle);
        topBar.setLeftArrowListener(this);

        applyInsetsToTopBarAssist(R.id.edgeToEdge_edit_info_manage_circle, topBar,true);
    }

    private void initViews() {
        tipText = findViewById(R.id.tip_edit_info_manage_circle);
        contentEditText = findViewById(R.id.editText_edit_info_manage_circle);
        countText = findViewById(R.id.number_edit_info_manage_circle);
        AppCompatButton confirmButton = findViewById(R.id.confirm_edit_info_manage_circle);

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including the setText prefill in handleMessage, so content
                // and the counter always match the field.
                content = s.toString();
                updateCount();
            }
        });
        confirmButton.setOnClickListener(this);
        // Message code 0 selects the setup branch of handleMessage, which fills in the
        // mode-dependent title, limit and text.
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0:
                if (isName) {
                    maxLength = 20;
                    topBar.setTitleContent("圈子名称");
                    tipText.setText("圈子名称");
                    countText.setText(String.format("0/%s", maxLength));
                    EditTextUtils.setEditTextInputSpace(contentEditText, maxLength);

                    if (TextUtils.isEmpty(content)) {
                        contentEditText.setHint("请输入圈子名称");
                    } else {
                        // setText fires the watcher, which copies the same text back into content
                        // and updates the counter.
                        contentEditText.setText(content);
                    }
                } else {
                    maxLength = 150;
                    topBar.setTitleContent("圈子描述");
                    tipText.setText("圈子描述");
                    countText.setText(String.format("0/%s", maxLength));
                    EditTextUtils.setEditTextInputSpace(contentEditText, maxLength);
                    // Description mode also gets a minimum height of 120 dp, converted to pixels.
                    contentEditText.setMinHeight(BaseUtils.dip2px(this, 120));

                    if (TextUtils.isEmpty(content)) {
                        contentEditText.setHint("请输入圈子描述");
                    } else {
                        contentEditText.setText(content);
                    }
                }

                // Needed for the hint branch, where no text is set and the watcher never fires; it
                // shows "0/max" even when content is null.
                updateCount();
                break;
            // Posted from submitEdit's callback once the server returns code 200.
            case 1:
                ToastUtils.shortMessage(this, "修改成功", true);
                finish();
                break;
        }
        return false;
    }

    // Shows "length/max", switching to the warn color within 5 characters of the limit
    private void updateCount() {
        // Null or empty content shows "0/max" in the normal color.
        if (TextUtils.isEmpty(content)) {
            countText.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            countText.setText(String.format("0/%s", maxLength));
        } else {
            int length = content.length();
            // Example: with the name limit of 20, 14 characters keep the normal color and 15
            // switch to the warning color; for descriptions the switch happens at 145.
            if (length < (maxLength - 5)) {
                countText.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            } else {
                countText.setTextColor(ContextCompat.getColor(this, R.color.warn));
            }
            countText.setText(String.format("%s/%s", length, maxLength));
        }
    }

    /**
     * Posts the circle id and the edited text to the alter-info endpoint under a key chosen by
     * isName ("communityName" or "communityDescription"). A loading dialog is shown meanwhile, and
     * onFinish dismisses it.
     */
    public final void submitEdit() {
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();

        Map<String, Object> params = new HashMap<>();
        params.put("communityId", circleId);
        params.put(isName ? "communityName" : "communityDescription", content);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.managerAlterInfoUrl, "CXC_CircleManageInfoEdit");

        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(@NonNull String responseBody) {
                try {
                    JSONObject rootObject = new JSONObject(responseBody);
                    int resultCode = rootObject.optInt("code");
                    String resultMessage = rootObject.optString("message");

                    // Only code 200 counts as saved; any other code shows the server's message and
                    // keeps the screen open for another try. A body that fails to parse is only
                    // logged.
                    if (resultCode == 200) {
                        handler.sendEmptyMessage(1);
                    } else {
                        ToastUtils.shortMessage(CircleManageInfoEditActivity.this, resultMessage, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleManageInfoEdit", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.confirm_edit_info_manage_circle) {
            // Blank input never reaches the server; the toast text depends on isName.
            if (StringUtils.isNullOrTrimEmpty(content)) {
                ToastUtils.shortMessage(this, isName ? "名称不能为空" : "描述不能为空", false);
            } else {
                submitEdit();
            }
        }
    }
}
