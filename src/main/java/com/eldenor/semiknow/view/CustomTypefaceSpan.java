/*
 * Applies a given Typeface to text for both drawing and measuring, so the laid-out width matches
 * what is drawn. apply keeps the bold and italic the paint already had: styles that the old
 * typeface has but the new one lacks are faked.
 */
package com.eldenor.semiknow.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;

/**
 * 使用指定字体的 TypefaceSpan
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        apply(ds);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        Typeface old = paint.getTypeface();
        // A paint without a typeface counts as NORMAL, so nothing is faked.
        int oldStyle = old == null ? Typeface.NORMAL : old.getStyle();
        // 保留原有的粗体/斜体
        int fake = oldStyle & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) paint.setFakeBoldText(true);
        if ((fake & Typeface.ITALIC) != 0) paint.setTextSkewX(-0.25f);
        paint.setTypeface(typeface);
    }
}
