/*
 * A bottom popup that adds a tag to, or edits a tag in, CircleCourseShareActivity's tag list,
 * working on the activity's list and adapter directly. A position of -1 means add: confirm appends
 * the text, tells the adapter, and re-checks the six-tag cap. Any other position replaces that
 * entry and refreshes that one row. The popup dismisses after every confirm, including after the
 * empty-input toast.
 */
package com.eldenor.semiknow.core.circle.tools.course;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.PopupBottomPaddingView;

class CourseTagEditPopup extends PopupBottomPaddingView {
    private final CircleCourseShareActivity activity;
    private final String tagText;
    private final int position;

    public CourseTagEditPopup(CircleCourseShareActivity activity, @NonNull Context context,
                              String tagText, int position) {
        super(context);
        this.activity = activity;
        this.tagText = tagText;
        this.position = position;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_circle_tools_course_tag;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatImageView exitButton = findViewById(R.id.exit_tag_course_pop);
        AppCompatTextView titleText = findViewById(R.id.title_tag_course_pop);
        AppCompatTextView confirmButton = findViewById(R.id.confirm_tag_course_pop);
        FixedLineHeightEditText tagEdit = findViewById(R.id.edit_tag_course_pop);

        EditTextUtils.setEditTextInputSpace(tagEdit, 15);

        // With a null or empty tagText the popup opens in add mode. Otherwise it opens in edit
        // mode, prefilled with at most 15 characters and the cursor at the end: a 20-character tag
        // shows its first 15.
        if (TextUtils.isEmpty(tagText)) {
            titleText.setText("添加标签");
        } else {
            titleText.setText("编辑标签");
            String newTag = (tagText.length() > 15) ?
                    tagText.substring(0, 15) : tagText;
            tagEdit.setText(newTag);
            tagEdit.setSelection(newTag.length());
        }

        // Empty input shows a toast and changes nothing, but dismiss below still runs, so the
        // popup closes in that case too.
        confirmButton.setOnClickListener(view -> {
            if (EditTextUtils.isEditEmpty(tagEdit)) {
                ToastUtils.shortMessage(activity, "标签不能为空", false);
            } else if (position == -1) {
                activity.getTagList().add(EditTextUtils.getEditString(tagEdit));
                activity.getAdapter().insertItems(1);
                // Re-checks the cap so the add entry hides once the list reaches six.
                activity.updateTagAddVisibility();
            } else {
                activity.getTagList().set(position, EditTextUtils.getEditString(tagEdit));
                activity.getAdapter().refreshItem(position);
            }
            dismiss();
        });

        exitButton.setOnClickListener(view -> dismiss());
    }
}
