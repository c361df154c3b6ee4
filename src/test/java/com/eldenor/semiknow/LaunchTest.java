package com.eldenor.semiknow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.drawable.LayerDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launching the app from the home screen shows LauncherActivity's screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchingShowsTheLauncherScreen() {
        AppDriver driver = new AppDriver(false);
        Activity launcher = driver.launch();
        assertEquals("com.eldenor.semiknow.core.login.launcher.LauncherActivity", launcher.getClass().getName());
        assertEquals(1, driver.fronts.size());
        // The launcher has no layout: its screen is the splash window background.
        assertNotNull(launcher.getWindow().getDecorView().getBackground());
        assertEquals(LayerDrawable.class, launcher.getWindow().getDecorView().getBackground().getClass());
    }
}
