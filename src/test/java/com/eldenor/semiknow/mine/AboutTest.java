/*
 * Signs in as a tester account and walks from the mine tab through Settings to About, where a long
 * press on the environment switch picks the second environment in the popup. It then reads every
 * public static String in ServerUrls by reflection and requires each to start with the local
 * server's base URL. It also checks that the update check still gets its answer. The finally block
 * switches back to the first environment, so the static UserSession.ipType and the URLs are
 * restored for later tests even when an assertion fails.
 */
package com.eldenor.semiknow.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.mine.setting.SettingActivity;
import com.eldenor.semiknow.core.mine.setting.about.AboutActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import app.endpoints.ServerUrls;
import app.endpoints.UserSession;

/** A tester switches the server environment in About; every host stays on this machine's server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutTest {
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
     * The popup is looked up through the activity's decor view; picking a radio button and
     * confirming applies it, and the 500 ms run lets the change take effect.
     */
    private static void switchTo(AppDriver d, AboutActivity about, int radioId) {
        about.findViewById(R.id.switchIp_about).performLongClick();
        d.run(300);
        View pop = about.getWindow().getDecorView();
        assertEquals(View.VISIBLE, pop.findViewById(R.id.radioGroup_ip_pop).getVisibility());
        ((RadioButton) pop.findViewById(radioId)).performClick();
        pop.findViewById(R.id.confirm_ip_pop).performClick();
        d.run(500);
    }

    @Test
    public void switchingTheEnvironmentKeepsEveryHostOnThisMachine() throws Exception {
        d = new AppDriver(false);
        d.shots = new File(System.getProperty("build.dir", "target"), "mine-about");
        ControllerActivity main = MineApp.openMine(d, "13800002655"); // one of the testers About lets switch
        SettingActivity settings = MineApp.tap(d, main, R.id.settingItem_mine, SettingActivity.class);
        AboutActivity about = MineApp.tap(d, settings, R.id.aboutItem_setting, AboutActivity.class);
        d.shoot();
        String base = Accounts.server();
        try {
            switchTo(d, about, R.id.ip1_ip_pop);
            d.shoot();
            assertEquals(1, UserSession.ipType);
            // getFields returns public fields only, and the check skips any that are not static
            // Strings.
            for (Field f : ServerUrls.class.getFields()) {
                if (f.getType() == String.class && Modifier.isStatic(f.getModifiers())) {
                    String url = (String) f.get(null);
                    assertTrue(f.getName() + " = " + url, url.startsWith(base));
                }
            }
            // the app keeps talking to this server: the update check gets its answer
            about.findViewById(R.id.update_about).performClick();
            // MineApp.toast() reads the latest toast; 有新版本 shows only when the update check got
            // its answer from this server.
            assertTrue(d.runUntil(() -> "有新版本".equals(MineApp.toast()), 3000));
        } finally {
            switchTo(d, about, R.id.ip0_ip_pop);
        }
        // Confirming ip0 sets ipType back to 0.
        assertEquals(0, UserSession.ipType);
    }
}
