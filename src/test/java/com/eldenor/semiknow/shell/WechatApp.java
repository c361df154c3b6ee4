package com.eldenor.semiknow.shell;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.eldenor.semiknow.AppDriver;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Plays the WeChat app, which is absent here: it answers the app's SendAuth request the way WeChat
 * does, with the served SDK's own channel (an intent to the app's .wxapi.WXEntryActivity, sent from
 * WeChat's package, with its token and checksum).
 */
final class WechatApp {
    private WechatApp() {
    }

    /** The user allowed the login; the code stands for the WeChat account openid (text before '#'). */
    static void allow(String openid) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = openid + "#" + System.nanoTime();
        resp.state = "com.eldenor.semiknow";
        answer(resp);
    }

    /** The user refused. */
    static void deny() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        resp.state = "com.eldenor.semiknow";
        answer(resp);
    }

    private static void answer(SendAuth.Resp resp) {
        Context app = AppDriver.app();
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        MMessageActV2.send(wechat, args);
    }
}
