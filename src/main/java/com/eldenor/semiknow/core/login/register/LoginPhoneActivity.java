/*
 * Runs the phone-number login screen. On first run a privacy popup must be accepted before WeChat,
 * EventBus and push setup happen. After that the user either requests an SMS code for the typed
 * number or starts a WeChat authorization. Each edit stores the text in phoneNumber, and
 * updateConfirmButton then enables the confirm button only for a valid number while no countdown
 * is running. The countdown thread and the network callbacks post MSG_ constants to the shared
 * handler, and handleMessage updates the button text or navigates. A WeChat code received as a
 * LoginEvent is exchanged with the server for tokens, which are stored in UserSession before the
 * login-success navigation.
 */
package com.eldenor.semiknow.core.login.register;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.event.LoginEvent;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.ClickUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PhoneNumberUtils;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import org.greenrobot.eventbus.Subscribe;
import app.dialog.LoadingManager;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import com.lxj.xpopup.XPopup;
import androidx.core.content.ContextCompat;
import push.init.PushInitializer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used both as the LogUtils tag and as the last argument of every RequestHelper.post call in
     * this class.
     */
    private static final String TAG = "CXC_LoginPhone";

    /**
     * Registered with the WeChat SDK in registerWechatApp, which is also the only place wxApi is
     * assigned.
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * The countdown thread posts COUNTDOWN_TOTAL + 1 values, from 60 down to 0, so the final 0 is
     * what lets the button be enabled again.
     */
    private static final int COUNTDOWN_TOTAL = 60;

    /**
     * Message codes switched on in handleMessage, so they must stay distinct.
     */
    private static final int MSG_PRIVACY_ACCEPTED = 0;
    private static final int MSG_UPDATE_COUNTDOWN = 1;
    private static final int MSG_OPEN_LOGIN_CODE = 2;
    private static final int MSG_ON_LOGIN_SUCCESS = 3;

    /**
     * The last remaining-seconds value handled by handleMessage. Zero means idle, and
     * updateConfirmButton requires zero before it enables the button.
     */
    public int countdown = 0;
    /**
     * Mirrors the edit text after every change. It is sent unchanged in the verification request
     * and in the navigation calls.
     */
    public String phoneNumber;
    /**
     * Both openId and isRegistered are filled from the WeChat auth response and forwarded to
     * NavUtils.onLoginSuccess.
     */
    public String openId;
    public boolean isRegistered;

    public AppCompatButton confirmButton;
    public AppCompatCheckBox agreeCheckBox;

    /**
     * Stays null until registerWechatApp runs, which happens either through the privacy check or
     * through acceptance of the popup.
     */
    public IWXAPI wxApi;

    public boolean backPressedOnce;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews assigns confirmButton and agreeCheckBox before checkPrivacyAndInit can open a
        // popup whose acceptance leads into handleMessage.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);
        edgeToEdge();
        initViews();
        checkPrivacyAndInit();
    }

    public void edgeToEdge() {
        Space space = findViewById(R.id.space_phone_login);
        applyInsetsWithAssist(R.id.edgeToEdge_phone_login, space, false);
    }

    // Back has to be pressed twice within two seconds to leave the screen.
    @Override
    public boolean shouldInterceptBack() {
        if (!backPressedOnce) {
            backPressedOnce = true;
            // The delayed reset clears the flag, so a press more than two seconds after the first
            // shows the toast again instead of leaving.
            handler.postDelayed(() -> backPressedOnce = false, 2000);
            ToastUtils.shortMessage(LoginPhoneActivity.this, "再次点击退出");
            // Returning true consumes this press. On the second press false is returned, leaving
            // the back handling to the base class.
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Stores the acceptance flag, then does the same WeChat and EventBus registration as
            // the already-accepted branch of checkPrivacyAndInit, plus the push setup.
            case MSG_PRIVACY_ACCEPTED:
                SharedPreferenceUtils.putBoolean(LoginPhoneActivity.this, "user_Power", true);
                registerWechatApp();
                registerEventBus();
                initSdksAfterPrivacy();
                break;
            case MSG_UPDATE_COUNTDOWN:
                // For example, arg1 of 42 shows "42S" and keeps the button disabled. arg1 of 0
                // shows the retry label and re-enables the button if the number is valid.
                countdown = msg.arg1;
                if (countdown == 0) {
                    confirmButton.setText("重新获取");
                } else {
                    confirmButton.setText(String.format("%sS", countdown));
                }
                updateConfirmButton();
                break;
            case MSG_OPEN_LOGIN_CODE:
                // Passes null as the third argument, where LoginWechatActivity passes its openId.
                NavUtils.openLoginCode(LoginPhoneActivity.this, phoneNumber, null);
                break;
            case MSG_ON_LOGIN_SUCCESS:
                NavUtils.onLoginSuccess(LoginPhoneActivity.this, phoneNumber, openId, isRegistered);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.confirm_phone_login) {
            // Without consent, the agreement dialog opens. Agreeing there checks the box and
            // resumes this same action.
            if (!agreeCheckBox.isChecked()) {
                showAgreementDialog(false);
                return;
            }
            requestVerificationCode();
        } else if (viewId == R.id.wechat_phone_login && !ClickUtils.isFastClick(true)) {
            if (!agreeCheckBox.isChecked()) {
                showAgreementDialog(true);
                return;
            }
            sendWechatAuth();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        String code = event.getCode();
        // A null or empty code sends no request.
        if (!TextUtils.isEmpty(code)) {
            RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
            Map<String, String> map = new HashMap<>();
            map.put("code", code);

            RequestHelper.post(this, callbackHolder, map, ServerUrls.wechatAuthUrl, TAG);

            callbackHolder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // This local shadows the outer code: it holds the server status, not the
                        // WeChat code.
                        int code = json.optInt("code");
                        String message = json.optString("message");

                        // Only status 200 with a content object stores the session and navigates.
                        // A 200 without content does nothing, and any other status shows the
                        // server message as a toast.
                        if (code == 200) {
                            JSONObject content = json.optJSONObject("content");
                            if (content != null) {
                                openId = content.optString("openid");
                                isRegistered = content.optBoolean("isRegister");
                                // The static UserSession fields are written before
                                // MSG_ON_LOGIN_SUCCESS is sent.
                                UserSession.refreshToken = content.optString("refreshToken");
                                UserSession.accessToken = content.optString("accessToken");
                                UserSession.userId = content.optString("id");
                                // Falls back to false when the key is absent.
                                UserSession.teenagerMode = content.optBoolean("enterTeenagerModule", false);
                                handler.sendEmptyMessage(MSG_ON_LOGIN_SUCCESS);
                            }
                        } else {
                            ToastUtils.shortMessage(LoginPhoneActivity.this, message, false);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "JSONException: " + e.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                }
            };
        }
    }

    private void initViews() {
        FixedLineHeightEditText phoneEdit = findViewById(R.id.phoneEdit_phone_login);
        AppCompatImageView wechatLogin = findViewById(R.id.wechat_phone_login);
        confirmButton = findViewById(R.id.confirm_phone_login);
        agreeCheckBox = findViewById(R.id.checkBox_phone_login);
        AppCompatTextView powerText = findViewById(R.id.power_phone_login);

        wechatLogin.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refreshes phoneNumber and re-evaluates whether the button is enabled.
                phoneNumber = s.toString();
                updateConfirmButton();
            }
        });

        // Type 1 adds the short consent prefix used for the checkbox label.
        powerText.setText(createAgreementText(1));
        // The transparent highlight hides the tap background of the clickable spans.
        // LinkMovementMethod is needed for ClickableSpan taps to register at all.
        powerText.setHighlightColor(Color.TRANSPARENT);
        powerText.setMovementMethod(LinkMovementMethod.getInstance());
        // Sets the enabled state before anything is typed.
        updateConfirmButton();
    }

    private void registerWechatApp() {
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp(WECHAT_APP_ID);
    }

    public final void initSdksAfterPrivacy() {
        // Called only from the privacy-accepted message, so the already-accepted path in
        // checkPrivacyAndInit skips this push setup.
        PushInitializer.initByManufacturer(this);
    }

    public final void checkPrivacyAndInit() {
        // When BaseUtils.isShowPrivacy returns false, the popup decides what happens next.
        // Otherwise WeChat and EventBus are registered immediately.
        if (!BaseUtils.isShowPrivacy(LoginPhoneActivity.this)) {
            showPrivacyPopup();
        } else {
            registerWechatApp();
            registerEventBus();
        }
    }

    public final void showPrivacyPopup() {
        // Neither an outside tap nor back dismisses this popup, so the user must press one of its
        // two buttons.
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(new CenterPopupView(this) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_privacy_show;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        AppCompatTextView content = findViewById(R.id.content_showPrivacy);
                        AppCompatTextView powerText = findViewById(R.id.power_showPrivacy);
                        AppCompatTextView cancelButton = findViewById(R.id.but_return_showPrivacy);
                        AppCompatTextView confirmButton = findViewById(R.id.but_ok_showPrivacy);

                        // Reads the notice from a raw resource as UTF-8 and joins its lines with
                        // "\n". A read failure is only logged, and the content view keeps whatever
                        // the layout gave it.
                        try (InputStream inputStream = getResources().openRawResource(R.raw.login_notice);
                             BufferedReader reader = new BufferedReader(
                                     new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                            String text = reader.lines().collect(Collectors.joining("\n"));
                            content.setText(text);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "Exception: " + e.getMessage());
                        }

                        // Type 3 adds no prefix. Only types 1 and 2 prepend text.
                        powerText.setText(createAgreementText(3));
                        powerText.setHighlightColor(Color.TRANSPARENT);
                        powerText.setMovementMethod(LinkMovementMethod.getInstance());

                        cancelButton.setOnClickListener(v -> {
                            dismiss();
                            // Declining the privacy notice closes the whole activity.
                            LoginPhoneActivity.this.finish();
                        });

                        confirmButton.setOnClickListener(v -> {
                            dismiss();
                            // This confirmButton is the popup's own view, which shadows the
                            // activity field. Acceptance is routed through handleMessage.
                            LoginPhoneActivity.this.handler.sendEmptyMessage(MSG_PRIVACY_ACCEPTED);
                        });
                    }
                })
                .show();
    }

    public final void showAgreementDialog(boolean isWechatLogin) {
        new XPopup.Builder(this)
                .asCustom(new PopupCenterConfirmView(this, "用户服务协议和隐私政策", createAgreementText(2))
                        .addStartItemClickListener("不同意", BasePopupView::dismiss)
                        .addEndItemClickListener("同意", popupCenterConfirmView ->
                                popupCenterConfirmView.dismissWith(() -> {
                                    agreeCheckBox.setChecked(true);
                                    if (isWechatLogin) {
                                        sendWechatAuth();
                                    } else {
                                        requestVerificationCode();
                                    }
                                })))
                .show();
    }

    private void requestVerificationCode() {
        // The loading overlay is removed in onFinish.
        LoadingManager.show(LoginPhoneActivity.this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, String> map = new HashMap<>();
        map.put("phoneNumber", phoneNumber);

        RequestHelper.post(this, callbackHolder, map, ServerUrls.jiguangSendCodeUrl, TAG);

        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    String message = json.optString("message");

                    // On status 200 the countdown starts and the code-entry screen opens at once.
                    // The countdown messages keep arriving on this activity's handler.
                    if (code == 200) {
                        startCountdown();
                        handler.sendEmptyMessage(MSG_OPEN_LOGIN_CODE);
                    } else {
                        ToastUtils.shortMessage(LoginPhoneActivity.this, message, false);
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

    // Posts the remaining seconds to the handler once per second.
    private void startCountdown() {
        new Thread(() -> {
            // The inclusive loop posts 61 messages one second apart, so about 60 seconds pass
            // before arg1 reaches 0.
            for (int i = COUNTDOWN_TOTAL; i >= 0; i--) {
                Message msg = Message.obtain();
                msg.what = MSG_UPDATE_COUNTDOWN;
                msg.arg1 = i;
                handler.sendMessage(msg);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogUtils.e(TAG, "InterruptedException: " + e.getMessage());
                }
            }
        }).start();
    }

    private void updateConfirmButton() {
        boolean valid = isPhoneValid();
        // A valid number at countdown 15 stays disabled. The same number at 0 is enabled.
        confirmButton.setEnabled(valid && countdown == 0);
    }

    public final boolean isPhoneValid() {
        return PhoneNumberUtils.isPhoneNumberValid(phoneNumber);
    }

    /**
     * Builds the consent text from an optional prefix chosen by type, followed by three agreement
     * strings. Each string gets a ClickableSpan that opens web page 1, 2 or 3 through
     * NavUtils.openWebGeneric. Span bounds come from the builder length before and after each
     * append: for example, a 2-character prefix followed by a 6-character agreement1 gives a span
     * from 2 to 8.
     */
    public final SpannableStringBuilder createAgreementText(int type) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        if (type == 1) {
            builder.append("同意");
        } else if (type == 2) {
            builder.append("为了更好地保护你的合法权益，请先阅读");
        }

        int start = builder.length();
        builder.append(getString(R.string.agreement1));
        int end = builder.length();
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NavUtils.openWebGeneric(LoginPhoneActivity.this, 1, -1);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // All three spans draw in the agreement color without an underline.
                ds.setColor(ContextCompat.getColor(LoginPhoneActivity.this, R.color.agreement));
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = builder.length();
        builder.append(getString(R.string.agreement2));
        end = builder.length();
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NavUtils.openWebGeneric(LoginPhoneActivity.this, 2, -1);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(LoginPhoneActivity.this, R.color.agreement));
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = builder.length();
        builder.append(getString(R.string.agreement3));
        end = builder.length();
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NavUtils.openWebGeneric(LoginPhoneActivity.this, 3, -1);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(LoginPhoneActivity.this, R.color.agreement));
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    private void sendWechatAuth() {
        SendAuth.Req req = new SendAuth.Req();
        // onLoginEvent is where this class handles an authorization code.
        req.scope = "snsapi_userinfo";
        req.state = "com.eldenor.semiknow";
        wxApi.sendReq(req);
    }
}
