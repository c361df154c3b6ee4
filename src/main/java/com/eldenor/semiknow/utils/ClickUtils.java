/*
 * Debounces taps with one static timestamp shared by all callers. Only a click judged not fast
 * resets it, so clicks rejected inside the window do not extend it.
 */
package com.eldenor.semiknow.utils;

public class ClickUtils {
    private static long lastClickTime = 0L;

    public static boolean isFastClick(boolean isOpenButton) {
        long currentTime = System.currentTimeMillis();
        long interval = isOpenButton ? 1000L : 500L; // 根据isOpenButton值决定时间间隔

        if (currentTime - lastClickTime > interval) {
            lastClickTime = currentTime;
            return false; // 距上次记录的点击已超过间隔：记录本次时间并返回 false
        }
        return true; // 间隔内的重复点击返回 true
    }
}
