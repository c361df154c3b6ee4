/*
 * Accepts a phone number only when it is exactly 11 digits, starting with 1 and then a digit from
 * 3 to 9; null or empty input gives false.
 */
package com.eldenor.semiknow.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 手机号校验（中国大陆11位手机号）
 */
public class PhoneNumberUtils {

    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhoneNumberValid(String phoneNumber) {
        return !TextUtils.isEmpty(phoneNumber) && PHONE_PATTERN.matcher(phoneNumber).matches();
    }
}
