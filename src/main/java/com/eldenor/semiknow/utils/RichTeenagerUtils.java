/*
 * Turns raw post text into styled text for display. One combined regular expression finds
 * bracketed emoji keys, @-mentions with a numeric id, angle-bracket icon tags and http(s) URLs.
 * The matches are collected in order, and the text is rebuilt piece by piece with an image or
 * color span on each match, while plain text between matches is copied unchanged. Every entry of
 * tags is then appended after the body as colored "#tag# " text that is not clickable.
 */
package com.eldenor.semiknow.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.view.CenteredImageSpan;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 封装后的富文本处理类
public class RichTeenagerUtils {

    /**
     * 解析富文本（支持图文混排）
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
        // A mention must end in one whitespace character, which becomes part of the match; "@12"
        // at the very end of the text therefore stays plain.
        String specialRegex = "(@(\\d+)\\s)";                                // @用户
        String imageRegex = "(<([FAgRleYWoU]+)>)";                          // 图标<>
        String urlRegex = "(https?://[a-zA-Z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+)"; // URL

        // At each position the alternatives are tried in this order, and find() resumes after each
        // match, so matches never overlap. Group numbers follow the parentheses: 1 emoji, 2 whole
        // mention, 3 its digits, 4 whole icon tag, 5 its letters, 6 URL.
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
        // lastEnd indexes rawText, while the span offsets below index the builder; the two drift
        // apart once a mention is replaced by a name of a different length.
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
                    // The key text itself stays in the output and the image span only draws over
                    // it, so an unknown key or a missing drawable leaves the bracketed text
                    // visible.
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
                            // The appended space stands in for the whitespace the regex consumed.
                            // Example: "hi @12 there" with keyMap {"12": "Ann"} becomes "hi @Ann
                            // there", colored over "@Ann "; with no name for 12, the original "@12
                            // " is kept uncolored.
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
                    // URLs are only colored here; no click handling is attached.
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

        // # # 标记处理
        if (tags != null) {
            for (String tag : tags) {
                int currentStart = ssb.length();
                ssb.append("#").append(tag).append("#").append(" ");
                int currentEnd = ssb.length();
                ssb.setSpan(
                    new ForegroundColorSpan(
                        ContextCompat.getColor(context, R.color.post_tag)
                    ),
                    currentStart,
                    currentEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }

        return ssb;
    }
}
