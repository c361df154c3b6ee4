/*
 * Lets the user choose Alipay or WeChat Pay for a post, asks the server for an order, and launches
 * the chosen payment. onCreate reads postId and payNum, registers the WeChat API, and sends
 * message 0 to show the price. The pay button calls startPay, whose PayRequestCallback either
 * posts Alipay's result as message 1 or fills the WeChat fields through the static setters and
 * sends message 2. Message 1 opens PayResultActivity or shows a cancel toast. A PayEvent of type 0
 * from that screen finishes this one.
 */
package com.eldenor.semiknow.core.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.endpoints.ServerUrls;
import app.http.RequestHelper;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.event.PayEvent;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.utils.WeakRefHandler;
import com.eldenor.semiknow.view.TopBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import payment.PayResult;

import org.greenrobot.eventbus.ThreadMode;

public class PostPayActivity extends BaseActivity implements View.OnClickListener {
    public AppCompatImageView zfbIcon;
    public AppCompatImageView wxIcon;
    public AppCompatTextView priceText;

    public IWXAPI wxApi;

    public String postId;
    public double payNum;
    /**
     * Starts at 0, so Alipay is used unless the WeChat row is tapped.
     */
    public int payType = 0;//0 支付宝 1 微信

    // wx
    public String appId;
    /**
     * Filled by PayRequestCallback through the setters below and read only when message 2 builds
     * the PayReq.
     */
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    /**
     * Static setters let PayRequestCallback write the WeChat fields; each returns the value it was
     * given.
     */
    public static String setAppId(PostPayActivity activity, String appId) {
        activity.appId = appId;
        return appId;
    }

    public static String setPartnerId(PostPayActivity activity, String partnerId) {
        activity.partnerId = partnerId;
        return partnerId;
    }

    public static String setPrepayId(PostPayActivity activity, String prepayId) {
        activity.prepayId = prepayId;
        return prepayId;
    }

    public static String setNonceStr(PostPayActivity activity, String nonceStr) {
        activity.nonceStr = nonceStr;
        return nonceStr;
    }

    public static String setTimeStamp(PostPayActivity activity, String timeStamp) {
        activity.timeStamp = timeStamp;
        return timeStamp;
    }

    public static String setPackageValue(PostPayActivity activity, String packageValue) {
        activity.packageValue = packageValue;
        return packageValue;
    }

    public static String setSign(PostPayActivity activity, String sign) {
        activity.sign = sign;
        return sign;
    }

    /**
     * Both accessors return the same handler, so what codes 0, 1 and 2 must stay distinct within
     * handleMessage.
     */
    public static WeakRefHandler getHandler(PostPayActivity activity) {
        return activity.handler;
    }

    public static WeakRefHandler getResultHandler(PostPayActivity activity) {
        return activity.handler;
    }

    private void initViews() {
        LinearLayout zfbItem = findViewById(R.id.zfbItem_post_pay);
        LinearLayout wxItem = findViewById(R.id.wxItem_post_pay);
        AppCompatButton pay = findViewById(R.id.pay_post_pay);
        zfbIcon = findViewById(R.id.zfbIcon_post_pay);
        wxIcon = findViewById(R.id.wxIcon_post_pay);
        priceText = findViewById(R.id.num_post_pay);

        zfbItem.setOnClickListener(this);
        wxItem.setOnClickListener(this);
        pay.setOnClickListener(this);

        handler.sendEmptyMessage(0);
    }

    private void initWxApi() {
        String WX_APPID = "YOUR_WX_APP_ID";
        // createWXAPI gets a null app id, and registerApp then registers WX_APPID; onCreate runs
        // this before any payment can start, so wxApi is set when message 2 arrives.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp(WX_APPID);
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_post_pay);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_post_pay, topBar, false);
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        switch (message.what) {
            case 0:
                // String.valueOf prints the double as is, e.g. 9.9 shows as "9.9" and 10 shows as
                // "10.0".
                priceText.setText(String.valueOf(payNum));
                break;
            case 1:
                // The unchecked cast relies on PayRequestCallback putting the Map returned by
                // payV2 into obj.
                PayResult payResult = new PayResult((Map<String, String>) message.obj);
                String resultStatus = payResult.getResultStatus();
                String resultInfo = payResult.getResultInfo();
                String resultMemo = payResult.getResultMemo();
                LogUtils.d("TAG_PostPay", "resultStatus: " + resultStatus + " resultInfo: " + resultInfo + " resultMemo: " + resultMemo);

                // "9000" opens the result screen with payCode 0, and "6001" only shows a toast,
                // leaving this screen open for another try. Any other status, null included, opens
                // the result screen with payCode 1.
                if (TextUtils.equals(resultStatus, "9000")) {
                    LogUtils.d("TAG_PostPay", "支付成功");
                    Intent intent = new Intent(PostPayActivity.this, PayResultActivity.class);
                    intent.putExtra("payCode", 0);
                    startActivity(intent);
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    LogUtils.d("TAG_PostPay", "支付取消");
                    ToastUtils.shortMessage(this, "支付取消", false);
                } else {
                    LogUtils.d("TAG_PostPay", "支付失败");
                    Intent intent = new Intent(PostPayActivity.this, PayResultActivity.class);
                    intent.putExtra("payCode", 1);
                    startActivity(intent);
                }
                break;
            case 2:
                // Uses whatever the setters last stored; a field absent from the reply holds the
                // empty string from optString.
                PayReq req = new PayReq();
                req.appId = appId;
                req.partnerId = partnerId;
                req.prepayId = prepayId;
                req.packageValue = packageValue;
                req.nonceStr = nonceStr;
                req.timeStamp = timeStamp;
                req.sign = sign;
                wxApi.sendReq(req);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.zfbItem_post_pay) {
            payType = 0;
            zfbIcon.setBackgroundResource(R.drawable.png_pay_check_pressed);
            wxIcon.setBackgroundResource(R.drawable.png_pay_check_normal);
        } else if (id == R.id.wxItem_post_pay) {
            payType = 1;
            zfbIcon.setBackgroundResource(R.drawable.png_pay_check_normal);
            wxIcon.setBackgroundResource(R.drawable.png_pay_check_pressed);
        } else if (id == R.id.pay_post_pay) {
            // Tapping pay does nothing when the intent carried no postId.
            if (!TextUtils.isEmpty(postId)) {
                startPay(payType);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_pay);
        edgeToEdge();

        postId = getIntent().getStringExtra("postId");
        // Falls back to 0 when the extra is missing, and that value is both shown and sent as the
        // price.
        payNum = getIntent().getDoubleExtra("payNum", 0);

        initWxApi();
        initViews();
    }

    /**
     * Delivered on the main thread. Type 0 is what PayResultActivity posts from onDestroy, so
     * closing the result screen also closes this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent event) {
        if (event.getType() == 0) {
            //支付消息
            LogUtils.d("TAG_PostPay", "收到支付消息");
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called on every onStart; onPayEvent depends on this registration.
        registerEventBus();
    }

    public final void startPay(int payType) {
        // The body carries id, type and price, e.g. {id: postId, type: 1, price: 9.9} for WeChat.
        // The PayRequestCallback set in the holder reads the reply with the same payType.
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("id", postId);
        dataMap.put("type", payType);
        dataMap.put("price", payNum);
        RequestHelper.post(this, callbackHolder, dataMap, ServerUrls.orderPayUrl, "TAG_PostPay");
        callbackHolder.callback = new PayRequestCallback(this, payType);
    }
}
