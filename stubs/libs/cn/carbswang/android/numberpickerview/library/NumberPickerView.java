/*
 * The stub keeps its value inside minValue..maxValue: setMinValue and setMaxValue pull the other
 * bound and the value along, and setValue clamps. wrap is shared by step and onDraw, so the
 * neighbour rows and the touch steps both go round, from max back to min. onTouchEvent treats a
 * move past the touch slop as a drag and any smaller touch as a tap, judged on release.
 */
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for NumberPickerView (cn.carbswang; not served by any registry): a picker over the
 * values min..max, each shown as its displayed value (or the number itself). It draws the chosen
 * value between its neighbours; dragging moves one value per row and a tap on the upper or lower
 * row moves one step. The values wrap around. The listener hears the user's changes, not setValue.
 */
public class NumberPickerView extends View {
    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private static final int SHOWN_ROWS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float selectedTextSize;
    private final float normalTextSize;
    private final float rowHeight;
    private final int touchSlop;
    private String[] displayedValues;
    private int minValue;
    private int maxValue;
    private int value;
    private OnValueChangeListener listener;
    private float downY;
    private float lastStepY;
    private boolean dragging;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        normalTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDisplayedValues(String[] values) {
        displayedValues = values;
        requestLayout();
        invalidate();
    }

    public void setMinValue(int min) {
        minValue = min;
        if (maxValue < min) maxValue = min;
        if (value < min) value = min;
        invalidate();
    }

    public void setMaxValue(int max) {
        maxValue = max;
        if (minValue > max) minValue = max;
        if (value > max) value = max;
        invalidate();
    }

    /** Shows the given value (kept within min..max); the listener is not called. */
    public void setValue(int newValue) {
        value = Math.max(minValue, Math.min(maxValue, newValue));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    /** The displayed text of the current value. */
    public String getContentByCurrValue() {
        return textOf(value);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private String textOf(int v) {
        int index = v - minValue;
        if (displayedValues != null && index >= 0 && index < displayedValues.length) return displayedValues[index];
        return String.valueOf(v);
    }

    private int wrap(int v) {
        int count = maxValue - minValue + 1;
        return minValue + (((v - minValue) % count) + count) % count;
    }

    private void step(int delta) {
        int old = value;
        int next = wrap(value + delta);
        if (next == old) return;
        value = next;
        invalidate();
        if (listener != null) listener.onValueChange(this, old, next);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(selectedTextSize);
        float widest = 0;
        for (int v = minValue; v <= maxValue; v++) widest = Math.max(widest, paint.measureText(textOf(v)));
        int width = (int) widest + getPaddingLeft() + getPaddingRight() + (int) rowHeight;
        int height = (int) (rowHeight * SHOWN_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        for (int row = -1; row <= 1; row++) {
            boolean selected = row == 0;
            paint.setTextSize(selected ? selectedTextSize : normalTextSize);
            paint.setColor(selected ? 0xFF333333 : 0xFF999999);
            float y = centerY + row * rowHeight - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(textOf(wrap(value + row)), centerX, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastStepY = event.getY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) dragging = true;
                // Dragging down shows the previous value, dragging up the next one.
                while (event.getY() - lastStepY >= rowHeight) {
                    step(-1);
                    lastStepY += rowHeight;
                }
                while (lastStepY - event.getY() >= rowHeight) {
                    step(1);
                    lastStepY -= rowHeight;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (event.getY() < getHeight() / 2f - rowHeight / 2f) step(-1);
                    else if (event.getY() > getHeight() / 2f + rowHeight / 2f) step(1);
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
