/*
 * Shows short custom toasts and drops a repeat of the same text while the one-second throttle is
 * active. Both overloads share the throttle clock and the last shown text, and differ only in the
 * style code passed to CustomToast.
 */
package com.eldenor.semiknow.utils;

import android.content.Context;
import android.text.TextUtils;

import com.eldenor.semiknow.view.CustomToast;

public class ToastUtils {

    private static long lastClickTime = 0;
    private final static long TIME = 1000;
    private static String mLastText = "";


    /**
     * 是否快速点击
     */
    private static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // The clock resets only after at least TIME ms, so gaps are measured from the start of a
        // burst: calls 600 and 1200 ms after a reset are judged fast and not fast.
        if (timeD < TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static void shortMessage(final Context activity, final CharSequence msg) {
        // Both conditions must hold, so different text always shows even inside the window; the
        // check runs before the empty test, so an empty message can still reset the clock.
        if (isFastDoubleClick() && TextUtils.equals(msg, mLastText)) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        CustomToast.showMessage(activity, msg, 0);
        mLastText = msg.toString();
    }

    public static void shortMessage(final Context activity, final CharSequence msg, final boolean isSuccess) {
        if (isFastDoubleClick() && TextUtils.equals(msg, mLastText)) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        CustomToast.showMessage(activity, msg, isSuccess ? 1 : 2);
        mLastText = msg.toString();
    }
}
