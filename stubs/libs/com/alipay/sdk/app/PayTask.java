package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's payment task (com.alipay.sdk; not served by any registry). Alipay is a
 * billing service that is not here: every payment comes back unpaid, as cancelled by the user
 * (resultStatus "6001").
 */
public class PayTask {
    public static final String STATUS_CANCELLED = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_CANCELLED);
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
