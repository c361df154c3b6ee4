/*
 * A WebView that passes each scroll change to one optional listener, giving only the new
 * horizontal and vertical offsets. A later call to setScrollChangeCallback replaces the earlier
 * listener, and passing null stops the reports.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class EnhanceWebView extends WebView {

    public interface OnScrollChangedListener {
        void onScroll(int newX, int newY);
    }

    private OnScrollChangedListener onScrollChangedListener;

    public EnhanceWebView(Context context) {
        super(context);
    }

    @Override
    public void onScrollChanged(int newX, int newY, int oldX, int oldY) {
        // The superclass handles the scroll first, so the listener hears of it only after the view
        // has updated its own state.
        super.onScrollChanged(newX, newY, oldX, oldY);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScroll(newX, newY);
        }
    }

    public void setScrollChangeCallback(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    public EnhanceWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhanceWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
