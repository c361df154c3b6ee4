/*
 * Lets the user rename a chat group. The screen opens showing the current name taken from the
 * launching intent. The confirm button posts the new name and the group id to the group update
 * endpoint. onCreate reads the extras before initViews queues message 0, so groupName is already
 * set when handleMessage fills the field. A 200 reply hands the new name back to the caller as
 * result code 1 and closes the screen, and any other code shows the server's message.
 */
package com.eldenor.semiknow.core.letter.chat.setting.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.TopBar;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the toUserImId extra and sent as the groupId parameter of the update request.
     */
    public String groupId;
    public String groupName;

    public FixedLineHeightEditText nameEdit;

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_group_info);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_group_info, topBar, true);
    }

    private void initViews() {
        AppCompatButton yesButton = findViewById(R.id.yes_group_info);
        nameEdit = findViewById(R.id.name_group_info);

        yesButton.setOnClickListener(this);
        // Filling the field is left to handleMessage through message 0, and nameEdit is assigned
        // just above, so it is ready when that message is handled.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_info);

        edgeToEdge();

        groupId = getIntent().getStringExtra("toUserImId");
        groupName = getIntent().getStringExtra("toUserName");

        initViews();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            // A null or empty name from the intent leaves the field blank and shows a hint
            // instead.
            if (!TextUtils.isEmpty(groupName)) {
                nameEdit.setText(groupName);
            } else {
                nameEdit.setHint("请填写群名称");
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.yes_group_info) {
            Editable editable = nameEdit.getText();

            // A null Editable ends the click silently, with no toast and no request.
            if (editable == null) {
                return;
            }

            // Whitespace-only text counts as empty here, but the untrimmed text is what gets sent
            // and returned below.
            if (TextUtils.isEmpty(editable.toString().trim())) {
                ToastUtils.shortMessage(this, "群名称不能为空", false);
                return;
            }

            // The dialog stays up until onFinish dismisses it, whatever the reply.
            LoadingManager.show(this, null);

            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();

            Map<String, Object> params = new HashMap<>();

            params.put("groupId", groupId);
            params.put("name", editable.toString());

            RequestHelper.post(this, holder, params, ServerUrls.chatGroupUpdateUrl, "CXC_GroupInfo");
            holder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");

                        if (code == 200) {
                            Intent intent = new Intent();
                            intent.putExtra("groupName", editable.toString());
                            // Result code 1 with the groupName extra is how the launching screen
                            // receives the new name.
                            setResult(1, intent);

                            finish();
                        } else {
                            ToastUtils.shortMessage(GroupInfoActivity.this, message, false);
                        }
                    } catch (JSONException e) {
                        LogUtils.e("CXC_GroupInfo", "JSONException: " + e.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    LoadingManager.dismiss();
                }
            };
        }
    }
}
