/*
 * Static helpers for timestamped identifiers, dp-to-pixel conversion, list index bounds checks and
 * reading two boolean flags through SharedPreferenceUtils. No instance can be made, because the
 * private constructor throws.
 */
package com.eldenor.semiknow.utils;

import android.content.Context;
import android.util.TypedValue;

import java.util.List;

public class BaseUtils {

    private BaseUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 生成带时间戳的标识，prefix 为空时只返回时间戳
     */
    public static String buildTransaction(final String prefix) {
        // The millisecond clock is appended straight after the prefix with no separator, so prefix
        // "img" at 12345 ms gives "img12345".
        return prefix == null ? String.valueOf(System.currentTimeMillis()) : prefix + System.currentTimeMillis();
    }

    /**
     * 将 dp 值转换为像素值
     */
    public static int dip2px(final Context context, final int dpValue) {
        // The cast truncates instead of rounding: at density 1.5, 3 dp gives 4.5 and returns 4.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                context.getResources().getDisplayMetrics());
    }

    public static boolean isNotifyItem(final List<?> list, int index) {
        // The index is valid only inside 0..size-1, so on a list of 3, indices 0, 1 and 2 pass
        // while -1 and 3 fail; an empty list rejects every index.
        return !list.isEmpty() && index >= 0 && index < list.size();
    }

    public static boolean isPostReleaseTip(Context context) {
        //读缓存中的 post_release_tip 标记
        return SharedPreferenceUtils.getBoolean(context, "post_release_tip");
    }

    public static boolean isShowPrivacy(Context context) {
        //读缓存中的 user_Power 标记
        return SharedPreferenceUtils.getBoolean(context, "user_Power");
    }
}
