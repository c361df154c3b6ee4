/*
 * OkHttp CookieJar that hands saving and loading to an OkGo CookieStore. Both methods synchronize
 * on the jar, so calls that go through it never overlap.
 */
package app.net.cookie;

import java.util.List;

import com.lzy.okgo.cookie.store.CookieStore;

import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class SerializableCookieJar implements CookieJar {
    public CookieStore cookieStore;

    public SerializableCookieJar(CookieStore cookieStore) {
        // Rejecting null here means the delegating methods never need to check it.
        if (cookieStore == null) throw new IllegalArgumentException("cookieStore can not be null!");
        this.cookieStore = cookieStore;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List cookies) {
        cookieStore.saveCookie(url, cookies);
    }

    @Override
    public synchronized List loadForRequest(HttpUrl url) {
        return cookieStore.loadCookie(url);
    }
}
