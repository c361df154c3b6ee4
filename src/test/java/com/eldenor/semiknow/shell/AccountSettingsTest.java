/*
 * Drives the app like a user from a signed-in start through the mine tab, settings, the account
 * screen, the WeChat switch and its SMS check screen, then logs out and lets a second user sign in
 * on the same install. The test registers its own user through Newcomer and stores that session
 * before AppDriver launches, so the launch lands on ControllerActivity and not on the login
 * screen. Each step taps through Screens and waits for the next activity before touching it. The
 * backend's state is then checked directly through Accounts.post and Newcomer.status, so both what
 * the screen shows and what the server stored are verified.
 */
package com.eldenor.semiknow.shell;

import static com.eldenor.semiknow.shell.Screens.tap;
import static com.eldenor.semiknow.shell.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.EditText;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseApp;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.login.register.LoginCodeActivity;
import com.eldenor.semiknow.core.login.register.LoginPhoneActivity;
import com.eldenor.semiknow.core.mine.setting.SettingActivity;
import com.eldenor.semiknow.core.mine.setting.accout.AccoutActivity;
import com.eldenor.semiknow.core.mine.setting.accout.AccoutWechatActivity;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the mine tab's settings, the account screen binds a WeChat after an SMS security check; then the user logs out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    /**
     * Kept in a field so close() can shut the launch down even when an assertion fails midway; it
     * stays null if the test fails before creating it.
     */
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
    public void bindWechatAfterSecurityCheckThenLogOut() throws Exception {
        Newcomer me = Newcomer.register("账号设置").signedIn();
        // nanoTime makes the openid differ on every run, so it has not been bound before and the
        // /yindi/wechat/auth lookup below can only find the user bound here.
        String openid = "wx_acc_" + System.nanoTime();
        d = new AppDriver(true);
        d.launch();
        ControllerActivity main = d.waitFor(ControllerActivity.class, 5000);
        // The mine tab has to be shown before its settings item can be tapped; the 300 ms run lets
        // the tab switch settle first.
        tap(main, R.id.mine_controller);
        d.run(300);
        tap(main, R.id.settingItem_mine);
        SettingActivity setting = d.waitFor(SettingActivity.class, 3000);
        tap(setting, R.id.accountItem_setting);
        AccoutActivity account = d.waitFor(AccoutActivity.class, 3000);
        // The account screen's text is polled with runUntil and not read at once; the switch is
        // then asserted unchecked, so the binding that follows is a new one.
        assertTrue(d.runUntil(() -> "未认证".equals(Screens.text(account, R.id.realName_accout)), 3000));
        CompoundButton wechat = view(account, R.id.wechat_accout);
        assertTrue(!wechat.isChecked());

        // Clicking the unchecked switch is expected to open the SMS security check screen, which
        // must show the signed-in user's phone.
        wechat.performClick();
        AccoutWechatActivity check = d.waitFor(AccoutWechatActivity.class, 3000);
        assertEquals(me.phone, Screens.text(check, R.id.phone_wechat_accout));
        tap(check, R.id.codeSend_wechat_accout);
        // Both conditions must hold: the server log has a code for this phone, and the app has
        // shown its toast for the answer.
        assertTrue(d.runUntil(() -> backend.ServerLog.lastSmsCode(me.phone) != null
                && "已发送验证码".equals(Screens.lastToast()), 3000));
        ((EditText) view(check, R.id.codeEdit_wechat_accout)).setText(backend.ServerLog.lastSmsCode(me.phone));
        // Confirming the code goes back to the account screen; only then is the WeChat side
        // answered with the openid through WechatApp.allow.
        tap(check, R.id.confirmHave_wechat_accout);
        d.waitFor(AccoutActivity.class, 3000);
        WechatApp.allow(openid);
        assertTrue(d.runUntil(() -> "已绑定".equals(Screens.lastToast()), 5000));
        d.waitFor(AccoutActivity.class, 2000);
        // The switch is checked only after the toast has appeared, so it reflects the backend's
        // answer and not just the click.
        assertTrue(wechat.isChecked());
        // A WeChat login with the same openid must return this user's id, which proves the binding
        // was stored on the backend.
        JSONObject byWechat = Accounts.post("/yindi/wechat/auth", new JSONObject().put("code", openid), null);
        assertEquals(me.id, byWechat.getJSONObject("content").optString("id"));

        // Finishing the account screen returns to the settings activity, whose reference is reused
        // for the exit button and its confirm popup.
        account.finish();
        d.waitFor(SettingActivity.class, 2000);
        tap(setting, R.id.exit_setting);
        d.run(200);
        tap(setting, R.id.start_center_confirm_pop_view);
        LoginPhoneActivity login = d.waitFor(LoginPhoneActivity.class, 3000);
        // Logout must both drop the stored access token and make the server refuse the old one;
        // Newcomer.status returns the raw HTTP response code, here 401.
        assertNull(SharedPreferenceUtils.getString(BaseApp.getInstance(), "userAccessToken"));
        assertEquals(401, Newcomer.status("/ydUser/query", me.accessToken));

        // the next user on this phone gets a main screen of their own (their circle is loaded)
        Newcomer next = Newcomer.register("下一位");
        ((EditText) view(login, R.id.phoneEdit_phone_login)).setText(next.phone);
        tap(login, R.id.checkBox_phone_login);
        tap(login, R.id.confirm_phone_login);
        LoginCodeActivity code = d.waitFor(LoginCodeActivity.class, 5000);
        ((EditText) view(code, R.id.hideEdit_code_edit_view)).setText(backend.ServerLog.lastSmsCode(next.phone));
        tap(code, R.id.confirm_code_login);
        ControllerActivity again = d.waitFor(ControllerActivity.class, 5000);
        // The circle title proves that the main screen loaded data for the new user's session.
        assertTrue(d.runUntil(() -> "北辰大学".equals(Screens.text(again, R.id.title_circle)), 5000));
    }
}
