/*
 * Checks a six-digit SMS code, either for plain phone login or for binding a phone to a WeChat
 * openid; a non-empty openid extra switches both buttons to the binding endpoints. onCreate wires
 * the views and starts a countdown thread that posts message 1 once a second so handleMessage can
 * update the resend label. A successful resend restarts the countdown. A successful check stores
 * tokens, user id and teenager flag in UserSession and posts message 3 for
 * NavUtils.onLoginSuccess. On the binding path an id of -3 opens WechatBindPopup instead, whose
 * buttons either close this screen or call resendLoginCode.
 */
package com.eldenor.semiknow.core.login.register;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.CodeEditView;
import com.eldenor.semiknow.view.TopBar;

import java.util.HashMap;
import java.util.Map;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.http.RequestHelper.CallbackHolder;
import app.nav.NavUtils;
import com.lxj.xpopup.XPopup;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入六位验证码
 *
 */
public class LoginCodeActivity extends BaseActivity implements View.OnClickListener {

    // 手机号
    public String phone;
    // 微信openid
    public String openid;

    /**
     * Its text, colour and clickability are set only from message 1 in handleMessage.
     */
    public AppCompatTextView sendCodeView;
    /**
     * Enabled only while code is exactly six characters long.
     */
    public AppCompatButton confirmButton;

    /**
     * Set by the CodeEditView listener and null until the listener first reports; the verify
     * requests send it as it stands.
     */
    public String code;
    /**
     * Comes from isRegister of the last successful check and is passed to onLoginSuccess with
     * message 3.
     */
    public boolean registered;

    /**
     * Holds only the most recently started countdown, and onDestroy interrupts that one.
     */
    private Thread countdownThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code);

        edgeToEdge();

        // 获取跳转传参
        phone = getIntent().getStringExtra("phone");
        // A non-empty openid sends both button taps to the WeChat binding methods in onClick.
        openid = getIntent().getStringExtra("openid");

        initViews();
        // Counting starts on entry, so resend stays locked for the first 60 seconds.
        startCountdown();
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_code_login);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_code_login, topBar, false);
    }

    private void initViews() {
        CodeEditView codeEdit = findViewById(R.id.codeEdit_code_login);
        sendCodeView = findViewById(R.id.codeSend_code_login);
        confirmButton = findViewById(R.id.confirm_code_login);
        sendCodeView.setOnClickListener(this);
        // Both views share onClick, which branches on the view id and on openid.
        confirmButton.setOnClickListener(this);

        // 自动请求焦点
        codeEdit.requestFocus();
        // Each reported string replaces code and re-checks the confirm button.
        codeEdit.setInputCompleteListener(str -> {
            code = str;
            updateConfirmButton();
        });

        // code is still null here, so the button starts disabled.
        updateConfirmButton();
    }

    public final void startCountdown() {
        countdownThread = new Thread(() -> {
            // Counts from 60 down to 0, sending 61 messages about a second apart: 60 show the
            // remaining seconds and the final 0 unlocks the resend label.
            for (int seconds = 60; seconds >= 0; seconds--) {
                // A fresh Message is obtained for each tick, because a sent Message must not be
                // reused.
                Message message = Message.obtain();
                message.what = 1;
                message.arg1 = seconds;
                // Label changes are left to handleMessage instead of being made on this worker
                // thread.
                handler.sendMessage(message);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogUtils.e("CXC_LoginCode", "InterruptedException: " + e.getMessage());
                    // An interrupt ends the loop, so no more ticks are posted after onDestroy.
                    return;
                }
            }
        });
        countdownThread.start();
    }

    @Override
    public void onDestroy() {
        if (countdownThread != null) {
            // Stops the running countdown before the activity goes away.
            countdownThread.interrupt();
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.codeSend_code_login) {
            // An empty openid means plain phone login; otherwise the WeChat binding endpoints are
            // used.
            if (TextUtils.isEmpty(openid)) {
                requestCodeForPhone();
            } else {
                requestCodeForOpenid();
            }
        } else if (id == R.id.confirm_code_login) {
            if (TextUtils.isEmpty(openid)) {
                verifyCode();
            } else {
                loginWithOpenid();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // arg1 0 is the last tick and makes the label clickable with the retry text. Any
                // other value, e.g. 42, locks the label and shows 42 in the countdown text.
                if (msg.arg1 == 0) {
                    sendCodeView.setClickable(true);
                    sendCodeView.setTextColor(ContextCompat.getColor(this, R.color.login_code));
                    sendCodeView.setText("重新获取验证码");
                } else {
                    sendCodeView.setClickable(false);
                    sendCodeView.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
                    sendCodeView.setText(String.format("%s秒后可重新获取验证码", msg.arg1));
                }
                break;
            // Posted after the session fields are written, so the next screen sees the new tokens.
            case 3:
                NavUtils.onLoginSuccess(this, phone, openid, registered);
                break;
        }

        return false;
    }

    // 限制登录按钮
    private void updateConfirmButton() {
        confirmButton.setEnabled(isCodeValid());
    }

    public final boolean isCodeValid() {
        // Only the length is checked: "12345" fails, "123456" passes, and the characters
        // themselves are not inspected.
        return !TextUtils.isEmpty(code) && code.length() == 6;
    }

    public final void requestCodeForPhone() {
        // Dismissed again in this callback's onFinish.
        LoadingManager.show(this, null);
        CallbackHolder holder = new CallbackHolder();
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", phone);
        RequestHelper.post(this, holder, params, ServerUrls.jiguangSendCodeUrl, "CXC_LoginCode");
        // Assigned after post is called, so replies reach it only if they are delivered after this
        // line.
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject js = new JSONObject(response);
                    int code = js.optInt("code");
                    String message = js.optString("message");

                    if (code == 200) {
                        // Each successful send starts a new 60-second countdown thread.
                        startCountdown();
                    } else {
                        // A non-200 reply shows the server message as a toast and leaves the label
                        // as it is.
                        ToastUtils.shortMessage(LoginCodeActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_LoginCode", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * Same flow as requestCodeForPhone but against the WeChat phone-binding endpoint. Only the
     * phone is sent, not the openid.
     */
    public final void requestCodeForOpenid() {
        LoadingManager.show(this, null);
        CallbackHolder holder = new CallbackHolder();
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", phone);
        RequestHelper.post(this, holder, params, ServerUrls.wechatBindTelUrl, "CXC_LoginCode");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject js = new JSONObject(response);
                    int code = js.optInt("code");
                    String message = js.optString("message");

                    if (code == 200) {
                        startCountdown();
                    } else {
                        ToastUtils.shortMessage(LoginCodeActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_LoginCode", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * Plain phone check: sends phone and code, and a 200 reply with content stores the session and
     * posts message 3.
     */
    public final void verifyCode() {
        LoadingManager.show(this, null);
        CallbackHolder holder = new CallbackHolder();
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", phone);
        params.put("code", code);
        RequestHelper.post(this, holder, params, ServerUrls.jiguangCheckCodeUrl, "CXC_LoginCode");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject js = new JSONObject(response);
                    int code = js.optInt("code");
                    String message = js.optString("message");

                    if (code == 200) {
                        JSONObject content = js.optJSONObject("content");
                        // A 200 reply without content leaves the screen as it is, with no message
                        // shown.
                        if (content != null) {
                            registered = content.optBoolean("isRegister");
                            // 将后台返回的refreshToken存储到缓存中
                            UserSession.refreshToken = content.optString("refreshToken");
                            // 将后台返回的accessToken存储到缓存中
                            UserSession.accessToken = content.optString("accessToken");
                            // 将后台返回的id存储到缓存中
                            UserSession.userId = content.optString("id");
                            // 是否进入青少年模式
                            UserSession.teenagerMode = content.optBoolean("enterTeenagerModule", false);
                            // openid is empty on this path, so onLoginSuccess gets the phone with
                            // an empty or null openid.
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        // Any non-200 reply, such as one for a wrong code, shows the server
                        // message and keeps the screen open.
                        ToastUtils.shortMessage(LoginCodeActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_LoginCode", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * Binding check: sends phone, openid and code to the binding-check endpoint.
     */
    public final void loginWithOpenid() {
        LoadingManager.show(this, null);
        CallbackHolder holder = new CallbackHolder();
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", phone);
        params.put("openid", openid);
        params.put("code", code);
        RequestHelper.post(this, holder, params, ServerUrls.wechatBindTelCheckUrl, "CXC_LoginCode");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject js = new JSONObject(response);
                    int code = js.optInt("code");
                    String message = js.optString("message");

                    if (code == 200) {
                        JSONObject content = js.optJSONObject("content");
                        if (content != null) {
                            // optInt gives 0 for a missing or non-numeric id, so only an explicit
                            // -3 takes the dialog branch. The same field is later stored as a
                            // string in userId.
                            int id = content.optInt("id");
                            // 账号已绑定其他微信，询问是否更改绑定
                            if (id == -3) {
                                String newUsername = content.optString("newUsername");
                                String oldUsername = content.optString("oldUsername");
                                String newAvatar = content.optString("newAvatar");
                                String oldAvatar = content.optString("oldAvatar");
                                showWechatBindDialog(newUsername, oldUsername, newAvatar, oldAvatar);
                                // Returns before any token is stored, so the session stays as it
                                // was until the user answers the popup.
                                return;
                            }
                            registered = content.optBoolean("isRegister");
                            // 将后台返回的refreshToken存储到缓存中
                            UserSession.refreshToken = content.optString("refreshToken");
                            // 将后台返回的accessToken存储到缓存中
                            UserSession.accessToken = content.optString("accessToken");
                            // 将后台返回的id存储到缓存中
                            UserSession.userId = content.optString("id");
                            // 是否进入青少年模式
                            UserSession.teenagerMode = content.optBoolean("enterTeenagerModule", false);
                            // Here openid is non-empty, so onLoginSuccess gets both phone and
                            // openid.
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        ToastUtils.shortMessage(LoginCodeActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_LoginCode", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * This activity is passed as both owner and context, and the old values come before the new
     * ones to match the popup's constructor.
     */
    public final void showWechatBindDialog(String newUsername, String oldUsername, String newAvatar, String oldAvatar) {
        new XPopup.Builder(this).asCustom(new WechatBindPopup(this, LoginCodeActivity.this, oldUsername, newUsername, oldAvatar, newAvatar)).show();
    }

    /**
     * Called from the popup's end button. It posts only the phone to the same binding-check
     * endpoint, without openid or code, and handles a 200 reply like verifyCode, with no -3 check.
     */
    public final void resendLoginCode() {
        LoadingManager.show(this, null);
        CallbackHolder holder = new CallbackHolder();
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", phone);
        RequestHelper.post(this, holder, params, ServerUrls.wechatBindTelCheckUrl, "CXC_LoginCode");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject js = new JSONObject(response);
                    int code = js.optInt("code");
                    String message = js.optString("message");

                    if (code == 200) {
                        JSONObject content = js.optJSONObject("content");
                        if (content != null) {
                            registered = content.optBoolean("isRegister");
                            // 将后台返回的refreshToken存储到缓存中
                            UserSession.refreshToken = content.optString("refreshToken");
                            // 将后台返回的accessToken存储到缓存中
                            UserSession.accessToken = content.optString("accessToken");
                            // 将后台返回的id存储到缓存中
                            UserSession.userId = content.optString("id");
                            // 是否进入青少年模式
                            UserSession.teenagerMode = content.optBoolean("enterTeenagerModule", false);
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        ToastUtils.shortMessage(LoginCodeActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_LoginCode", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

}
