/*
 * A bottom popup with two share routes. One exports the course and requests a share code through
 * the fragment, and the other opens the share page with the circle id and course name.
 */
package com.eldenor.semiknow.core.circle.tools.course;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.view.PopupBottomPaddingView;

/**
 * 分享
 */
class SharePopup extends PopupBottomPaddingView {
    private final CircleCourseSettingFragment fragment;

    SharePopup(CircleCourseSettingFragment fragment, @NonNull Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_circle_tools_course_share;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatImageView exitView = findViewById(R.id.exit_share_course_pop);
        AppCompatImageView passwordIcon = findViewById(R.id.passwordIcon_share_course_pop);
        AppCompatImageView squareIcon = findViewById(R.id.squareIcon_share_course_pop);
        passwordIcon.setOnClickListener(v -> {
            // exportCourse works on its own thread and later sends message 2, so the share request
            // goes out after this popup has already closed.
            fragment.exportCourse();
            dismiss();
        });
        squareIcon.setOnClickListener(v -> {
            // The page gets the fragment's circleId and the courseName most recently loaded by the
            // config observer.
            Intent intent = new Intent(fragment.requireContext(), CircleCourseShareActivity.class);
            intent.putExtra("circleId", fragment.circleId);
            intent.putExtra("title", fragment.courseName);
            fragment.startActivity(intent);
            dismiss();
        });
        exitView.setOnClickListener(v -> dismiss());
    }
}
