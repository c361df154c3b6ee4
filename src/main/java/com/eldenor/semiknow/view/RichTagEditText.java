package com.eldenor.semiknow.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Topic input of the release screen. The text holds topics written as "#topic" separated by
 * spaces, e.g. "#campus #food "; a picked topic is appended in that form. getTagList/getTagArray
 * read the topics back in order, without the '#' and without repeats.
 */
public class RichTagEditText extends FixedLineHeightEditText {

    public RichTagEditText(@NonNull Context context) {
        super(context);
    }

    public RichTagEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RichTagEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Appends one topic unless it is already there. The cursor moves to the end.
     */
    public void setTagText(String tag) {
        if (TextUtils.isEmpty(tag) || getTagList().contains(tag.trim())) return;
        Editable text = getText();
        if (text == null) return;
        // A topic typed without a closing space gets one first, so "#a" + "b" becomes "#a #b ".
        if (text.length() > 0 && !Character.isWhitespace(text.charAt(text.length() - 1))) {
            text.append(' ');
        }
        text.append('#').append(tag.trim()).append(' ');
        setSelection(text.length());
    }

    /**
     * Replaces the text with the given topics, e.g. a draft's topics.
     */
    public void setTagText(List<String> tags) {
        StringBuilder builder = new StringBuilder();
        if (tags != null) {
            for (String tag : tags) {
                if (!TextUtils.isEmpty(tag)) builder.append('#').append(tag.trim()).append(' ');
            }
        }
        setText(builder.toString());
        if (getText() != null) setSelection(getText().length());
    }

    public List<String> getTagList() {
        List<String> tags = new ArrayList<>();
        if (getText() == null) return tags;
        for (String part : getText().toString().split("[#\\s]+")) {
            String tag = part.trim();
            if (!tag.isEmpty() && !tags.contains(tag)) tags.add(tag);
        }
        return tags;
    }

    public String[] getTagArray() {
        return getTagList().toArray(new String[0]);
    }
}
