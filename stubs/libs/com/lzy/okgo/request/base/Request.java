package com.lzy.okgo.request.base;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;

/**
 * Stand-in for OkGo's request builder (not served by any registry): a URL, a tag and headers on
 * top of the common ones, sent through OkGo's OkHttpClient either synchronously (execute()) or
 * asynchronously with the callbacks delivered on the main thread. A cancelled call delivers
 * nothing more. A response outside 200-299 is delivered to onError with its code.
 */
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected final HttpHeaders headers = new HttpHeaders();

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    /** Sets the HTTP method (and body) on the OkHttp request. */
    protected abstract okhttp3.Request.Builder method(okhttp3.Request.Builder builder);

    public okhttp3.Request buildRequest() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag);
        for (Map.Entry<String, String> e : OkGo.getInstance().getCommonHeaders().headersMap.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return method(builder).build();
    }

    public Call getRawCall() {
        return OkGo.getInstance().getOkHttpClient().newCall(buildRequest());
    }

    /** Sends the request on the calling thread; the caller closes the response. */
    public okhttp3.Response execute() throws IOException {
        return getRawCall().execute();
    }

    /** Sends the request on OkHttp's threads and reports to the callback on the main thread. */
    public void execute(final Callback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        final Handler delivery = okGo.getDelivery();
        delivery.post(() -> callback.onStart(this));
        getRawCall().enqueue(new okhttp3.Callback() {
            private int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return;
                if (retries < okGo.getRetryCount()) {
                    retries++;
                    call.clone().enqueue(this);
                    return;
                }
                deliver(call, Response.<T>error(call, null, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    if (call.isCanceled()) return;
                    if (!raw.isSuccessful()) {
                        deliver(call, Response.<T>error(call, raw,
                                new IOException("HTTP " + raw.code() + " " + raw.message() + " " + url)));
                        return;
                    }
                    T body;
                    try {
                        body = callback.convertResponse(raw);
                    } catch (Throwable t) {
                        deliver(call, Response.<T>error(call, raw, t));
                        return;
                    }
                    deliver(call, Response.success(body, call, raw));
                } finally {
                    raw.close();
                }
            }

            private void deliver(Call call, Response<T> response) {
                delivery.post(() -> {
                    if (call.isCanceled()) return;
                    if (response.isSuccessful()) callback.onSuccess(response);
                    else callback.onError(response);
                    callback.onFinish();
                });
            }
        });
    }
}
