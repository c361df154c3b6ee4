/*
 * Wrappers over android.util.Log at debug, error and info level. String.valueOf matters because
 * Log throws on a null message.
 */
package com.eldenor.semiknow.utils;

import android.util.Log;

/**
 * 日志工具：按级别输出到 Logcat，空消息按 "null" 输出
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
