package com.eldenor.semiknow.shell;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.base.BaseApp;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;

import org.json.JSONObject;

import java.util.concurrent.ThreadLocalRandom;

/**
 * A user of its own for a test (nothing another test did to a seeded user shows): a phone number
 * nobody has, registered through the backend replacement with the invitation code CAMPUS2024.
 */
final class Newcomer {
    final String phone;
    final String id;
    final String name;
    final String accessToken;
    final String refreshToken;

    private Newcomer(String phone, String name, JSONObject login) {
        this.phone = phone;
        this.name = name;
        this.id = login.optString("id");
        this.accessToken = login.optString("accessToken");
        this.refreshToken = login.optString("refreshToken");
    }

    /** A phone number the backend does not know yet (its check-code answer asks for an invitation). */
    static String freshPhone() throws Exception {
        while (true) {
            String phone = "139" + String.format("%08d", ThreadLocalRandom.current().nextInt(100_000_000));
            Accounts.post("/jiguang/sendCode", new JSONObject().put("phoneNumber", phone), null);
            JSONObject reply = Accounts.post("/jiguang/checkCode", new JSONObject().put("phoneNumber", phone)
                    .put("code", backend.ServerLog.lastSmsCode(phone)), null);
            if (reply.getJSONObject("content").optInt("id") == -1) {
                return phone;
            }
        }
    }

    /** Registers a new user with the given name (basic info done, so login goes to the main screen). */
    static Newcomer register(String name) throws Exception {
        Accounts.server();
        String phone = freshPhone();
        JSONObject login = Accounts.post("/checkInviteCode",
                new JSONObject().put("phoneNumber", phone).put("code", "CAMPUS2024"), null).getJSONObject("content");
        Newcomer user = new Newcomer(phone, name, login);
        Accounts.post("/yindi/updateBasic", new JSONObject().put("userName", name).put("sex", "女")
                .put("birthday", "2004-3-8"), user.accessToken);
        return user;
    }

    /** The HTTP status the backend answers a signed request with (401: the token is dead). */
    static int status(String path, String token) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Accounts.server() + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("token", token);
        c.setDoOutput(true);
        c.getOutputStream().close();
        return c.getResponseCode();
    }

    /** Stores the session where the login screens leave it, so the next launch goes to the main screen. */
    Newcomer signedIn() {
        BaseApp app = BaseApp.getInstance();
        // whoever used the app before in this JVM has logged out
        SharedPreferenceUtils.clearExcept(app);
        SharedPreferenceUtils.putString(app, "userRefreshToken", refreshToken);
        SharedPreferenceUtils.putString(app, "userAccessToken", accessToken);
        SharedPreferenceUtils.putString(app, "userPhone", phone);
        SharedPreferenceUtils.putString(app, "userId", id);
        SharedPreferenceUtils.putBoolean(app, "user_Power", true);
        app.loadUserInfo();
        return this;
    }
}
