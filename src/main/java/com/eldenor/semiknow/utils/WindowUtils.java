/*
 * Adjusts the system bars of a BaseActivity's window through the AndroidX insets controller. It
 * can hide the status bar for an immersive layout, choose light or dark status bar icons, and set
 * the navigation bar colour and icon contrast. Each method does nothing when the activity has no
 * window.
 */
package com.eldenor.semiknow.utils;

import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.eldenor.semiknow.base.BaseActivity;

public class WindowUtils {


    /**
     * 沉浸式全面屏的状态栏
     *
     * @param activity BaseActivity
     */
    public static void setImmersive(BaseActivity activity) {
        Window window = activity.getWindow();
        if (window != null) {
            WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(
                    window,
                    window.getDecorView());

            windowInsetsController.hide(WindowInsetsCompat.Type.statusBars());
            // Hidden bars reappear temporarily when the user swipes from the screen edge, then
            // hide again.
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    /**
     * 设置状态栏亮黑模式
     *
     * @param activity BaseActivity
     * @param light    true：亮，图标为黑，false：黑，图标为白
     */
    public static void setLightStatusBars(BaseActivity activity, boolean light) {
        Window window = activity.getWindow();
        if (window != null) {
            WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(
                    window,
                    window.getDecorView());
            windowInsetsController.setAppearanceLightStatusBars(light);
        }
    }

    public static void setNavigationBar(BaseActivity activity, int color, boolean light) {
        Window window = activity.getWindow();
        if (window != null) {
            // color is an ARGB colour value, not a resource id.
            window.setNavigationBarColor(color);
            WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(
                    window,
                    window.getDecorView());
            // true asks for dark navigation bar icons, to contrast with a light colour passed in
            // color.
            windowInsetsController.setAppearanceLightNavigationBars(light);
        }
    }
}
