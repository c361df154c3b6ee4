/*
 * Draws a badge on top of the normal radio button rendering: either a plain dot or a rounded pill
 * holding a count. setNumberRemind and showDotRemind pick the mode and invalidate. onSizeChanged
 * caches half the view size, and onDraw uses it to move the origin to the centre and put the badge
 * against the top edge, to the right of centre. Sizes, colours and text size are read from
 * resources once in init.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.eldenor.semiknow.R;

import androidx.core.content.ContextCompat;

/**
 * 描述：RadioButton右上角添加红点
 */

public class BadgeRadioButton extends AppCompatRadioButton {

    private float iconSize;
    private float dotRadius;
    private float textPaddingVertical;
    private float textPaddingHorizontal;
    private Paint mDrawablePaint;
    private RectF rectF;
    private Paint mTextPaint;
    private int number;
    private float halfWidth;
    private float halfHeight;
    private final int DOT = 1, TEXT = 2;
    /**
     * -1 means no badge is drawn. showDotRemind(false) returns here, while setNumberRemind always
     * switches to TEXT.
     */
    private int type = -1;

    public BadgeRadioButton(Context context) {
        super(context);
        init(context);
    }

    public BadgeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BadgeRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        iconSize = context.getResources().getDimension(R.dimen.view_badge_icon_size);
        dotRadius = context.getResources().getDimension(R.dimen.view_badge_dot_radius);
        textPaddingVertical = context.getResources().getDimension(R.dimen.view_badge_text_padding_vertical);
        textPaddingHorizontal = context.getResources().getDimension(R.dimen.view_badge_text_padding_horizontal);

        //画笔初始化
        mDrawablePaint = new Paint();
        mDrawablePaint.setStyle(Paint.Style.FILL);
        mDrawablePaint.setColor(ContextCompat.getColor(getContext(), R.color.radio_circle));
        rectF = new RectF();
        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.white_final));
        mTextPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.view_badge_text_size));
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(halfWidth, halfHeight);
        // Badge centre sits half an icon right of the view centre, capped at the right edge.
        // Example: iconSize 48 in a 40 px wide view gives min(24, 20) = 20.
        float centerX = Math.min(iconSize / 2, halfWidth);
        switch (type) {
            case DOT:
                // With the centre at -(halfHeight - dotRadius), the top of the dot touches the top
                // edge of the view.
                canvas.drawCircle(centerX, -(halfHeight - dotRadius), dotRadius, mDrawablePaint);
                break;
            case TEXT:
                // In TEXT mode a zero or negative count draws no badge, but the button itself was
                // already drawn by super.onDraw.
                if (number <= 0)
                    return;
                String number = (this.number > 99) ? "99+" : String.valueOf(this.number);
                //计算文字尺寸
                Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
                //获取文字宽度
                float textWidth = mTextPaint.measureText(number);
                //获取文字高度
                float textHeight = Math.abs(fontMetrics.ascent - fontMetrics.descent);
                // paddingV is half the pill height. paddingH is never below it, so short text
                // gives a circle. Example: textHeight 20 and vertical padding 2 give 12; textWidth
                // 10 and horizontal padding 4 give 9, so paddingH is 12 and the pill is a 24 px
                // circle.
                float paddingV = textPaddingVertical + textHeight / 2;
                float paddingH = Math.max(paddingV, textWidth / 2 + textPaddingHorizontal);
                // Places the pill so its top touches the top edge of the view.
                float centerY = -(halfHeight - paddingV);
                float left = centerX - paddingH;
                float right = centerX + paddingH;
                float top = centerY - paddingV;
                float bottom = centerY + paddingV;
                rectF.set(left, top, right, bottom);
                // A corner radius equal to half the height makes both ends fully round.
                canvas.drawRoundRect(rectF, paddingV, paddingV, mDrawablePaint);
                //baseline = 中心点 - (ascent + descent) / 2
                float baseline = textHeight / 2 + centerY;
                // Works out to centerY - (ascent + descent) / 2, which centres the glyph box on
                // centerY. Example: ascent -16 and descent 4 give textHeight 20 and a baseline 6
                // px below centerY.
                float baselineDraw = baseline - fontMetrics.descent;
                canvas.drawText(number, centerX, baselineDraw, mTextPaint);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stays 0 until the first layout, so a badge drawn earlier is placed from the top-left
        // corner.
        halfWidth = w / 2.0f;
        halfHeight = h / 2.0f;
    }

    /**
     * A count of 0 or less keeps TEXT mode but hides the badge.
     */
    public void setNumberRemind(int number) {
        type = TEXT;
        this.number = number;
        invalidate();
    }

    public void showDotRemind(boolean show) {
        type = show ? DOT : -1;
        invalidate();
    }
}
