/*
 * Sets the height of the first child of the activity's content frame from the window's visible
 * frame on every global layout pass. When more than a quarter of the root height is hidden, the
 * child is sized to end at the visible bottom plus barsHeight; otherwise it goes back to
 * MATCH_PARENT. assistActivity attaches the listener, and release removes it.
 */
package com.eldenor.semiknow.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 沉浸式页面中 adjustResize 不起作用：键盘弹出时按可见区域调整内容高度
 */
public class AndroidBug5497Workaround {

    private final View childView;
    // 系统栏高度（状态栏 + 导航栏），内容延伸到系统栏下方
    private final int barsHeight;
    /**
     * Kept as a field because each method reference creates a new object, and release must remove
     * the same instance that was added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener listener = this::possiblyResizeChildOfContent;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity, int barsHeight) {
        this.barsHeight = barsHeight;
        FrameLayout content = activity.findViewById(android.R.id.content);
        childView = content.getChildAt(0);
        if (childView != null) {
            childView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }
    }

    public static AndroidBug5497Workaround assistActivity(Activity activity, int barsHeight) {
        return new AndroidBug5497Workaround(activity, barsHeight);
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childView.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // requestLayout causes another layout pass and another callback, so returning on an
        // unchanged height is what stops the loop.
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        int fullHeight = childView.getRootView().getHeight();
        ViewGroup.LayoutParams params = childView.getLayoutParams();
        // With a root of 2400 px and 1400 px visible, 1000 px is hidden, which is more than 600,
        // so the keyboard branch runs. With 2300 px visible, only 100 px is hidden and the height
        // returns to MATCH_PARENT.
        if (fullHeight - usableHeightNow > fullHeight / 4) {
            // 键盘弹出：内容底部对齐键盘顶部
            params.height = usableHeightNow + barsHeight;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        childView.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }

    public void release() {
        if (childView != null) {
            childView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
}
