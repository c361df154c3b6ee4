/*
 * Walks a freshly registered account through teenager mode from start to finish against the test
 * server. The account gets a birthday, and today's usage counter is preset to the limit, so
 * turning the mode on lands on the offline lock screen. The parent's four-digit password then
 * unlocks the post list, opens a post and changes the weekday limit. A last password check turns
 * the mode off. The closing server calls confirm that the account's next sign-in no longer reports
 * teenager mode.
 */
package com.eldenor.semiknow.mine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.mine.setting.SettingActivity;
import com.eldenor.semiknow.core.mine.setting.teenager.TeenagerOfflineActivity;
import com.eldenor.semiknow.core.mine.setting.teenager.TeenagerOpenEnterActivity;
import com.eldenor.semiknow.core.mine.setting.teenager.TeenagerOpenPasswordActivity;
import com.eldenor.semiknow.core.mine.setting.teenager.TeenagerPasswordCheckActivity;
import com.eldenor.semiknow.core.mine.setting.teenager.TeenagerPostInfoActivity;
import com.eldenor.semiknow.core.mine.setting.teenager.TeenagerPostListActivity;
import com.eldenor.semiknow.core.mine.setting.teenager.TeenagerTimeLockActivity;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.endpoints.UserSession;

/**
 * A parent turns teenager mode on; today's minutes are used up, so the lock screen comes; the
 * parent's password gives more time; posts can be read; the password turns the mode off again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeenagerTest {
    private AppDriver d;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        // UserSession.teenagerMode is static, so resetting it here stops a run that ends midway
        // from leaving later tests in teenager mode.
        UserSession.teenagerMode = false;
        if (d != null) d.close();
    }

    /**
     * Sets the digits directly on the hidden EditText nested in the given code view, with no
     * per-key input, then lets 600 ms pass so the caller's next tap is not merged with an earlier
     * one.
     */
    private void type(Activity screen, int codeViewId, String digits) {
        ((EditText) screen.findViewById(codeViewId).findViewById(R.id.hideEdit_code_edit_view)).setText(digits);
        d.run(600); // taps closer than 500 ms count as one (ClickEventTracker)
    }

    @Test
    public void turnOnLockedOutParentTimeThenTurnOff() throws Exception {
        // Builds a new 11-digit number for each run: nanoTime modulo 10,000,000 is zero-padded to
        // seven digits, so a remainder of 42 gives 13710000042.
        String phone = "1371" + String.format("%07d", System.nanoTime() % 10000000);
        String token = MineApp.newUser(phone);
        Accounts.post("/yindi/updateBasic", new JSONObject().put("userName", "小周").put("sex", "女").put("birthday", "2012-3-4"), token);
        d = new AppDriver(false);
        d.shots = new File(System.getProperty("build.dir", "target"), "mine-teenager");
        ControllerActivity main = MineApp.openMine(d, phone);
        // today's minutes are used up already (the limit is 40)
        SharedPreferenceUtils.putInt(main, "teenager_used_" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()), 40);

        SettingActivity settings = MineApp.tap(d, main, R.id.settingItem_mine, SettingActivity.class);
        TeenagerOpenEnterActivity enter = MineApp.tap(d, settings, R.id.teenagerItem_setting, TeenagerOpenEnterActivity.class);
        TeenagerOpenPasswordActivity password = MineApp.tap(d, enter, R.id.confirm_enter_open_teenager, TeenagerOpenPasswordActivity.class);
        // The password is typed twice, with a confirm tap between the two entries; the second
        // confirm turns the mode on.
        type(password, R.id.codeEdit_password_open_teenager, "2468");
        password.findViewById(R.id.confirm_password_open_teenager).performClick();
        type(password, R.id.codeEdit_password_open_teenager, "2468");
        d.shoot();
        password.findViewById(R.id.confirm_password_open_teenager).performClick();

        TeenagerOfflineActivity offline = d.waitFor(TeenagerOfflineActivity.class, 5000);
        // The post list's class name must be recorded in fronts, which shows it was displayed
        // before the lock screen covered it.
        assertTrue(d.fronts.contains(TeenagerPostListActivity.class.getName()));
        assertTrue(UserSession.teenagerMode);
        d.run(300);
        d.shoot();
        TeenagerPasswordCheckActivity parent = MineApp.tap(d, offline, R.id.setting_offline_teenager, TeenagerPasswordCheckActivity.class);
        // Waiting before typing keeps the later confirm tap clear of the tap that opened this
        // screen.
        d.run(500);
        type(parent, R.id.codeEdit_check_password_teenager, "2468");
        parent.findViewById(R.id.confirm_check_password_teenager).performClick();
        TeenagerPostListActivity list = d.waitFor(TeenagerPostListActivity.class, 5000);

        RecyclerView posts = list.findViewById(R.id.recyclerView_list_post_teenager);
        assertTrue(d.runUntil(() -> posts.getChildCount() > 0, 5000));
        d.shoot();
        posts.getChildAt(0).performClick();
        d.waitFor(TeenagerPostInfoActivity.class, 5000);
        d.run(500);
        d.shoot();
        d.top().finish();
        d.waitFor(TeenagerPostListActivity.class, 3000);

        // the parent sets weekdays to 30 minutes
        list.findViewById(R.id.teenagerItem_list_post_teenager).performClick();
        d.run(300);
        // The setting entry of the tool popup is looked up through the list window's decor view.
        list.getWindow().getDecorView().findViewById(R.id.setting_tool_post_teenager_pop).performClick();
        TeenagerPasswordCheckActivity check = d.waitFor(TeenagerPasswordCheckActivity.class, 3000);
        d.run(500);
        type(check, R.id.codeEdit_check_password_teenager, "2468");
        check.findViewById(R.id.confirm_check_password_teenager).performClick();
        TeenagerTimeLockActivity lock = d.waitFor(TeenagerTimeLockActivity.class, 5000);
        TextView working = lock.findViewById(R.id.time1_lock_time_teenager);
        assertTrue(d.runUntil(() -> working.getText().length() > 0, 3000)); // the stored limits have loaded
        lock.findViewById(R.id.timeItem1_lock_time_teenager).performClick();
        MineApp.tapText(d, lock, "30分钟");
        assertTrue(d.runUntil(() -> "30分钟".equals(working.getText().toString()), 3000));
        d.shoot();
        lock.finish();
        // Closing the lock screen uncovers the password check that led to it, and that screen is
        // finished too so the list is back on top.
        d.waitFor(TeenagerPasswordCheckActivity.class, 3000).finish();
        d.waitFor(TeenagerPostListActivity.class, 3000);
        // Lets the tap window pass before the toolbar item is tapped again.
        d.run(600);

        list.findViewById(R.id.teenagerItem_list_post_teenager).performClick();
        d.run(300);
        list.getWindow().getDecorView().findViewById(R.id.close_tool_post_teenager_pop).performClick();
        TeenagerPasswordCheckActivity quit = d.waitFor(TeenagerPasswordCheckActivity.class, 3000);
        d.run(500);
        type(quit, R.id.codeEdit_check_password_teenager, "2468");
        quit.findViewById(R.id.confirm_check_password_teenager).performClick();
        // A correct password on the close entry returns to the main screen with the mode off.
        d.waitFor(ControllerActivity.class, 5000);
        assertFalse(UserSession.teenagerMode);
        // the next sign-in no longer enters teenager mode
        Accounts.post("/jiguang/sendCode", new JSONObject().put("phoneNumber", phone), null);
        // The SMS code is read from the server log, and the enterTeenagerModule flag in the
        // checkCode reply must be false.
        assertFalse(Accounts.post("/jiguang/checkCode", new JSONObject().put("phoneNumber", phone).put("code", backend.ServerLog.lastSmsCode(phone)), null)
                .getJSONObject("content").getBoolean("enterTeenagerModule"));
    }
}
