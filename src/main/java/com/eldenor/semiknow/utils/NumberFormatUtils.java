/*
 * The int overload widens its argument to long and delegates. Negative numbers are always below
 * 10000, so they are printed unchanged.
 */
package com.eldenor.semiknow.utils;

import java.util.Locale;

/**
 * 数量显示格式：一万以下原样显示，一万及以上以“万”为单位保留一位小数，如 12345 显示 1.2万
 */
public class NumberFormatUtils {

    public static String getTenThousandOfANumber(int number) {
        return getTenThousandOfANumber((long) number);
    }

    public static String getTenThousandOfANumber(long number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        // 向下取一位小数，避免 99999 显示成 10.0万
        long tenth = number / 1000;
        // A zero tenth drops the ".0". For example, 20000 gives tenth 20 and "2万", 12345 gives 12
        // and "1.2万", and 99999 gives 99 and "9.9万".
        if (tenth % 10 == 0) {
            return String.format(Locale.getDefault(), "%d万", tenth / 10);
        }
        return String.format(Locale.getDefault(), "%d.%d万", tenth / 10, tenth % 10);
    }
}
