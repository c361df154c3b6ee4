/*
 * Handles the result of the asynchronous registration-id query started in initVivoPush. On success
 * it stores the id with a "VIVO" label in UserSession, and on failure it only logs the error code.
 */
package push.init;

import app.endpoints.UserSession;

import com.eldenor.semiknow.utils.LogUtils;
import com.vivo.push.listener.IPushQueryActionListener;

public class VivoRegIdListener implements IPushQueryActionListener {
    @Override
    public void onSuccess(String regid) {
        UserSession.pushToken = regid;
        UserSession.pushPlatform= "VIVO";
        LogUtils.d(TAG, "vivo_regid："+regid);
    }
    @Override
    public void onFail(Integer errorCode) {
        LogUtils.d(TAG, "vivo_errerCode："+errorCode);
    }
    private static final String TAG = "CXC_PushInterface";
}
