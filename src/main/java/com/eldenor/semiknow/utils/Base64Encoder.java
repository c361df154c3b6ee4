/*
 * Two static helpers: one encodes text as single-line Base64, the other makes a random URL-safe
 * token.
 */
package com.eldenor.semiknow.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Base64 helpers for URL parameters.
 */
public class Base64Encoder {

    /**
     * 字符串转Base64（UTF-8，不换行）
     */
    public static String encodeBase64(String text) {
        // A null argument yields an empty string instead of an exception.
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * 随机的state参数：16个随机字节的URL安全Base64，每次调用都不同
     */
    public static String getBase65() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        // URL-safe characters need no escaping in a URL. Without padding, the 16 bytes give 22
        // characters instead of 24 ending in "==".
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
