/*
 * Checks three account rules through the settings screens, each with a newly registered user who
 * is signed in before the app is launched. openAccount starts the app and walks from the mine tab
 * through settings to the account screen. Verification codes are read from the backend's SMS log
 * instead of a phone. Changing the phone needs the old phone's code, then the new phone's code and
 * the agreement box. Cancelling the account refuses a wrong code and then invalidates the token
 * and frees the phone. The real-name check refuses an ID number with a wrong check digit.
 * Afterwards the backend is asked directly whether each phone still maps to the account.
 */
package com.eldenor.semiknow.shell;

import static com.eldenor.semiknow.shell.Screens.tap;
import static com.eldenor.semiknow.shell.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.login.register.LoginPhoneActivity;
import com.eldenor.semiknow.core.mine.setting.SettingActivity;
import com.eldenor.semiknow.core.mine.setting.accout.AccoutActivity;
import com.eldenor.semiknow.core.mine.setting.accout.AccoutBoundActivity;
import com.eldenor.semiknow.core.mine.setting.accout.AccoutCancelActivity;
import com.eldenor.semiknow.core.mine.setting.accout.AccoutRealNameActivity;
import com.eldenor.semiknow.core.mine.setting.accout.AccoutTestActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ThreadLocalRandom;

/** Account rules: changing the phone (old phone first), cancelling the account (its code), the real-name check. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * The driver is created only inside openAccount, so it stays null in a test that fails before
     * then, and close skips it.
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

    /** Launches signed in and goes mine tab, settings, account. */
    private AccoutActivity openAccount() {
        d = new AppDriver(false);
        d.launch();
        ControllerActivity main = d.waitFor(ControllerActivity.class, 5000);
        tap(main, R.id.mine_controller);
        d.run(300);
        tap(main, R.id.settingItem_mine);
        tap(d.waitFor(SettingActivity.class, 3000), R.id.accountItem_setting);
        AccoutActivity account = d.waitFor(AccoutActivity.class, 3000);
        // The result is ignored, so this only waits up to 3 s for the real-name row to load before
        // going on.
        d.runUntil(() -> "未认证".equals(Screens.text(account, R.id.realName_accout)), 3000);
        return account;
    }

    /**
     * The helper polls for up to 3 s until the newest toast's text is exactly this one.
     */
    private boolean toasted(String text) {
        return d.runUntil(() -> text.equals(Screens.lastToast()), 3000);
    }

    @Test
    public void newPhoneNeedsTheOldPhonesCodeFirst() throws Exception {
        Newcomer me = Newcomer.register("换手机号").signedIn();
        String newPhone = Newcomer.freshPhone();
        tap(openAccount(), R.id.phoneBound_accout);
        AccoutTestActivity old = d.waitFor(AccoutTestActivity.class, 3000);
        tap(old, R.id.codeSend_accout_test);
        assertTrue(toasted("已发送验证码"));
        ((EditText) view(old, R.id.codeEdit_accout_test)).setText(backend.ServerLog.lastSmsCode(me.phone));
        tap(old, R.id.confirmHave_accout_test);

        AccoutBoundActivity bound = d.waitFor(AccoutBoundActivity.class, 3000);
        ((EditText) view(bound, R.id.phoneEdit_accout_bound)).setText(newPhone);
        tap(bound, R.id.codeSend_accout_bound);
        // The send for the new phone goes out asynchronously, so the test waits until a code for
        // it is logged.
        assertTrue(d.runUntil(() -> backend.ServerLog.lastSmsCode(newPhone) != null, 3000));
        d.run(200);
        ((EditText) view(bound, R.id.codeEdit_accout_bound)).setText(backend.ServerLog.lastSmsCode(newPhone));
        tap(bound, R.id.confirmHave_accout_bound);
        // The first confirm is made without the agreement box ticked and must only produce the
        // reminder toast.
        assertTrue("the agreement box must be ticked", toasted("请勾选换号协议"));
        tap(bound, R.id.checkBox_accout_bound);
        tap(bound, R.id.confirmHave_accout_bound);
        d.run(200);
        // The centre popup's confirm button carries out the change, and the app then signs out to
        // the phone login screen.
        tap(bound, R.id.end_center_confirm_pop_view);
        d.waitFor(LoginPhoneActivity.class, 3000);

        // the account now answers to the new phone; the old one is free
        Accounts.post("/jiguang/sendCode", new JSONObject().put("phoneNumber", newPhone), null);
        JSONObject login = Accounts.post("/jiguang/checkCode", new JSONObject().put("phoneNumber", newPhone)
                .put("code", backend.ServerLog.lastSmsCode(newPhone)), null).getJSONObject("content");
        assertEquals(me.id, login.optString("id"));
        Accounts.post("/jiguang/sendCode", new JSONObject().put("phoneNumber", me.phone), null);
        JSONObject oldLogin = Accounts.post("/jiguang/checkCode", new JSONObject().put("phoneNumber", me.phone)
                .put("code", backend.ServerLog.lastSmsCode(me.phone)), null).getJSONObject("content");
        // An id of -1 from checkCode means the old phone no longer belongs to any account.
        assertEquals(-1, oldLogin.optInt("id"));
    }

    @Test
    public void cancellingTheAccountTakesItsCode() throws Exception {
        Newcomer me = Newcomer.register("注销账号").signedIn();
        tap(openAccount(), R.id.confirm_accout);
        AccoutCancelActivity cancel = d.waitFor(AccoutCancelActivity.class, 3000);
        assertEquals(me.phone, Screens.text(cancel, R.id.phone_accout_cancel));
        tap(cancel, R.id.codeSend_accout_cancel);
        assertTrue(toasted("已发送验证码"));
        String sent = backend.ServerLog.lastSmsCode(me.phone);
        EditText code = view(cancel, R.id.codeEdit_accout_cancel);
        // Only the first digit is changed, from 0 to 1 or from anything else to 0, so the typed
        // code always differs from the sent one.
        code.setText(sent.startsWith("0") ? "1" + sent.substring(1) : "0" + sent.substring(1));
        tap(cancel, R.id.confirmHave_accout_cancel);
        d.run(200);
        tap(cancel, R.id.end_center_confirm_pop_view);
        assertTrue(toasted("验证码错误"));
        assertTrue(d.top() instanceof AccoutCancelActivity);
        // After the refused code the account still exists, so its token still gets 200.
        assertEquals(200, Newcomer.status("/ydUser/query", me.accessToken));

        code.setText(sent);
        tap(cancel, R.id.end_center_confirm_pop_view);
        d.waitFor(LoginPhoneActivity.class, 3000);
        // Once the account is cancelled, the same token is rejected with 401.
        assertEquals(401, Newcomer.status("/ydUser/query", me.accessToken));
        Accounts.post("/jiguang/sendCode", new JSONObject().put("phoneNumber", me.phone), null);
        JSONObject again = Accounts.post("/jiguang/checkCode", new JSONObject().put("phoneNumber", me.phone)
                .put("code", backend.ServerLog.lastSmsCode(me.phone)), null).getJSONObject("content");
        assertEquals("the phone is a new one again", -1, again.optInt("id"));
    }

    @Test
    public void realNameNeedsAValidIdNumber() throws Exception {
        Newcomer.register("实名认证").signedIn();
        AccoutActivity account = openAccount();
        tap(account, R.id.realNameItem_accout);
        AccoutRealNameActivity realName = d.waitFor(AccoutRealNameActivity.class, 3000);
        // idNumber returns a number whose check digit is right, and wrong differs from it only in
        // the last character.
        String id = idNumber();
        // If the last character is '1' it becomes '2', otherwise it becomes '1' (an 'X' also
        // becomes '1'), so the check digit is always wrong.
        String wrong = id.substring(0, 17) + (id.charAt(17) == '1' ? '2' : '1');
        ((EditText) view(realName, R.id.nameEdit_name_real_accout)).setText("李同学");
        // With only the name filled in, the confirm button stays disabled.
        assertFalse(view(realName, R.id.confirm_name_real_accout).isEnabled());
        ((EditText) view(realName, R.id.idCardEdit_name_real_accout)).setText(wrong);
        tap(realName, R.id.confirm_name_real_accout);
        assertTrue(toasted("身份证号码不正确"));
        ((EditText) view(realName, R.id.idCardEdit_name_real_accout)).setText(id);
        tap(realName, R.id.confirm_name_real_accout);
        d.waitFor(AccoutActivity.class, 3000);
        // The account screen that was opened earlier updates its real-name row once the check
        // succeeds.
        assertEquals("已认证", Screens.text(account, R.id.realName_accout));
    }

    /** A resident ID number nobody used: random birth date and sequence, right check digit (GB 11643). */
    private static String idNumber() {
        // The number is built from a fixed six-digit prefix, a birth date with year 1990–2004,
        // month 1–12 and day 1–28 (valid in every month), and a three-digit sequence.
        ThreadLocalRandom r = ThreadLocalRandom.current();
        String body = String.format("110105%04d%02d%02d%03d", 1990 + r.nextInt(15), 1 + r.nextInt(12), 1 + r.nextInt(28), r.nextInt(1000));
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        // Each of the 17 digits is multiplied by its weight, and sum % 11 picks the check
        // character. For example, the body 11010519900101000 sums to 120, and 120 % 11 = 10
        // selects '2'.
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * weights[i];
        return body + "10X98765432".charAt(sum % 11);
    }
}
