/*
 * Copies text to the system clipboard under the "indeep" label and reads clipboard text back,
 * skipping clips with that label so the app ignores text it copied itself.
 */
package com.eldenor.semiknow.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtils {

    /**
     * 复制到剪贴板
     */
    public static boolean copyToClipboard(Context context, String text) {
        // 获取剪贴板管理器
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData;
        // Null or empty text overwrites the clipboard with an empty clip that has an empty label,
        // which getClipboard would therefore read back as "".
        if (TextUtils.isEmpty(text)) {
            clipData = ClipData.newPlainText("", "");
        } else { // 创建一个新的ClipData
            clipData = ClipData.newPlainText("indeep", text);
        }
        // 将ClipData内容放到系统剪贴板中
        clipboardManager.setPrimaryClip(clipData);

        // Reports only whether any primary clip exists after setting, not whether it holds this
        // text.
        return clipboardManager.hasPrimaryClip();
    }

    /**
     * 从剪贴板读取 文本内容
     */
    public static String getClipboard(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String textString = "";
        if (clipboardManager.hasPrimaryClip()) { // 如果剪贴板中有内容
            ClipData clip = clipboardManager.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence label = clip.getDescription().getLabel();
                // 忽略本应用自己复制的内容
                if (TextUtils.isEmpty(label) || !label.toString().equals("indeep")) {
                    // Only the first item is read. coerceToText turns non-text items such as URIs
                    // into text.
                    textString = clip.getItemAt(0).coerceToText(context).toString();
                }
            }
        }
        return textString;
    }
}
