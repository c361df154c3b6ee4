package com.lzy.okgo.utils;

import android.util.Log;

/**
 * Stand-in for OkGo's logger (not served by any registry): only the stack-trace printer that the
 * cookie serializer calls.
 */
public class OkLogger {
    public static void printStackTrace(Throwable t) {
        if (t != null) Log.w("OkGo", Log.getStackTraceString(t));
    }
}
