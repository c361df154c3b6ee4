package com.eldenor.semiknow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class NonTouchSeekBar extends AppCompatSeekBar {
    public NonTouchSeekBar(Context context) {
        super(context);
    }

    public NonTouchSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonTouchSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Touches are not passed to the seek bar, so dragging never moves the thumb. Only the release is
     * passed on, as a click, so click listeners still fire.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
