/*
 * Null-safe test for strings that are null, empty or whitespace-only.
 */
package com.eldenor.semiknow.utils;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isNullOrTrimEmpty(String s) {

        return TextUtils.isEmpty(s) || TextUtils.isEmpty(s.trim());
    }
}
