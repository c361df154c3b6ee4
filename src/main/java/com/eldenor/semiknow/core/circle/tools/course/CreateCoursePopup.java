/*
 * A bottom popup that asks for a new timetable name and passes it to the fragment's createCourse.
 * An empty name only shows a toast, and the popup closes after confirm either way.
 */
package com.eldenor.semiknow.core.circle.tools.course;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.PopupBottomPaddingView;

/**
 * 创建课程表弹窗
 */
class CreateCoursePopup extends PopupBottomPaddingView {
    private final CircleCourseSettingFragment fragment;

    CreateCoursePopup(CircleCourseSettingFragment fragment, @NonNull Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_circle_tools_course_create;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatImageView exitView = findViewById(R.id.exit_create_course_pop);
        AppCompatButton confirmButton = findViewById(R.id.confirm_create_course_pop);
        FixedLineHeightEditText editTextView = findViewById(R.id.edit_create_course_pop);
        // Passes 20 to the input helper for the name field.
        EditTextUtils.setEditTextInputSpace(editTextView, 20);
        confirmButton.setOnClickListener(v -> {
            // 判断是否空值
            if (EditTextUtils.isEditEmpty(editTextView))
                ToastUtils.shortMessage(fragment.requireContext(), "课程表名称不能为空", false);
            else
                // 创建课程
                fragment.createCourse(EditTextUtils.getEditString(editTextView));
            // Runs after both branches, so an empty entry still closes the popup and the user must
            // reopen it to try again.
            dismiss();
        });
        exitView.setOnClickListener(v -> dismiss());
    }
}
