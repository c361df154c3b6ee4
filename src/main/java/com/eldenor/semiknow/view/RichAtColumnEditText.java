package com.eldenor.semiknow.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldenor.semiknow.bean.ColumnBean;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text block editor of a column post. It is bound to one ColumnBean at a time: every edit is
 * written back into that bean, and clear() unbinds it when the row is recycled. A mention inserted
 * as "@id " is turned into "@name " covered by a CustomIdSpan when the id is in the user map; typing
 * '@' tells the listener to open the friend picker.
 */
public class RichAtColumnEditText extends FixedLineHeightEditText {

    public interface OnAtEditTextListener {
        void isHaveMark();
    }

    private static final Pattern RAW_MENTION = Pattern.compile("@(\\d+)\\s");

    private ColumnBean bean;
    private Map userMap = new HashMap();
    private OnAtEditTextListener listener;
    private boolean updating;

    public RichAtColumnEditText(@NonNull Context context) {
        super(context);
        init();
    }

    public RichAtColumnEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichAtColumnEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
                if (!updating && listener != null && count == 1 && before == 0 && s.charAt(start) == '@') {
                    listener.isHaveMark();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (updating) return;
                updating = true;
                resolveMentions(s);
                updating = false;
                if (bean != null) bean.setContent(s, true);
            }
        });
    }

    /**
     * Binds this editor to bean and shows content. The text is set before the bean is bound, so
     * setting it never writes into the bean shown before.
     */
    public void setUserMap(Editable content, ColumnBean bean, Map userMap) {
        this.bean = null;
        this.userMap = userMap != null ? userMap : new HashMap();
        setText(content != null ? content : "");
        this.bean = bean;
    }

    public void addAtEditTextListener(OnAtEditTextListener listener) {
        this.listener = listener;
    }

    /**
     * Unbinds the bean and the listener, so a pooled row cannot write into its old bean.
     */
    public void clear() {
        bean = null;
        listener = null;
    }

    private void resolveMentions(Editable s) {
        Matcher matcher = RAW_MENTION.matcher(s.toString());
        // Replacing changes the length, so matches are handled from the last one backwards.
        java.util.List<int[]> found = new java.util.ArrayList<>();
        while (matcher.find()) found.add(new int[]{matcher.start(), matcher.end()});
        for (int i = found.size() - 1; i >= 0; i--) {
            int start = found.get(i)[0];
            int end = found.get(i)[1];
            if (s.getSpans(start, end, CustomIdSpan.class).length > 0) continue;
            String id = s.subSequence(start + 1, end - 1).toString();
            Object name = userMap.get(id);
            if (name == null || TextUtils.isEmpty(name.toString())) continue;
            String mention = "@" + name + " ";
            s.replace(start, end, mention);
            s.setSpan(new CustomIdSpan(getContext(), id, mention, mention.length()), start,
                    start + mention.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
