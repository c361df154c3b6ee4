/*
 * Turns bracketed tags such as [微笑] into inline drawable images. A static table pairs each tag
 * with a drawable resource, and both parse methods scan the text with the same bracket regex. Each
 * match is looked up in that table and its characters are covered with a CenteredImageSpan, so the
 * tag text stays in the string while the picture is drawn over it. Unknown tags stay plain text.
 * isOnlyEmo uses the same regex and table to tell whether a message is one lone tag, and
 * parseEmoJiText applies the same length test to pick a different span.
 */
package com.eldenor.semiknow.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.view.CenteredImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.core.content.res.ResourcesCompat;

public class EmojiUtils {

    /**
     * Holds the tags in insertion order, which the HashMap below does not keep. Every entry here
     * also appears as a key in emojiMap with the same text.
     */
    public static final List<String> emojiList = new ArrayList<>();

    /**
     * Maps tag text to its drawable resource id. A match with no key here is left as text. Every
     * key is four characters, a bracket pair around two characters, and the length tests in
     * isOnlyEmo and parseEmoJiText rely on that.
     */
    public static final Map<String, Integer> emojiMap = new HashMap<>();

    static {
        // Add a new tag to both collections: the parse methods look up only the map, so a tag that
        // is only in the list is left as text.
        emojiList.add("[微笑]");
        emojiList.add("[哈哈]");
        emojiList.add("[流泪]");
        emojiList.add("[色色]");
        emojiList.add("[可怜]");
        emojiList.add("[疑问]");
        emojiList.add("[流汗]");
        emojiList.add("[害羞]");

        emojiList.add("[哭笑]");
        emojiList.add("[酷酷]");
        emojiList.add("[调皮]");
        emojiList.add("[抓狂]");
        emojiList.add("[笑哭]");
        emojiList.add("[闭嘴]");
        emojiList.add("[困困]");
        emojiList.add("[晕晕]");

        emojiList.add("[震惊]");
        emojiList.add("[吐了]");
        emojiList.add("[哇塞]");
        emojiList.add("[咒骂]");
        emojiList.add("[生气]");
        emojiList.add("[奋斗]");
        emojiList.add("[衰了]");
        emojiList.add("[再见]");
        emojiList.add("[庆祝]");
        emojiList.add("[摸头]");
        emojiList.add("[发呆]");
        emojiList.add("[吃瓜]");
        emojiList.add("[鼓掌]");

        emojiList.add("[傲慢]");
        emojiList.add("[偷笑]");
        emojiList.add("[抠鼻]");
        emojiList.add("[旺柴]");
        emojiList.add("[撇嘴]");
        emojiList.add("[大哭]");
        emojiList.add("[呲牙]");
        emojiList.add("[难过]");
        emojiList.add("[白眼]");
        emojiList.add("[嘘嘘]");
        emojiList.add("[鄙视]");
        emojiList.add("[哭了]");
        emojiList.add("[亲亲]");
        emojiList.add("[奸笑]");

        emojiList.add("[皱眉]");
        emojiList.add("[胜利]");
        emojiList.add("[抱拳]");
        emojiList.add("[点赞]");
        emojiList.add("[拥抱]");
        emojiList.add("[爱心]");
        emojiList.add("[差劲]");
        emojiList.add("[睡觉]");
        emojiList.add("[愉快]");
        emojiList.add("[惊恐]");

        emojiList.add("[悠闲]");
        emojiList.add("[敲打]");

        emojiList.add("[坏笑]");
        emojiList.add("[委屈]");
        emojiList.add("[阴险]");
        emojiList.add("[脸红]");
        emojiList.add("[嘴唇]");
        emojiList.add("[心碎]");
        emojiList.add("[菜刀]");


        emojiList.add("[太阳]");
        emojiList.add("[机智]");
        // ASCII tags like this one and [ok] still match the regex, because its character class
        // accepts ASCII letters and digits as well as CJK ideographs.
        emojiList.add("[66]");
        emojiList.add("[叹气]");
        emojiList.add("[握手]");
        emojiList.add("[勾引]");
        emojiList.add("[拳头]");
        emojiList.add("[ok]");

        emojiList.add("[合十]");
        emojiList.add("[咖啡]");
        emojiList.add("[蛋糕]");
        emojiList.add("[玫瑰]");
        emojiList.add("[凋谢]");
        emojiList.add("[便便]");
        emojiList.add("[月亮]");
        emojiList.add("[炸弹]");

        emojiList.add("[喝彩]");
        emojiList.add("[红包]");
        emojiList.add("[烟花]");
        emojiList.add("[鞭炮]");
        emojiList.add("[尴尬]");
        emojiList.add("[囧住]");
        emojiList.add("[右哼]");
        emojiList.add("[左哼]");


        // Resource ids follow the list order, from emoji_cat_1 for the first tag to emoji_cat_86
        // for the last.
        emojiMap.put("[微笑]", R.drawable.emoji_cat_1);
        emojiMap.put("[哈哈]", R.drawable.emoji_cat_2);
        emojiMap.put("[流泪]", R.drawable.emoji_cat_3);
        emojiMap.put("[色色]", R.drawable.emoji_cat_4);
        emojiMap.put("[可怜]", R.drawable.emoji_cat_5);
        emojiMap.put("[疑问]", R.drawable.emoji_cat_6);
        emojiMap.put("[流汗]", R.drawable.emoji_cat_7);
        emojiMap.put("[害羞]", R.drawable.emoji_cat_8);


        emojiMap.put("[哭笑]", R.drawable.emoji_cat_9);
        emojiMap.put("[酷酷]", R.drawable.emoji_cat_10);
        emojiMap.put("[调皮]", R.drawable.emoji_cat_11);
        emojiMap.put("[抓狂]", R.drawable.emoji_cat_12);
        emojiMap.put("[笑哭]", R.drawable.emoji_cat_13);
        emojiMap.put("[闭嘴]", R.drawable.emoji_cat_14);
        emojiMap.put("[困困]", R.drawable.emoji_cat_15);
        emojiMap.put("[晕晕]", R.drawable.emoji_cat_16);

        emojiMap.put("[震惊]", R.drawable.emoji_cat_17);
        emojiMap.put("[吐了]", R.drawable.emoji_cat_18);
        emojiMap.put("[哇塞]", R.drawable.emoji_cat_19);
        emojiMap.put("[咒骂]", R.drawable.emoji_cat_20);
        emojiMap.put("[生气]", R.drawable.emoji_cat_21);
        emojiMap.put("[奋斗]", R.drawable.emoji_cat_22);
        emojiMap.put("[衰了]", R.drawable.emoji_cat_23);
        emojiMap.put("[再见]", R.drawable.emoji_cat_24);
        emojiMap.put("[庆祝]", R.drawable.emoji_cat_25);
        emojiMap.put("[摸头]", R.drawable.emoji_cat_26);
        emojiMap.put("[发呆]", R.drawable.emoji_cat_27);
        emojiMap.put("[吃瓜]", R.drawable.emoji_cat_28);
        emojiMap.put("[鼓掌]", R.drawable.emoji_cat_29);

        emojiMap.put("[傲慢]", R.drawable.emoji_cat_30);
        emojiMap.put("[偷笑]", R.drawable.emoji_cat_31);
        emojiMap.put("[抠鼻]", R.drawable.emoji_cat_32);
        emojiMap.put("[旺柴]", R.drawable.emoji_cat_33);
        emojiMap.put("[撇嘴]", R.drawable.emoji_cat_34);
        emojiMap.put("[大哭]", R.drawable.emoji_cat_35);
        emojiMap.put("[呲牙]", R.drawable.emoji_cat_36);
        emojiMap.put("[难过]", R.drawable.emoji_cat_37);
        emojiMap.put("[白眼]", R.drawable.emoji_cat_38);
        emojiMap.put("[嘘嘘]", R.drawable.emoji_cat_39);
        emojiMap.put("[鄙视]", R.drawable.emoji_cat_40);
        emojiMap.put("[哭了]", R.drawable.emoji_cat_41);
        emojiMap.put("[亲亲]", R.drawable.emoji_cat_42);
        emojiMap.put("[奸笑]", R.drawable.emoji_cat_43);

        emojiMap.put("[皱眉]", R.drawable.emoji_cat_44);
        emojiMap.put("[胜利]", R.drawable.emoji_cat_45);
        emojiMap.put("[抱拳]", R.drawable.emoji_cat_46);
        emojiMap.put("[点赞]", R.drawable.emoji_cat_47);
        emojiMap.put("[拥抱]", R.drawable.emoji_cat_48);
        emojiMap.put("[爱心]", R.drawable.emoji_cat_49);
        emojiMap.put("[差劲]", R.drawable.emoji_cat_50);
        emojiMap.put("[睡觉]", R.drawable.emoji_cat_51);
        emojiMap.put("[愉快]", R.drawable.emoji_cat_52);
        emojiMap.put("[惊恐]", R.drawable.emoji_cat_53);

        emojiMap.put("[悠闲]", R.drawable.emoji_cat_54);
        emojiMap.put("[敲打]", R.drawable.emoji_cat_55);

        emojiMap.put("[坏笑]", R.drawable.emoji_cat_56);
        emojiMap.put("[委屈]", R.drawable.emoji_cat_57);
        emojiMap.put("[阴险]", R.drawable.emoji_cat_58);
        emojiMap.put("[脸红]", R.drawable.emoji_cat_59);
        emojiMap.put("[嘴唇]", R.drawable.emoji_cat_60);
        emojiMap.put("[心碎]", R.drawable.emoji_cat_61);
        emojiMap.put("[菜刀]", R.drawable.emoji_cat_62);


        emojiMap.put("[太阳]", R.drawable.emoji_cat_63);
        emojiMap.put("[机智]", R.drawable.emoji_cat_64);
        emojiMap.put("[66]", R.drawable.emoji_cat_65);
        emojiMap.put("[叹气]", R.drawable.emoji_cat_66);
        emojiMap.put("[握手]", R.drawable.emoji_cat_67);
        emojiMap.put("[勾引]", R.drawable.emoji_cat_68);
        emojiMap.put("[拳头]", R.drawable.emoji_cat_69);
        emojiMap.put("[ok]", R.drawable.emoji_cat_70);

        emojiMap.put("[合十]", R.drawable.emoji_cat_71);
        emojiMap.put("[咖啡]", R.drawable.emoji_cat_72);
        emojiMap.put("[蛋糕]", R.drawable.emoji_cat_73);
        emojiMap.put("[玫瑰]", R.drawable.emoji_cat_74);
        emojiMap.put("[凋谢]", R.drawable.emoji_cat_75);
        emojiMap.put("[便便]", R.drawable.emoji_cat_76);
        emojiMap.put("[月亮]", R.drawable.emoji_cat_77);
        emojiMap.put("[炸弹]", R.drawable.emoji_cat_78);

        emojiMap.put("[喝彩]", R.drawable.emoji_cat_79);
        emojiMap.put("[红包]", R.drawable.emoji_cat_80);
        emojiMap.put("[烟花]", R.drawable.emoji_cat_81);
        emojiMap.put("[鞭炮]", R.drawable.emoji_cat_82);
        emojiMap.put("[尴尬]", R.drawable.emoji_cat_83);
        emojiMap.put("[囧住]", R.drawable.emoji_cat_84);
        emojiMap.put("[右哼]", R.drawable.emoji_cat_85);
        emojiMap.put("[左哼]", R.drawable.emoji_cat_86);
    }

    /**
     * Returns the static list itself, not a copy, so any change a caller makes is seen by every
     * later user; getEmojiMap below does the same with the map.
     */
    public static List<String> getEmojiList() {
        return emojiList;
    }

    public static Map<String, Integer> getEmojiMap() {
        return emojiMap;
    }

    /**
     * Returns true only when the first tag found in emojiMap sits in content of at most four
     * characters. Because every key is four characters, that means content is exactly one known
     * tag: "[ok]" gives true, while "[ok] " and "hi[ok]" give false. Unknown tags such as [abc]
     * are skipped, and content with no known tag gives false.
     */
    public static boolean isOnlyEmo(String content) {
        // Matches '[' followed by one or more ASCII letters, digits or CJK ideographs in U+4E00 to
        // U+9FA5, then ']'; a space or punctuation inside the brackets prevents a match.
        String regex = "\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        // The loop returns at the first known tag either way, so later matches are never examined.
        while (matcher.find()) {
            String emo = matcher.group();
            Integer resId = getEmojiMap().get(emo);
            if (resId == null) {
                continue;
            } else {
                if (content.length() <= 4) {//整段内容只有一个表情
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    //将传入文本中[****]中括号内的表情标记解析为表情
    public static SpannableStringBuilder parseEmoJiEdit(Context context, SpannableStringBuilder spannableStringBuilder) {
        // Offsets are taken from this snapshot, which stays aligned with the builder because the
        // loop below adds only spans and never changes characters.
        String content = spannableStringBuilder.toString();
        // 表情匹配
        String regex = "\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+]";
        // This is the same pattern as in the other two methods; keep all three in step if tags
        // with other characters are added.
        Pattern pattern = Pattern.compile(regex);
        //parse表情
        Matcher matcher = pattern.matcher(content);
        // find() resumes after the previous match, so adjacent tags such as [微笑][哈哈] each get
        // their own span.
        while (matcher.find()) {
            String emo = matcher.group();
            int start = matcher.start();
            int end = matcher.end();
            Integer resId = getEmojiMap().get(emo);
            if (resId != null) {
                // The drawable is loaded with no theme; when it comes back null, the tag is
                // skipped and remains plain text.
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), resId, null);
                if (drawable != null) {
                    CenteredImageSpan span = new CenteredImageSpan(drawable);
                    if (start >= 0 && end <= content.length()) {
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted right before or after the
                        // tag outside the image span, so edits next to an emoji stay plain text.
                        spannableStringBuilder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        // The spans were set on the caller's own builder, and this returns that same instance.
        return spannableStringBuilder;
    }

    /**
     * Spans known tags the same way as parseEmoJiEdit, but on a new builder made from a plain
     * string. When isChatView is true and content has at most four characters, which means a
     * single lone tag as in isOnlyEmo, the span is built with the extra 5.0F argument.
     */
    public static SpannableStringBuilder parseEmoJiText(boolean isChatView, Context context, String content) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        // 表情匹配
        String regex = "\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+]";
        Pattern pattern = Pattern.compile(regex);
        //parse表情
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String emo = matcher.group();
            int start = matcher.start();
            int end = matcher.end();
            Integer resId = getEmojiMap().get(emo);
            if (resId != null) {
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), resId, null);
                if (drawable != null) {
                    CenteredImageSpan span;
                    if (isChatView && (content.length() <= 4)) {
                        //单个表情
                        span = new CenteredImageSpan(drawable, 5.0F);
                    } else {
                        span = new CenteredImageSpan(drawable);
                    }
                    if (start >= 0 && end <= content.length()) {
                        spannableStringBuilder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        // Content with no known tags comes back as an unstyled builder holding the same text.
        return spannableStringBuilder;
    }
}
