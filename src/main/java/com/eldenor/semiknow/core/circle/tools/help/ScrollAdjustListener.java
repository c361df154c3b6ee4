/*
 * Sizes the bottom spacer so the content has room to scroll past the header image, then scrolls
 * down by the header's height. CircleHelpActivity registers it when three or more cards show, and
 * it removes itself after one run.
 */
package com.eldenor.semiknow.core.circle.tools.help;

import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ScrollAdjustListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final CircleHelpActivity activity;

    public ScrollAdjustListener(CircleHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        int scrollViewHeight = activity.scrollView.getHeight();
        int contentHeight = activity.contentItem.getHeight();
        int headerImageHeight = activity.headerImage.getHeight();

        // 计算底部多余高度
        int bottomSpaceHeight = scrollViewHeight - contentHeight + headerImageHeight;
        // Bottom space is viewport minus content plus header: 1800 - 1600 + 500 gives 700, while
        // 1800 - 2400 + 500 is negative and becomes 0.
        if (bottomSpaceHeight < 0) bottomSpaceHeight = 0;

        // 设置底部留白
        ConstraintLayout.LayoutParams bottomParams = (ConstraintLayout.LayoutParams) activity.spaceBottom.getLayoutParams();
        bottomParams.height = bottomSpaceHeight;
        activity.spaceBottom.setLayoutParams(bottomParams);

        // 顶部留白置为 0
        ConstraintLayout.LayoutParams topParams = (ConstraintLayout.LayoutParams) activity.spaceTop.getLayoutParams();
        topParams.height = 0;
        activity.spaceTop.setLayoutParams(topParams);

        // 滚动越过头图区域
        activity.scrollView.post(() -> activity.scrollView.scrollTo(0, headerImageHeight));

        // 注销监听器
        activity.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
