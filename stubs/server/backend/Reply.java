package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement: what a route answers. Most answers are the app's envelope
 * {"code":200,"message":"success","content":...} with HTTP 200; a refused request keeps HTTP 200
 * and carries its own code and message (the screens toast the message). Only a missing or dead
 * access token answers HTTP 401 (TokenInterceptor then refreshes).
 */
public final class Reply {
    public final int status;
    public final String contentType;
    public final byte[] bytes;
    /** The JSON body, null for raw bytes. */
    public final JsonElement json;
    /** Extra response headers. */
    public final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, String contentType, byte[] bytes, JsonElement json) {
        this.status = status;
        this.contentType = contentType;
        this.bytes = bytes;
        this.json = json;
    }

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", J.text(body).getBytes(StandardCharsets.UTF_8), body);
    }

    public static Reply bytes(String contentType, byte[] bytes) {
        return new Reply(200, contentType, bytes, null);
    }

    /** code 200 with the given content (any value J.el takes: JsonElement, String, Number, Boolean, List, Map). */
    public static Reply ok(Object content) {
        return json(200, J.obj("code", 200, "message", "success", "content", content));
    }

    /** code 200 with an empty content object. */
    public static Reply ok() {
        return ok(new JsonObject());
    }

    /** code 200 with content {"data": data}, the form most screens read. */
    public static Reply data(Object data) {
        return ok(J.obj("data", data));
    }

    /**
     * One page of a list: content {"data": [the page], "total": all}. The page comes from the
     * body's "page" (1-based, default 1) and "pageSize" (default 15).
     */
    public static Reply page(Call c, List<?> all) {
        return ok(J.obj("data", c.slice(all), "total", all.size()));
    }

    /** A refused request: HTTP 200, the given code (not 200) and a message the screen shows. */
    public static Reply fail(int code, String message) {
        return json(200, J.obj("code", code, "message", message, "content", null));
    }

    /** HTTP 401: the access token is missing, unknown or expired. */
    public static Reply unauthorized() {
        return json(401, J.obj("code", 401, "message", "登录已失效，请重新登录", "content", null));
    }

    public static Reply status(int status, String contentType, byte[] bytes) {
        return new Reply(status, contentType, bytes, null);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public JsonObject body() {
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : null;
    }
}
