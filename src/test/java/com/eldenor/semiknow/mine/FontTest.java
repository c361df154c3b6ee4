/*
 * Checks that choosing the large font in settings takes effect only after the main screen
 * restarts. The profile name on the Mine tab is measured as 18 sp before the change and 20 sp
 * after it, converted to pixels with the app's display metrics. Moving the seek bar switches which
 * preview message is shown. Confirming the change and the dialog that follows brings up a new
 * ControllerActivity. close() sets the static UserSession.wordSize back to 0.
 */
package com.eldenor.semiknow.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.mine.setting.SettingActivity;
import com.eldenor.semiknow.core.mine.setting.font.FontActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.endpoints.UserSession;

/** Choosing the big font restarts the main screen with the big font theme. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontTest {
    private AppDriver d;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        // wordSize is static and outlives the activities, so later tests in the same JVM would
        // otherwise inherit the big font.
        UserSession.wordSize = 0;
        if (d != null) d.close();
    }

    /**
     * getTextSize returns pixels, so the expected sp values are converted with the same display
     * metrics; the 0.5f delta absorbs rounding.
     */
    private static float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, AppDriver.app().getResources().getDisplayMetrics());
    }

    @Test
    public void bigFontAppliesAfterTheRestart() throws Exception {
        d = new AppDriver(false);
        d.shots = new File(System.getProperty("build.dir", "target"), "mine-font");
        ControllerActivity main = MineApp.openMine(d, Accounts.WANG);
        assertEquals(sp(18), ((TextView) main.findViewById(R.id.name_mine)).getTextSize(), 0.5f);
        SettingActivity settings = MineApp.tap(d, main, R.id.settingItem_mine, SettingActivity.class);
        FontActivity font = MineApp.tap(d, settings, R.id.fontItem_setting, FontActivity.class);
        ((SeekBar) font.findViewById(R.id.seekBar_font)).setProgress(2);
        // At progress 2 the third preview message shows and the second is hidden.
        assertEquals(View.VISIBLE, font.findViewById(R.id.msgOne3_font).getVisibility());
        assertEquals(View.GONE, font.findViewById(R.id.msgOne2_font).getVisibility());
        d.run(300);
        d.shoot();
        font.findViewById(R.id.confirm_font).performClick();
        d.run(300);
        // The dialog's 确定 starts the restart; the font is not applied before it.
        MineApp.tapText(d, font, "确定");
        ControllerActivity restarted = d.waitFor(ControllerActivity.class, 5000);
        // A reference check proves a new activity instance, not the old one resumed.
        assertTrue(restarted != main);
        ((RadioButton) restarted.findViewById(R.id.mine_controller)).performClick();
        // The Mine tab's views appear only after the tab tap is processed, so this waits for the
        // name view before measuring it.
        assertTrue(d.runUntil(() -> restarted.findViewById(R.id.name_mine) != null, 3000));
        assertEquals(sp(20), ((TextView) restarted.findViewById(R.id.name_mine)).getTextSize(), 0.5f);
        d.run(500);
        d.shoot();
    }
}
