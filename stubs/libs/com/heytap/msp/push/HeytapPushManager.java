package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * Stand-in for the Oppo (heytap) push SDK (not served by any registry). There is no push service
 * here: registering contacts nothing and answers with an error (code -1), so no registration id is
 * ever issued.
 */
public class HeytapPushManager {
    public static final int ERROR_SERVICE_UNAVAILABLE = -1;

    private static boolean initialized;

    public static void init(Context context, boolean debug) {
        initialized = true;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback == null) return;
        String reason = initialized ? "push service not available on this device" : "HeytapPushManager.init was not called";
        callback.onError(ERROR_SERVICE_UNAVAILABLE, reason, context.getPackageName(), null);
    }
}
