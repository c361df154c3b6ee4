/*
 * Renders a view's current drawing into a new ARGB_8888 bitmap of the view's size. A null view, or
 * one with zero width or height, gives null, since createBitmap rejects empty sizes.
 */
package com.eldenor.semiknow.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a laid-out view into a bitmap.
 */
public class ViewBitmapUtils {

    /**
     * 将View绘制为Bitmap。View尚未布局（宽或高为0）时返回null
     */
    public static Bitmap getBitmapFromView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw paints the view at its own origin, whatever its position in the parent.
        view.draw(canvas);
        return bitmap;
    }
}
