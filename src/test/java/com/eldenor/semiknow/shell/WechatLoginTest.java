/*
 * A Robolectric end-to-end test of WeChat login for an account that no WeChat is bound to yet. It
 * registers a newcomer on the test server and starts the app, then taps the WeChat login on the
 * phone screen. WechatApp plays the WeChat side and answers with an allowed authorization. The
 * test then enters the newcomer's phone and the SMS code the server logged, and waits for the main
 * screen. It ends by checking with the server that the openid now signs straight into the same
 * account.
 */
package com.eldenor.semiknow.shell;

import static com.eldenor.semiknow.shell.Screens.tap;
import static com.eldenor.semiknow.shell.Screens.view;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseApp;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.login.register.LoginCodeActivity;
import com.eldenor.semiknow.core.login.register.LoginPhoneActivity;
import com.eldenor.semiknow.core.login.register.LoginWechatActivity;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.endpoints.UserSession;

/** A WeChat account nobody has bound signs in, binds the user's phone with its SMS code and reaches the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {
    private AppDriver d;

    @BeforeClass
    public static void server() {
        // JUnit runs this once, before any test in the class, so the server is up before AppDriver
        // launches the app.
        Accounts.server();
    }

    @After
    public void close() {
        if (d != null) {
            d.run(300); // the answers on their way reach the screens before the app goes
            d.close();
        }
    }

    @Test
    public void newWechatBindsThePhoneAndSignsIn() throws Exception {
        Newcomer me = Newcomer.register("微信新人");
        // The newcomer's id plus nanoTime keeps this openid unused by earlier runs, so the server
        // sees a WeChat with no bound account.
        String openid = "wx_" + me.id + "_" + System.nanoTime();
        // Stored before launch, so it is already set when the app first reads its preferences.
        SharedPreferenceUtils.putBoolean(BaseApp.getInstance(), "user_Power", true);
        d = new AppDriver(true);
        d.launch();
        LoginPhoneActivity login = d.waitFor(LoginPhoneActivity.class, 3000);
        tap(login, R.id.checkBox_phone_login);
        tap(login, R.id.wechat_phone_login);
        // Sends WeChat's SendAuth answer to the app's WXEntryActivity; the code carries this
        // openid before '#'.
        WechatApp.allow(openid);
        LoginWechatActivity bind = d.waitFor(LoginWechatActivity.class, 5000);
        ((EditText) view(bind, R.id.phoneEdit_wechat_login)).setText(me.phone);
        tap(bind, R.id.confirm_wechat_login);
        LoginCodeActivity code = d.waitFor(LoginCodeActivity.class, 5000);
        ((EditText) view(code, R.id.hideEdit_code_edit_view)).setText(backend.ServerLog.lastSmsCode(me.phone));
        tap(code, R.id.confirm_code_login);
        d.waitFor(ControllerActivity.class, 5000);
        // The session must now belong to the newcomer, not to a fresh account made for the openid.
        assertEquals(me.id, UserSession.userId);
        // the account now knows its WeChat: the same WeChat signs straight in
        JSONObject again = Accounts.post("/yindi/wechat/auth", new JSONObject().put("code", openid + "#2"), null);
        assertEquals(me.id, again.getJSONObject("content").optString("id"));
    }
}
