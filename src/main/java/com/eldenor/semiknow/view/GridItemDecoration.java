/*
 * Spaces a RecyclerView grid evenly: the constructor derives one gap width from the screen width
 * once, and getItemOffsets splits that gap between neighbouring columns.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int columnSpace;
    private final Context context;

    public GridItemDecoration(Context context, int spanCount, int cardWidth, int outPadding) {
        this.context = context;
        this.spanCount = spanCount;
        this.columnSpace = getSpace(cardWidth, outPadding);
    }

    private int getSpace(int cardWidth, int outPadding) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // The width left after the padding and the cards is shared by spanCount - 1 gaps, so
        // spanCount must be at least 2; e.g. a 1080 px screen, padding 30, cards 300 and 3 columns
        // give (1080 - 60 - 900) / 2 = 60.
        return (screenWidth - outPadding * 2 - cardWidth * spanCount) / (spanCount - 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
            @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // With a gap of 60 and 3 columns, columns 0, 1 and 2 get left/right insets of 0/40, 20/20
        // and 40/0, so each item gives up 40 px and the facing sides of neighbours add up to 60.
        outRect.left = column * columnSpace / spanCount;
        outRect.right = columnSpace - (column + 1) * columnSpace / spanCount;
        outRect.top = columnSpace;
    }
}
