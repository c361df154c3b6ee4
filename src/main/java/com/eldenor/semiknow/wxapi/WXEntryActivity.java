/*
 * Takes the intents WeChat sends back and lets the SDK dispatch them to onReq or onResp, closing
 * the activity after each one. onCreate and onNewIntent both route through handle, so a result
 * delivered to an instance that is already running is read as well. When the SDK does not take an
 * intent, or throws while reading it, the activity finishes at once instead of waiting for a
 * callback.
 */
package com.eldenor.semiknow.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eldenor.semiknow.event.LoginEvent;
import com.eldenor.semiknow.utils.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives WeChat's answer to a SendAuth request (login, binding, withdrawal authorization) and
 * hands the code on as a LoginEvent; a refusal or cancel hands on an empty code. Shows nothing.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "CXC_WXEntry";
    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id passed here is null, and this object serves only to hand incoming intents to
        // this handler.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        handle(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the latest result rather than at the intent that
        // first started the activity.
        setIntent(intent);
        handle(intent);
    }

    public final void handle(Intent intent) {
        try {
            // handleIntent returns false when it does not dispatch the intent; no callback will
            // follow then, so the activity closes here.
            if (!wxApi.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception: " + e.getMessage());
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not served; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // Only an ERR_OK answer carries a usable code; any other errCode, such as a cancel or
            // a refusal, posts an empty string so the listener still hears back.
            String code = resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : "";
            EventBus.getDefault().post(new LoginEvent(code));
        } else if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            // WeChat's merchant transfer page (DrawMoneyActivity's withdrawal) answers "success" or "fail"
            EventBus.getDefault().post(new LoginEvent(resp.errCode == BaseResp.ErrCode.ERR_OK ? "success" : "fail"));
        }
        // The activity finishes for every response type, including ones not handled above.
        finish();
    }
}
