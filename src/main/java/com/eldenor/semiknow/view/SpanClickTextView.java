/*
 * Lets taps on spans inside the text fire those spans instead of the view's own click.
 * onTouchEvent maps each down or up touch to a character offset and fires the span there only on
 * the up event, trying CenteredImageSpan before ClickableSpan. It sets isSpanClick, and
 * performClick and performLongClick check it to decide whether to run the view's own handling.
 */
package com.eldenor.semiknow.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 功能描述: 可点击span的textview
 */
public class SpanClickTextView extends AppCompatTextView {

    public SpanClickTextView(Context context) {
        super(context);
    }

    public SpanClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpanClickTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * span点击了
     */
    private boolean isSpanClick = true;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (!(text instanceof Spanned)) {
            return false;
        }
        Spanned spanText = (Spanned) text;
        int action = event.getAction();
        // Returning true on the down event keeps the gesture so the up event arrives here; move
        // and cancel fall through to return false.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts view coordinates to layout coordinates, e.g. touch x 100 with 16 px total
            // left padding and no scroll gives 84.
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();
            x += getScrollX();
            y += getScrollY();
            Layout layout = getLayout();
            if (layout == null) {
                return false;
            }
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            CenteredImageSpan[] emoticonSpans = spanText.getSpans(off, off, CenteredImageSpan.class);
            if (emoticonSpans.length > 0) {
                if (action == MotionEvent.ACTION_UP) {
                    emoticonSpans[0].performClick(this);
                    // Set before performClick so the override below returns false and the view's
                    // own click listener is skipped.
                    isSpanClick = true;
                    performClick();
                }
                return true;
            } else {
                // Cleared so that a touch over no span leaves the view's own click handling
                // enabled.
                isSpanClick = false;
                ClickableSpan[] spans = spanText.getSpans(off, off, ClickableSpan.class);
                if (spans != null && spans.length > 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        spans[0].onClick(this);
                        isSpanClick = true;
                        performClick();
                    }
                    return true;
                }
                isSpanClick = false;
            }
        }
        return false;
    }

    @Override
    public boolean performClick() {
        //如果span点击了就不执行textview的点击
        return isSpanClick ? false : super.performClick();
    }

    @Override
    public boolean performLongClick() {
        //长按执行这个
        return isSpanClick ? false : super.performLongClick();
    }
}
