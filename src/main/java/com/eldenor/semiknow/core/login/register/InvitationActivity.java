/*
 * Collects an invitation code for a phone login. onCreate reads the phone extra and wires the top
 * bar and confirm button, and a confirm tap runs submitInvitationCode, which posts the phone (when
 * present) and the trimmed code. A 200 reply with content stores the tokens, user id and teenager
 * flag in UserSession, keeps isRegister in registered and sends message 0, which handleMessage
 * turns into NavUtils.onLoginSuccess. A non-200 reply with a message shows that message in a
 * centered popup.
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
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.TopBar;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.HashMap;
import java.util.Map;

import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.http.RequestHelper.CallbackHolder;
import app.nav.NavUtils;
import com.lxj.xpopup.XPopup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写邀请码
 *
 */
public class InvitationActivity extends BaseActivity implements View.OnClickListener {

    // 手机号
    public String phone;

    /**
     * Assigned in initViews and read only when confirm is tapped.
     */
    public FixedLineHeightEditText codeEdit;

    /**
     * Holds the last trimmed input. If getText returns null it keeps its earlier value, and while
     * it is null or empty, submission stops at the toast.
     */
    public String code;
    /**
     * Copied from isRegister of a successful reply and handed to onLoginSuccess.
     */
    public boolean registered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);

        // Runs after setContentView because it looks up views in the inflated layout.
        edgeToEdge();

        // 获取跳转传参
        phone = getIntent().getStringExtra("phone");

        initViews();
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_invitation);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_invitation, topBar, false);
    }

    private void initViews() {
        AppCompatButton confirmButton = findViewById(R.id.confirm_invitation);
        codeEdit = findViewById(R.id.codeEdit_invitation);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The top bar's back arrow also reports clicks here, but only the confirm id is acted on.
        if (v.getId() == R.id.confirm_invitation) {
            submitInvitationCode();

        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // openid is null because this screen only serves the phone flow.
                NavUtils.onLoginSuccess(this, phone, null, registered);
                break;
        }

        return false;
    }


    public final void submitInvitationCode() {
        if (codeEdit.getText() != null) {
            // Trimming turns " AB12 " into "AB12", and turns an all-space input into an empty
            // string that the next check rejects.
            code = codeEdit.getText().toString().trim();
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils.shortMessage(this, "邀请码不能为空", false);
            return;
        }

        CallbackHolder holder = new CallbackHolder();
        Map<String, String> params = new HashMap<>();
        // 手机号登录
        if (!TextUtils.isEmpty(phone)) {
            params.put("phoneNumber", phone);
        }
        params.put("code", code);
        RequestHelper.post(this, holder, params, ServerUrls.checkInviteCodeUrl, "CXC_Invitation");
        // Assigned after post is called, so replies reach it only if they are delivered after this
        // line.
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject js = new JSONObject(response);
                    int code = js.optInt("code");
                    String message = js.optString("message");

                    // A 200 reply without content does nothing, and a non-200 reply with an empty
                    // message shows nothing either.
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
                            // Sent after all session fields are written, so the next screen reads
                            // the new tokens.
                            handler.sendEmptyMessage(0);
                        }
                    } else if (!TextUtils.isEmpty(message)) {
                        new XPopup.Builder(InvitationActivity.this).asCustom(new CenterPopupView(InvitationActivity.this) {
                            @Override
                            public int getImplLayoutId() {
                                return R.layout.pop_close_remind;
                            }

                            @Override
                            public void onCreate() {
                                super.onCreate();
                                AppCompatTextView title = findViewById(R.id.title_remind);
                                title.setText(message);
                                AppCompatTextView confirm = findViewById(R.id.confirm_remind);
                                // The close button only dismisses the popup, so the user can edit
                                // the code and submit again.
                                confirm.setOnClickListener(v -> dismiss());
                            }
                        }).show();
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, and the user stays on this screen.
                    LogUtils.e("CXC_Invitation", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

}
