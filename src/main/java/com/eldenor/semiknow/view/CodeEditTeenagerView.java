/*
 * Four-cell numeric code entry. Keystrokes go into a hidden FixedLineHeightEditText;
 * afterTextChanged strips non-digits, writes them into the first empty cells and clears the hidden
 * field. The delete key empties the last filled cell. The listener gets getInputCode after each
 * delete and whenever input leaves all four cells filled. clearInput empties everything without
 * notifying.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;

import androidx.core.content.ContextCompat;

/**
 * 描述：4位数字码输入框
 */

public class CodeEditTeenagerView extends LinearLayout implements TextWatcher {

    private static final int DEFAULT_CODE_LENGTH = 4;

    /**
     * Cells fill left to right with no gaps, which getCurrentPosition depends on.
     */
    private final AppCompatTextView[] codeViews = new AppCompatTextView[DEFAULT_CODE_LENGTH];
    private FixedLineHeightEditText hiddenEditText;
    /**
     * setText("") inside afterTextChanged fires it again; this flag makes that nested call return
     * at once.
     */
    private boolean isUpdating = false;
    private InputCompleteListener inputCompleteListener;

    public CodeEditTeenagerView(Context context) {
        super(context);
        init(context);
    }

    public CodeEditTeenagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CodeEditTeenagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.view_edit_code, this, true);
        LinearLayout container = view.findViewById(R.id.container_code_edit_view);
        // 获取间距和尺寸参数
        int margin = context.getResources().getDimensionPixelSize(R.dimen.medium_margin);
        int size = context.getResources().getDimensionPixelSize(R.dimen.view_edit_code_size);
        // 设置隐藏的EditText
        hiddenEditText = view.findViewById(R.id.hideEdit_code_edit_view);
        // ✅ 隐藏光标
        hiddenEditText.setCursorVisible(false);
        // ✅ 限制最大长度为 DEFAULT_CODE_LENGTH
        hiddenEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(DEFAULT_CODE_LENGTH)
        });
        hiddenEditText.addTextChangedListener(this);
        // Delete on ACTION_DOWN is consumed here, because the hidden field is kept empty and has
        // nothing of its own to delete.
        hiddenEditText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                handleDelete();
                return true;
            }
            return false;
        });
        // 创建显示每位数字的TextView
        for (int i = 0; i < DEFAULT_CODE_LENGTH; i++) {
            LayoutParams params = new LayoutParams(size, size);
            if (i > 0)
                params.leftMargin = margin;
            codeViews[i] = createCodeView(context, params);
            container.addView(codeViews[i]);
        }
    }

    private AppCompatTextView createCodeView(Context context, LayoutParams params) {
        AppCompatTextView textView = new AppCompatTextView(context);
        textView.setLayoutParams(params);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.fixedSize_large));
        textView.setTextColor(ContextCompat.getColor(context, R.color.black_final));
        textView.setBackgroundResource(R.drawable.view_edit_code_border2);
        textView.setGravity(Gravity.CENTER);
        // Non-focusable cells leave keyboard focus on the hidden field.
        textView.setFocusable(false);
        textView.setInputType(InputType.TYPE_CLASS_NUMBER);
        return textView;
    }

    private void handleDelete() {
        // The first empty index minus one is the last filled cell. With no digits it is -1,
        // nothing is cleared, and the listener still gets an empty code.
        int pos = getCurrentPosition() - 1;
        if (pos >= 0) {
            codeViews[pos].setText("");
        }
        if (inputCompleteListener != null) {
            inputCompleteListener.onInputComplete(getInputCode());
        }

    }

    private void processInput(String digits) {
        int pos = getCurrentPosition();
        // Digits beyond the fourth cell are dropped. Example: cells "12" and input "789" write 7
        // and 8, drop 9 and end at position 4.
        for (int i = 0, len = digits.length(); i < len && pos < DEFAULT_CODE_LENGTH; i++, pos++) {
            codeViews[pos].setText(String.valueOf(digits.charAt(i)));
        }
        // Also fires when the cells were already full, since pos starts at 4.
        if (inputCompleteListener != null && pos == DEFAULT_CODE_LENGTH) {
            inputCompleteListener.onInputComplete(getInputCode());
        }
    }

    private int getCurrentPosition() {
        for (int i = 0; i < DEFAULT_CODE_LENGTH; i++) {
            if (codeViews[i].getText().length() == 0) return i;
        }
        return DEFAULT_CODE_LENGTH;
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    public interface InputCompleteListener {
        void onInputComplete(String code);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (isUpdating) return;
        isUpdating = true;
        String input = editable.toString().replaceAll("\\D", "");
        if (!TextUtils.isEmpty(input)) {
            processInput(input);
            // Emptying the hidden field means each later keystroke arrives on its own.
            hiddenEditText.setText("");
        }
        isUpdating = false;
    }

    public String getInputCode() {
        StringBuilder sb = new StringBuilder();
        for (AppCompatTextView tv : codeViews) sb.append(tv.getText());
        return sb.toString();
    }

    public void clearInput() {
        for (AppCompatTextView tv : codeViews) tv.setText("");
        // Runs afterTextChanged with empty input, so nothing is processed and no listener call is
        // made.
        hiddenEditText.setText("");
    }
}
