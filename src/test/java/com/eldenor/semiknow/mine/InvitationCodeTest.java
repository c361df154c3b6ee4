/*
 * Checks the invitation code screen in settings. The user's own code is shown and copied to the
 * clipboard. Binding one's own code is refused, while binding another account's code succeeds.
 * After that the edit item only reports the bound code. bind() opens the code popup, types a code
 * and confirms it, and the backend's stored bindCode is checked at the end.
 */
package com.eldenor.semiknow.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.mine.setting.SettingActivity;
import com.eldenor.semiknow.core.mine.setting.invitation.InvitationCodeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The user copies their own invitation code and binds the inviter's code once. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvitationCodeTest {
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
     * The popup's views are searched from the activity's decor view, where the popup is attached.
     */
    private void bind(InvitationCodeActivity screen, String code) {
        screen.findViewById(R.id.editCodeItem_code_invitation).performClick();
        d.run(300);
        View pop = screen.getWindow().getDecorView();
        ((EditText) pop.findViewById(R.id.codeEdit_code_invitation_pop)).setText(code);
        pop.findViewById(R.id.confirm_code_invitation_pop).performClick();
        // A full second lets the bind request and its toast finish before the caller reads
        // MineApp.toast().
        d.run(1000);
    }

    @Test
    public void copyOwnCodeAndBindTheInvitersCode() throws Exception {
        d = new AppDriver(false);
        d.shots = new File(System.getProperty("build.dir", "target"), "mine-invitation");
        ControllerActivity main = MineApp.openMine(d, Accounts.CHEN);
        SettingActivity settings = MineApp.tap(d, main, R.id.settingItem_mine, SettingActivity.class);
        InvitationCodeActivity screen = MineApp.tap(d, settings, R.id.invitationCodeItem_setting, InvitationCodeActivity.class);
        TextView own = screen.findViewById(R.id.code_code_invitation);
        // The own code loads from the backend, so the test waits until it shows SK10000002.
        assertTrue(d.runUntil(() -> "SK10000002".equals(own.getText().toString()), 3000));
        screen.findViewById(R.id.mineCodeItem_code_invitation).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the own-code item puts exactly the shown code on the clipboard as the first clip
        // item.
        assertEquals("SK10000002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        d.shoot();

        bind(screen, "SK10000002");
        // The own code is refused with a toast, so no inviter is bound yet.
        assertEquals("不能绑定自己的邀请码", MineApp.toast());
        // A different account's code is accepted, and the state view becomes visible.
        bind(screen, "SK10000001");
        assertEquals("绑定成功", MineApp.toast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.state_code_invitation).getVisibility());
        d.shoot();
        // once bound the item only tells whose code it was
        screen.findViewById(R.id.editCodeItem_code_invitation).performClick();
        d.run(300);
        // The message must name the bound code SK10000001.
        assertTrue(MineApp.find(screen.getWindow().getDecorView(), "你已成功绑定邀请人，Ta的邀请码为SK10000001") != null);
        // The server's bindCode confirms that the bind was stored, not only shown.
        assertEquals("SK10000001", MineApp.call("/user/get/invitationCodeConfig", new JSONObject()).getJSONObject("content").getString("bindCode"));
    }
}
