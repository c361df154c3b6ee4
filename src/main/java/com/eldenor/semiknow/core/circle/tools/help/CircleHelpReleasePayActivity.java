/*
 * Shows a checkout screen for releasing a help task, fetches the task's details, and sends a
 * WeChat Pay request and then a server confirmation of the payment. onCreate reads payId and
 * payType from the intent. loadTaskDetail then fills the task fields and posts message 0, whose
 * handling fills the views, starts the countdown and attaches the click listeners. Tapping button1
 * calls requestWechatPay, which stores the signed pay parameters and posts message 1 so a PayReq
 * is handed to the WeChat API. A type 0 PayEvent triggers the confirm request, and its success
 * posts message 2, which opens the result screen and finishes this one.
 */
package com.eldenor.semiknow.core.circle.tools.help;

import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.event.PayEvent;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.SafeCallbackCountDownTimer2;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.CenteredImageSpan;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import app.ui.ClickEventTracker;

import app.endpoints.ServerUrls;
import app.endpoints.UserSession;

import app.http.BaseCallback;
import app.http.RequestHelper;

import app.dialog.LoadingManager;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, tick and finish listener, so the buttons and the countdown timer all call
 * back into this instance.
 */
public class CircleHelpReleasePayActivity extends BaseActivity implements View.OnClickListener
        , SafeCallbackCountDownTimer2.OnTickListener
        , SafeCallbackCountDownTimer2.OnFinishListener {
    public IWXAPI wxApi;
    public AppCompatTextView moneyActualPayView;
    public AppCompatTextView number1View;
    public AppCompatTextView number2View;
    public AppCompatTextView titleView;
    public AppCompatTextView contentView;
    public AppCompatTextView moneyRelease1View;
    public AppCompatTextView moneyRelease2View;
    public LinearLayout discountItemLayout;
    public AppCompatTextView moneyDiscountView;
    public AppCompatTextView moneyActual1View;
    public AppCompatTextView moneyActual2View;
    public AppCompatTextView tipView;
    public AppCompatTextView button1;
    public AppCompatTextView button2;
    public AppCompatTextView button3;
    /**
     * Created in initCountDownTimer and reset with availableTime each time task details load;
     * onTick writes its two values into number1View and number2View.
     */
    public SafeCallbackCountDownTimer2 countDownTimer;
    /**
     * Task id from the intent extra "payId"; it is sent as "taskId" when requesting pay parameters
     * and as "id" when confirming payment.
     */
    public int payId;
    public String taskTitle;
    public String taskRemark;
    public String taskTime;
    public double money1;
    public double money2;
    public double discount;
    /**
     * Comes from the intent extra "type"; values 1 to 5 choose the icon drawn before the title,
     * and any other value leaves the title without an icon.
     */
    public int payType;
    /**
     * Countdown length passed to countDownTimer.reset once details load; it stays 0 until then.
     */
    public int availableTime = 0;

    /**
     * Signed pay parameters filled from the server response in requestWechatPay and copied into a
     * PayReq when message 1 is handled, so all of them are set before that message is sent.
     */
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_help_release_pay);
        edgeToEdge();
        // Both extras fall back to 0 when the intent lacks them.
        payId = getIntent().getIntExtra("payId", 0);
        payType = getIntent().getIntExtra("type", 0);
        registerWxApi();
        initCountDownTimer();
        bindViews();
        // Runs last because handling its message 0 resets countDownTimer and writes to the bound
        // views, so both must already exist.
        loadTaskDetail();
    }
    public void edgeToEdge(){
        Space space = findViewById(R.id.space_pay_release_help_circle);
        applyInsetsWithAssist(R.id.edgeToEdge_pay_release_help_circle, space, false);
    }
    @Override
    public void onStart() {
        super.onStart();
        registerEventBus();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check keeps teardown from failing if onCreate never reached initCountDownTimer.
        if (countDownTimer != null) {
            countDownTimer.destroy();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent payEvent){
        // Only type 0 is acted on and other PayEvent types are ignored; type 0 is what
        // CircleHelpReleaseResultActivity posts from its onDestroy.
        if (payEvent.getType() == 0){
            LogUtils.d("CXC_CircleHelpReleasePay", "收到支付消息");
            LoadingManager.show(this,null);
            RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
            Map<String,Object> params = new HashMap<>();
            params.put("id", payId);
            RequestHelper.post(this,callbackHolder,params,ServerUrls.helpRewardPaySuccessConfirmUrl,"CXC_CircleHelpReleasePay");
            // A 200 code posts paid_message (the literal 2) to end the flow; any other code shows
            // the server's message and leaves this screen open.
            callbackHolder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String responseStr) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        if (code == 200){
                            handler.sendEmptyMessage(2);
                        }else {
                            ToastUtils.shortMessage(CircleHelpReleasePayActivity.this,message,false);
                        }
                    }catch (JSONException e){
                        LogUtils.e("CXC_CircleHelpReleasePay","JSONException: "+e.getMessage());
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
     * Message codes used by handleMessage: details loaded, pay parameters ready, payment
     * confirmed.
     */
    private final static int task_detail_loaded_message = 0;
    private final static int pay_params_loaded_message = 1;
    private final static int paid_message = 2;
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case task_detail_loaded_message:{
                // Restarts the countdown with the loaded availableTime, for example 267 with the
                // sample values.
                countDownTimer.reset(availableTime);
                updateTitleWithIcon();
                // money1 is the amount to pay and is shown whole here, so 300.12 gives "￥300.12";
                // below, money2 and money1 are each split into integer and fraction views.
                moneyActualPayView.setText(String.format("￥%s", money1));
                showSplitMoney(moneyRelease1View,moneyRelease2View,money2);
                showSplitMoney(moneyActual1View,moneyActual2View,money1);
                // optDouble yields NaN when "money3" is missing, and NaN > 0 is false, so a
                // missing discount hides the row the same way 0 does.
                if (discount > 0){
                    discountItemLayout.setVisibility(View.VISIBLE);
                    moneyDiscountView.setText(String.valueOf(discount));
                }else {
                    discountItemLayout.setVisibility(View.GONE);
                }
                tipView.setText(String.format("现在支付，预计 %s 前接单",taskTime));
                // Listeners are attached only here, after details load, so the pay button does
                // nothing before the task is shown.
                button1.setOnClickListener(new ClickEventTracker(this));
                button2.setOnClickListener(new ClickEventTracker(this));
                button3.setOnClickListener(new ClickEventTracker(this));
                break;
            }
            case pay_params_loaded_message:{
                // Copies the seven stored parameters into the SDK request; the result of sendReq
                // is not checked.
                PayReq request = new PayReq();
                request.appId = appId;
                request.partnerId = partnerId;
                request.prepayId = prepayId;
                request.packageValue = packageValue;
                request.nonceStr = nonceStr;
                request.timeStamp = timeStamp;
                request.sign = sign;
                wxApi.sendReq(request);
                break;
            }
            case paid_message:{
                // Opens the result screen and finishes this one, so going back from the result
                // does not return to payment.
                ToastUtils.shortMessage(this,"发布成功",true);
                startActivity(new Intent(this, CircleHelpReleaseResultActivity.class));
                finish();
                break;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // button1 starts payment; button2 and button3 both just close the screen.
        if (viewId == R.id.button1_pay_release_help_circle){
            requestWechatPay();
        }else if (viewId == R.id.button2_pay_release_help_circle){
            finish();
        }else if (viewId == R.id.button3_pay_release_help_circle){
            finish();
        }
    }
    private void loadTaskDetail(){
        LoadingManager.show(this,null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String,Object> params = new HashMap<>();
        // The request is keyed by UserSession.userId under "id".
        params.put("id", UserSession.userId);
        RequestHelper.post(this,callbackHolder,params,ServerUrls.communityGetTypesClearUrl,"CXC_CircleHelpReleasePay");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseStr) {
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    int code = jsonObject.optInt("code");
                    // Fields are read only when code is 200 and both the "content" and "data"
                    // objects exist; otherwise no message is sent and the views keep their layout
                    // defaults.
                    if (code == 200) {
                        JSONObject object = jsonObject.optJSONObject("content");
                        if (object != null) {
                            JSONObject data = object.optJSONObject("data");
                            if (data != null) {
                                taskTitle = data.optString("taskTitle");
                                taskRemark = data.optString("taskRemark");
                                taskTime = data.optString("");
                                money1 = data.optDouble("money1");
                                money2 = data.optDouble("money2");
                                discount = data.optDouble("money3");
                                availableTime = data.optInt("availableTime");
                                // fixed sample values replace the parsed ones
                                taskTitle = "家里搬家需要两人或者四人帮忙，没有大件，行李箱居多，速来！！";
                                taskRemark = "我们必须委身于艰难，这是我们不该丢弃的信念，要从狭窄的小径中，找到通往整个世界的道路中";
                                taskTime = "9月25日 12:00";
                                money1 = 300.12;
                                money2 = 300.12;
                                discount = 0d;
                                availableTime = 267;
                                // Posting only after every field is set means handleMessage never
                                // reads half-filled values.
                                handler.sendEmptyMessage(task_detail_loaded_message);
                            }
                        }
                    }
                } catch (JSONException e){
                    LogUtils.e("CXC_CircleHelpReleasePay", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    public final void updateTitleWithIcon(){
        // The two leading spaces give the icon a character to replace: the span covers index 0 to
        // 1, so the second space separates the icon from the title.
        SpannableString spannableString = new SpannableString("  "+taskTitle);
        Drawable drawable;
        // Types 1 and 2 use their own tag drawables and types 3 to 5 share the third one; for any
        // other type the text keeps its plain leading spaces.
        switch (payType){
            case 1:
                drawable = ContextCompat.getDrawable(this, R.drawable.png_circle_sideline_hall_tag1);
                spannableString.setSpan(new CenteredImageSpan(drawable),0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 2:
                drawable = ContextCompat.getDrawable(this, R.drawable.png_circle_sideline_hall_tag2);
                spannableString.setSpan(new CenteredImageSpan(drawable),0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 3:
                drawable = ContextCompat.getDrawable(this,R.drawable.png_circle_sideline_hall_tag3);
                spannableString.setSpan(new CenteredImageSpan(drawable),0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 4:
                drawable = ContextCompat.getDrawable(this,R.drawable.png_circle_sideline_hall_tag3);
                spannableString.setSpan(new CenteredImageSpan(drawable),0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 5:
                drawable = ContextCompat.getDrawable(this,R.drawable.png_circle_sideline_hall_tag3);
                spannableString.setSpan(new CenteredImageSpan(drawable),0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
        titleView.setText(spannableString);
        contentView.setText(taskRemark);
    }
    public final void showSplitMoney(AppCompatTextView numberView,AppCompatTextView floatView,double money){
        // Splits the decimal string of money at the dot: 300.12 gives "300" and "12", shown as
        // "300" and ".12", while 300.0 gives "300" and "0", which hides the fraction view.
        String[] array = String.valueOf(money).split("\\.");
        String numberStr = array[0];
        // Falls back to "0" when the string has no dot, which also hides the fraction view.
        String floatStr = array.length > 1 ? array[1] : "0";
        numberView.setText(numberStr);
        // Any all-zero fraction such as "00" hides the fraction view.
        if (floatStr.equals("0") || floatStr.matches("0+")){
            floatView.setVisibility(View.GONE);
        }else {
            floatView.setVisibility(View.VISIBLE);
            floatView.setText(String.format(".%s",floatStr));
        }
    }
    private void bindViews(){
        moneyActualPayView = findViewById(R.id.moneyActual_pay_release_help_circle);
        number1View = findViewById(R.id.number1_pay_release_help_circle);
        number2View = findViewById(R.id.number2_pay_release_help_circle);
        titleView = findViewById(R.id.title_pay_release_help_circle);
        contentView = findViewById(R.id.content_pay_release_help_circle);
        moneyRelease1View = findViewById(R.id.moneyRelease1_pay_release_help_circle);
        moneyRelease2View = findViewById(R.id.moneyRelease2_pay_release_help_circle);
        discountItemLayout = findViewById(R.id.moneyDiscountItem_pay_release_help_circle);
        moneyDiscountView = findViewById(R.id.moneyDiscount_pay_release_help_circle);
        moneyActual1View = findViewById(R.id.moneyActual1_pay_release_help_circle);
        moneyActual2View = findViewById(R.id.moneyActual2_pay_release_help_circle);
        tipView = findViewById(R.id.tip_pay_release_help_circle);
        button1 = findViewById(R.id.button1_pay_release_help_circle);
        button2 = findViewById(R.id.button2_pay_release_help_circle);
        button3 = findViewById(R.id.button3_pay_release_help_circle);
    }
    /**
     * Registers this activity for both tick and finish callbacks; reset is called only later, when
     * details load.
     */
    public final void initCountDownTimer(){
        countDownTimer = new SafeCallbackCountDownTimer2();
        countDownTimer.setOnTickListener(this);
        countDownTimer.setOnFinishListener(this);
    }
    @Override
    public void onTick(long timestamp, int format, int type1Value, int type2Value) {
        number1View.setText(String.valueOf(type1Value));
        number2View.setText(String.valueOf(type2Value));
    }
    @Override
    public void onFinish() {
        
    }

    /**
     * Asks the server for signed WeChat pay parameters for payId, with paymentMethod fixed at 1;
     * no loading dialog is shown for this request.
     */
    public final void requestWechatPay(){
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String,Object> params = new HashMap<>();
        params.put("taskId",payId);
        params.put("paymentMethod",1);
        RequestHelper.post(this,callbackHolder,params,ServerUrls.helpPayTaskCompensationUrl,"CXC_CircleHelpReleasePay");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseStr) {
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    // On 200 with a "content" object, stores the parameters and posts message 1; a
                    // 200 without "content" does nothing visible, and any other code shows the
                    // server's message.
                    if (code == 200){
                        JSONObject content = jsonObject.optJSONObject("content");
                        if (content != null){
                            appId = content.optString("appId");
                            partnerId = content.optString("partnerId");
                            prepayId = content.optString("prepayId");
                            nonceStr = content.optString("nonceStr");
                            // The response keys differ from the field names: "timestamp" fills
                            // timeStamp and "packAge" fills packageValue.
                            timeStamp = content.optString("timestamp");
                            packageValue = content.optString("packAge");
                            sign = content.optString("sign");
                            handler.sendEmptyMessage(pay_params_loaded_message);
                        }
                    }else{
                        ToastUtils.shortMessage(CircleHelpReleasePayActivity.this,message,false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleHelpReleasePay","JSONException: "+e.getMessage());
                }
            }
            @Override
            public void onFinish() {

            }
        };
    }

    public final void registerWxApi() {
        // Creates the API handle without an app id and registers the id in a separate call;
        // onCreate runs this before any sendReq can happen.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }
}
