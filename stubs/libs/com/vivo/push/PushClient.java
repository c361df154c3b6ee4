package com.vivo.push;

import android.content.Context;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

/**
 * Stand-in for the Vivo push SDK client (not served by any registry). There is no Vivo push service
 * here: initialize needs the privacy agreement, turnOnPush answers state 101 (push not supported
 * on this device) and no registration id exists.
 */
public class PushClient {
    public static final int STATE_NOT_SUPPORTED = 101;
    public static final int ERROR_NO_REG_ID = 1001;

    private static PushClient instance;

    private boolean initialized;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient();
        return instance;
    }

    public void initialize(PushConfig config) throws VivoPushException {
        if (config == null || !config.agreePrivacyStatement) {
            throw new VivoPushException("the privacy statement was not agreed");
        }
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) listener.onStateChanged(STATE_NOT_SUPPORTED);
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (listener != null) listener.onFail(ERROR_NO_REG_ID);
    }
}
