package com.hihonor.push.sdk;

import android.content.Context;

/**
 * Stand-in for the Honor push SDK client (not served by any registry). There is no Honor push
 * service here, so it reports no support and init registers nothing.
 */
public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return false;
    }

    public void init(Context context, boolean autoInitToken) {
    }
}
