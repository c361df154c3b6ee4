package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.net.cookie.SerializableCookie;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Stand-in for OkGo's SharedPreferences cookie store (not served by any registry). Cookies are kept
 * per host in memory and in the "okgo_cookie" preferences, encoded by the app's
 * SerializableCookie; a cookie replaces one of the same name, domain and path, and expired
 * cookies are dropped when they are loaded.
 */
public class SPCookieStore implements CookieStore {
    private static final String COOKIE_PREFS = "okgo_cookie";
    private static final String COOKIE_NAME_PREFIX = "cookie_";

    private final SharedPreferences prefs;
    private final Map<String, ConcurrentHashMap<String, Cookie>> cookies = new ConcurrentHashMap<>();

    public SPCookieStore(Context context) {
        prefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(COOKIE_NAME_PREFIX) || !(entry.getValue() instanceof String)) continue;
            ConcurrentHashMap<String, Cookie> hostCookies = new ConcurrentHashMap<>();
            for (String token : TextUtils.split((String) entry.getValue(), ",")) {
                String encoded = prefs.getString(COOKIE_NAME_PREFIX + token, null);
                if (encoded == null) continue;
                Cookie cookie = SerializableCookie.decodeCookie(encoded);
                if (cookie != null) hostCookies.put(token, cookie);
            }
            cookies.put(entry.getKey(), hostCookies);
        }
    }

    /**
     * The token here joins the name, "@", the domain and the path, so cookies of one name on two
     * paths are kept apart; OkGo's SPCookieStore builds it from the name and the domain only.
     */
    private static String token(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> urlCookies) {
        String host = url.host();
        ConcurrentHashMap<String, Cookie> hostCookies = cookies.get(host);
        if (hostCookies == null) {
            hostCookies = new ConcurrentHashMap<>();
            cookies.put(host, hostCookies);
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : urlCookies) {
            String token = token(cookie);
            if (isExpired(cookie)) {
                hostCookies.remove(token);
                editor.remove(COOKIE_NAME_PREFIX + token);
            } else {
                hostCookies.put(token, cookie);
                editor.putString(COOKIE_NAME_PREFIX + token, SerializableCookie.encodeCookie(host, cookie));
            }
        }
        editor.putString(host, TextUtils.join(",", hostCookies.keySet()));
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        ConcurrentHashMap<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) return result;
        List<Cookie> expired = new ArrayList<>();
        for (Cookie cookie : hostCookies.values()) {
            // Besides dropping expired cookies, this stub returns only cookies whose domain, path
            // and secure flag match the url; OkGo's store returns every unexpired cookie of the
            // host.
            if (isExpired(cookie)) expired.add(cookie);
            else if (cookie.matches(url)) result.add(cookie);
        }
        if (!expired.isEmpty()) saveCookie(url, expired);
        return result;
    }
}
