/*
 * Turns one hidden edit text into a row of six one-digit boxes for entering a numeric code. Each
 * change to the hidden field reaches afterTextChanged. It keeps only digits, writes them into the
 * next empty boxes through processInput, then empties the field, so the boxes alone hold the code.
 * A delete key press is caught by the key listener and clears the last filled box instead. Boxes
 * fill from the left without gaps, so getCurrentPosition can treat the first empty box as the
 * cursor, and that box carries the pressed border.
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

public class CodeEditView extends LinearLayout implements TextWatcher {
    private static final String TAG = "CXC_CodeEditView";
    private static final int DEFAULT_CODE_LENGTH = 6;

    /**
     * The box count, the loops and the length filter all use the same constant.
     */
    private final AppCompatTextView[] codeViews = new AppCompatTextView[DEFAULT_CODE_LENGTH];
    private FixedLineHeightEditText hiddenEditText;
    private InputCompleteListener inputCompleteListener;
    /**
     * Stops afterTextChanged from running again when clearing the hidden field fires the watcher.
     */
    private boolean isUpdating = false;

    public interface InputCompleteListener {
        void onInputComplete(String code);
    }

    public CodeEditView(Context context) {
        super(context);
        init(context);
    }

    public CodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CodeEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_edit_code, this);

        LinearLayout container = view.findViewById(R.id.container_code_edit_view);

        int spacing = context.getResources().getDimensionPixelSize(R.dimen.medium_margin);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.big_margin);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int availableWidth = screenWidth - padding * 2;
        int totalSpacing = (DEFAULT_CODE_LENGTH - 1) * spacing;
        // Square box side comes from the screen width minus padding on both sides and five gaps.
        // For example, a 1080 px screen with 48 px padding and 24 px spacing gives (984 - 120) / 6
        // = 144 px.
        int edtSize = (availableWidth - totalSpacing) / DEFAULT_CODE_LENGTH;

        hiddenEditText = view.findViewById(R.id.hideEdit_code_edit_view);

        hiddenEditText.setCursorVisible(false);
        hiddenEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(DEFAULT_CODE_LENGTH)});
        hiddenEditText.addTextChangedListener(this);
        // Deletions are read from key events because the hidden field is kept empty, so a
        // backspace changes no text the watcher could see.
        hiddenEditText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                handleDelete();
                return true;
            }
            return false;
        });

        for (int i = 0; i < DEFAULT_CODE_LENGTH; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(edtSize, edtSize);
            if (i > 0) {
                params.leftMargin = spacing;
            }

            codeViews[i] = createCodeView(context, params);
            container.addView(codeViews[i]);
        }

        codeViews[0].setBackgroundResource(R.drawable.view_edit_code_border_pressed);
    }

    private AppCompatTextView createCodeView(Context context, LinearLayout.LayoutParams params) {
        AppCompatTextView textView = new AppCompatTextView(context);
        textView.setLayoutParams(params);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.fixedSize_large));
        textView.setTextColor(ContextCompat.getColor(context, R.color.black_final));
        textView.setBackgroundResource(R.drawable.view_edit_code_border_normal);

        textView.setGravity(Gravity.CENTER);
        // Boxes never take focus, so all typing goes to the hidden field.
        textView.setFocusable(false);
        textView.setInputType(InputType.TYPE_CLASS_NUMBER);

        return textView;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 不处理
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isUpdating) {
            return;
        }
        isUpdating = true;

        // Non-digits are stripped; if nothing remains, the field is left as it is.
        String text = s.toString().replaceAll("\\D", "");

        if (!TextUtils.isEmpty(text)) {
            processInput(text);
            // Emptying the field means the next change holds only newly typed characters.
            hiddenEditText.setText("");
        }

        isUpdating = false;
    }

    private void handleDelete() {
        // When every box is filled this is six, so the previous index is five, the last box.
        int lastCodeViewIndex = getCurrentPosition();
        int preCodeViewIndex = lastCodeViewIndex - 1;

        if (preCodeViewIndex >= 0) {
            codeViews[preCodeViewIndex].setText("");
            codeViews[preCodeViewIndex].setBackgroundResource(R.drawable.view_edit_code_border_pressed);
            // Skipped when the last box is cleared, since no box exists at index six to reset.
            if (preCodeViewIndex < DEFAULT_CODE_LENGTH - 1) {
                codeViews[lastCodeViewIndex].setBackgroundResource(R.drawable.view_edit_code_border_normal);
            }
        } else {
            codeViews[0].setBackgroundResource(R.drawable.view_edit_code_border_pressed);
        }

        // Fires on every delete with the current code, which may be shorter than six digits.
        if (inputCompleteListener != null) {
            inputCompleteListener.onInputComplete(getInputCode());
        }
    }

    private void processInput(String input) {
        int startIndex = getCurrentPosition();
        int length = input.length();
        // Digits beyond the free boxes are dropped. For example, with two boxes filled, input
        // "34567" fills indexes 2 to 5 and stops at six.
        for (int i = 0; i < length && startIndex < DEFAULT_CODE_LENGTH; i++, startIndex++) {
            codeViews[startIndex].setText(String.valueOf(input.charAt(i)));
            codeViews[startIndex].setBackgroundResource(R.drawable.view_edit_code_border_normal);
        }

        // Highlights the next empty box unless all six are filled.
        if (startIndex < DEFAULT_CODE_LENGTH) {
            codeViews[startIndex].setBackgroundResource(R.drawable.view_edit_code_border_pressed);
        }

        if (inputCompleteListener != null) {
            if (startIndex == DEFAULT_CODE_LENGTH) {
                inputCompleteListener.onInputComplete(getInputCode());
            }
        }
    }

    /**
     * Gives the first empty index, or six when full; correct only while boxes stay filled
     * contiguously.
     */
    private int getCurrentPosition() {
        for (int i = 0; i < DEFAULT_CODE_LENGTH; i++) {
            if (codeViews[i].getText().length() == 0) {
                return i;
            }
        }
        return DEFAULT_CODE_LENGTH;
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    public String getInputCode() {
        StringBuilder code = new StringBuilder();
        for (AppCompatTextView textView : codeViews) {
            code.append(textView.getText());
        }
        return code.toString();
    }

    public void clearInput() {
        for (AppCompatTextView textView : codeViews) {
            textView.setText("");
        }
        // Only the first box is shown as the entry position after a reset.
        codeViews[0].setBackgroundResource(R.drawable.view_edit_code_border_pressed);
        for (int i = 1; i < DEFAULT_CODE_LENGTH; i++) {
            codeViews[i].setBackgroundResource(R.drawable.view_edit_code_border_normal);
        }
        hiddenEditText.setText("");
    }
}
