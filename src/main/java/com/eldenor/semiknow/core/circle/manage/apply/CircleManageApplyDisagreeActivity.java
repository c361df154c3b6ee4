/*
 * Collects a reason for rejecting one join application and posts it to the server. The circle id,
 * applicant user id and application id come from intent extras. A text watcher copies the field
 * into reason and refreshes the length counter. Confirm refuses a blank reason, then
 * submitDisagree posts communityId, applyId and the reason. On a response code of 200 it publishes
 * a CircleApplyEvent and sends handler message 1. handleMessage then shows a toast, and
 * returnResult finishes the screen with result code 1 and isDisagree set to true.
 */
package com.eldenor.semiknow.core.circle.manage.apply;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.core.content.ContextCompat;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.event.CircleApplyEvent;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.TopBar;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拒绝申请填写理由页面
 */
public class CircleManageApplyDisagreeActivity extends BaseActivity implements View.OnClickListener {

    /**拒绝理由*/
    public String reason = "";
    /**
     * Counter label in the form "length/maxLength", turned to the warning colour near the limit.
     */
    public AppCompatTextView countText;
    /**文本框最大输入字符数*/
    public final int maxLength = 120;

    /**
     * Filled from the "circleId" extra and sent to the server under the key "communityId".
     */
    public int communityId;
    /**
     * Used only in the rejection event, not in the request.
     */
    public String userId;
    public int applyId;

    private void bindViews() {
        AppCompatButton confirm = findViewById(R.id.confirm_disagree_apply_manage_circle);
        confirm.setOnClickListener(this);

        countText = findViewById(R.id.number_disagree_apply_manage_circle);

        FixedLineHeightEditText editText = findViewById(R.id.editText_disagree_apply_manage_circle);
        EditTextUtils.setEditTextInputSpace(editText, maxLength);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // reason always holds the full current text, so the confirm check and the request
                // read it instead of the field.
                reason = s.toString();
                updateCount();
            }
        });
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_disagree_apply_manage_circle);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_disagree_apply_manage_circle, topBar, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_manage_apply_disagree);
        edgeToEdge();

        communityId = getIntent().getIntExtra("circleId", 0);
        userId = getIntent().getStringExtra("userId");
        applyId = getIntent().getIntExtra("applyId", 0);

        bindViews();
    }

    public final void updateCount() {
        // Empty text shows "0/120" in the normal colour.
        if (TextUtils.isEmpty(reason)) {
            countText.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            countText.setText(String.format("0/%s", maxLength));
        } else {
            int length = reason.length();
            // Lengths below 115 stay in the normal colour. For example, 118 characters show
            // "118/120" in the warning colour.
            if (length < 115) {
                countText.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            } else {
                countText.setTextColor(ContextCompat.getColor(this, R.color.warn));
            }
            countText.setText(String.format("%s/%s", length, maxLength));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 is sent from onSuccess after a 200 response, so the toast and the finish run
        // through the handler rather than inside the callback.
        switch (msg.what) {
            case 1:
                ToastUtils.shortMessage(this, "已提交", true);
                returnResult();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm_disagree_apply_manage_circle) {
            // A whitespace-only reason is refused here, even though the counter still counts its
            // characters.
            if (StringUtils.isNullOrTrimEmpty(reason)) {
                ToastUtils.shortMessage(this, "拒绝理由不能为空", false);
                return;
            }
            submitDisagree();
        }
    }

    public final void submitDisagree() {
        // The loading indicator is dismissed in the callback's onFinish.
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("communityId", communityId);
        params.put("applyId", applyId);
        // The reason is sent under the key "rfr"; userId is not part of the request.
        params.put("rfr", reason);

        RequestHelper.post(this, holder, params, ServerUrls.managerRejectJoinApplyUrl, "CXC_CircleManageApplyDisagree");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // optInt yields 0 when "code" is missing, so such a response takes the failure
                    // branch and shows message, which is empty if absent.
                    int code = resultJson.optInt("code");
                    String message = resultJson.optString("message");

                    if (code == 200) {
                        // Subscribers learn which applicant (userId, applyId) was rejected,
                        // independent of the activity result.
                        EventBus.getDefault().post(new CircleApplyEvent(CircleApplyEvent.DISAGREE, userId, applyId));
                        handler.sendEmptyMessage(1);
                    } else {
                        ToastUtils.shortMessage(CircleManageApplyDisagreeActivity.this, message, false);
                    }

                } catch (JSONException e) {
                    // A body that cannot be parsed is only logged, so the screen stays open with
                    // no toast.
                    LogUtils.e("CXC_CircleManageApplyDisagree", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * 返回上一个Activity页面，并传递拒绝结果
     */
    public final void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("isDisagree", true);
        // Result code 1 together with isDisagree set to true tells the caller that the rejection
        // was accepted.
        setResult(1, intent);

        finish();
    }
}
