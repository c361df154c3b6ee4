/*
 * Caps a FixedLineHeightEditText at maxLen characters. On each text change, text beyond the limit
 * is cut off and the cursor is restored, clamped to the new end.
 */
package com.eldenor.semiknow.view;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

public class MaxLengthWatcher implements TextWatcher {

    private final FixedLineHeightEditText editText;
    private final int maxLen;

    public MaxLengthWatcher(int maxLen, FixedLineHeightEditText editText) {
        this.maxLen = maxLen;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = editText.getText();

        // 如果输入的内容超过最大字数
        if ((editable != null) && (editable.length() > maxLen)) {
            // 截取最大字数内容
            int selEndIndex = Selection.getSelectionEnd(editable);
            String str = editable.toString();
            String newText = str.substring(0, maxLen);
            // If this watcher listens on the same view, setText calls back in here, but the cut
            // text is not longer than maxLen, so it stops.
            editText.setText(newText);
            // The Editable is fetched again after setText before the cursor is placed.
            editable = editText.getText();

            //新字符串的长度
            int tempLen = editable.length();
            //旧光标位置超过字符串长度
            if (selEndIndex > tempLen) {
                // For example, a cursor at 7 with maxLen 5 moves to 5.
                selEndIndex = editable.length();
            }

            //设置新光标所在的位置
            Selection.setSelection(editable, selEndIndex);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
