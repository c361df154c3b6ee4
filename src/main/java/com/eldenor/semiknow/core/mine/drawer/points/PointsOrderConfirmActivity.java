/*
 * Shows a points-mall order for the user to confirm, then submits it. onCreate passes the launch
 * extras to loadOrderInfo, which either creates an order from a goods id and an amount or fetches
 * an existing order by its id. The reply fills the fields, and message 0 to handleMessage draws
 * the page and only then attaches the click listeners. A picked address comes back through
 * addressLauncher and redraws only the address block through message 1, while any other result
 * reloads the order by its id. submitOrder sends the order id and the address id, and on success
 * message 2 closes the screen.
 */
package com.eldenor.semiknow.core.mine.drawer.points;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.core.mine.address.AddressListActivity;
import com.eldenor.semiknow.event.PointsEvent;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.TopBar;
import com.makeramen.roundedimageview.RoundedImageView;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import com.lzy.okgo.model.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ClickEventTracker;

import androidx.core.content.ContextCompat;

public class PointsOrderConfirmActivity extends BaseActivity implements View.OnClickListener {
    public LinearLayout addressItem;
    public ConstraintLayout addressHaveItem;
    public AppCompatTextView addressNoneView;
    public AppCompatTextView addressTitleView;
    public AppCompatTextView addressNameView;
    public AppCompatTextView addressPhoneView;
    public RoundedImageView goodsImageView;
    public AppCompatTextView goodsTitleView;
    public AppCompatTextView goodsContentView;
    public AppCompatTextView goodsPointsView;
    public AppCompatTextView goodsCountView;
    public AppCompatTextView orderTipView;
    public AppCompatTextView bottomTip1View;
    public AppCompatTextView bottomTip2View;
    public AppCompatButton orderConfirmButton;

    public ActivityResultLauncher<Intent> addressLauncher;

    /**
     * Starts as the id from the launch intent, which the creation request sends as goodsId. Each
     * reply whose content is read replaces it with the content id, and submitOrder and the reload
     * after an address pick use that replaced value.
     */
    public int orderId;
    /**
     * Total points the order costs, shown in the bottom bar and in the order tip.
     */
    public int lumpSum;
    /**
     * Zero or less means no address: handleMessage hides the address block and setAddressVisible
     * disables the confirm button.
     */
    public int addressId;
    public String addressName;
    public String addressPhone;
    public String addressTitle;
    public String goodsPicture;
    public String goodsName;
    public String goodsDescription;
    public int goodsValue;
    public int goodsCount;
    /**
     * Points balance from the server, shown in the order tip after lumpSum.
     */
    public int remainingPoints;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_order_confirm);
        edgeToEdge();

        // A missing amount extra reads as 0, not -1, so loadOrderInfo takes its fetch-by-id branch
        // only when a caller passes amount -1 together with isOrderInfo true.
        boolean isOrderInfo = getIntent().getBooleanExtra("isOrderInfo", false);
        orderId = getIntent().getIntExtra("id", 0);
        int amount = getIntent().getIntExtra("amount", 0);

        bindViews();

        loadOrderInfo(isOrderInfo, orderId, amount);
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_confirm_order_points);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_confirm_order_points, topBar, false);
    }

    private void bindViews() {
        addressItem = findViewById(R.id.addressItem_confirm_order_points);
        addressHaveItem = findViewById(R.id.addressHaveItem_confirm_order_points);
        addressNoneView = findViewById(R.id.addressNoneItem_confirm_order_points);
        addressTitleView = findViewById(R.id.addressTitle_confirm_order_points);
        addressNameView = findViewById(R.id.addressName_confirm_order_points);
        addressPhoneView = findViewById(R.id.addressPhone_confirm_order_points);
        goodsImageView = findViewById(R.id.goodsImage_confirm_order_points);
        goodsTitleView = findViewById(R.id.goodsTitle_confirm_order_points);
        goodsContentView = findViewById(R.id.goodsContent_confirm_order_points);
        goodsPointsView = findViewById(R.id.goodsPoints_confirm_order_points);
        goodsCountView = findViewById(R.id.goodsCount_confirm_order_points);
        orderTipView = findViewById(R.id.orderTip_confirm_order_points);
        bottomTip1View = findViewById(R.id.bottomTip1_confirm_order_points);
        bottomTip2View = findViewById(R.id.bottomTip2_confirm_order_points);
        orderConfirmButton = findViewById(R.id.orderConfirm_confirm_order_points);

        // Only when result.getResultCode() is 1 and data is present is the picked address taken as is; message
        // 1 then refreshes just the address block.
        addressLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == 1 && result.getData() != null) {
                        addressId = result.getData().getIntExtra("addressId", 0);
                        addressTitle = result.getData().getStringExtra("addressTitle");
                        addressName = result.getData().getStringExtra("addressName");
                        addressPhone = result.getData().getStringExtra("addressPhone");
                        handler.sendEmptyMessage(1);
                    } else {
                        // Any other result, such as a back press with RESULT_CANCELED, reloads the
                        // stored order by id with amount -1, so the address shown comes from the
                        // server again.
                        loadOrderInfo(true, orderId, -1);
                    }
                }
        );
    }

    /**
     * The address row and the confirm button get this listener, wrapped in ClickEventTracker, only
     * once message 0 has drawn the order.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addressItem_confirm_order_points) {
            Intent addressIntent = new Intent(this, AddressListActivity.class);
            addressIntent.putExtra("isOrder", true);
            addressLauncher.launch(addressIntent);
        } else if (v.getId() == R.id.orderConfirm_confirm_order_points) {
            submitOrder();
        }
    }

    /**
     * Sends the order id from the last loaded reply and the chosen addressId, and onFinish
     * dismisses the loading dialog. A non-200 code only shows the server message and keeps the
     * screen open, and malformed JSON is only logged.
     */
    public final void submitOrder() { // 提交订单
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("addressId", addressId);

        RequestHelper.post(this, holder, params, ServerUrls.confirmCommonGoodsOrderUrl, "CXC_PointsOrderConfirm");

        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");

                    if (code != 200) {
                        ToastUtils.shortMessage(PointsOrderConfirmActivity.this, message, false);
                        return;
                    } else {
                        // On success, a PointsMall PointsEvent is posted to the event bus before the screen
                        // closes through message 2.
                        EventBus.getDefault().post(new PointsEvent(PointsEvent.PointsMall));
                        handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PointsOrderConfirm", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * fromOutside true with amount -1 fetches an existing order by id, and any other pair creates
     * an order for goods id orderId with that amount. For example, (false, 12, 3) posts goodsId 12
     * and amount 3 to the creation URL, while (true, 45, -1) posts id 45 to the order-info URL.
     * The orderId parameter shadows the field, so the reply writes the field through
     * PointsOrderConfirmActivity.this.
     */
    public final void loadOrderInfo(boolean fromOutside, int orderId, int amount) {
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        if (fromOutside && amount == -1) {
            params.put("id", orderId);
        } else {
            params.put("goodsId", orderId);
            params.put("amount", amount);
        }
        RequestHelper.post(this, holder, params, (fromOutside && amount == -1) ? ServerUrls.commonGoodsOrderInfoUrl : ServerUrls.genCommonIntegralOrderUrl, "CXC_PointsOrderConfirm");

        holder.callback = new BaseCallback() {
            @Override
            public void onError(Response error) {
                super.onError(error);
                ToastUtils.shortMessage(PointsOrderConfirmActivity.this, "网络超时，请稍后再试~", false);
                PointsOrderConfirmActivity.this.finish();
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");

                    // A non-200 code also closes the screen after showing the server's message.
                    if (code != 200) {
                        ToastUtils.shortMessage(PointsOrderConfirmActivity.this, message, false);
                        PointsOrderConfirmActivity.this.finish();
                        return;
                    }

                    JSONObject contentObject = jsonObject.optJSONObject("content");
                    // Only the creation path posts the PointsMall event, and it does so before
                    // content is checked, so the event is sent even when content is missing.
                    if ((!fromOutside || amount != -1)) EventBus.getDefault().post(new PointsEvent(PointsEvent.PointsMall));
                    // With no content object nothing is stored and message 0 is never sent, so the
                    // page stays undrawn and its click listeners stay unset.
                    if (contentObject != null) {
                        JSONObject addressObject = contentObject.optJSONObject("appUserAddressVO");
                        if (addressObject != null) {
                            addressId = addressObject.optInt("id", 0);
                            addressName = addressObject.optString("consignee");
                            addressPhone = addressObject.optString("phone");
                            String detailAddress = addressObject.optString("detailAddress");
                            JSONArray regionalRecordsArray = addressObject.optJSONArray("regionalRecords");
                            // The title joins each non-empty regional record name and then the
                            // detail address, with no separator: records North and East with
                            // detail 5 Lane give NorthEast5 Lane.
                            StringBuilder addressBuilder = new StringBuilder();
                            if (regionalRecordsArray != null && regionalRecordsArray.length() > 0) {
                                for (int i = 0; i < regionalRecordsArray.length(); i++) {
                                    JSONObject recordObject = regionalRecordsArray.optJSONObject(i);
                                    if (recordObject != null) {
                                        String name = recordObject.optString("name");
                                        if (!TextUtils.isEmpty(name)) addressBuilder.append(name);
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(detailAddress)) addressBuilder.append(detailAddress);
                            addressTitle = addressBuilder.toString();
                        } else {
                            // Only addressId is reset here, and the old name, phone and title
                            // stay. They are not shown, because message 0 hides the block when
                            // addressId is 0.
                            addressId = 0;
                        }
                        JSONArray goodsDetailsArray = contentObject.optJSONArray("goodsDetailVOS");
                        if (goodsDetailsArray != null && goodsDetailsArray.length() > 0) { // 这里只显示首个Json数据
                            goodsPicture = goodsDetailsArray.optJSONObject(0).optString("picture");
                            goodsName = goodsDetailsArray.optJSONObject(0).optString("name");
                            goodsDescription = goodsDetailsArray.optJSONObject(0).optString("description");
                            goodsValue = goodsDetailsArray.optJSONObject(0).optInt("value", 0);
                            // A missing amount counts as one item and a missing value as zero
                            // points. An empty goods array leaves all goods fields as they were.
                            goodsCount = goodsDetailsArray.optJSONObject(0).optInt("amount", 1);
                        }
                        // The server's order id replaces the incoming goods id, so later
                        // submitOrder and reload calls refer to the created order.
                        PointsOrderConfirmActivity.this.orderId = contentObject.optInt("id", 0);
                        lumpSum = contentObject.optInt("lumpSum", 0);
                        remainingPoints = contentObject.optInt("remainingPoints", 0);
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PointsOrderConfirm", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * Message 0 draws the whole order, 1 redraws only the address block after a pick, and 2 shows
     * the success toast and closes the screen. Any other code does nothing.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (addressId > 0) {
                    addressTitleView.setText(addressTitle);
                    addressNameView.setText(addressName);
                    addressPhoneView.setText(addressPhone);
                    setAddressVisible(true);
                } else {
                    setAddressVisible(false);
                }
                // An empty picture URL leaves the image view unchanged instead of starting a load.
                if (!TextUtils.isEmpty(goodsPicture)) Glide.with(getApplicationContext()).load(goodsPicture).into(goodsImageView);
                goodsTitleView.setText(goodsName);
                goodsContentView.setText(goodsDescription);
                goodsPointsView.setText(String.valueOf(goodsValue));
                // For goodsCount 2 this shows x2, and the bottom line reads 共2件，.
                goodsCountView.setText(String.format(Locale.getDefault(), "x%d", goodsCount));

                bottomTip1View.setText(String.format(Locale.getDefault(), "共%d件，", goodsCount));
                bottomTip2View.setText(String.valueOf(lumpSum));

                SpannableStringBuilder orderBuilder = new SpannableStringBuilder();
                orderBuilder.append("需用积分");
                // Span offsets are taken around each number: lumpSum 500 gives start 4 and end 7
                // after the four-character prefix, so only the digits get the warn color.
                int startIndex1 = orderBuilder.length();
                orderBuilder.append(String.valueOf(lumpSum));
                int endIndex1 = orderBuilder.length();
                ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(this, com.eldenor.semiknow.R.color.warn));
                orderBuilder.setSpan(colorSpan1, startIndex1, endIndex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                orderBuilder.append("，当前剩余积分");
                int startIndex2 = orderBuilder.length();
                orderBuilder.append(String.valueOf(remainingPoints));
                int endIndex2 = orderBuilder.length();
                ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(this, com.eldenor.semiknow.R.color.warn));
                orderBuilder.setSpan(colorSpan2, startIndex2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                orderTipView.setText(orderBuilder);

                // The listeners are attached here and not in bindViews, so taps before the first
                // successful load do nothing.
                addressItem.setOnClickListener(new ClickEventTracker(this));
                orderConfirmButton.setOnClickListener(new ClickEventTracker(this));
                break;

            case 1:
                if (addressId > 0) {
                    addressTitleView.setText(addressTitle);
                    addressNameView.setText(addressName);
                    addressPhoneView.setText(addressPhone);
                    setAddressVisible(true);
                } else {
                    setAddressVisible(false);
                }
                break;

            case 2:
                ToastUtils.shortMessage(PointsOrderConfirmActivity.this, "兑换成功", true);
                finish();
                break;
        }
        return false;
    }

    /**
     * Shows either the filled address group or the empty hint, and enables confirm only when there
     * is an address, so an order cannot be submitted without one.
     */
    public final void setAddressVisible(boolean visible) {
        if (visible) {
            addressHaveItem.setVisibility(View.VISIBLE);
            addressNoneView.setVisibility(View.GONE);
            orderConfirmButton.setEnabled(true);
        } else {
            addressHaveItem.setVisibility(View.GONE);
            addressNoneView.setVisibility(View.VISIBLE);
            orderConfirmButton.setEnabled(false);
        }
    }
}
