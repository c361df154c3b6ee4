/*
 * Builds text for a TextView that collapses to a set number of lines, with a clickable action
 * label and icon appended. build lays the full text out using the view's paint, width and line
 * spacing, then cuts it so the lines and the action fit. attachClickableSpan colors the label and
 * sends taps to the callback, and appendImageSpan draws the icon over the trailing space. The
 * helper keeps no state, so switching states means calling build again with the other expanded
 * value.
 */
package com.eldenor.semiknow.utils;

import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.view.SpanClickTextView;

import androidx.core.content.ContextCompat;

public class ExpandableTextHelper {

    public interface ExpandToggleCallback {
        void onToggle();
    }

    /**
     * 构造可展开/收起的文本
     */
    public static SpannableString build(SpanClickTextView tv, String fullText, boolean expanded, String collapseText, String expandText, int collapsedLines, int linkColor, int collapseIconResId, int expandIconResId, ExpandToggleCallback cb) {
        int width = tv.getWidth();
        // Until the view has a measured width, build reruns from a posted runnable that sets the
        // result on tv, and it keeps retrying while the width stays 0. Meanwhile the caller gets
        // this empty string.
        if (width <= 0) {
            //等待 View 宽度就绪后再计算折叠文本
            tv.post(() -> tv.setText(build(tv, fullText, expanded, collapseText, expandText, collapsedLines, linkColor, collapseIconResId, expandIconResId, cb)));
            return new SpannableString("");
        } else {
            // The trailing space is the character appendImageSpan covers with the icon. The
            // clickable range includes it, so the icon can be tapped too.
            String actionPlain = (expanded ? expandText : collapseText) + " ";
            int iconRes = expanded ? expandIconResId : collapseIconResId;
            if (expanded) {
                // 展开态：全文 + 操作文字
                SpannableStringBuilder ssb = new SpannableStringBuilder(fullText).append(actionPlain);
                attachClickableSpan(ssb, fullText.length(), actionPlain.length(), linkColor, cb);
                appendImageSpan(tv, ssb, iconRes);
                return SpannableString.valueOf(ssb);
            } else {
                TextPaint paint = tv.getPaint();
                StaticLayout layout = StaticLayout.Builder.obtain(fullText, 0, fullText.length(), paint, width).setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(tv.getLineSpacingExtra(), tv.getLineSpacingMultiplier()).build();
                if (layout.getLineCount() <= collapsedLines) {
                    return new SpannableString(fullText);
                } else {
                    // Reserves room for the label plus an icon 1.1 × the text size wide, matching
                    // the size appendImageSpan gives the icon.
                    float actionW = paint.measureText(actionPlain) + (ContextCompat.getDrawable(tv.getContext(), iconRes) != null ? (int) (tv.getTextSize() * 1.1F) : 0);
                    // Needs collapsedLines of at least 1; cut starts at the end of the last
                    // allowed line.
                    int cut = layout.getLineEnd(collapsedLines - 1);

                    // Drops one character at a time until prefix plus action fits in
                    // collapsedLines × width, measured as one unwrapped run. For example, 3 lines
                    // of 600 px give 1800 px, so a 1750 px prefix with a 120 px action is
                    // shortened until the sum is 1800 or less.
                    while (cut > 0 && paint.measureText(fullText.substring(0, cut)) + actionW > (float) (collapsedLines * width)) {
                        --cut;
                    }

                    // trim can drop more characters, so the span offsets use visible.length()
                    // rather than cut.
                    String visible = fullText.substring(0, cut).trim();
                    SpannableStringBuilder ssb = new SpannableStringBuilder(visible).append(actionPlain);
                    attachClickableSpan(ssb, visible.length(), actionPlain.length(), linkColor, cb);
                    appendImageSpan(tv, ssb, iconRes);
                    return SpannableString.valueOf(ssb);
                }
            }
        }
    }

    private static void attachClickableSpan(SpannableStringBuilder ssb, int start, int length, final int normalColor, final ExpandToggleCallback cb) {
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                cb.onToggle();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(normalColor);
                ds.setUnderlineText(false);
            }
        }, start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void appendImageSpan(AppCompatTextView tv, SpannableStringBuilder ssb, int iconResId) {
        Drawable d = ContextCompat.getDrawable(tv.getContext(), iconResId);
        if (d != null) {
            int s = (int) (tv.getTextSize() * 1.1F);
            d.setBounds(0, 0, s, s);
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
            int length = ssb.length();
            ssb.setSpan(span, length - 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
