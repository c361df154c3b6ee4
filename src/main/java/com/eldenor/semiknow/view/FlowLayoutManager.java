/*
 * Lays RecyclerView items out left to right and wraps to a new row when the next item would pass
 * the parent's width. Each row is as tall as its tallest item. Every item is laid out in a single
 * pass, with no scrolling or recycling by position.
 */
package com.eldenor.semiknow.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class FlowLayoutManager extends RecyclerView.LayoutManager {

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Items default to wrap_content in both directions.
        return new RecyclerView.LayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Auto-measure lets a wrap_content RecyclerView size itself from the layout this manager
        // produces.
        return true;
    }

    @Override
    public void onLayoutChildren(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
        // All current children are scrapped first, so every pass lays out each item again from
        // position zero.
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        int currentLineWidth = 0;
        int currentLineHeight = 0;
        int offsetY = 0;

        for (int i = 0; i < count; i++) {
            View child = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            addView(child);
            measureChildWithMargins(child, 0, 0);

            int childWidth = getDecoratedMeasuredWidth(child) + params.leftMargin + params.rightMargin;
            int childHeight = getDecoratedMeasuredHeight(child) + params.topMargin + params.bottomMargin;

            // For example, with a width of 300 and items 120 wide, the first two sit at x 0 and
            // 120. The third would end at 360, so it wraps to x 0 on the next row.
            if (currentLineWidth + childWidth > getWidth()) {
                // If nothing has set a row height yet, the wrapping item's own height is used as
                // the distance to move down.
                if (currentLineHeight == 0) currentLineHeight = childHeight;
                offsetY += currentLineHeight;
                layoutDecorated(child,
                        params.leftMargin,
                        offsetY + params.topMargin,
                        childWidth - params.rightMargin,
                        offsetY + childHeight - params.bottomMargin);
                currentLineWidth = childWidth;
                currentLineHeight = childHeight;
            } else {
                layoutDecorated(child,
                        currentLineWidth + params.leftMargin,
                        offsetY + params.topMargin,
                        currentLineWidth + childWidth - params.rightMargin,
                        offsetY + childHeight - params.bottomMargin);
                currentLineWidth += childWidth;
                currentLineHeight = Math.max(currentLineHeight, childHeight);
            }
        }
    }


}
