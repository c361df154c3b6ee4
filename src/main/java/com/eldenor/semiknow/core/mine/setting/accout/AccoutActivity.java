/*
 * Account settings screen with a personalised-recommendation switch, a WeChat binding switch,
 * real-name status, and links to the phone, permission and cancellation pages. onCreate registers
 * the WeChat client, binds views and result launchers, then loadAccountInfo fetches the three
 * states and posts message 0 to fill them in. Tapping the WeChat switch runs a security check:
 * depending on the reply it opens a verification page through wechatLauncher or toggles the
 * binding directly. Binding goes through WeChat authorization, whose code arrives in onLoginEvent,
 * while unbinding calls the unbind URL; both post message 1 on success. Recommendation changes are
 * sent to the server and reverted through setSwitchChecked when not saved.
 */
package com.eldenor.semiknow.core.mine.setting.accout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.core.mine.setting.permission.PermissionActivity;
import com.eldenor.semiknow.event.LoginEvent;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.SwitchCompatMinWidth;
import com.eldenor.semiknow.view.TopBar;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.dialog.LoadingManager;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import app.endpoints.ServerUrls;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AccoutActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "CXC_Accout";
    /**
     * Server value of isIndividuation; it reaches the switch only in handleMessage case 0.
     */
    public boolean recommendState = false;
    /**
     * Last known binding state. It decides between binding and unbinding, and it restores the
     * switch whenever a flow is cancelled or refused.
     */
    public boolean wechatBound = false;
    public SwitchCompatMinWidth recommend;
    public SwitchCompatMinWidth wechatSwitch;
    public ActivityResultLauncher<Intent> wechatLauncher;
    public IWXAPI wxApi;
    public AppCompatTextView realName;
    /**
     * True only while setSwitchChecked changes a switch from code, so onCheckedChanged ignores
     * that change and sends no second request.
     */
    public boolean suppressCheckListener = false;

    /**
     * Runs from onCreate because registerForActivityResult must be called before the activity is
     * started. The WeChat switch uses a click listener, not a checked-change listener, so its
     * tapped position shows before the server agrees; the paths below put it back when needed.
     */
    private void bindViews() {
        AppCompatTextView phoneBound = findViewById(R.id.phoneBound_accout);
        LinearLayout permission = findViewById(R.id.permissionItem_accout);
        LinearLayout realNames = findViewById(R.id.realNameItem_accout);
        recommend = findViewById(R.id.recommend_accout);
        wechatSwitch = findViewById(R.id.wechat_accout);
        realName = findViewById(R.id.realName_accout);
        AppCompatButton logoff = findViewById(R.id.confirm_accout);

        phoneBound.setOnClickListener(this);
        permission.setOnClickListener(this);
        realNames.setOnClickListener(this);
        logoff.setOnClickListener(this);

        // 点击微信开关时先做安全校验
        wechatSwitch.setOnClickListener(this);
        // 微信账号页面的返回结果
        wechatLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Result code 1 with data from the WeChat account page means verification passed. Any
            // other result, such as the user backing out, returns the switch to wechatBound.
            if (1 == result.getResultCode() && null != result.getData()) {
                toggleWechatBinding();
            } else {
                // 恢复开关原样
                wechatSwitch.setChecked(wechatBound);
            }
        });
        // 实名认证页面的返回结果
        realNameLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // On result code 2 with isRefresh true, the screen marks itself authenticated without
            // reloading account data from the server.
            if (2 == result.getResultCode()) {
                if (null != result.getData()) {
                    // 是否认证
                    boolean isRefresh = result.getData().getBooleanExtra("isRefresh", false);
                    if (isRefresh) {
                        realNameAuthenticated = 1;
                        realName.setText("已认证");
                    }
                }
            }
        });
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_accout);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_accout, topBar, false);
    }

    /**
     * Case 0 sets the recommend switch before attaching its listener, so loading the saved state
     * sends no update request. A realNameAuthenticated of 0 shows unverified, and any other value
     * shows verified. Case 1 follows a bind or unbind and syncs the switch with a toast.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                recommend.setChecked(recommendState);
                recommend.setOnCheckedChangeListener(AccoutActivity.this);

                wechatSwitch.setChecked(wechatBound);
                realName.setText(realNameAuthenticated == 0 ? "未认证" : "已认证");
                break;
            case 1:
                wechatSwitch.setChecked(wechatBound);
                if (wechatBound) {
                    ToastUtils.shortMessage(AccoutActivity.this, "已绑定", true);
                } else {
                    ToastUtils.shortMessage(AccoutActivity.this, "已解绑", true);
                }
                break;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the recommend switch is handled here. saved is a one-element array so both
        // callbacks can share a flag. If the user turns the switch on and onSuccess has not set
        // saved by the time onFinish runs, onFinish sets the switch back off.
        if (suppressCheckListener) return;
        if (buttonView.getId() == R.id.recommend_accout) {
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            Map<String, Object> params = new HashMap<>();
            final boolean[] saved = {false};
            // 是否个性化推荐（是：0；否：1）
            if (isChecked) {
                // The server expects 0 to turn personalised recommendation on and 1 to turn it
                // off.
                params.put("isIndividuation", 0);
                RequestHelper.post(this, holder, params, ServerUrls.updateIndividuationUrl, TAG);
                holder.callback = new BaseCallback() {
                    @Override
                    public void onFinish() {
                        if (!saved[0]) setSwitchChecked(recommend, !isChecked);
                    }

                    @Override
                    public void onSuccess(String response) {
                        saved[0] = true;
                        setSwitchChecked(recommend, true);
                    }
                };
            } else {
                params.put("isIndividuation", 1);
                RequestHelper.post(this, holder, params, ServerUrls.updateIndividuationUrl, TAG);
                holder.callback = new BaseCallback() {
                    @Override
                    public void onFinish() {
                        if (!saved[0]) setSwitchChecked(recommend, !isChecked);
                    }

                    @Override
                    public void onSuccess(String response) {
                        saved[0] = true;
                        setSwitchChecked(recommend, false);
                    }
                };
            }
        }
    }

    /**
     * Shows the loading dialog, which onFinish dismisses. Values are read from content.data. If
     * either level is missing, message 0 is never sent, so the switches keep their layout state
     * and the recommend listener is never attached.
     */
    private void loadAccountInfo() {
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        RequestHelper.post(this, holder, params, ServerUrls.pushIndividuationUrl, TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (200 == code) {
                        JSONObject content = json.optJSONObject("content");
                        if (null == content) {
                            return;
                        }
                        JSONObject data = content.optJSONObject("data");
                        if (null == data) {
                            return;
                        }
                        recommendState = data.optBoolean("isIndividuation");
                        wechatBound = data.optBoolean("isBindWechat");
                        // 0: 未认证；1: 已认证
                        realNameAuthenticated = data.optInt("isRealName", 0);
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * The real-name page opens only while realNameAuthenticated is 0. Before loadAccountInfo
     * succeeds the value is -1, so that tap does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.phoneBound_accout) {
            // 手机号码
            NavUtils.openActivity(AccoutActivity.this, AccoutTestActivity.class);
        } else if (id == R.id.permissionItem_accout) {
            // 权限管理
            NavUtils.openActivity(AccoutActivity.this, PermissionActivity.class);
        } else if (id == R.id.realNameItem_accout) {
            // 实名信息
            if (realNameAuthenticated == 0) {
                Intent intent = new Intent(AccoutActivity.this, AccoutRealNameActivity.class);
                // 是否已实名认证（0：未实名；1：已实名）
                intent.putExtra("isRealName", realNameAuthenticated);
                realNameLauncher.launch(intent);
            }
        } else if (id == R.id.wechat_accout) {
            // 微信账号
            securityCheck();
        } else if (id == R.id.confirm_accout) {
            // 注销
            NavUtils.openActivity(AccoutActivity.this, AccoutCancelActivity.class);
        }
    }

    /**
     * A reply with code 200 decides the path from the boolean content, which defaults to false:
     * true opens the WeChat account page for verification, and false toggles the binding at once.
     */
    private void securityCheck() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        RequestHelper.post(this, holder, params, ServerUrls.securityCheckUrl, TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (200 == code) {
                        // true: 跳转至微信账号页面
                        // false: 直接切换微信绑定状态
                        boolean content = json.optBoolean("content", false);
                        if (content) {
                            Intent intent = new Intent(AccoutActivity.this, AccoutWechatActivity.class);
                            wechatLauncher.launch(intent);
                        } else {
                            toggleWechatBinding();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }
        };
    }

    public ActivityResultLauncher<Intent> realNameLauncher;
    /**
     * Real-name state: -1 until account data loads, then 0 for unverified or 1 for verified.
     */
    public int realNameAuthenticated = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accout);
        edgeToEdge();
        // The WeChat client is set up before any switch tap can reach toggleWechatBinding.
        // loadAccountInfo runs last because its message 0 writes to the views bound just before.
        registerWxApi();
        bindViews();
        loadAccountInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerEventBus();
    }

    /**
     * Creates the WeChat client and registers the app id with it; toggleWechatBinding sends its
     * authorization request through this client.
     */
    private void registerWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Delivered on the main thread, so it can update views directly. An empty code means
     * authorization was refused, and the switch is restored. Otherwise the code is posted to the
     * auth-and-bind URL: code 200 marks the account bound, and any other code shows the server's
     * message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent le) {
        String code = le.getCode();
        if (TextUtils.isEmpty(code)) {
            // 微信拒绝授权不给code
            wechatSwitch.setChecked(wechatBound);
            ToastUtils.shortMessage(this, "拒绝授权", false);
        } else {
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            Map<String, Object> params = new HashMap<>();
            params.put("code", code);
            RequestHelper.post(this, holder, params, ServerUrls.wechatAuthAndBindUrl, TAG);
            holder.callback = new BaseCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        String message = json.optString("message");
                        if (200 == code) {
                            wechatBound = true;
                            handler.sendEmptyMessage(1);
                        } else {
                            ToastUtils.shortMessage(AccoutActivity.this, message, false);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "JSONException: " + e.getMessage());
                    }
                }
            };
        }
    }

    /**
     * Branches on the current wechatBound. Unbinding calls the server directly and posts message 1
     * on code 200. Binding asks WeChat for user-info authorization, and the resulting code comes
     * back later in onLoginEvent.
     */
    public final void toggleWechatBinding() {
        if (wechatBound) {
            // 解绑微信
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            RequestHelper.post(this, holder, new HashMap<>(), ServerUrls.wechatUnbindUrl, TAG);
            holder.callback = new BaseCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        String message = json.optString("message");
                        if (200 == code) {
                            wechatBound = false;
                            handler.sendEmptyMessage(1);
                        } else {
                            ToastUtils.shortMessage(AccoutActivity.this, message, false);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "JSONException: " + e.getMessage());
                    }
                }
            };
        } else {
            // 绑定微信
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // WeChat returns the state value unchanged with its response.
            req.state = "com.eldenor.semiknow";
            wxApi.sendReq(req);
        }
    }

    /**
     * Changes the switch from code with the guard flag raised. setChecked runs only when the state
     * differs: after a successful turn-on the switch is already on, so nothing is called.
     */
    private void setSwitchChecked(SwitchCompatMinWidth target, boolean checked) {
        suppressCheckListener = true;
        if (target.isChecked() != checked) {
            target.setChecked(checked);
        }
        suppressCheckListener = false;
    }
}
