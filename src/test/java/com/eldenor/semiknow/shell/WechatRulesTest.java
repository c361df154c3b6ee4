/*
 * A Robolectric test of two WeChat login rules, run against the shared test server. It first binds
 * an old openid to a newcomer's phone directly through the server's bindTel endpoints. It then
 * drives the app: a denied WeChat answer must leave the phone login screen in place with no toast.
 * After that, an allowed answer for a new openid, followed by that same phone and its SMS code,
 * must bring up the rebind popup. Confirming the popup leads to the main screen. Finally the
 * server is asked which account each openid now reaches.
 */
package com.eldenor.semiknow.shell;

import static com.eldenor.semiknow.shell.Screens.tap;
import static com.eldenor.semiknow.shell.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

/** WeChat login rules: a refused WeChat authorization, and a phone already bound to another WeChat (WechatBindPopup). */
@RunWith(RobolectricTestRunner.class)
public class WechatRulesTest {
    private AppDriver d;

    @BeforeClass
    public static void server() {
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
    public void phoneBoundToAnotherWechatAsksBeforeRebinding() throws Exception {
        Newcomer me = Newcomer.register("换绑微信");
        // Both openids end in nanoTime digits, and their last four characters are looked for in
        // the popup text later on.
        String oldOpenid = "wx_old_" + System.nanoTime();
        String newOpenid = "wx_new_" + System.nanoTime();
        // This asks the server for an SMS code for the phone; the check call below reads that code
        // from the server log, so the two calls must run in this order.
        Accounts.post("/yindi/wechat/bindTel", new JSONObject().put("phoneNumber", me.phone), null);
        // Binds the old openid to the phone, so the later login with the new openid finds the
        // phone already taken.
        Accounts.post("/yindi/wechat/bindTel/check", new JSONObject().put("phoneNumber", me.phone).put("openid", oldOpenid)
                .put("code", backend.ServerLog.lastSmsCode(me.phone)), null);

        SharedPreferenceUtils.putBoolean(BaseApp.getInstance(), "user_Power", true);
        d = new AppDriver(false);
        d.launch();
        LoginPhoneActivity login = d.waitFor(LoginPhoneActivity.class, 3000);
        tap(login, R.id.checkBox_phone_login);
        // refused in WeChat: nothing happens
        tap(login, R.id.wechat_phone_login);
        WechatApp.deny();
        // Gives the denied answer time to reach the screen before the checks below run.
        d.run(1500);
        assertTrue(d.top() instanceof LoginPhoneActivity);
        // A refusal must pass silently: no toast, and the login screen stays on top.
        assertNull(Screens.lastToast());

        // The same login screen is reused, so a second WeChat request starts from the phone
        // screen.
        tap(login, R.id.wechat_phone_login);
        WechatApp.allow(newOpenid);
        LoginWechatActivity bind = d.waitFor(LoginWechatActivity.class, 5000);
        ((EditText) view(bind, R.id.phoneEdit_wechat_login)).setText(me.phone);
        tap(bind, R.id.confirm_wechat_login);
        LoginCodeActivity code = d.waitFor(LoginCodeActivity.class, 5000);
        ((EditText) view(code, R.id.hideEdit_code_edit_view)).setText(backend.ServerLog.lastSmsCode(me.phone));
        tap(code, R.id.confirm_code_login);
        // The rebind question appears as a popup over the code screen, not as a new activity, so
        // the test polls for the popup's view.
        assertTrue(d.runUntil(() -> Screens.has(code, R.id.content_bind_wechat_pop), 5000));
        String question = Screens.text(code, R.id.content_bind_wechat_pop);
        // For example, openids ending in 1234 and 5678 must both show up in the question.
        assertTrue(question, question.contains(oldOpenid.substring(oldOpenid.length() - 4))
                && question.contains(newOpenid.substring(newOpenid.length() - 4)));
        // Confirms the rebinding; the main screen must follow.
        tap(code, R.id.end_bind_wechat_pop);
        d.waitFor(ControllerActivity.class, 5000);
        JSONObject byNew = Accounts.post("/yindi/wechat/auth", new JSONObject().put("code", newOpenid), null);
        assertEquals(me.id, byNew.getJSONObject("content").optString("id"));
        JSONObject byOld = Accounts.post("/yindi/wechat/auth", new JSONObject().put("code", oldOpenid), null);
        // The old openid no longer yields the account's id; the server answers -2 for it.
        assertEquals(-2, byOld.getJSONObject("content").optInt("id"));
    }
}
