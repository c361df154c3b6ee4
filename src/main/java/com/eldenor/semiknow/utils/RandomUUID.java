/*
 * Generates random UUID strings and tells whether an id has the 8-4-4-4-12 hex form. The check
 * ignores case, so any string of that shape passes, not only ones made by randomUUID.
 */
package com.eldenor.semiknow.utils;

import android.text.TextUtils;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 随机UUID：本地临时消息id、上传文件名
 */
public class RandomUUID {

    private static final Pattern UUID_PATTERN =
            Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 是否为randomUUID生成的临时id（服务端id不是这种格式）
     */
    public static boolean isValidUUID(String id) {
        return !TextUtils.isEmpty(id) && UUID_PATTERN.matcher(id).matches();
    }
}
