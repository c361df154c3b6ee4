/*
 * Lets the user withdraw a reward to WeChat or Alipay after authorizing the chosen account.
 * onCreate reads the reward id and balance, then queries the server for which accounts are already
 * authorized. Pressing confirm either withdraws at once or first runs the Alipay auth task or a
 * WeChat SendAuth request. The authorization result comes back through the Alipay callback or the
 * LoginEvent handler. Both paths send message 1, which handleMessage turns into requestWithdraw.
 * On WeChat, a successful withdraw request opens the merchant-transfer flow. Later LoginEvents
 * with the codes "success" or "fail" either confirm the order, or re-enable the button and show a
 * toast.
 */
package com.eldenor.semiknow.core.mine.drawer.income;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.event.LoginEvent;
import com.eldenor.semiknow.event.PointsEvent;
import com.eldenor.semiknow.utils.Base64Encoder;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.TopBar;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现方式选择页面
 */
public class DrawMoneyActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatImageView wxIcon, zfbIcon;
    private AppCompatTextView numberText;
    private AppCompatButton confirmButton;
    /**
     * The selection starts on WeChat. WX_TYPE is 1 and ZFB_TYPE is 0, and these values are used in
     * the switch statements below.
     */
    private final int WX_TYPE = 1, ZFB_TYPE = 0;
    private int payType = WX_TYPE, rewardId;
    /**
     * authCode is filled by the Alipay auth callback and loginCode by a WeChat LoginEvent. Each is
     * sent as identity only for its own pay type.
     */
    private String authCode, balance, loginCode;
    private IWXAPI wxApi;
    /**
     * These flags come from the server in loadAuthStatus and are set true locally after a
     * successful authorization.
     */
    private boolean alipayAuthorized = false, wxAuthorized = false;

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_money_draw);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_money_draw, topBar, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_money);
        edgeToEdge();
        Intent intent = getIntent();
        // A missing rewardId becomes -1, and requestWithdraw then does nothing.
        rewardId = intent.getIntExtra("rewardId", -1);
        balance = intent.getStringExtra("balance");
        // The WeChat API is registered before any click can use it for SendAuth or the
        // merchant-transfer request.
        initWxApi();
        initViews();
        loadAuthStatus();
    }

    public final void loadAuthStatus() {
        LoadingManager.show(this, null);
        //获取授权状态
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        String url = ServerUrls.moneyQueryUrl;
        Map<String, Object> params = new HashMap<>();
        // The status query sends an empty parameter map.
        RequestHelper.post(DrawMoneyActivity.this, callbackHolder, params, url, "CXC_DrawMoney");
        callbackHolder.callback = new BaseCallback() {

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject responseObject = new JSONObject(string);
                    int code = responseObject.optInt("code");
                    if (code == 200) {
                        JSONObject contentObject = responseObject.optJSONObject("content");
                        if (contentObject != null) {
                            JSONObject dataObject = contentObject.optJSONObject("data");
                            if (dataObject != null) {
                                alipayAuthorized = dataObject.optBoolean("alipayAuthorization");
                                wxAuthorized = dataObject.optBoolean("wxAuthorization");
                                // Message 0 only puts the intent's balance into the amount text.
                                // The server response supplies just the two flags.
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                } catch (JSONException exception) {
                    LogUtils.e("CXC_DrawMoney", "JSONException: " + exception.getMessage());
                }
            }
        };
    }

    /**
     * 初始化对象
     */
    private void initWxApi() {
        //初始化微信渠道
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        LinearLayout wxLayout = findViewById(R.id.wxItem_money_draw);
        LinearLayout zfbLayout = findViewById(R.id.zfbItem_money_draw);
        wxIcon = findViewById(R.id.wxIcon_money_draw);
        zfbIcon = findViewById(R.id.zfbIcon_money_draw);
        numberText = findViewById(R.id.number_money_draw);
        confirmButton = findViewById(R.id.confirm_money_draw);
        wxLayout.setOnClickListener(this);
        zfbLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 监听登录授权事件
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        String loginCode = event.getCode();
        if (TextUtils.isEmpty(loginCode)) {
            ToastUtils.shortMessage(DrawMoneyActivity.this, "拒绝授权", false);
            confirmButton.setEnabled(true);
            return;
        }
        if (TextUtils.equals(loginCode, "success")) {
            LoadingManager.show(this, null);
            RequestHelper.CallbackHolder successHolder = new RequestHelper.CallbackHolder();
            String url = ServerUrls.confirmRadEnvelopeOrderFinishUrl;
            Map<String, Object> params = new HashMap<>();
            params.put("orderId", rewardId);
            // On "success" the reward order is reported as finished by its rewardId.
            RequestHelper.post(this, successHolder, params, url, "CXC_DrawMoney");
            successHolder.callback = new BaseCallback() {
                @Override
                public void onFinish() {
                    LoadingManager.dismiss();
                }

                @Override
                public void onSuccess(String string) {
                    try {
                        JSONObject responseObject = new JSONObject(string);
                        int code = responseObject.optInt("code");
                        String message = responseObject.optString("message");
                        if (code == 200) {
                            // The confirm button was disabled when tapped and is enabled again
                            // here.
                            confirmButton.setEnabled(true);
                            // Posting a PointsEvent before finish() lets subscribers refresh their
                            // points view.
                            EventBus.getDefault().post(new PointsEvent(PointsEvent.PointsMall));
                            ToastUtils.shortMessage(DrawMoneyActivity.this, "提现成功", true);
                            finish();
                        } else {
                            ToastUtils.shortMessage(DrawMoneyActivity.this, message, false);
                            confirmButton.setEnabled(true);
                        }
                    } catch (JSONException exception) {
                        LogUtils.e("CXC_DrawMoney", "JSONException: " + exception.getMessage());
                    }
                }
            };
        } else if (TextUtils.equals(loginCode, "fail")) {
            ToastUtils.shortMessage(DrawMoneyActivity.this, "提现失败", false);
            confirmButton.setEnabled(true);
        } else {
            // The code is kept as loginCode so that requestWithdraw can send it as identity, and
            // wxAuthorized skips SendAuth on the next confirm.
            this.wxAuthorized = true;
            this.loginCode = loginCode;
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscription is registered on every start, so LoginEvents reach onLoginEvent while
        // the page is visible.
        registerEventBus();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 shows the balance and message 1 starts the withdraw request. The method
        // returns false for both.
        switch (msg.what) {
            case 0:
                numberText.setText(this.balance);
                break;
            case 1:
                requestWithdraw();
            default:
                break;
        }
        return false;
    }

    public final void requestWithdraw() {
        if (rewardId == -1) {
            return;
        }
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        String url = ServerUrls.confirmRadEnvelopeOrderUrl;
        Map<String, Object> params = new HashMap<>();
        // identity is added only when the matching code is non-empty. An account the server
        // already marked as authorized sends only orderId.
        switch (payType) {
            case ZFB_TYPE:
                if (!TextUtils.isEmpty(authCode)) {
                    params.put("identity", authCode);
                }
                break;
            case WX_TYPE:
                if (!TextUtils.isEmpty(loginCode)) {
                    params.put("identity", loginCode);
                }
                break;
            default:
                break;
        }
        params.put("orderId", rewardId);
        RequestHelper.post(this, callbackHolder, params, url, "CXC_DrawMoney");
        callbackHolder.callback = new BaseCallback() {
            // No loading dialog is shown for this request, so there is nothing to close here.
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject responseObject = new JSONObject(string);
                    int code = responseObject.optInt("code");
                    String message = responseObject.optString("message");
                    if (code == 200) {
                        // The branch follows the pay type selected when the response arrives. On
                        // success the confirm button stays disabled here.
                        switch (payType) {
                            case ZFB_TYPE:
                                NavUtils.openActivity(DrawMoneyActivity.this, DrawResultActivity.class);
                                break;
                            case WX_TYPE:
                                JSONObject contentObject = responseObject.optJSONObject("content");
                                if (contentObject != null) {
                                    // packageInfo becomes an empty string when it is absent, and
                                    // it is still URL-encoded into the query.
                                    String packagesInfo = contentObject.optString("packageInfo");
                                    String appId = "YOUR_WX_APP_ID";
                                    // 检测是否支持调起微信商家转账功能
                                    int wxSupportApi = wxApi.getWXAppSupportAPI();
                                    // The merchant transfer is attempted only when the installed
                                    // app reports a supported API level at least this constant.
                                    // Otherwise the user is told to upgrade.
                                    if (wxSupportApi >= 0x25020500) {
                                        try {
                                            // Each query value is URL-encoded as UTF-8 before
                                            // being joined with & into the request's query string.
                                            String query = "mchId=" + URLEncoder.encode("YOUR_WX_MCH_ID", "UTF-8")
                                                    + "&appId=" + URLEncoder.encode(appId, "UTF-8")
                                                    + "&package=" + URLEncoder.encode(packagesInfo, "UTF-8");
                                            WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
                                            req.businessType = "requestMerchantTransfer";
                                            req.query = query;
                                            wxApi.sendReq(req);
                                        } catch (UnsupportedEncodingException exception) {
                                            LogUtils.e("CXC_DrawMoney", "UnsupportedEncodingException: " + exception.getMessage());
                                        }
                                    } else {
                                        // 微信版本过低，需要升级微信
                                        ToastUtils.shortMessage(DrawMoneyActivity.this, "微信版本过低，需要升级微信", false);
                                    }
                                }
                                break;
                        }
                    } else {
                        // A non-200 reply shows the server's message and re-enables confirm so the
                        // user can try again.
                        ToastUtils.shortMessage(DrawMoneyActivity.this, message, false);
                        confirmButton.setEnabled(true);
                    }
                } catch (JSONException exception) {
                    LogUtils.e("CXC_DrawMoney", "JSONException: " + exception.getMessage());
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wxItem_money_draw) {
            // Choosing a method swaps which icon shows the pressed background. Nothing is sent
            // until confirm is tapped.
            payType = WX_TYPE;
            wxIcon.setBackgroundResource(R.drawable.png_generic_item_remind_pressed);
            zfbIcon.setBackgroundResource(R.drawable.png_generic_item_remind_normal);
        } else if (id == R.id.zfbItem_money_draw) {
            payType = ZFB_TYPE;
            wxIcon.setBackgroundResource(R.drawable.png_generic_item_remind_normal);
            zfbIcon.setBackgroundResource(R.drawable.png_generic_item_remind_pressed);
        } else if (id == R.id.confirm_money_draw) {
            // Confirm is disabled at once to block repeated taps. Refusal, failure and non-200
            // paths each enable it again.
            confirmButton.setEnabled(false);
            switch (payType) {
                case ZFB_TYPE:
                    if (alipayAuthorized) {
                        handler.sendEmptyMessage(1);
                    } else {
                        Map<String, String> infoMap = new HashMap<>();
                        // The Alipay authorization URL is built from the app id and a state value
                        // taken from Base64Encoder.getBase65().
                        String originUrl = "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=" +
                                "YOUR_ALIPAY_APP_ID" + "&scope=auth_user&state=" + Base64Encoder.getBase65();
                        infoMap.put("url", originUrl);
                        WeakReference<Context> weakReference = new WeakReference<>(this);
                        com.alipay.sdk.app.OpenAuthTask manager = new com.alipay.sdk.app.OpenAuthTask(this);
                        manager.execute("com.eldenor.semiknow", com.alipay.sdk.app.OpenAuthTask.BizType.AccountAuth, infoMap, (code, result, messageBundle) -> {
                            Context context = weakReference.get();
                            // The result is handled only if the activity is still reachable and a
                            // bundle was returned. Otherwise nothing happens and the button stays
                            // disabled.
                            if (context != null && messageBundle != null) {
                                authCode = messageBundle.getString("auth_code");
                                if (TextUtils.isEmpty(authCode)) {
                                    ToastUtils.shortMessage(DrawMoneyActivity.this, "拒绝授权", false);
                                    confirmButton.setEnabled(true);
                                } else {
                                    // The flag is set so that a later confirm goes straight to the
                                    // withdraw request.
                                    alipayAuthorized = true;
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }, true);
                    }
                    break;
                case WX_TYPE:
                    if (wxAuthorized) {
                        handler.sendEmptyMessage(1);
                    } else {
                        // The WeChat result does not return here. It comes back later as a
                        // LoginEvent handled in onLoginEvent.
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "com.eldenor.semiknow";
                        wxApi.sendReq(req);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
