/*
 * Huawei HMS service hook that stores each non-empty new push token in UserSession.pushToken, sets
 * pushPlatform to "HUAWEI" and logs the token; an empty token leaves the session unchanged.
 */
package com.eldenor.semiknow.push;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.eldenor.semiknow.utils.LogUtils;

import app.endpoints.UserSession;

public class HuaweiPushMessageReceiverImpl extends HmsMessageService {
  @Override
  public void onNewToken(String token, Bundle bundle) {
    super.onNewToken(token, bundle);
    LogUtils.d("CXC_PushInterface", "huawei have received refresh token.");
    if (!TextUtils.isEmpty(token)) {
      UserSession.pushToken = token;
      UserSession.pushPlatform = "HUAWEI";
      LogUtils.d("CXC_PushInterface", "huawei_token: "+ token);
    }
  }
}
