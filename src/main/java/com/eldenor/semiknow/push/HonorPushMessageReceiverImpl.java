/*
 * Honor push service hook. When the SDK reports a non-empty token, it stores the token in
 * UserSession.pushToken, sets pushPlatform to "HONOR" and logs it. Data messages are only handed
 * to the superclass.
 */
package com.eldenor.semiknow.push;

import android.text.TextUtils;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.eldenor.semiknow.utils.LogUtils;

import app.endpoints.UserSession;

public class HonorPushMessageReceiverImpl extends HonorMessageService {
  @Override
  public void onMessageReceived(HonorPushDataMsg message) {
    super.onMessageReceived(message);
  }

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
    LogUtils.d("CXC_PushInterface", "honor have received refresh token.");
    if (!TextUtils.isEmpty(token)) {
      UserSession.pushToken = token;
      UserSession.pushPlatform = "HONOR";
      LogUtils.d("CXC_PushInterface", "honor_token: "+ token);
    }
  }
}
