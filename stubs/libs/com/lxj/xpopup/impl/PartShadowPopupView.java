package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Stand-in for XPopup's PartShadowPopupView (not served by any registry): a popup whose layout
 * spans the window's width right below the builder's atView; only the part of the screen below
 * that view is dimmed, and a touch anywhere outside the layout counts as outside (see
 * BasePopupView).
 */
public class PartShadowPopupView extends BasePopupView {
    public PartShadowPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected LayoutParams getContentLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View anchor = popupInfo == null ? null : popupInfo.atView;
        if (anchor == null) {
            return;
        }
        int[] anchorLoc = new int[2];
        int[] ownLoc = new int[2];
        anchor.getLocationInWindow(anchorLoc);
        getLocationInWindow(ownLoc);
        int y = anchorLoc[1] - ownLoc[1] + anchor.getHeight();
        contentContainer.setTranslationY(y);
        if (shadowTop != y) {
            shadowTop = y;
            invalidate();
        }
    }

    @Override
    protected void onKeyboardHeightChanged(int imeHeight) {
        // Stays below its view.
    }
}
