/*
 * Drives the settings screen for a signed-in account against the shared test server. A 3 KB file
 * is planted in the app cache, so the cache row must report a size in KB; tapping the row must
 * show a toast, hide that size and delete the file. The privacy row must then open a web page that
 * loads the server's privacy route.
 */
package com.eldenor.semiknow.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.mine.setting.SettingActivity;
import com.eldenor.semiknow.core.webview.WebGenericActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The settings menu clears the cache and opens the policy pages from this machine's server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    private AppDriver d;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        // The driver is created inside the test, so it is still null if the test fails before that
        // line.
        if (d != null) d.close();
    }

    @Test
    public void clearTheCacheAndOpenThePrivacyPolicy() throws Exception {
        d = new AppDriver(false);
        d.shots = new File(System.getProperty("build.dir", "target"), "mine-settings");
        ControllerActivity main = MineApp.openMine(d, Accounts.CHEN);
        // Writing 3 KB of zero bytes under the cache directory gives the size label a nonzero
        // value to show. The parent folder is created first because FileOutputStream does not
        // create directories.
        File cached = new File(main.getCacheDir(), "images/cached.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024]);
        }
        SettingActivity settings = MineApp.tap(d, main, R.id.settingItem_mine, SettingActivity.class);
        TextView size = settings.findViewById(R.id.cacheSize_setting);
        assertTrue(d.runUntil(() -> size.getVisibility() == View.VISIBLE && size.getText().toString().endsWith("KB"), 3000));
        d.shoot();
        settings.findViewById(R.id.cacheItem_setting).performClick();
        assertTrue(d.runUntil(() -> "已清除缓存".equals(MineApp.toast()), 3000));
        // After the cache is cleared, the size label is hidden rather than set to zero.
        assertEquals(View.INVISIBLE, size.getVisibility());
        assertFalse(cached.exists());

        WebGenericActivity page = MineApp.tap(d, settings, R.id.hidePolicyItem_setting, WebGenericActivity.class);
        d.run(300);
        WebView web = page.findViewById(R.id.webView_generic_webview);
        // The web view must have loaded the server base URL followed by the privacy route.
        assertEquals(Accounts.server() + "/web/#/zhiban/privacy", shadowOf(web).getLastLoadedUrl());
        assertTrue(MineApp.find(page.getWindow().getDecorView(), "隐私政策") != null);
        d.shoot();
    }
}
