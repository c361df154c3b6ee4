/*
 * A foreground-colour span, tinted with generic_friend_remind, that carries a user id, the shown
 * name and the number of characters it covers. It changes nothing in drawing beyond the colour;
 * the three values are held only for callers to read back.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.eldenor.semiknow.R;

/**
 * @用户 标记：显示 "@昵称 " 并记住用户id，发送时替换回 "@id "
 */
public class CustomIdSpan extends ForegroundColorSpan {

    private final String id;
    private final String name;
    // 标记覆盖的字符数
    private final int count;

    public CustomIdSpan(Context context, String id, String name, int count) {
        super(ContextCompat.getColor(context, R.color.generic_friend_remind));
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
