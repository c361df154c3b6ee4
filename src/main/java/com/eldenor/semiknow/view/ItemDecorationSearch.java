/*
 * Draws dividers for a RecyclerView that mixes view types. Items of type 0 get a thin divider
 * inset from both sides, types accepted by isTitleType get none, and every other type gets a
 * thicker full-width one. getItemOffsets reserves the space, and onDraw repeats the same decision
 * for each visible child to paint into it, so the two methods must stay in step.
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

public class ItemDecorationSearch extends RecyclerView.ItemDecoration {

    /**
     * The height below items that are neither type 0 nor a title type.
     */
    private final int postDivider;
    /**
     * The height below type-0 items, drawn inset by userMargin on each side.
     */
    private final int userDivider;
    private final int userMargin;
    private final Paint paint;

    public ItemDecorationSearch(Context context) {
        this.postDivider = context.getResources()
                .getDimensionPixelSize(R.dimen.divider_layout);
        this.userDivider = context.getResources()
                .getDimensionPixelSize(R.dimen.divider);
        this.userMargin = context.getResources()
                .getDimensionPixelSize(R.dimen.post_margin);

        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.container_divider));
    }

    private boolean isTitleType(int type) {
        return type == 11
                || type == 22
                || type == 33;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
            @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        int type = adapter.getItemViewType(position);
        // A type-0 item gets its divider unless the next item is a title type; the last item
        // always gets one because there is no next item to check.
        if (type == 0) {
            if (position + 1 >= adapter.getItemCount()) {
                outRect.set(0, 0, 0, userDivider);
            } else {
                int nextType = adapter.getItemViewType(position + 1);
                // When the next item is a title type, outRect is left as RecyclerView passed it
                // in, so no gap is reserved.
                if (!isTitleType(nextType)) {
                    outRect.set(0, 0, 0, userDivider);
                }
            }
        } else {
            if (isTitleType(type)) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, postDivider);
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // The adapter is read for each child; with no adapter set, no dividers are drawn.
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (adapter == null) {
                continue;
            }
            int type = adapter.getItemViewType(position);
            if (type == 0) {
                if (position + 1 >= adapter.getItemCount()) {
                    // Inset by userMargin on both sides; e.g. a margin of 16 and a child right
                    // edge of 1080 paint from 16 to 1064.
                    int right = child.getRight() - userMargin;
                    int bottom = child.getBottom();
                    c.drawRect(userMargin, bottom, right, bottom + userDivider, paint);
                    continue;
                }
                int nextType = adapter.getItemViewType(position + 1);
                if (isTitleType(nextType)) {
                    continue;
                }
                int right = child.getRight() - userMargin;
                int bottom = child.getBottom();
                c.drawRect(userMargin, bottom, right, bottom + userDivider, paint);
            } else {
                if (isTitleType(type)) {
                    // A zero-size rect, so nothing visible is drawn for title types, matching
                    // their zero offset.
                    c.drawRect(0, 0, 0, 0, paint);
                } else {
                    int right = child.getRight();
                    int bottom = child.getBottom();
                    // A full-width bar under the item, postDivider pixels high.
                    c.drawRect(0, bottom, right, bottom + postDivider, paint);
                }
            }
        }
    }
}
