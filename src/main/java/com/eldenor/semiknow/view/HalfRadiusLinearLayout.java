/*
 * A LinearLayout whose background is a GradientDrawable built once in init from XML attributes and
 * reshaped on every size change. The attributes give either a two-color gradient or a solid fill,
 * plus an optional stroke. The corner radius is always half the shorter side, which gives pill or
 * circle ends. Every constructor routes through init, so the drawable exists before onSizeChanged
 * uses it. setGradient later replaces the colors on the same drawable.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.utils.LogUtils;

public class HalfRadiusLinearLayout extends LinearLayout {
    private static final String TAG = "CXC_HalfRadiusLinearLayout";

    /**
     * The single background drawable owned by this view; init creates it, onSizeChanged rounds it
     * and setGradient recolors it.
     */
    private GradientDrawable backgroundDrawable;

    public HalfRadiusLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public HalfRadiusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HalfRadiusLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Maps the gradientOrientation attribute to a direction, stepping the start edge clockwise
     * from the top: 0 top, 1 top-right, 2 right, 3 bottom-right, 4 bottom, 5 bottom-left, 6 left,
     * 7 top-left; any other value falls back to TOP_BOTTOM.
     */
    private Orientation getOrientationByIndex(int index) {
        Orientation orientation;
        switch (index) {
            case 1:
                orientation = Orientation.TR_BL;
                break;
            case 2:
                orientation = Orientation.RIGHT_LEFT;
                break;
            case 3:
                orientation = Orientation.BR_TL;
                break;
            case 4:
                orientation = Orientation.BOTTOM_TOP;
                break;
            case 5:
                orientation = Orientation.BL_TR;
                break;
            case 6:
                orientation = Orientation.LEFT_RIGHT;
                break;
            case 7:
                orientation = Orientation.TL_BR;
                break;
            case 0:
            default:
                orientation = Orientation.TOP_BOTTOM;
                break;
        }

        return orientation;
    }

    private void init(Context context, AttributeSet attrs) {
        backgroundDrawable = new GradientDrawable();
        // Used for every color attribute that is absent and for the exception path.
        int genericThemeColor = ContextCompat.getColor(context, R.color.generic_theme);
        if (attrs != null) {
            // Try-with-resources closes the wrapper when the block exits, whether it succeeds or
            // throws.
            try (RecyclableTypedArray recyclableTypedArray = new RecyclableTypedArray(context
                    .obtainStyledAttributes(attrs, R.styleable.HalfRadiusLinearLayout))) {
                TypedArray typedArray = recyclableTypedArray.getTypedArray();
                boolean isGradient = typedArray
                        .getBoolean(R.styleable.HalfRadiusLinearLayout_linearLayout_isGradient,
                                false);
                if (isGradient) {
                    @ColorInt int startColor = typedArray.getColor(
                            R.styleable.HalfRadiusLinearLayout_linearLayout_gradientColorStart,
                            genericThemeColor);
                    @ColorInt int endColor = typedArray.getColor(
                            R.styleable.HalfRadiusLinearLayout_linearLayout_gradientColorEnd,
                            genericThemeColor);
                    int[] colors = new int[]{startColor, endColor};
                    int orientationIndex = typedArray
                            .getInt(R.styleable.HalfRadiusLinearLayout_linearLayout_gradientOrientation,
                                    0);
                    Orientation orientation = getOrientationByIndex(orientationIndex);
                    backgroundDrawable.setOrientation(orientation);
                    backgroundDrawable.setColors(colors);
                } else {
                    @ColorInt int solidColor = typedArray.getColor(
                            R.styleable.HalfRadiusLinearLayout_linearLayout_solidColor,
                            genericThemeColor);
                    backgroundDrawable.setColor(solidColor);
                }
                // A stroke is added only when strokeColor is present, so strokeWidth alone has no
                // effect; the default width is 1 dp converted to pixels, which is 3 px at density
                // 3.
                if (typedArray.hasValue(
                        R.styleable.HalfRadiusLinearLayout_linearLayout_strokeColor)) {
                    @ColorInt
                    int strokeColor = typedArray
                            .getColor(R.styleable.HalfRadiusLinearLayout_linearLayout_strokeColor,
                                    genericThemeColor);
                    int strokeWidth = typedArray
                            .getDimensionPixelSize(
                                    R.styleable.HalfRadiusLinearLayout_linearLayout_strokeWidth,
                                    (int) TypedValue
                                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                                                    getResources().getDisplayMetrics()));

                    backgroundDrawable.setStroke(strokeWidth, strokeColor);
                }
            } catch (Exception e) {
                backgroundDrawable.setColor(genericThemeColor);
                LogUtils.e(TAG, "Exception: " + e.getMessage());
            }
        }
        setBackground(backgroundDrawable);

        // Clips the children to the background's outline, so content follows the rounded corners
        // set in onSizeChanged.
        setClipToOutline(true);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // E.g. a 300 x 80 view gets radius 40, so its short ends become full semicircles; the
        // eight values are the x and y radii of each of the four corners.
        float minRadius = (float) Math.min(w, h) / 2;

        backgroundDrawable
                .setCornerRadii(new float[]{minRadius, minRadius, minRadius, minRadius, minRadius,
                        minRadius, minRadius, minRadius});
    }

    /**
     * Takes color resource ids, not color ints, and resolves them against the view's context; it
     * always uses a top-to-bottom direction, replacing any orientation set from XML.
     */
    public void setGradient(@ColorRes int startColor, @ColorRes int endColor) {
        backgroundDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        backgroundDrawable.setColors(new int[]{ContextCompat.getColor(getContext(), startColor),
                ContextCompat.getColor(getContext(), endColor)});

        invalidate();
    }
}
