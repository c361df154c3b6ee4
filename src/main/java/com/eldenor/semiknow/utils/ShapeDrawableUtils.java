package com.eldenor.semiknow.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Builds rectangle backgrounds from colour codes such as "#FCF5E9".
 */
public class ShapeDrawableUtils {

    /**
     * A rectangle filled with solidColor and outlined strokeWidth pixels wide in strokeColor.
     * radius (pixels) rounds all corners; pass a negative radius to use radii instead, eight values
     * for the four corners clockwise from top left. alpha, 0 to 1, applies to the whole shape.
     */
    public static GradientDrawable buildShapeDrawable(String solidColor, String strokeColor, float radius,
                                                      float[] radii, int strokeWidth, float alpha) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor(solidColor));
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, Color.parseColor(strokeColor));
        }
        if (radius >= 0) {
            drawable.setCornerRadius(radius);
        } else if (radii != null) {
            drawable.setCornerRadii(radii);
        }
        drawable.setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
        return drawable;
    }
}
