package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Honor push message service (not served by any registry): the app overrides the
 * two callbacks; with no push service here nothing calls them, and the service offers no binding.
 */
public class HonorMessageService extends Service {
    public void onMessageReceived(HonorPushDataMsg message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
