/*
 * Edits and renders rich post text. addEmoJiEdit and addPostEdit insert a key string at the cursor
 * of a FixedLineHeightEditText and cover it with an image span, so the stored text keeps the key
 * while the user sees an icon. parseRichText rebuilds saved text into styled text by matching
 * emoji keys, @-mentions, icon tags and URLs with one regex. It then appends each tag as a "#tag#
 * " link that opens a hotspot page through NavUtils. Failures while editing are logged under TAG
 * instead of being thrown.
 */
package com.eldenor.semiknow.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.view.CenteredImageSpan;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import app.nav.NavUtils;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 富文本工具类
 */
public class RichUtils {
    /**
     * Log tag shared by the error messages of both insert methods.
     */
    private static final String TAG = "CXC_RichUtils";

    /**
     * 插入表情
     *
     * @param context 上下文
     * @param key     表情Key，如[SK1F000]
     * @param et      要插入表情的EditText
     */
    public static void addEmoJiEdit(Context context, String key, FixedLineHeightEditText et) {
        try {
            Editable et_edit = et.getText();
            if (et_edit == null) return;

            // getSelectionStart() is -1 when the field has no cursor; with a selected range, only
            // its start is used and the selected text is not replaced.
            int index = et.getSelectionStart();

            // 确保插入位置有效
            if (index == -1 || index > et_edit.length()) {
                // Falls back to appending at the end and resets index, so the span below lands on
                // the appended key: for the text "ab" and the key "[x]", index becomes 2 and the
                // span covers 2 to 5.
                index = et_edit.length();
                et_edit.append(key);
            } else {
                et_edit.insert(index, key);
            }

            // 根据Key获取表情资源ID
            Integer resId = EmojiUtils.getEmojiMap().get(key);
            // Keys missing from the emoji map are still inserted as plain text; only the icon is
            // skipped.
            if (resId != null) {
                Drawable drawable = DrawableCacheUtil.get(context, resId);
                if (drawable != null) {
                    CenteredImageSpan span = new CenteredImageSpan(drawable);

                    // 计算表情Span在文本中的有效范围
                    int start = index;
                    int end = index + key.length();

                    // 确保范围有效
                    if (start >= 0 && end <= et_edit.length()) {
                        et_edit.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is swallowed and logged, so the caller gets no signal that the insert
            // failed; the text may already hold the key without an icon.
            LogUtils.e(TAG, "插入表情失败: " + e.getMessage());
        }
    }

    /**
     * Uses the same insertion as addEmoJiEdit, but the inserted key is always covered by the quote
     * drawable at 0.83 scale, with no map lookup, whatever string is passed.
     */
    public static void addPostEdit(Context context, String key, FixedLineHeightEditText et) {
        try {
            Editable et_edit = et.getText();
            if (et_edit == null) return;

            int index = et.getSelectionStart();

            // 确保插入位置有效
            if (index == -1 || index > et_edit.length()) {
                index = et_edit.length();
                et_edit.append(key);
            } else {
                et_edit.insert(index, key);
            }

            // 引用帖子图标
            Drawable drawable = DrawableCacheUtil.get(context, R.drawable.png_post_info_post_quote);
            if (drawable != null) {
                CenteredImageSpan span = new CenteredImageSpan(drawable,0.83f);

                // 计算Span在文本中的有效范围
                int start = index;
                int end = index + key.length();

                // 确保范围有效
                if (start >= 0 && end <= et_edit.length()) {
                    et_edit.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "插入帖子失败: " + e.getMessage());
        }
    }


    /**
     * 解析富文本（支持图文混排和可点击话题标签）
     *
     * @param context 上下文（用于获取图片和颜色）
     * @param rawText 原始文本
     * @param keyMap  @标记对应的映射表（key: @后的数字ID, value: 显示的名称）
     * @param tags    # # 标记里面的文本集合
     * @return 处理后的富文本
     */
    public static SpannableStringBuilder parseRichText(Context context,
                                                       String rawText,
                                                       Map<String, String> keyMap,
                                                       String[] tags) {
        // 正则规则
        String emojiRegex = "(\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+])";              // 表情
        // As in RichTeenagerUtils, a mention match includes its trailing whitespace, and an icon
        // tag may contain only the letters listed in the character class.
        String specialRegex = "(@(\\d+)\\s)";                                // @用户
        String imageRegex = "(<([FAgRleYWoU]+)>)";                          // 图标<>
        String urlRegex = "(https?://[a-zA-Z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+)"; // URL

        // Group numbering drives the type checks below: 1 emoji, 2 and 3 mention and digits, 4 and
        // 5 icon tag and letters, 6 URL; reordering the alternatives shifts these numbers.
        String combinedRegex = emojiRegex + "|" + specialRegex + "|" + imageRegex + "|" + urlRegex;
        Pattern pattern = Pattern.compile(combinedRegex);
        Matcher matcher = pattern.matcher(rawText);

        // 匹配信息类（提取匹配结果和位置）
        class MatchInfo {
            int start;
            int end;
            int type; // 1:表情 2:@用户 3:图片 4:Url链接
            String text;
            String key;
        }

        // 收集所有匹配项
        ArrayList<MatchInfo> matches = new ArrayList<>();
        while (matcher.find()) {
            MatchInfo match = new MatchInfo();
            match.start = matcher.start();
            match.end = matcher.end();
            // 根据匹配结果设置类型
            if (matcher.group(1) != null) {
                match.type = 1;          // 表情
                match.text = matcher.group(1);
            } else if (matcher.group(2) != null) {
                match.type = 2;          // @用户
                match.text = matcher.group(2);
                match.key = matcher.group(3);
            } else if (matcher.group(4) != null) {
                match.type = 3;          // 图片
                match.text = matcher.group(4);
                match.key = matcher.group(5);
            } else if (matcher.group(6) != null) {
                match.type = 4;          // URL链接
                match.text = matcher.group(6);
            }
            matches.add(match);
        }

        // 构建富文本
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // lastEnd tracks positions in rawText; currentStart below is taken from the builder,
        // because replaced mentions change the length.
        int lastEnd = 0;
        for (MatchInfo match : matches) {
            // 添加普通文本
            if (lastEnd < match.start) {
                ssb.append(rawText, lastEnd, match.start);
            }

            int currentStart = ssb.length();
            // 处理不同类型
            switch (match.type) {
                case 1:
                    // 表情处理
                    Integer emojiResId = EmojiUtils.getEmojiMap().get(match.text);
                    // The emoji key is written out and overlaid with its icon, so the builder
                    // still holds the key text under the image.
                    ssb.append(match.text);
                    if (emojiResId != null) {
                        Drawable drawable = DrawableCacheUtil.get(context, emojiResId);
                        if (drawable != null) {
                            ssb.setSpan(new CenteredImageSpan(drawable),
                                    currentStart,
                                    currentStart + match.text.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    break;
                case 2:
                    // @用户处理
                    if (keyMap != null && !keyMap.isEmpty()) {
                        String name = keyMap.get(match.key);
                        if (!TextUtils.isEmpty(name)) {
                            // The whitespace consumed by the regex is restored as a literal space,
                            // and the color covers "@name "; a missing or empty name keeps the raw
                            // "@id " text.
                            ssb.append("@").append(name).append(" ");
                            int currentEnd = ssb.length();
                            ssb.setSpan(new ForegroundColorSpan(
                                            ContextCompat.getColor(context, R.color.generic_friend_remind)),
                                    currentStart,
                                    currentEnd,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            ssb.append(match.text);
                        }
                    } else {
                        ssb.append(match.text);
                    }
                    break;
                case 3:
                    // 图片处理
                    Drawable drawable = DrawableCacheUtil.get(context, R.drawable.png_post_info_post_quote);
                    // Every icon tag, whatever its letters, shows the same quote drawable at 0.83
                    // scale.
                    ssb.append(match.text);
                    if (drawable != null) {
                        // 添加CenteredImageSpan（垂直居中的Span）
                        CenteredImageSpan centeredImageSpan = new CenteredImageSpan(drawable, 0.83f); // 缩放0.83倍
                        ssb.setSpan(centeredImageSpan,
                                currentStart,
                                currentStart + match.text.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    break;
                case 4:
                    // URL链接处理
                    ssb.append(match.text);
                    // URLs get color only; unlike tags, they carry no click handler.
                    ssb.setSpan(new ForegroundColorSpan(
                                    ContextCompat.getColor(context, R.color.post_tag)),
                            currentStart,
                            currentStart + match.text.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
            }
            lastEnd = match.end;
        }

        // 添加剩余文本
        if (lastEnd < rawText.length()) {
            ssb.append(rawText, lastEnd, rawText.length());
        }

        // # # 标记处理（可点击）
        if (tags != null) {
            // Tags go after the whole body. Each span is a ClickableSpan, which reacts to taps
            // only when the displaying TextView has a movement method such as LinkMovementMethod
            // set.
            for (String tag : tags) {
                int currentStart = ssb.length();
                ssb.append("#").append(tag).append("#").append(" ");
                int currentEnd = ssb.length();
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Each span captures its own loop value of tag, so tapping "#a# " opens
                        // the hotspot for "a" even after the loop has moved on.
                        NavUtils.openPostHotspot(context,tag);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Overrides the draw state to use the tag color and to drop the default
                        // link underline.
                        ds.setColor(ContextCompat.getColor(context, R.color.post_tag));
                        ds.setUnderlineText(false);
                    }
                },currentStart,currentEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return ssb;
    }
}
