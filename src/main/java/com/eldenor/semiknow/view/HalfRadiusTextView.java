/*
 * A text view with a solid-colored GradientDrawable background whose corner radius is kept at half
 * its shorter side, so it renders as a pill or circle. init takes the fill from the solidColor
 * attribute. It falls back to the theme color when there are no attributes or reading them throws.
 * onSizeChanged then reshapes that same drawable.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.utils.LogUtils;

public class HalfRadiusTextView extends AppCompatTextView {
    private static final String TAG = "CXC_HalfRadiusTextView";

    private GradientDrawable backgroundDrawable;

    public HalfRadiusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public HalfRadiusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HalfRadiusTextView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        backgroundDrawable = new GradientDrawable();
        int genericThemeColor = ContextCompat.getColor(context, R.color.generic_theme);
        if (attrs != null) {
            try (RecyclableTypedArray recyclableTypedArray = new RecyclableTypedArray(context
                    .obtainStyledAttributes(attrs, R.styleable.HalfRadiusTextView))) {
                TypedArray typedArray = recyclableTypedArray.getTypedArray();
                @ColorInt int solidColor = typedArray
                        .getColor(R.styleable.HalfRadiusTextView_textView_solidColor,
                                genericThemeColor);
                backgroundDrawable.setColor(solidColor);
            } catch (Exception e) {
                backgroundDrawable.setColor(genericThemeColor);
                LogUtils.e(TAG, "Exception: " + e.getMessage());
            }
        } else {
            // Without XML attributes, as with the single-argument constructor, the theme color is
            // used.
            backgroundDrawable.setColor(genericThemeColor);
        }

        setBackground(backgroundDrawable);

        // Clips the content to the rounded outline of the background.
        setClipToOutline(true);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is half the shorter side: a 200 x 48 view gets 24 on every corner.
        float minRadius = (float) Math.min(w, h) / 2;

        // Skips reshaping if the drawable has not been created yet.
        if (backgroundDrawable != null) {
            backgroundDrawable
                    .setCornerRadii(new float[]{minRadius, minRadius, minRadius, minRadius,
                            minRadius, minRadius, minRadius, minRadius});
        }
    }

    /**
     * Sets one solid color from a color resource; the top-to-bottom orientation only takes effect
     * if gradient colors are set later.
     */
    public void setGradient(@ColorRes int color) {
        backgroundDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);

        backgroundDrawable.setColor(ContextCompat.getColor(getContext(), color));

        invalidate();
    }
}
