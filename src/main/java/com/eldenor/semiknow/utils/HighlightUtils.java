/*
 * Shows text in a TextView with the first occurrence of a keyword colored from a color resource
 * id. A null view does nothing, and empty text, an empty keyword or no match show the text
 * unstyled.
 */
package com.eldenor.semiknow.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.core.content.ContextCompat;

public class HighlightUtils {
    // 高亮 TextView 的关键词
    public static void highlightText(AppCompatTextView textView, String originalText, String keyword, int highlightColorId) {
        if (textView == null || TextUtils.isEmpty(originalText) || TextUtils.isEmpty(keyword)) {
            if (textView != null) {
                textView.setText(originalText); // 如果关键词为空，直接显示原文本
            }
            return;
        }
        // 找到关键词的起始位置
        int startIndex = originalText.indexOf(keyword);
        int endIndex = startIndex + keyword.length();
        // indexOf is case-sensitive and finds only the first match, so keyword "ab" in "abcab"
        // colors offsets 0 to 2 only.
        if (startIndex < 0 || endIndex > originalText.length()) {
            textView.setText(originalText); // 如果没找到关键词，直接显示原文本
            return;
        }
        // 创建 SpannableString
        SpannableString spannable = new SpannableString(originalText);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(textView.getContext(), highlightColorId)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }
}
