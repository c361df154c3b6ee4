/*
 * Checks the rules that guard the phone and code login screens, and what a launch does with the
 * stored tokens when the access token is dead. The first test starts without a session and feeds
 * LoginPhoneActivity and LoginCodeActivity a number one digit short, a code one digit short and
 * then a wrong code. The other two tests sign in a real Newcomer, overwrite one or both stored
 * tokens with expired strings and then launch, so the app's start meets those tokens. Outcomes are
 * read back from SharedPreferenceUtils and confirmed against the backend through Accounts.post.
 */
package com.eldenor.semiknow.shell;

import static com.eldenor.semiknow.shell.Screens.tap;
import static com.eldenor.semiknow.shell.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import com.eldenor.semiknow.utils.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Login rules: what the code screens refuse, and the stored tokens when the access token has died. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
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
    public void wrongCodeIsRefusedAndTheScreenStays() throws Exception {
        Newcomer me = Newcomer.register("验证码测试");
        // Sets the same user_Power flag that Newcomer.signedIn stores, but stores no session, so
        // the launch reaches the login screen.
        SharedPreferenceUtils.putBoolean(BaseApp.getInstance(), "user_Power", true);
        d = new AppDriver(false);
        d.launch();
        LoginPhoneActivity login = d.waitFor(LoginPhoneActivity.class, 3000);
        EditText phone = view(login, R.id.phoneEdit_phone_login);
        // The first 10 characters of an 11-digit number ("139" plus the 8 digits from freshPhone)
        // must leave the confirm button disabled.
        phone.setText(me.phone.substring(0, 10));
        assertFalse("a 10-digit number can't ask for a code", view(login, R.id.confirm_phone_login).isEnabled());
        phone.setText(me.phone);
        tap(login, R.id.checkBox_phone_login);
        tap(login, R.id.confirm_phone_login);
        LoginCodeActivity code = d.waitFor(LoginCodeActivity.class, 5000);
        String sent = backend.ServerLog.lastSmsCode(me.phone);
        EditText box = view(code, R.id.hideEdit_code_edit_view);
        // Five characters of the sent code keep confirm disabled; the code therefore has at least
        // six characters, so charAt(5) below exists.
        box.setText(sent.substring(0, 5));
        assertFalse("five digits can't be confirmed", view(code, R.id.confirm_code_login).isEnabled());
        // The sixth digit is raised by one, with 9 wrapping to 0 (a 4 becomes 5), so the typed
        // character never equals the real one.
        box.setText(sent.charAt(5) == '9' ? "0" : String.valueOf((char) (sent.charAt(5) + 1)));
        tap(code, R.id.confirm_code_login);
        // The refusal must show its toast, leave LoginCodeActivity on top after a further 300 ms,
        // and store no access token.
        assertTrue(d.runUntil(() -> "验证码错误".equals(Screens.lastToast()), 3000));
        d.run(300);
        assertTrue(d.top() instanceof LoginCodeActivity);
        assertNull(SharedPreferenceUtils.getString(BaseApp.getInstance(), "userAccessToken"));
    }

    @Test
    public void deadAccessTokenIsRefreshedAtStart() throws Exception {
        Newcomer me = Newcomer.register("令牌刷新");
        me.signedIn();
        // Only the access token is replaced; the refresh token stored by signedIn stays valid.
        // loadUserInfo is called again after the change, as signedIn does after storing the
        // session.
        SharedPreferenceUtils.putString(BaseApp.getInstance(), "userAccessToken", "at-long-expired");
        BaseApp.getInstance().loadUserInfo();
        d = new AppDriver(false);
        d.launch();
        d.waitFor(ControllerActivity.class, 6000);
        String access = SharedPreferenceUtils.getString(BaseApp.getInstance(), "userAccessToken");
        String refresh = SharedPreferenceUtils.getString(BaseApp.getInstance(), "userRefreshToken");
        // Reaching the main screen alone proves no refresh, so both stored tokens must differ from
        // the values the test seeded.
        assertNotEquals("at-long-expired", access);
        assertNotEquals(me.refreshToken, refresh);
        // the new pair works, the old refresh token is spent
        assertEquals(200, Accounts.post("/ydUser/query", new JSONObject(), access).optInt("code"));
        // Replaying the old refresh token must now get code 401, which shows the refresh replaced
        // it and did not reuse it.
        assertEquals(401, Accounts.post("/yindi/refreshToken", new JSONObject(), me.refreshToken).optInt("code"));
    }

    @Test
    public void deadRefreshTokenSendsBackToLogin() throws Exception {
        Newcomer me = Newcomer.register("令牌过期");
        me.signedIn();
        // Both tokens are dead here, so no refresh can succeed and the launch is expected to end
        // on LoginPhoneActivity.
        SharedPreferenceUtils.putString(BaseApp.getInstance(), "userAccessToken", "at-long-expired");
        SharedPreferenceUtils.putString(BaseApp.getInstance(), "userRefreshToken", "rt-long-expired");
        BaseApp.getInstance().loadUserInfo();
        d = new AppDriver(false);
        d.launch();
        d.waitFor(LoginPhoneActivity.class, 6000);
        d.run(300);
        // the launcher's request got its 401 answer: nothing crashed on the way (the app's CrashHandler logs crashes)
        assertTrue(ShadowLog.getLogsForTag("CXC_CrashHandler").toString(), ShadowLog.getLogsForTag("CXC_CrashHandler").isEmpty());
        // The stored user id and refresh token must be removed, not just left unusable.
        assertNull(SharedPreferenceUtils.getString(BaseApp.getInstance(), "userId"));
        assertNull(SharedPreferenceUtils.getString(BaseApp.getInstance(), "userRefreshToken"));
    }
}
