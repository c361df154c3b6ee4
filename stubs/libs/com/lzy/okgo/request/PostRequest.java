package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Stand-in for OkGo's POST request (not served by any registry): a JSON body, or an empty one
 * when none was given.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");

    private String json;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(JSONObject jsonObject) {
        this.json = jsonObject.toString();
        return this;
    }

    @Override
    protected okhttp3.Request.Builder method(okhttp3.Request.Builder builder) {
        RequestBody body = json != null ? RequestBody.create(MEDIA_TYPE_JSON, json)
                : RequestBody.create(null, new byte[0]);
        return builder.post(body);
    }
}
