package com.eldenor.semiknow.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择弹窗：年、月、日三列滚轮，确定后回调所选日期
 */
public class TimePickerPopup extends PopupBottomPaddingView {
    /**
     * How far the range reaches when a bound is not given: setDefaultDateRange(true) picks from
     * PAST_YEARS years ago up to today (e.g. a birthday), false from today up to FUTURE_YEARS
     * years ahead (e.g. a deadline); an open bound of setDefaultDateRange(start, end) reaches
     * PAST_YEARS back or FUTURE_YEARS ahead.
     */
    private static final int PAST_YEARS = 100;
    private static final int FUTURE_YEARS = 10;

    private Calendar defaultDate;
    private Calendar startDate;
    private Calendar endDate;
    private boolean cyclic;
    private TimePickerListener timePickerListener;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public TimePickerPopup(@NonNull Context context) {
        super(context);
    }

    /** The date the wheels open on; it is not changed by the popup. */
    public TimePickerPopup setDefaultDate(Calendar date) {
        this.defaultDate = date;
        return this;
    }

    /** true: dates up to today only; false: dates from today on. */
    public TimePickerPopup setDefaultDateRange(boolean untilToday) {
        Calendar today = Calendar.getInstance();
        if (untilToday) {
            this.startDate = null;
            this.endDate = today;
        } else {
            this.startDate = today;
            this.endDate = null;
        }
        return this;
    }

    /** The first and last date that can be picked; null leaves that side open. */
    public TimePickerPopup setDefaultDateRange(Calendar start, Calendar end) {
        this.startDate = start;
        this.endDate = end;
        return this;
    }

    /** Whether the wheels wrap around from their last value to their first. */
    public TimePickerPopup setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    public TimePickerPopup setTimePickerListener(TimePickerListener listener) {
        this.timePickerListener = listener;
        return this;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.view_pop_time_picker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatTextView cancelView = findViewById(R.id.cancel_time_picker_pop);
        AppCompatTextView confirmView = findViewById(R.id.confirm_time_picker_pop);
        yearPicker = findViewById(R.id.year_time_picker_pop);
        monthPicker = findViewById(R.id.month_time_picker_pop);
        dayPicker = findViewById(R.id.day_time_picker_pop);

        yearPicker.setFormatter(value -> value + "年");
        monthPicker.setFormatter(value -> value + "月");
        dayPicker.setFormatter(value -> value + "日");

        Calendar start = getStart();
        Calendar end = getEnd();
        Calendar current = defaultDate == null ? Calendar.getInstance() : (Calendar) defaultDate.clone();
        if (current.before(start)) {
            current = (Calendar) start.clone();
        } else if (current.after(end)) {
            current = (Calendar) end.clone();
        }
        yearPicker.setMinValue(start.get(Calendar.YEAR));
        yearPicker.setMaxValue(end.get(Calendar.YEAR));
        yearPicker.setValue(current.get(Calendar.YEAR));
        updateMonths(current.get(Calendar.MONTH) + 1);
        updateDays(current.get(Calendar.DAY_OF_MONTH));

        NumberPicker.OnValueChangeListener changeListener = (picker, oldVal, newVal) -> {
            if (picker == yearPicker) {
                updateMonths(monthPicker.getValue());
            }
            if (picker != dayPicker) {
                updateDays(dayPicker.getValue());
            }
            if (timePickerListener != null) {
                timePickerListener.onTimeChanged(getSelectedDate());
            }
        };
        yearPicker.setOnValueChangedListener(changeListener);
        monthPicker.setOnValueChangedListener(changeListener);
        dayPicker.setOnValueChangedListener(changeListener);

        cancelView.setOnClickListener(v -> {
            if (timePickerListener != null) {
                timePickerListener.onCancel();
            }
            dismiss();
        });
        confirmView.setOnClickListener(v -> {
            if (timePickerListener != null) {
                timePickerListener.onTimeConfirm(getSelectedDate(), v);
            }
            dismiss();
        });
    }

    private Calendar getStart() {
        if (startDate != null) {
            return startDate;
        }
        Calendar start = Calendar.getInstance();
        start.add(Calendar.YEAR, -PAST_YEARS);
        start.set(Calendar.MONTH, Calendar.JANUARY);
        start.set(Calendar.DAY_OF_MONTH, 1);
        return start;
    }

    private Calendar getEnd() {
        if (endDate != null) {
            return endDate;
        }
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, FUTURE_YEARS);
        end.set(Calendar.MONTH, Calendar.DECEMBER);
        end.set(Calendar.DAY_OF_MONTH, 31);
        return end;
    }

    /** Months of the chosen year that lie in the range; keeps the wished month where it can. */
    private void updateMonths(int wished) {
        int year = yearPicker.getValue();
        Calendar start = getStart();
        Calendar end = getEnd();
        int min = year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
        int max = year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
        setRange(monthPicker, min, max, wished);
    }

    /** Days of the chosen month that lie in the range; keeps the wished day where it can. */
    private void updateDays(int wished) {
        int year = yearPicker.getValue();
        int month = monthPicker.getValue();
        Calendar start = getStart();
        Calendar end = getEnd();
        Calendar monthStart = Calendar.getInstance();
        monthStart.clear();
        monthStart.set(year, month - 1, 1);
        int min = 1;
        int max = monthStart.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH) + 1) {
            min = start.get(Calendar.DAY_OF_MONTH);
        }
        if (year == end.get(Calendar.YEAR) && month == end.get(Calendar.MONTH) + 1) {
            max = end.get(Calendar.DAY_OF_MONTH);
        }
        setRange(dayPicker, min, max, wished);
    }

    private void setRange(NumberPicker picker, int min, int max, int wished) {
        // The bounds are set in an order that never leaves min above max.
        if (min > picker.getMaxValue()) {
            picker.setMaxValue(max);
            picker.setMinValue(min);
        } else {
            picker.setMinValue(min);
            picker.setMaxValue(max);
        }
        picker.setValue(Math.max(min, Math.min(max, wished)));
        picker.setWrapSelectorWheel(cyclic);
    }

    /** The picked day, at the time of day of the default date (or now). */
    private Date getSelectedDate() {
        Calendar selected = defaultDate == null ? Calendar.getInstance() : (Calendar) defaultDate.clone();
        selected.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
        return selected.getTime();
    }

    public interface TimePickerListener {
        void onTimeChanged(Date date);

        void onTimeConfirm(Date date, View view);

        void onCancel();
    }
}
