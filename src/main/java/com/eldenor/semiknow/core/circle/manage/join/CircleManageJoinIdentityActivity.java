/*
 * Edits two settings for a circle, a tips text and an image count: it loads them on open and posts
 * them back on confirm. loadTips fetches both values and sends message 0 so handleMessage fills
 * the text field and the count label. A TextWatcher keeps the tips field and the character counter
 * in step with every edit, and a bottom picker popup changes imageCount locally. submitTips sends
 * the current values; a 200 reply leads through message 1 to a toast and finishing with a result,
 * while any other code toasts the server's message and stays open.
 */
package com.eldenor.semiknow.core.circle.manage.join;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import com.lxj.xpopup.XPopup;
import androidx.core.content.ContextCompat;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.PopupBottomPaddingView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleManageJoinIdentityActivity extends BaseActivity implements View.OnClickListener {
    public FixedLineHeightEditText tipsEdit;
    public AppCompatTextView tipsCount;
    public AppCompatTextView imageNumText;
    public int circleId;
    /**
     * Updated on every edit by the TextWatcher, so submitTips reads this field rather than the
     * view.
     */
    public String tips = "";
    /**
     * Shown as the counter's maximum; the counter switches to the warn color from 115 characters.
     */
    public final int maxTipsLength = 120;
    /**
     * Images value, 1 until loaded or picked; the picker offers 1 to 9.
     */
    public int imageCount = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_manage_join_identity);
        edgeToEdge();
        circleId = getIntent().getIntExtra("circleId", 0);
        initViews();
        loadTips();
    }

    public void edgeToEdge() {
        Space space = findViewById(R.id.space_identity_join_manage_circle);
        applyInsetsWithAssist(R.id.edgeToEdge_identity_join_manage_circle, space, false);
    }

    private void loadTips() {
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("id", circleId);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.managerChannelUploadCertInfoConfigGetUrl, "CXC_CircleManageJoinIdentity");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJO = new JSONObject(response);
                    if (responseJO.optInt("code") == 200) {
                        JSONObject contentJO = responseJO.optJSONObject("content");
                        if (contentJO != null) {
                            tips = contentJO.optString("tips");
                            // A missing images value falls back to 1; without a content object no
                            // message is sent and the fields keep their current values.
                            imageCount = contentJO.optInt("images", 1);
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleManageJoinIdentity", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    private void initViews() {
        AppCompatButton confirmButton = findViewById(R.id.confirm_identity_join_manage_circle);
        LinearLayout selectNumItem = findViewById(R.id.selectNumItem_identity_join_manage_circle);
        imageNumText = findViewById(R.id.imageNum_identity_join_manage_circle);
        confirmButton.setOnClickListener(this);
        selectNumItem.setOnClickListener(this);

        tipsCount = findViewById(R.id.number_identity_join_manage_circle);
        tipsEdit = findViewById(R.id.editText_identity_join_manage_circle);
        EditTextUtils.setEditTextInputSpace(tipsEdit, maxTipsLength);
        // Only afterTextChanged does work; it runs for typing and for the setText in
        // handleMessage, so a load also refreshes the counter.
        tipsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tips = s.toString();
                updateTipsCount();
            }
        });
    }

    private void updateTipsCount() {
        // Empty text shows 0/120 in the normal color; otherwise 60 characters shows 60/120 in the
        // normal color, while 118 shows 118/120 in the warn color, the switch happening at 115.
        if (TextUtils.isEmpty(tips)) {
            tipsCount.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            tipsCount.setText(String.format("0/%s", maxTipsLength));
        } else {
            int tipsLength = tips.length();
            if (tipsLength < 115) {
                tipsCount.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            } else {
                tipsCount.setTextColor(ContextCompat.getColor(this, R.color.warn));
            }
            tipsCount.setText(String.format("%s/%s", tipsLength, maxTipsLength));
        }
    }

    /**
     * Hands result code 1 and the boolean extra isDisagree set to true to the calling activity,
     * then closes.
     */
    private void finishAsDisagree() {
        Intent intent = new Intent();
        intent.putExtra("isDisagree", true);
        setResult(1, intent);
        finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // setText fires the TextWatcher, which reassigns tips to the same text and updates
                // the counter.
                tipsEdit.setText(tips);
                imageNumText.setText(String.format(Locale.getDefault(), "%d张", imageCount));
                break;
            case 1:
                // Reached only after a 200 save reply.
                ToastUtils.shortMessage(this, "已保存", true);
                finishAsDisagree();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.confirm_identity_join_manage_circle) {
            submitTips();
        } else if (id == R.id.selectNumItem_identity_join_manage_circle) {
            showNumberPicker();
        }
    }

    public final void showNumberPicker() {
        // Back presses and outside taps don't close the popup; only confirm or the close icon do,
        // and only confirm changes imageCount.
        new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asCustom(new PopupBottomPaddingView(this) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_circle_manage_join_identity_num;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        AppCompatImageView closeImg = findViewById(R.id.exit_num_identity_join_manage_circle_pop);
                        AppCompatTextView confirmText = findViewById(R.id.confirm_num_identity_join_manage_circle_pop);
                        NumberPickerView numberPicker = findViewById(R.id.numberPicker_num_identity_join_manage_circle_pop);
                        // Picker index 0 to 8 stands for 1 to 9 images.
                        String[] displayValues = new String[9];
                        for (int i = 0; i < displayValues.length; i++) {
                            displayValues[i] = (i + 1) + " 张";
                        }
                        numberPicker.setDisplayedValues(displayValues);
                        numberPicker.setMinValue(0);
                        numberPicker.setMaxValue(8);
                        // Clamps the current count into the picker's range: imageCount 3 selects
                        // index 2, 0 selects index 0 (1 image), 15 selects index 8 (9 images).
                        int currentIndex = Math.max(0, Math.min(imageCount - 1, 8));
                        numberPicker.setValue(currentIndex);
                        confirmText.setOnClickListener(v -> {
                            // Index 4 gives 5 images; the value stays local until submitTips sends
                            // it.
                            imageCount = numberPicker.getValue() + 1;
                            imageNumText.setText(String.format(Locale.getDefault(), "%d张", imageCount));
                            dismiss();
                        });
                        closeImg.setOnClickListener(v -> {
                            dismiss();
                        });
                    }
                })
                .show();
    }

    /**
     * Sends whatever tips and imageCount hold at that moment; the loading dialog opened here is
     * dismissed in onFinish.
     */
    public final void submitTips() {
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("communityId", circleId);
        params.put("tips", tips);
        params.put("images", imageCount);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.managerChannelUploadCertInfoConfigUrl, "CXC_CircleManageJoinIdentity");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJO = new JSONObject(response);
                    int responseCode = responseJO.optInt("code");
                    String message = responseJO.optString("message");
                    if (responseCode == 200) {
                        // Message 1 runs the toast and finish in handleMessage; a non-200 code
                        // instead toasts the server's message and leaves the screen open for
                        // another try.
                        handler.sendEmptyMessage(1);
                    } else {
                        ToastUtils.shortMessage(CircleManageJoinIdentityActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleManageJoinIdentity", "JSONException: " + e.getMessage());
                }
            }
        };
    }
}
