/*
 * A LinearLayoutManager whose layout pass catches and logs IndexOutOfBoundsException instead of
 * letting it propagate.
 */
package com.eldenor.semiknow.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.utils.LogUtils;

public class IndexOutLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = "CXC_LinearLayoutManager";

    public IndexOutLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // When that exception is thrown, this layout pass ends early and the exception is
            // logged; other exception types still propagate.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(TAG, "IndexOutOfBoundsException: " + e.getMessage());
        }
    }
}
