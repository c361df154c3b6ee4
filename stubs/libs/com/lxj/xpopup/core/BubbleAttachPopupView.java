package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;

/**
 * Stand-in for XPopup's BubbleAttachPopupView (not served by any registry): an AttachPopupView
 * whose layout sits on a rounded bubble of a settable colour (white by default); it draws no
 * arrow.
 */
public class BubbleAttachPopupView extends AttachPopupView {
    private final GradientDrawable bubble = new GradientDrawable();

    public BubbleAttachPopupView(@NonNull Context context) {
        super(context);
        bubble.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        bubble.setColor(Color.WHITE);
        contentContainer.setBackground(bubble);
    }

    public BubbleAttachPopupView setBubbleBgColor(int color) {
        bubble.setColor(color);
        contentContainer.invalidate();
        return this;
    }
}
