package app.net.cookie;

import java.util.List;

import network.CookieJar;
import network.Url;
import store.CookieStore;

/**
 * Thin wrapper around a CookieStore; both methods lock on the jar, so saves and loads made through
 * it never interleave.
 */
public class SerializableCookieJar implements CookieJar {
    public CookieStore cookieStore;

    public SerializableCookieJar(CookieStore cookieStore) {
        // Fails at construction instead of on the first request.
        if (cookieStore == null) throw new IllegalArgumentException("cookieStore can not be null!");
        this.cookieStore = cookieStore;
    }

    @Override
    public synchronized void saveFromResponse(Url url, List cookies) {
        cookieStore.saveCookie(url, cookies);
    }

    @Override
    public synchronized List loadForRequest(Url url) {
        return cookieStore.loadCookie(url);
    }
}
