package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Vivo push SDK's message receiver (not served by any registry). The app adds no
 * callbacks of its own and no push service is here, so a broadcast that reaches it is ignored.
 */
public class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
