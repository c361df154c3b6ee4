/*
 * A LinkMovementMethod that fires a ClickableSpan only on a short press. It times each touch from
 * down to up. When the release lands on a span, it clicks that span if the press lasted under 500
 * ms and consumes the event either way.
 */
package com.eldenor.semiknow.view;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class NoClickOnLongPressMovementMethod extends LinkMovementMethod {
    private static final int LONG_PRESS_THRESHOLD = 500;  // 长按阈值
    private long pressStartTime;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // 记录按下的时间
        if (action == MotionEvent.ACTION_DOWN) {
            pressStartTime = System.currentTimeMillis();
        }

        if (action == MotionEvent.ACTION_UP) {
            long pressDuration = System.currentTimeMillis() - pressStartTime;
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing the padding and adding
            // the scroll offset, so the offset lookup hits the right character.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // 获取可点击的span位置
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length > 0) {
                // E.g. a 300 ms press clicks the first span found, while a 700 ms press clicks
                // nothing.
                if (pressDuration < LONG_PRESS_THRESHOLD) {
                    // 如果是短按，则触发点击
                    link[0].onClick(widget);
                }
                // 无论是短按还是长按，都不触发长按行为
                return true;
            }
        }

        // 默认处理其他事件
        return super.onTouchEvent(widget, buffer, event);
    }
}
