/*
 * sendPassword turns each digit d of a post id into LETTERS[d], and decode turns each letter back
 * into its index. So "102" becomes "AFg" and back, with leading zeros kept. receivePassword
 * extracts the code from the shared "@#zhiban./[...]" form found in clipboard text. quotePassword
 * turns user input into the "<code>" form used in post bodies, and quotePostId reads the first
 * such reference back into an id.
 */
package com.eldenor.semiknow.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帖子口令：帖子id的每一位数字对应 FAgRleYWoU 中的一个字母。
 * 复制的口令形如 "@#zhiban./[口令]"，正文中的帖子引用形如 "&lt;口令&gt;"。
 */
public class PasswordUtils {

    private static final String LETTERS = "FAgRleYWoU";
    /**
     * Case-sensitive, so a letter in another case, or any letter outside LETTERS, fails the match.
     */
    private static final Pattern CODE = Pattern.compile("[" + LETTERS + "]+");
    /**
     * Group 1 is the code inside the brackets.
     */
    private static final Pattern SHARED = Pattern.compile("@#zhiban\\./\\[([" + LETTERS + "]+)]");
    private static final Pattern QUOTED = Pattern.compile("<([" + LETTERS + "]+)>");

    /**
     * 帖子id转口令，id不是数字时返回空字符串
     */
    public static String sendPassword(String postId) {
        if (TextUtils.isEmpty(postId)) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < postId.length(); i++) {
            char c = postId.charAt(i);
            if (c < '0' || c > '9') return "";
            builder.append(LETTERS.charAt(c - '0'));
        }
        return builder.toString();
    }

    /**
     * 口令转帖子id，不是口令时返回空字符串
     */
    private static String decode(String code) {
        // The pattern check comes first because indexOf would give -1 for a foreign letter and
        // append "-1" to the id.
        if (TextUtils.isEmpty(code) || !CODE.matcher(code).matches()) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            builder.append(LETTERS.indexOf(code.charAt(i)));
        }
        return builder.toString();
    }

    /**
     * 从剪贴板文本中取出分享的口令，返回帖子id；没有口令时返回空字符串
     */
    public static String receivePassword(String content) {
        if (TextUtils.isEmpty(content)) return "";
        Matcher matcher = SHARED.matcher(content);
        // find takes the first shared code anywhere in the text.
        return matcher.find() ? decode(matcher.group(1)) : "";
    }

    /**
     * 用户输入的口令（分享文本或口令本身）转为正文中的帖子引用 "&lt;口令&gt;"；不是口令时返回空字符串
     */
    public static String quotePassword(String text) {
        if (TextUtils.isEmpty(text)) return "";
        String input = text.trim();
        Matcher matcher = SHARED.matcher(input);
        // Without the shared wrapper, the whole trimmed input is treated as the code.
        String code = matcher.find() ? matcher.group(1) : input;
        // Input such as "hello" contains letters outside the alphabet, so the result is "".
        if (!CODE.matcher(code).matches()) return "";
        return "<" + code + ">";
    }

    /**
     * 正文中的帖子引用 "&lt;口令&gt;" 转帖子id；不是引用时返回空字符串
     */
    public static String quotePostId(String content) {
        if (TextUtils.isEmpty(content)) return "";
        Matcher matcher = QUOTED.matcher(content);
        // Only the first reference in the body is decoded.
        return matcher.find() ? decode(matcher.group(1)) : "";
    }
}
