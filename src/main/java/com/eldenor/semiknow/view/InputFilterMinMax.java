/*
 * An InputFilter that allows an edit only when the resulting text is empty or is an integer inside
 * the configured range.
 */
package com.eldenor.semiknow.view;

import android.text.InputFilter;
import android.text.Spanned;

import com.eldenor.semiknow.utils.LogUtils;

public class InputFilterMinMax implements InputFilter {
    private static final String TAG = "CXC_InputFilterMinMax";

    private final int min;
    private final int max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    private boolean isInRange(int rangeStart, int rangeEnd, int value) {
        // Accepts the bounds in either order: min 10 with max 1 still tests 1 to 10, both ends
        // inclusive.
        return rangeEnd > rangeStart ? value >= rangeStart && value <= rangeEnd : value >= rangeEnd && value <= rangeStart;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Build the text as it would be after the edit
            String string = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
            // An empty result is accepted so that the field can be cleared.
            if (string.isEmpty()) {
                return null;
            }
            int input;
            if (string.length() > 1 && string.startsWith("0")) {
                input = Integer.parseInt(String.valueOf(Integer.parseInt(string)));
            } else {
                input = Integer.parseInt(string);
            }
            if (isInRange(min, max, input)) {
                return null;
            }
        } catch (NumberFormatException e) {
            LogUtils.d(TAG, "NumberFormatException: " + e.getMessage());
        }
        // Returning the empty string drops the inserted text; e.g. with a range of 1 to 100,
        // typing 5 after "10" gives 105 and is blocked, as is any non-numeric or overflowing text.
        return "";
    }
}
