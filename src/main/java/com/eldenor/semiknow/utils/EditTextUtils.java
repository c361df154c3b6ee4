/*
 * Helpers that read, check for emptiness and filter the text of a FixedLineHeightEditText. Null
 * text reads as "", and text that is only whitespace counts as empty.
 */
package com.eldenor.semiknow.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;

import com.eldenor.semiknow.view.FixedLineHeightEditText;

public class EditTextUtils {
    /**
     * 获取EditText输入框的文本内容
     *
     * @param editText 输入框
     * @return 文本内容
     */
    public static String getEditString(FixedLineHeightEditText editText) {
        Editable text = editText.getText();
        if (text != null) {
            return text.toString();
        } else {
            return "";
        }
    }

    /**
     * 判断是否为空
     */
    public static boolean isEditEmpty(FixedLineHeightEditText editText) {
        Editable text = editText.getText();
        return (text == null || TextUtils.isEmpty(text.toString().trim()));
    }

    /**
     * 设置EditText不能输入回车，length 不为 0 时同时限制最大长度
     */
    public static void setEditTextInputSpace(FixedLineHeightEditText editText, int length) {
        InputFilter noSpace = (source, start, end, dest, dstart, dend) -> {
            // Only an insertion whose entire source is a single newline is dropped. Pasted text
            // that mixes newlines with other characters passes unchanged, since returning null
            // accepts the source as typed.
            if (source.toString().contentEquals("\n")) {
                return "";
            }
            return null;
        };
        // A length of 0 means no length limit. setFilters replaces any filters already set on the
        // field.
        if (length == 0) {
            editText.setFilters(new InputFilter[]{noSpace});
            return;
        }
        editText.setFilters(new InputFilter[]{noSpace, new InputFilter.LengthFilter(length)});
    }
}
