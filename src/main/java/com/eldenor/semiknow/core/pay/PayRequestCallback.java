/*
 * Handles the server's reply to an order-pay request and starts the matching client payment. It
 * parses the JSON body and, on code 200, reads content.data. For payType 0 it passes data.prepayId
 * to the Alipay PayTask on a new thread and posts the result map to the activity's handler as
 * message 1. For payType 1 it copies the WeChat fields into PostPayActivity and sends message 2.
 * Any other code shows the server's message as a toast.
 */
package com.eldenor.semiknow.core.pay;

import android.os.Message;
import android.text.TextUtils;

import app.http.BaseCallback;

import com.alipay.sdk.app.PayTask;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequestCallback extends BaseCallback {

    /**
     * Serves as the Context for PayTask and the toast, and receives the parsed fields and handler
     * messages.
     */
    public final PostPayActivity activity;
    /**
     * Fixed when startPay creates the callback, so tapping another option later does not change
     * how this reply is read; only 0 and 1 lead to a payment.
     */
    public final int payType;

    public PayRequestCallback(PostPayActivity activity, int payType) {
        super();
        this.activity = activity;
        this.payType = payType;
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing code gives 0, which falls into the toast branch, with an empty message
            // from optString.
            int code = jsonObject.optInt("code");
            String message = jsonObject.optString("message");

            if (code == 200) {
                JSONObject contentJsonObject = jsonObject.optJSONObject("content");
                // A missing content or data object, or a payType other than 0 or 1, ends with no
                // toast and no payment.
                if (contentJsonObject != null) {
                    JSONObject dataJsonObject = contentJsonObject.optJSONObject("data");
                    if (dataJsonObject != null) {
                        if (payType == 0) {
                            String prepayId = dataJsonObject.optString("prepayId");
                            // An empty prepayId skips payment without telling the user.
                            if (!TextUtils.isEmpty(prepayId)) {
                                // Alipay blocks, so it runs off the main thread
                                Runnable runnable = () -> {
                                    PayTask payTask = new PayTask(activity);
                                    Map<String, String> result1 = payTask.payV2(prepayId, true);
                                    Message message1 = new Message();
                                    // what = 1 selects the Alipay result branch in
                                    // PostPayActivity.handleMessage.
                                    message1.what = 1;
                                    message1.obj = result1;
                                    PostPayActivity.getResultHandler(activity).sendMessage(message1);
                                };
                                new Thread(runnable).start();
                            }
                        } else if (payType == 1) {
                            PostPayActivity.setAppId(activity, dataJsonObject.optString("appId"));
                            PostPayActivity.setPartnerId(activity, dataJsonObject.optString("partnerId"));
                            PostPayActivity.setPrepayId(activity, dataJsonObject.optString("prepayId"));
                            PostPayActivity.setNonceStr(activity, dataJsonObject.optString("nonceStr"));
                            PostPayActivity.setTimeStamp(activity, dataJsonObject.optString("timestamp"));
                            PostPayActivity.setPackageValue(activity, dataJsonObject.optString("packAge"));
                            PostPayActivity.setSign(activity, dataJsonObject.optString("sign"));
                            // Sent after all seven setters, so message 2 builds the request from
                            // fully filled fields.
                            PostPayActivity.getHandler(activity).sendEmptyMessage(2);
                        }
                    }
                }
            } else {
                ToastUtils.shortMessage(activity, message, false);
            }

        } catch (JSONException e) {
            // A malformed body is only logged, and the user sees nothing.
            LogUtils.e("TAG_PostPay", "JSONException: " + e.getMessage());
        }
    }

    @Override
    public void onFinish() {

    }
}
