/*
 * Reserves a divider_layout-high gap below every RecyclerView item and fills it with the
 * container_divider color in onDraw.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;

public class ItemDecorationDefault extends RecyclerView.ItemDecoration {

    private final int postDivider;
    private final Paint paint;

    public ItemDecorationDefault(Context context) {
        this.postDivider = context.getResources()
                .getDimensionPixelSize(R.dimen.divider_layout);

        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.container_divider));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
            @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Only the bottom gets space, and onDraw paints exactly this height so the bar fills the
        // gap.
        outRect.set(0, 0, 0, postDivider);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Children with no adapter position are skipped, matching getItemOffsets.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            int right = child.getRight();
            int bottom = child.getBottom();
            // The bar spans from x 0 to the child's right edge, directly under its bottom; e.g. a
            // bottom of 200 and an 8 px divider fill 200 to 208.
            c.drawRect(0, bottom, right, bottom + postDivider, paint);
        }
    }
}
