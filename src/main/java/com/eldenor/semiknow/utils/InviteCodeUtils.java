package com.eldenor.semiknow.utils;

import java.security.SecureRandom;

/**
 * Makes invite codes for circles.
 */
public class InviteCodeUtils {
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int LENGTH = 8;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random code of eight capital letters and digits, leaving out 0, O, 1 and I, which are easy
     * to mix up when the code is read to someone.
     */
    public static String generateRandomString() {
        StringBuilder builder = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
