package com.eldenor.semiknow.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldenor.semiknow.gson.EditableToString;

import java.util.HashMap;
import java.util.Map;

/**
 * Post body input of the release screen. A mention is shown as "@name " covered by a CustomIdSpan
 * that keeps the user id; getContentString gives the text to send, with every mention written back
 * as "@id ". The listener hears whether the text is blank, when the user types '@' (to pick a
 * friend) and whether another mention may still be added (at most MAX_MENTIONS).
 */
public class RichAtPostEditText extends FixedLineHeightEditText {

    public static final int MAX_MENTIONS = 10;

    public interface OnAtEditTextListener {
        void isEmptyContent(boolean empty);

        void isHaveMark();

        void isInputSpan(boolean isInputSpan);
    }

    private Map<String, String> userMap = new HashMap<>();
    private OnAtEditTextListener listener;

    public RichAtPostEditText(@NonNull Context context) {
        super(context);
        init();
    }

    public RichAtPostEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichAtPostEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A single typed '@' asks for the friend picker.
                if (listener != null && count == 1 && before == 0 && s.charAt(start) == '@') {
                    listener.isHaveMark();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                dropBrokenMentions(s);
                if (listener != null) {
                    listener.isEmptyContent(s.toString().trim().isEmpty());
                    listener.isInputSpan(mentionCount() < MAX_MENTIONS);
                }
            }
        });
    }

    public void setUserMap(Map<String, String> userMap) {
        this.userMap = userMap != null ? userMap : new HashMap<>();
    }

    public void setOnAtEditTextListener(OnAtEditTextListener listener) {
        this.listener = listener;
    }

    /**
     * Inserts a mention of userId at the cursor. isAt true writes the '@' too; false means the user
     * already typed it, so the '@' just before the cursor becomes part of the mention.
     */
    public void setAtSpan(String userId, boolean isAt) {
        Editable text = getText();
        if (text == null || TextUtils.isEmpty(userId) || mentionCount() >= MAX_MENTIONS) return;
        String name = userMap.get(userId);
        String mention = "@" + (TextUtils.isEmpty(name) ? userId : name) + " ";
        int cursor = getSelectionStart();
        if (cursor < 0 || cursor > text.length()) cursor = text.length();
        if (!isAt && cursor > 0 && text.charAt(cursor - 1) == '@') {
            text.delete(cursor - 1, cursor);
            cursor--;
        }
        text.insert(cursor, mention);
        text.setSpan(new CustomIdSpan(getContext(), userId, mention, mention.length()), cursor,
                cursor + mention.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSelection(cursor + mention.length());
    }

    /**
     * The text to send: mentions as "@id ", emoji and post codes as typed.
     */
    public String getContentString() {
        return new EditableToString().toPlainText(getText()).trim();
    }

    private int mentionCount() {
        Editable text = getText();
        return text == null ? 0 : text.getSpans(0, text.length(), CustomIdSpan.class).length;
    }

    /**
     * A mention that lost its '@' or its closing space (e.g. by backspace) is removed whole.
     */
    private void dropBrokenMentions(Editable s) {
        for (CustomIdSpan span : s.getSpans(0, s.length(), CustomIdSpan.class)) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            // Every mention reads "@name "; losing the '@' or the closing space means it was cut.
            if (start >= 0 && end > start && (s.charAt(start) != '@' || s.charAt(end - 1) != ' ')) {
                s.removeSpan(span);
                s.delete(start, end);
            }
        }
    }
}
