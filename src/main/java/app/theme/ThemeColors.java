/*
 * Turns theme attributes into colors and mixes colors for the UI. Lookups go through
 * MaterialAttributes to a TypedValue, and resolveTypedColor then reads either the referenced color
 * resource or the inline color data. resolveColorByName, resolveViewColor and blendViewColors
 * throw when the attribute is absent. resolveAttrColor returns null instead, and the OrDefault
 * methods fall back to the caller's color.
 */
package app.theme;

import androidx.core.graphics.ColorUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.resources.MaterialAttributes;

import androidx.core.content.ContextCompat;

public abstract class ThemeColors {
    /**
     * Scales the color's own alpha rather than replacing it. A color with alpha 128 and an alpha
     * argument of 128 gives 128*128/255 = 64, with integer division rounding down.
     */
    public static int withAlpha(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alpha) / 255);
    }

    public static int resolveColorOrDefault(Context context, int attrResId, int defaultColor) {
        Integer argb = resolveAttrColor(context, attrResId);
        return argb != null ? argb : defaultColor;
    }

    public static int resolveColorByName(Context context, int attrResId, String errorMessageComponent) {
        return resolveTypedColor(context, MaterialAttributes.resolveTypedValueOrThrow(context, attrResId, errorMessageComponent));
    }

    public static int resolveViewColor(View view, int attrResId) {
        return resolveTypedColor(view.getContext(), MaterialAttributes.resolveTypedValueOrThrow(view, attrResId));
    }

    /**
     * Unlike resolveViewColor, this never throws for a missing attribute; it returns defaultColor
     * instead.
     */
    public static int resolveViewColorOrDefault(View view, int attrResId, int defaultColor) {
        return resolveColorOrDefault(view.getContext(), attrResId, defaultColor);
    }

    public static Integer resolveAttrColor(Context context, int attrResId) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attrResId);
        if (typedValue != null) {
            return resolveTypedColor(context, typedValue);
        }
        return null;
    }

    public static ColorStateList resolveColorStateList(Context context, int attrResId) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attrResId);
        if (typedValue == null) {
            return null;
        }
        // A referenced resource is loaded as a full state list. Otherwise a nonzero inline color
        // becomes a one-state list, and an inline value of 0 yields null, as an absent attribute
        // does.
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColorStateList(context, typedValue.resourceId);
        }
        if (typedValue.data != 0) {
            return ColorStateList.valueOf(typedValue.data);
        }
        return null;
    }

    public static boolean isLightColor(int color) {
        // Transparent is never treated as light; any other color's luminance must be strictly
        // above 0.5.
        return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5;
    }

    public static int compositeColors(int foreground, int background) {
        return ColorUtils.compositeColors(background, foreground);
    }

    public static int blendWithAlpha(int color, int backgroundColor, float alpha) {
        // Only the background's alpha is scaled before it is composited with color. For example,
        // alpha 255 and factor 0.4 give Math.round(102.0) = 102.
        return compositeColors(
                color,
                ColorUtils.setAlphaComponent(backgroundColor, Math.round(Color.alpha(backgroundColor) * alpha))
        );
    }

    public static int blendViewColors(View view, int foregroundAttr, int backgroundAttr, float alpha) {
        return blendWithAlpha(
                resolveViewColor(view, foregroundAttr),
                resolveViewColor(view, backgroundAttr),
                alpha
        );
    }

    public static int resolveTypedColor(Context context, TypedValue typedValue) {
        // A nonzero resourceId means the attribute points at a color resource, which must be
        // looked up; otherwise data already holds the ARGB value.
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColor(context, typedValue.resourceId);
        }
        return typedValue.data;
    }
}
