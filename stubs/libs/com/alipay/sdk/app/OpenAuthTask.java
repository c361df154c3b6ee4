package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for Alipay's authorization task (com.alipay.sdk; not served by any registry). Alipay is
 * not here, so every authorization is answered on the main thread as cancelled: result code 6001
 * and an empty bundle (no auth_code).
 */
public class OpenAuthTask {
    public static final int CANCELLED = 6001;

    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    public OpenAuthTask(Activity activity) {
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, Callback callback, boolean isShowLoading) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(CANCELLED, "用户取消", new Bundle()));
    }
}
