/*
 * A RecyclerView whose own onTouchEvent always returns false, so it does not take over a gesture
 * that starts on empty space. Such a touch goes back to the parent, which lets the outer list item
 * handle it. Taps on children still reach them through normal dispatch.
 */
package com.eldenor.semiknow.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 不处理自身触摸的 RecyclerView：子项仍可点击，空白处的点击交给外层列表项
 */
public class NonTouchRecyclerView extends RecyclerView {

    public NonTouchRecyclerView(@NonNull Context context) {
        super(context);
    }

    public NonTouchRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NonTouchRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false for ACTION_DOWN means this view receives no further events of that
        // gesture in onTouchEvent.
        return false;
    }
}
