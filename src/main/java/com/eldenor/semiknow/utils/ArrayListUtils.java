package com.eldenor.semiknow.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * List conversions for request parameters.
 */
public class ArrayListUtils {

    /**
     * Numeric ids as ints, in the same order. An entry that is not a number is skipped (and logged),
     * so ["12", "x", "7"] gives [12, 7].
     */
    public static ArrayList<Integer> stringToInt(List<String> list) {
        ArrayList<Integer> result = new ArrayList<>();
        if (list == null) return result;
        for (String s : list) {
            try {
                result.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException | NullPointerException e) {
                LogUtils.e("CXC_ArrayListUtils", "not a number: " + s);
            }
        }
        return result;
    }
}
