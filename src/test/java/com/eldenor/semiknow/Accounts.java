package com.eldenor.semiknow;

import com.eldenor.semiknow.base.BaseApp;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Signs a user in for tests the way the login screens leave things: it asks the backend
 * replacement for an SMS code, reads the code from the server's log, checks it, and stores the
 * tokens where LoginCodeActivity and NavUtils.onLoginSuccess store them, so that the next launch
 * goes from LauncherActivity straight to the main screen.
 */
public final class Accounts {

    /** Seeded users of stubs/server/seed.json. */
    public static final String LIN = "13800000001";
    public static final String CHEN = "13800000002";
    public static final String WANG = "13800000003";

    private Accounts() {
    }

    public static String server() {
        return backend.Backend.start();
    }

    /** Signs a registered user in at the backend, as their own phone would; returns the check-code reply's content (accessToken, refreshToken, id). */
    public static JSONObject login(String phone) throws Exception {
        server();
        post("/jiguang/sendCode", new JSONObject().put("phoneNumber", phone), null);
        String code = backend.ServerLog.lastSmsCode(phone);
        return post("/jiguang/checkCode", new JSONObject().put("phoneNumber", phone).put("code", code), null).getJSONObject("content");
    }

    /** Signs in a registered user and stores the session; returns the check-code reply's content. */
    public static JSONObject signIn(String phone) throws Exception {
        JSONObject content = login(phone);
        BaseApp app = BaseApp.getInstance();
        SharedPreferenceUtils.putString(app, "userRefreshToken", content.optString("refreshToken"));
        SharedPreferenceUtils.putString(app, "userAccessToken", content.optString("accessToken"));
        SharedPreferenceUtils.putString(app, "userPhone", phone);
        SharedPreferenceUtils.putString(app, "userId", content.optString("id"));
        app.loadUserInfo();
        return content;
    }

    /** Posts JSON to the backend replacement and returns its JSON reply. */
    public static JSONObject post(String path, JSONObject body, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }
}
