package com.huawei.hms.push;

import android.content.Context;

/**
 * Stand-in for the Huawei push SDK (not served by any registry). It keeps the auto-init flag the
 * app sets; with no push service here no token is ever requested or issued.
 */
public class HmsMessaging {
    private static HmsMessaging instance;

    private boolean autoInitEnabled;

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) instance = new HmsMessaging();
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }
}
