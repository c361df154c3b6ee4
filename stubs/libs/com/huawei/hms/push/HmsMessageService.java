package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for the Huawei push message service (not served by any registry): the app overrides
 * onNewToken; with no push service here nothing calls it, and the service offers no binding.
 */
public class HmsMessageService extends Service {
    public void onNewToken(String token, Bundle bundle) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
