/*
 * Runs a screen that sends an SMS code to the session phone number, checks the typed code, and
 * finishes with result code 1 when the check succeeds. Each edit of the code field stores the text
 * and switches between two confirm buttons; the enabled one shows only when the session number
 * passes PhoneNumberUtils and a code is present. Sending is refused with a toast for an invalid
 * number; otherwise the number is posted to securitySendCodeUrl, and a 200 reply starts a 60-to-0
 * countdown thread whose messages handleMessage shows on the link. Confirm posts the code to
 * securityCheckCodeUrl, and a 200 reply sends message 1 through the handler to finishWithResult.
 */
package com.eldenor.semiknow.core.mine.setting.accout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PhoneNumberUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.utils.WeakRefHandler;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.TopBar;

import java.util.HashMap;
import java.util.Map;

import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.dialog.LoadingManager;
import app.http.BaseCallback;
import app.http.RequestHelper;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class AccoutWechatActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = "CXC_AccoutWechat";

    /**
     * Send-code link; only handleMessage changes its clickability, and it is not disabled while a
     * send request is in flight.
     */
    public AppCompatTextView sendCodeView;

    /**
     * Latest code-field text, null before the first edit, sent as the "code" parameter on confirm.
     */
    public String code;

    /**
     * Only confirmHaveButton gets a listener; updateButtonVisibility keeps exactly one of the two
     * visible.
     */
    public AppCompatButton confirmHaveButton;
    public AppCompatButton confirmNoneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before edgeToEdge and initViews look up their views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accout_wechat);
        edgeToEdge();
        initViews();
    }

    public void edgeToEdge(){
        TopBar topBar = findViewById(R.id.topBar_wechat_accout);
        topBar.setLeftArrowListener(this);

        applyInsetsToTopBarAssist(R.id.edgeToEdge_wechat_accout, topBar, false);
    }

    private void initViews(){
        AppCompatTextView phoneView = findViewById(R.id.phone_wechat_accout);

        FixedLineHeightEditText codeEdit = findViewById(R.id.codeEdit_wechat_accout);
        sendCodeView = findViewById(R.id.codeSend_wechat_accout);

        confirmHaveButton = findViewById(R.id.confirmHave_wechat_accout);
        confirmNoneButton = findViewById(R.id.confirmNone_wechat_accout);

        sendCodeView.setOnClickListener(this);
        confirmHaveButton.setOnClickListener(this);

        // The number shown here is the same session value that isPhoneValid checks and that the
        // send request posts.
        phoneView.setText(UserSession.phoneNumber);

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including deletion to empty, so the buttons follow the
                // field's current content.
                code = s.toString();
                // 更新按钮显示状态
                updateButtonVisibility();
            }
        });
    }

    /**
     * 判断验证码输入框是否有值
     * @return 有值返回true
     */
    private boolean hasCode() {
        // Both null (before any edit) and "" count as no code.
        return !TextUtils.isEmpty(code);
    }

    /**
     * 判断手机号是否合法
     * @return 合法则返回true
     */
    private boolean isPhoneValid(){
        // The check reads the static session number on each call rather than anything typed on
        // this screen.
        return PhoneNumberUtils.isPhoneNumberValid(UserSession.phoneNumber);
    }

    /**
     * 根据手机号是否合法及验证码是否已填写切换确认按钮的显示
     */
    private void updateButtonVisibility() {
        // Both conditions must hold. If the session number fails validation, confirmNoneButton
        // stays visible whatever code is typed, so confirm can never be tapped.
        if (isPhoneValid() && hasCode()) {
            confirmNoneButton.setVisibility(View.GONE);
            confirmHaveButton.setVisibility(View.VISIBLE);
        } else {
            confirmNoneButton.setVisibility(View.VISIBLE);
            confirmHaveButton.setVisibility(View.GONE);
        }
    }

    private void finishWithResult() {
        Intent resultIntent = new Intent();
        // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1), so the caller has
        // to test for 1. The intent carries no extras.
        setResult(1, resultIntent);

        finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // what 0 comes from the countdown thread; what 1 is sent by the confirm callback after a
        // 200 reply.
        switch (msg.what) {
            case 0:
                // arg1 0 is the final tick, which restores the active color, shows the retry text
                // and makes the link clickable.
                if (msg.arg1 == 0){
                    sendCodeView.setTextColor(ContextCompat.getColor(AccoutWechatActivity.this, R.color.accout_code));
                    sendCodeView.setText("重新获取");
                    sendCodeView.setClickable(true);
                } else{
                    sendCodeView.setTextColor(ContextCompat.getColor(AccoutWechatActivity.this, R.color.fontColor_black3));
                    sendCodeView.setClickable(false);
                    // For example, arg1 12 shows "12秒", and every nonzero tick keeps the link
                    // unclickable.
                    sendCodeView.setText(String.format("%s秒", msg.arg1));
                }
                break;
            case 1:{
                // Finishing is routed through the handler instead of being called directly from
                // the network callback.
                finishWithResult();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.codeSend_wechat_accout){/* sendCodeView先验证手机号是否合法，
        若合法，向服务器发送获取验证码请求，

        若发送成功，进入倒计时逻辑，没有向服务器发送则不启动倒数逻辑*/
            if (!isPhoneValid()){
                ToastUtils.shortMessage(AccoutWechatActivity.this, "请输入正确格式的手机号",
                        false);
            }else{
                RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                Map<String, Object> params = new HashMap<>();
                // The request sends the session number, the same value that isPhoneValid just
                // accepted.
                params.put("phoneNumber", UserSession.phoneNumber);

                RequestHelper.post(AccoutWechatActivity.this, holder, params,
                        ServerUrls.securitySendCodeUrl, TAG);

                holder.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // This local code is the server status and hides the field of the same
                            // name; 200 means the SMS was sent.
                            int code = jsonObject.optInt("code");
                            String mes = jsonObject.optString("message");

                            if (code == 200){
                                startCountdown(AccoutWechatActivity.this);
                                ToastUtils.shortMessage(AccoutWechatActivity.this, "已发送验证码",
                                        true);
                            }else{
                                ToastUtils.shortMessage(AccoutWechatActivity.this, mes,
                                        false);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "JSONException: " + e.getMessage());
                        }
                    }

                    // Nothing needs resetting here, because the link was never disabled for this
                    // request.
                    @Override
                    public void onFinish() {

                    }
                };
            }
        } else if (v.getId() == R.id.confirmHave_wechat_accout) {
            // The loading overlay is dismissed only in this request's onFinish.
            LoadingManager.show(AccoutWechatActivity.this, null);
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();

            Map<String, Object> params = new HashMap<>();
            // The confirm button is visible only with a valid number and a non-empty code, so both
            // normally hold here.
            params.put("code", code);

            RequestHelper.post(AccoutWechatActivity.this, holder, params,
                    ServerUrls.securityCheckCodeUrl, TAG);

            holder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        int code = jsonObject.optInt("code");
                        String mes = jsonObject.optString("message");

                        if (code == 200){
                            // Message 1 reaches handleMessage case 1, which sets result 1 and
                            // finishes the activity.
                            getHandler(AccoutWechatActivity.this).sendEmptyMessage(1);
                        } else{
                            ToastUtils.shortMessage(AccoutWechatActivity.this, mes, false);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "JSONException: " + e.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    LoadingManager.dismiss();
                }
            };
        }
    }

    /**
     * Sends arg1 60, 59, … 0 about one second apart, 61 messages in all. An interrupt is only
     * logged, and counting continues.
     */
    private void startCountdownTimer() {
        new Thread(() -> {
            int count = 60;
            while (count >= 0) {
                Message message = Message.obtain();
                message.what = 0;  // 倒计时消息标识
                message.arg1 = count;
                handler.sendMessage(message);

                try {
                    Thread.sleep(1000); // 每秒更新一次
                } catch (InterruptedException e) {
                    LogUtils.e(TAG, "InterruptedException: " + e.getMessage());
                }

                count--;
            }
        }).start();
    }

    public static void startCountdown(AccoutWechatActivity context) {
        context.startCountdownTimer();
    }

    /**
     * Exposes the inherited handler so the anonymous confirm callback can post message 1 to
     * handleMessage.
     */
    public static WeakRefHandler getHandler(AccoutWechatActivity activity) {
        return activity.handler;
    }

    /**
     * Sets the code without updating the buttons; follow it with refreshButtons to match their
     * visibility to the new value.
     */
    public static String setCode(AccoutWechatActivity context, String code) {
        context.code = code;
        return code;
    }

    public static void refreshButtons(AccoutWechatActivity context) {
        context.updateButtonVisibility();
    } // 静态方法，用于访问私有的updateButtonVisibility()方法
}
