package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Stand-in for XPopup's AttachPopupView (not served by any registry): a popup whose layout sits
 * right below the builder's atView (or right above it when isShowUpToTarget()), its start edge at
 * the view's start, moved by offsetY (see BasePopupView). Without atView it sits in the middle.
 */
public class AttachPopupView extends BasePopupView {
    public AttachPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected LayoutParams getContentLayoutParams() {
        View anchor = popupInfo == null ? null : popupInfo.atView;
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                anchor == null ? Gravity.CENTER : Gravity.TOP | Gravity.START);
    }

    /**
     * Whether the popup goes above its view. By default: with positionByWindowCenter when the view
     * is in the lower half of the window, else when there is no room below but more room above.
     */
    protected boolean isShowUpToTarget() {
        View anchor = popupInfo == null ? null : popupInfo.atView;
        if (anchor == null) {
            return false;
        }
        int[] loc = anchorLocation(anchor);
        if (popupInfo.positionByWindowCenter) {
            return loc[1] + anchor.getHeight() / 2 > getHeight() / 2;
        }
        int below = getHeight() - loc[1] - anchor.getHeight();
        return below < contentContainer.getHeight() && loc[1] > below;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View anchor = popupInfo == null ? null : popupInfo.atView;
        if (anchor == null) {
            return;
        }
        int[] loc = anchorLocation(anchor);
        int width = contentContainer.getWidth();
        int x = loc[0];
        if (x + width > getWidth()) {
            x = Math.max(0, loc[0] + anchor.getWidth() - width);
        }
        int y = isShowUpToTarget()
                ? loc[1] - contentContainer.getHeight() - popupInfo.offsetY
                : loc[1] + anchor.getHeight() + popupInfo.offsetY;
        contentContainer.setTranslationX(x);
        contentContainer.setTranslationY(y);
    }

    @Override
    protected void onKeyboardHeightChanged(int imeHeight) {
        // Stays next to its view.
    }

    /** The view's top-left corner in this overlay's coordinates. */
    private int[] anchorLocation(View anchor) {
        int[] anchorLoc = new int[2];
        int[] ownLoc = new int[2];
        anchor.getLocationInWindow(anchorLoc);
        getLocationInWindow(ownLoc);
        return new int[]{anchorLoc[0] - ownLoc[0], anchorLoc[1] - ownLoc[1]};
    }
}
