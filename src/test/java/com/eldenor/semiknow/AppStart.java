package com.eldenor.semiknow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): starts the backend replacement, then runs the app from its
 * launcher for -Dstart.seconds (default 15) seconds, printing each activity that comes to the
 * front, and saves each screen as a PNG under the build dir's start/ folder (numbered in the order
 * they came; the last one is the screen on top at the end).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void startServer() {
        System.out.println("[app] backend replacement at " + backend.Backend.start());
    }

    @Test
    public void start() throws Exception {
        long seconds = Long.getLong("start.seconds", 15);
        AppDriver driver = new AppDriver(true);
        driver.shots = new File(System.getProperty("build.dir", "target"), "start");
        driver.saveShots = true;
        deleteOld(driver.shots);
        driver.launch();
        driver.run(seconds * 1000);
        System.out.println("[app] on top: " + driver.top().getClass().getName());
        driver.shoot();
    }

    private static void deleteOld(File dir) {
        File[] old = dir.listFiles((d, name) -> name.endsWith(".png"));
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
    }
}
