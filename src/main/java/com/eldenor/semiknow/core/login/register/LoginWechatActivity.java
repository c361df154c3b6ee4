/*
 * Binds a phone number to a WeChat login. The openid arrives as an intent extra, and the typed
 * number is posted to the bind endpoint. On success a resend countdown starts and the code-entry
 * screen opens with both the number and the openid. The countdown thread and the network callback
 * post MSG_ constants to the shared handler. updateConfirmButton keeps the button enabled only for
 * a valid number while no countdown is running.
 */
package com.eldenor.semiknow.core.login.register;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PhoneNumberUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.TopBar;

import app.dialog.LoadingManager;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.endpoints.ServerUrls;

public class LoginWechatActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CXC_LoginWechat";
    private static final int COUNTDOWN_TOTAL = 60;

    private static final int MSG_UPDATE_COUNTDOWN = 1;
    private static final int MSG_OPEN_LOGIN_CODE = 2;

    /**
     * Zero means idle. Any other value keeps the confirm button disabled.
     */
    public int countdown = 0;
    public String phoneNumber;
    public String openId;

    public AppCompatButton confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_wechat);
        edgeToEdge();
        // Read before initViews. It is forwarded unchanged to openLoginCode, including null when
        // the extra is absent.
        openId = getIntent().getStringExtra("openid");
        initViews();
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_wechat_login);
        // The activity also listens to the top bar's left arrow, but onClick acts only on the
        // confirm button id.
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_wechat_login, topBar, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_COUNTDOWN:
                // For example, arg1 of 30 shows "30S". arg1 of 0 shows the retry label and lets
                // updateConfirmButton re-enable the button.
                countdown = msg.arg1;
                if (countdown == 0) {
                    confirmButton.setText("重新获取");
                } else {
                    confirmButton.setText(String.format("%sS", countdown));
                }
                updateConfirmButton();
                break;
            case MSG_OPEN_LOGIN_CODE:
                // openId is forwarded here, whereas LoginPhoneActivity passes null.
                NavUtils.openLoginCode(this, phoneNumber, openId);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // No agreement check or fast-click guard applies on this screen, so the button's enabled
        // state is the only gate.
        if (viewId == R.id.confirm_wechat_login) {
            requestVerificationCode();
        }
    }

    private void initViews() {
        FixedLineHeightEditText phoneEdit = findViewById(R.id.phoneEdit_wechat_login);
        confirmButton = findViewById(R.id.confirm_wechat_login);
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
                phoneNumber = s.toString();
                updateConfirmButton();
            }
        });
        // Sets the enabled state before anything is typed.
        updateConfirmButton();
    }

    /**
     * Posts phoneNumber to the WeChat bind endpoint. The loading overlay is dismissed in onFinish,
     * and a status other than 200 shows the server message.
     */
    public final void requestVerificationCode() {
        LoadingManager.show(LoginWechatActivity.this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, String> map = new HashMap<>();
        map.put("phoneNumber", phoneNumber);

        RequestHelper.post(this, callbackHolder, map, ServerUrls.wechatBindTelUrl, TAG);

        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    String message = json.optString("message");

                    if (code == 200) {
                        // The countdown starts before navigation, so the button is already
                        // disabled if the user returns to this screen.
                        startCountdown();
                        handler.sendEmptyMessage(MSG_OPEN_LOGIN_CODE);
                    } else {
                        ToastUtils.shortMessage(LoginWechatActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }
        };
    }

    // Posts the remaining seconds to the handler once per second.
    private void startCountdown() {
        new Thread(() -> {
            // The inclusive loop posts 61 values, from 60 down to 0, one second apart.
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
        // Enabled only when the number passes PhoneNumberUtils and countdown is zero.
        confirmButton.setEnabled(valid && countdown == 0);
    }

    private boolean isPhoneValid() {
        return PhoneNumberUtils.isPhoneNumberValid(phoneNumber);
    }
}
