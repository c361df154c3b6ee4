/*
 * Forces every line the span covers to a fixed pixel height by resizing the font metrics in
 * chooseHeight; CourseView uses it on blank lines to get spacer gaps of a set size.
 */
package com.eldenor.semiknow.view;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public class CustomLineSpacingSpan implements LineHeightSpan {

    private final int lineHeight;

    public CustomLineSpacingSpan(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartvertical, int v, Paint.FontMetricsInt fm) {
        if (fm != null) {
            int originHeight = fm.descent - fm.ascent;

            // add line height
            int extra = lineHeight - originHeight;

            // The difference is split across descent and ascent. For example, a 20-pixel line
            // shrinking to 9 gives extra -11, descent -5 and ascent +6. Top and bottom are made
            // equal to ascent and descent so no extra leading is added.
            if (extra != 0) {
                fm.descent += extra / 2;
                fm.ascent -= extra - extra / 2;
                fm.top = fm.ascent;
                fm.bottom = fm.descent;
            }
        }
    }
}
