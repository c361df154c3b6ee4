/*
 * A bottom popup that lists weeks 1 to weekCount and sends the chosen week to the fragment's
 * setWeekIndex, which moves the course dates so that week becomes the current one.
 */
package com.eldenor.semiknow.core.circle.tools.course;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.view.PopupBottomPaddingView;

/**
 * 周数弹窗
 */
class WeekPickerPopup extends PopupBottomPaddingView {
    private final CircleCourseSettingFragment fragment;

    WeekPickerPopup(CircleCourseSettingFragment fragment, @NonNull Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_circle_tools_course_week;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatImageView exitView = findViewById(R.id.exit_week_course_pop);
        AppCompatTextView confirmView = findViewById(R.id.confirm_week_course_pop);
        NumberPickerView numberPickerView = findViewById(R.id.numberPicker_week_course_pop);
        // 设置可选周数
        String[] pickerWeeks = new String[fragment.weekCount];
        for (int i = 0; i < fragment.weekCount; i++)
            pickerWeeks[i] = String.valueOf(i + 1);
        numberPickerView.setDisplayedValues(pickerWeeks);
        numberPickerView.setMinValue(0);
        numberPickerView.setMaxValue(fragment.weekCount - 1);
        // currentWeek can fall outside the course, so the start value is clamped: week 0 before
        // the start gives 0, and week 25 in a 20-week course gives 19.
        numberPickerView.setValue(Math.max(0, Math.min(fragment.currentWeek - 1, fragment.weekCount - 1)));
        // 点击事件
        confirmView.setOnClickListener(v -> {
            // The week number is parsed from the displayed label rather than the 0-based index, so
            // the fragment receives the 1-based week.
            fragment.setWeekIndex(Integer.parseInt(numberPickerView.getContentByCurrValue()));
            dismiss();
        });
        exitView.setOnClickListener(v -> dismiss());
    }

}
