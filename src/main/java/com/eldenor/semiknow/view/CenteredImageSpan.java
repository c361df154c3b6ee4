/*
 * An ImageSpan that scales its drawable to scaleRatio times the text height and centres it
 * vertically on the text. getSize computes the scaled size, sets the drawable bounds, widens the
 * line metrics and returns the width. draw then relies on those bounds to shift the drawable. The
 * drawable is held through a weak reference and fetched again from getDrawable when it is cleared.
 * performClick forwards to the listener only when the span is clickable.
 */
package com.eldenor.semiknow.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 描述：与文字垂直居中的图片span，支持缩放和点击
 */

public class CenteredImageSpan extends ImageSpan {
    private WeakReference<Drawable> mDrawableRef;
    private final float scaleRatio;
    private final boolean clickable;
    private final View.OnClickListener clickListener;

    public CenteredImageSpan(Drawable d) {
        this(d, 1f, false, null);
    }

    private Drawable getCachedDrawable() {
        Drawable drawable = (mDrawableRef != null) ? mDrawableRef.get() : null;
        if (drawable == null) {
            drawable = getDrawable();
            if (drawable != null) {
                mDrawableRef = new WeakReference<>(drawable);
            }
        }
        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getCachedDrawable();
        Rect rect = drawable.getBounds();

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Baseline plus descent minus half the text height is the text centre; subtracting half
        // the image height gives the image top. Example: y 100, ascent -16, descent 4 and image
        // height 30 give 79.
        int transY = y + fm.descent - (fm.descent - fm.ascent) / 2 - rect.height() / 2;

        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fmi) {
        Drawable drawable = getCachedDrawable();
        Paint.FontMetricsInt textFm = paint.getFontMetricsInt();
        int textHeight = textFm.descent - textFm.ascent;

        int imgWidth = drawable.getIntrinsicWidth();
        int imgHeight = drawable.getIntrinsicHeight();

        // 防止 drawable 尺寸为 0
        if (imgWidth <= 0 || imgHeight <= 0) {
            imgWidth = 1;
            imgHeight = 1;
        }

        // 计算缩放后的尺寸
        int targetHeight = (int) (textHeight * scaleRatio);
        // Example: textHeight 20 and ratio 1.5 give 30; a 64x32 image then becomes 60 wide.
        int targetWidth = (int) (imgWidth * ((float) targetHeight / imgHeight));

        // 更新显示区域
        drawable.setBounds(0, 0, targetWidth, targetHeight);

        // 更新字体高度信息（让 SpannableString 占用空间一致）
        if (fmi != null) {
            // Relative to the baseline: ascent -16 and height 20 give centre -6, and a 30 px image
            // sets ascent -21 and descent 9, so the line grows to fit it.
            int fontCenter = textFm.ascent + (textHeight / 2);
            int halfSpan = targetHeight / 2;
            fmi.top = fmi.ascent = fontCenter - halfSpan;
            fmi.bottom = fmi.descent = fontCenter + halfSpan;
        }

        return targetWidth;
    }

    public CenteredImageSpan(Drawable d, float scaleRatio) {
        this(d, scaleRatio, false, null);
    }

    public CenteredImageSpan(Drawable d, float scaleRatio, boolean clickable, View.OnClickListener listener) {
        super(d, DynamicDrawableSpan.ALIGN_BOTTOM);
        // A zero or negative ratio falls back to 1, the unscaled text height.
        this.scaleRatio = (scaleRatio <= 0) ? 1f : scaleRatio;
        this.clickable = clickable;
        this.clickListener = listener;
    }

    public void performClick(View view) {
        if (clickable && clickListener != null) {
            clickListener.onClick(view);
        }
    }
}
