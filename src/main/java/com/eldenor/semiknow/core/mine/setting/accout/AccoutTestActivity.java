/*
 * Runs a screen that checks the current session phone number with an SMS code and then opens
 * AccoutBoundActivity. The phone number is shown read-only. Each edit of the code field updates
 * the shared code field and switches which of two confirm buttons is visible. Tapping the send
 * link posts to changeTelUrl; a 200 reply starts a background thread that posts one message per
 * second, and handleMessage turns each into the link's text, color and clickability. Tapping the
 * visible confirm button posts the typed code to changeTelCheckUrl; a 200 reply opens
 * AccoutBoundActivity and finishes this activity.
 */
package com.eldenor.semiknow.core.mine.setting.accout;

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
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.TopBar;

import java.util.HashMap;
import java.util.Map;

import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.dialog.LoadingManager;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class AccoutTestActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = "CXC_AccoutTest";

    /**
     * Send-code link whose clickability is toggled by onClick, the request callback and
     * handleMessage, so a new send can only start while it is clickable.
     */
    public AppCompatTextView sendCodeView;

    /**
     * Latest text of the code field, rewritten on every edit and sent as the "code" parameter on
     * confirm; it stays null until the first edit.
     */
    public String code;

    /**
     * updateButtonVisibility keeps exactly one of these two buttons visible, and only
     * confirmHaveButton gets a click listener here.
     */
    public AppCompatButton confirmHaveButton;
    public AppCompatButton confirmNoneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set first, because edgeToEdge and initViews look up their views in
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accout_test);
        edgeToEdge();
        initViews();
    }

    public void edgeToEdge(){
        TopBar topBar = findViewById(R.id.topBar_accout_test);
        topBar.setLeftArrowListener(this);

        // The top bar is passed to the inherited inset helper together with the container id, so
        // both must exist in the layout set in onCreate.
        applyInsetsToTopBarAssist(R.id.edgeToEdge_accout_test, topBar, false);
    }

    private void initViews(){
        AppCompatTextView phoneView = findViewById(R.id.phone_accout_test);

        FixedLineHeightEditText codeEdit = findViewById(R.id.codeEdit_accout_test);
        sendCodeView = findViewById(R.id.codeSend_accout_test);

        confirmHaveButton = findViewById(R.id.confirmHave_accout_test);
        confirmNoneButton = findViewById(R.id.confirmNone_accout_test);

        // The number comes from the static session, not from an input, so it is never edited on
        // this screen.
        phoneView.setText(UserSession.phoneNumber);

        sendCodeView.setOnClickListener(this);
        confirmHaveButton.setOnClickListener(this);

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, including deleting to empty, so clearing the field
                // switches back to confirmNoneButton.
                code = s.toString();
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
     * 根据验证码是否已填写切换确认按钮的显示
     */
    private void updateButtonVisibility() {
        // For example, typing "1" shows confirmHaveButton, and deleting it shows confirmNoneButton
        // again.
        if (hasCode()) {
            confirmNoneButton.setVisibility(View.GONE);
            confirmHaveButton.setVisibility(View.VISIBLE);
        } else {
            confirmNoneButton.setVisibility(View.VISIBLE);
            confirmHaveButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what 0, the tag used by the countdown thread, is handled; other messages fall
        // through unchanged.
        switch (msg.what) {
            case 0:
                // arg1 0 is the last tick: the link gets its active color, the retry text and is
                // clickable again.
                if (msg.arg1 == 0){
                    sendCodeView.setTextColor(ContextCompat.getColor(AccoutTestActivity.this, R.color.accout_code));
                    sendCodeView.setText("重新获取");
                    sendCodeView.setClickable(true);
                } else{
                    sendCodeView.setTextColor(ContextCompat.getColor(AccoutTestActivity.this, R.color.fontColor_black3));
                    sendCodeView.setClickable(false);
                    // For example, arg1 45 shows "45秒", and the link stays unclickable for every
                    // nonzero tick.
                    sendCodeView.setText(String.format("%s秒", msg.arg1));
                }
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.codeSend_accout_test){/* 向服务器发送获取验证码请求，

        若发送成功，进入倒计时逻辑*/
            sendCodeView.setClickable(false);
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            Map<String, Object> params = new HashMap<>();

            RequestHelper.post(AccoutTestActivity.this, holder, params,
                    ServerUrls.changeTelUrl, TAG);

            holder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // This local code is the server's status and hides the field of the same
                        // name; 200 means the SMS was sent.
                        int code = jsonObject.optInt("code");
                        String mes = jsonObject.optString("message");

                        if (code == 200){
                            // The flag is set before the countdown starts so that onFinish leaves
                            // the link disabled and the countdown alone re-enables it.
                            counting = true;
                            startCountdown(AccoutTestActivity.this);
                            ToastUtils.shortMessage(AccoutTestActivity.this, "已发送验证码",
                                    true);
                        }else{
                            ToastUtils.shortMessage(AccoutTestActivity.this, mes,
                                    false);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "JSONException: " + e.getMessage());
                    }
                }

                // Belongs to this one request; it stays false on a non-200 reply or a parse error,
                // so onFinish then makes the link clickable at once.
                private boolean counting;

                @Override
                public void onFinish() {
                    if (!counting) {
                        sendCodeView.setClickable(true);
                    }
                }
            };
        } else if (v.getId() == R.id.confirmHave_accout_test) {
            // The loading overlay shown here is only removed in this request's onFinish.
            LoadingManager.show(AccoutTestActivity.this, null);
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();

            Map<String, Object> params = new HashMap<>();
            // The button is visible only while code is non-empty, so a tap normally sends the
            // typed text.
            params.put("code", code);

            RequestHelper.post(AccoutTestActivity.this, holder, params,
                    ServerUrls.changeTelCheckUrl, TAG);

            holder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        int code = jsonObject.optInt("code");
                        String mes = jsonObject.optString("message");

                        if (code == 200){
                            // The next screen is opened before finish, so this verification screen
                            // drops out of the back stack.
                            NavUtils.openActivity(AccoutTestActivity.this, AccoutBoundActivity.class);
                            finish();
                        } else{
                            ToastUtils.shortMessage(AccoutTestActivity.this, mes, false);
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
     * Counts 60 down to 0 inclusive, so it sends 61 messages about one second apart, roughly 61
     * seconds in all. An interrupt is only logged, and the loop continues with the next tick.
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

    public static void startCountdown(AccoutTestActivity context) {
        context.startCountdownTimer();
    }

    /**
     * Sets the code without touching the buttons; call refreshButtons afterwards to bring their
     * visibility in line.
     */
    public static String setCode(AccoutTestActivity context, String code) {
        context.code = code;
        return code;
    }

    public static void refreshButtons(AccoutTestActivity context) {
        context.updateButtonVisibility();
    } // 静态方法，用于访问私有的updateButtonVisibility()方法

}
