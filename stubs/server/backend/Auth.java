package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * Backend replacement: tokens and SMS codes.
 * Tokens (table "tokens": userId, access, refresh, accessExpires, refreshExpires in epoch ms):
 * an access token lives settings.accessTokenSeconds (default 2 h), a refresh token
 * settings.refreshTokenSeconds (default 30 days); a refresh gives a new pair and ends the old one.
 * SMS codes (table "smsCodes": phone, purpose, code, expires): six digits, settings.smsCodeSeconds
 * (default 300 s), one per phone and purpose, used once; each one sent is written to the SMS log.
 */
public final class Auth {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Auth() {
    }

    /** A new token pair for the user: {"accessToken","refreshToken"}. */
    public static JsonObject issue(Store s, long userId) {
        long now = s.now();
        JsonObject t = J.obj("userId", userId,
                "access", "at-" + randomHex(16),
                "refresh", "rt-" + randomHex(16),
                "accessExpires", now + s.setting("accessTokenSeconds", 7200) * 1000,
                "refreshExpires", now + s.setting("refreshTokenSeconds", 30L * 24 * 3600) * 1000);
        s.table("tokens").insert(t);
        return J.obj("accessToken", J.str(t, "access"), "refreshToken", J.str(t, "refresh"));
    }

    /** The user a live access token belongs to, or null (unknown, expired, or the user is gone). */
    public static JsonObject userForAccess(Store s, String access) {
        if (access == null || access.isEmpty()) return null;
        JsonObject t = s.table("tokens").find("access", access);
        if (t == null || J.num(t, "accessExpires") <= s.now()) return null;
        JsonObject user = s.table("users").get(J.num(t, "userId"));
        if (user == null || J.bool(user, "cancelled")) return null;
        return user;
    }

    /** Swaps a live refresh token for a new pair; null when the refresh token is unknown or expired. */
    public static JsonObject refresh(Store s, String refresh) {
        if (refresh == null || refresh.isEmpty()) return null;
        JsonObject t = s.table("tokens").find("refresh", refresh);
        if (t == null) return null;
        s.table("tokens").remove(t);
        if (J.num(t, "refreshExpires") <= s.now()) return null;
        long userId = J.num(t, "userId");
        JsonObject user = s.table("users").get(userId);
        if (user == null || J.bool(user, "cancelled")) return null;
        return issue(s, userId);
    }

    /** Ends every token of the user (log out, account cancelled). */
    public static void revokeAll(Store s, long userId) {
        s.table("tokens").delete("userId", userId);
    }

    /** Ends the one token pair the access token belongs to. */
    public static void revoke(Store s, String access) {
        s.table("tokens").delete("access", access);
    }

    /**
     * Sends (logs) a new code to the phone for the purpose, replacing an earlier one; userId (0
     * for none) lets a later check name the code by user instead of by phone.
     */
    public static String sendCode(Store s, String phone, String purpose, long userId) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        Table codes = s.table("smsCodes");
        codes.delete("phone", phone, "purpose", purpose);
        if (userId > 0) codes.delete("userId", userId, "purpose", purpose);
        codes.insert(J.obj("phone", phone, "purpose", purpose, "userId", userId, "code", code,
                "expires", s.now() + s.setting("smsCodeSeconds", 300) * 1000));
        ServerLog.sms(phone, purpose, code);
        return code;
    }

    /**
     * Uses up the code sent for the purpose to the record whose field ("phone" or "userId") has
     * the value, and returns that record (its "phone" is where the code went). A missing, unsent,
     * expired or wrong code refuses with code 400 and the message the screen toasts.
     */
    public static JsonObject useCode(Store s, String field, Object value, String purpose, String code) {
        if (code == null || code.trim().isEmpty()) throw Call.fail(400, "请输入验证码");
        Table codes = s.table("smsCodes");
        JsonObject sent = codes.find(field, value, "purpose", purpose);
        if (sent == null) throw Call.fail(400, "请先获取验证码");
        if (J.num(sent, "expires") <= s.now()) {
            codes.remove(sent);
            throw Call.fail(400, "验证码已过期，请重新获取");
        }
        if (!J.str(sent, "code").equals(code.trim())) throw Call.fail(400, "验证码错误");
        codes.remove(sent);
        return sent;
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
