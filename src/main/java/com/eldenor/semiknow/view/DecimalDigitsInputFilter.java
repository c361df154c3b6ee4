/*
 * Rejects any edit to a numeric field unless the resulting text is digits with at most the given
 * number of decimal places and, when maxValue is non-negative, no greater than maxValue.
 */
package com.eldenor.semiknow.view;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入框数值输入限制：限制小数位数，并可限制最大值
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final Pattern mPattern;
    private final double mMaxValue;

    public DecimalDigitsInputFilter(int digitsAfterDecimal, double maxValue) {
        // With 2 decimal places, "12.3" and "12." pass, while "12.345" and ".5" fail because at
        // least one digit must come before the point.
        mPattern = Pattern.compile(String.format(Locale.ROOT, "[0-9]+(\\.[0-9]{0,%d})?", digitsAfterDecimal));
        mMaxValue = maxValue;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        String destStr = dest.toString();
        // The check runs on the text as it would look after the edit, not just on the inserted
        // characters.
        String resultStr = destStr.substring(0, dstart) + source.subSequence(start, end) + destStr.substring(dend);


        Matcher matcher = mPattern.matcher(resultStr);
        if (!matcher.matches()) {
            // Returning "" discards the edit, while returning null below accepts the source
            // unchanged, as InputFilter defines.
            return "";
        }

        // A negative maxValue turns off the upper bound; with 100, the text "100.5" is rejected.
        if (mMaxValue >= 0 && Double.parseDouble(resultStr) > mMaxValue) {
            return "";
        }

        return null;
    }
}
