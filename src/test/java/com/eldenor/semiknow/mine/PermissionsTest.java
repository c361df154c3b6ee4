/*
 * Checks the permission overview reached through settings and the account screen, one permission's
 * explanation page, and the push message switch. Camera is granted and fine location denied on
 * Robolectric's shadow application, so the state labels can be asserted. The switch's effect is
 * read from the backend through inform(). The test waits for inform to be 0 after switching off
 * and 1 after switching back on.
 */
package com.eldenor.semiknow.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.mine.setting.SettingActivity;
import com.eldenor.semiknow.core.mine.setting.accout.AccoutActivity;
import com.eldenor.semiknow.core.mine.setting.notification.NotificationActivity;
import com.eldenor.semiknow.core.mine.setting.permission.PermissionActivity;
import com.eldenor.semiknow.core.mine.setting.permission.PermissionInfoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The permission overview shows what the system granted and explains each permission; push messages can be switched off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PermissionsTest {
    private AppDriver d;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        if (d != null) d.close();
    }

    /**
     * Reads content.data.inform for the signed-in user, turning checked exceptions into an
     * AssertionError so that it can run inside a runUntil lambda.
     */
    private static int inform() {
        try {
            return MineApp.call("/yindi/pushMessage", new JSONObject()).getJSONObject("content").getJSONObject("data").getInt("inform");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void permissionStatesRulesAndThePushSwitch() throws Exception {
        d = new AppDriver(false);
        d.shots = new File(System.getProperty("build.dir", "target"), "mine-permission");
        ControllerActivity main = MineApp.openMine(d, "13800000004");
        // Both grants are set before the permission screen opens, so its labels can reflect them.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SettingActivity settings = MineApp.tap(d, main, R.id.settingItem_mine, SettingActivity.class);
        AccoutActivity account = MineApp.tap(d, settings, R.id.accountItem_setting, AccoutActivity.class);
        PermissionActivity permissions = MineApp.tap(d, account, R.id.permissionItem_accout, PermissionActivity.class);
        // A granted permission reads 已开启, and a denied one reads 去设置.
        assertEquals("已开启", ((TextView) permissions.findViewById(R.id.cameraState_permission)).getText().toString());
        assertEquals("去设置", ((TextView) permissions.findViewById(R.id.locationState_permission)).getText().toString());
        d.shoot();
        PermissionInfoActivity info = MineApp.tap(d, permissions, R.id.cameraRule_permission, PermissionInfoActivity.class);
        d.run(300);
        assertEquals("相机权限使用规则", ((TextView) info.findViewById(R.id.title_permission_info)).getText().toString());
        d.shoot();
        // Finishes the three screens in turn to get back to settings, where the next tap runs.
        info.finish();
        d.waitFor(PermissionActivity.class, 3000).finish();
        d.waitFor(AccoutActivity.class, 3000).finish();
        d.waitFor(SettingActivity.class, 3000);

        NotificationActivity notification = MineApp.tap(d, settings, R.id.notificationItem_setting, NotificationActivity.class);
        CompoundButton inform = notification.findViewById(R.id.inform_notification);
        // The switch state is loaded, so the test waits until it shows checked.
        assertTrue(d.runUntil(inform::isChecked, 3000));
        inform.performClick();
        // Waits for the server to store 0 before the UI state is checked.
        assertTrue(d.runUntil(() -> inform() == 0, 3000));
        assertFalse(inform.isChecked());
        d.shoot();
        inform.performClick(); // and on again
        // Switching on again must store 1.
        assertTrue(d.runUntil(() -> inform() == 1, 3000));
    }
}
