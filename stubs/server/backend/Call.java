package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement: one request as a route sees it. The body's fields (a JSON body, a form or
 * the query string, merged) are read with str/num/bool/arr; user() is the caller that the
 * "token" header names (routes registered with Router.route never see a null user).
 */
public final class Call {
    public final Store store;
    public final String method;
    public final String path;
    /** Header names in lower case. */
    public final Map<String, String> headers;
    public final JsonObject body;
    public final byte[] raw;
    /** The "token" header ("" when absent). */
    public final String token;
    final JsonObject user;

    Call(Store store, String method, String path, Map<String, String> headers, JsonObject body, byte[] raw, String token, JsonObject user) {
        this.store = store;
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body;
        this.raw = raw;
        this.token = token;
        this.user = user;
    }

    /** A refusal to throw from a route: the client gets HTTP 200 {"code":code,"message":message}. */
    public static Refused fail(int code, String message) {
        return new Refused(Reply.fail(code, message));
    }

    /** The logged-in caller; refuses with HTTP 401 when there is none. */
    public JsonObject user() {
        if (user == null) throw new Refused(Reply.unauthorized());
        return user;
    }

    /** The caller or null (for routes open to everyone). */
    public JsonObject userOrNull() {
        return user;
    }

    public long userId() {
        return J.num(user(), "id");
    }

    public Table table(String name) {
        return store.table(name);
    }

    public boolean has(String k) {
        return J.has(body, k) && !J.str(body, k).isEmpty();
    }

    public String str(String k) {
        return J.str(body, k);
    }

    public String str(String k, String def) {
        return J.str(body, k, def);
    }

    public long num(String k) {
        return J.num(body, k);
    }

    public long num(String k, long def) {
        return J.num(body, k, def);
    }

    public boolean bool(String k) {
        return J.bool(body, k);
    }

    public JsonArray arr(String k) {
        return J.arrOf(body, k);
    }

    /** The field's text, refusing with code 400 and the message when it is missing or blank. */
    public String need(String k, String message) {
        String v = str(k).trim();
        if (v.isEmpty()) throw fail(400, message);
        return v;
    }

    public int page() {
        return (int) Math.max(1, num("page", 1));
    }

    public int pageSize() {
        long n = num("pageSize", 15);
        return (int) (n <= 0 ? 15 : Math.min(n, 200));
    }

    /** The items of the requested page (page/pageSize from the body). */
    public <T> List<T> slice(List<T> all) {
        int from = (page() - 1) * pageSize();
        if (from >= all.size()) return Collections.emptyList();
        return all.subList(from, Math.min(all.size(), from + pageSize()));
    }

    public String header(String name) {
        String v = headers.get(name.toLowerCase());
        return v == null ? "" : v;
    }

    /** A route's refusal, thrown and turned into its reply by the router. */
    public static final class Refused extends RuntimeException {
        public final Reply reply;

        Refused(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }
}
