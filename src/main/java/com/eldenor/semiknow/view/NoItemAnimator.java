/*
 * Turns off RecyclerView item animations by finishing each one on the spot: every add, remove,
 * move and change callback reports its holder finished at once and returns false, so no pending
 * animation is ever queued for runPendingAnimations, and isRunning always reports false.
 */
package com.eldenor.semiknow.view;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * 禁用 RecyclerView 动画
 */
public class NoItemAnimator extends SimpleItemAnimator {

    @Override
    public void runPendingAnimations() {
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Reporting finished before returning lets RecyclerView carry on with the holder right
        // away; returning false says no animation was queued.
        dispatchRemoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        dispatchAddFinished(holder);
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, ItemHolderInfo preInfo, ItemHolderInfo postInfo) {
        // The boolean marks which holder is the old one; both holders are reported so neither is
        // left pending.
        dispatchChangeFinished(oldHolder, true);
        dispatchChangeFinished(newHolder, false);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        dispatchChangeFinished(oldHolder, true);
        dispatchChangeFinished(newHolder, false);
        return false;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
    }

    @Override
    public void endAnimations() {
    }

    @Override
    public boolean isRunning() {
        return false; // 确保动画从未运行
    }
}
