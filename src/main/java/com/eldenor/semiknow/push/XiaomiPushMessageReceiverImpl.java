/*
 * Xiaomi push receiver that captures the registration id. The register-result and command-result
 * callbacks run the same check: for a "register" command with result code 0, the first command
 * argument becomes mRegId and UserSession.pushToken, and pushPlatform becomes "XIAOMI". The
 * notification arrival and click callbacks do nothing.
 */
package com.eldenor.semiknow.push;

import android.content.Context;

import com.eldenor.semiknow.utils.LogUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import app.endpoints.UserSession;

public class XiaomiPushMessageReceiverImpl extends PushMessageReceiver {

  /**
   * Last registration id accepted by this receiver instance.
   */
  private String mRegId;
  private final static String TAG = "CXC_PushInterface";

  @Override
  public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    LogUtils.d(TAG, "xiaomi_code：" + message.getResultCode());
    String command = message.getCommand();
    List<String> arguments = message.getCommandArguments();
    // Only the first argument is used; a null or empty argument list gives null, which is stored
    // if the result code is 0.
    String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
    if ("register".equals(command)) {
      // Only result code 0 updates the session; any other code leaves the previous token and
      // platform in place.
      if (message.getResultCode() == 0L) {
        mRegId = cmdArg1;
        UserSession.pushToken = mRegId;
        UserSession.pushPlatform = "XIAOMI";
        LogUtils.d(TAG, "xiaomi_regid：" + mRegId);
      }
    }
  }

  @Override
  public void onCommandResult(Context context, MiPushCommandMessage message) {
    LogUtils.d(TAG, "xiaomi_code：" + message.getResultCode());
    String command = message.getCommand();
    List<String> arguments = message.getCommandArguments();
    String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
    if ("register".equals(command)) {
      // Same rule as the register-result callback, so the token is captured by whichever callback
      // the SDK delivers.
      if (message.getResultCode() == 0L) {
        mRegId = cmdArg1;
        UserSession.pushToken = mRegId;
        UserSession.pushPlatform = "XIAOMI";
        LogUtils.d(TAG, "xiaomi_regid：" + mRegId);
      }
    }
  }

  @Override
  public void onNotificationMessageArrived(Context context, MiPushMessage message) {
  }

  @Override
  public void onNotificationMessageClicked(Context context, MiPushMessage message) {
  }
}
