/*
 * Sends GET requests and JSON POST requests through OkGo, and passes each request's lifecycle
 * events to a caller-supplied callback. Each request carries the current UserSession.accessToken
 * as a "token" header, plus a caller-given tag that OkGo attaches to the request. An anonymous
 * StringCallback relays start, error and finish events directly. On success it sends a non-empty
 * body through deliverSuccess to notifySuccess. The holder's callback is read at each event rather
 * than captured once, so setting it to null mutes the later events of a request that is still in
 * flight.
 */
package app.http;

import android.text.TextUtils;

import com.eldenor.semiknow.utils.LogUtils;

import java.util.Map;

import org.json.JSONObject;

import app.endpoints.UserSession;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class RequestHelper {

    //回调持有类
    public static class CallbackHolder {
        /**
         * Null is allowed: every relay in this class checks it before calling, and events are then
         * dropped.
         */
        public BaseCallback callback;
    }

    /**
     * Both request methods use this as their success entry point, and it only forwards, so a
     * change here affects GET and POST alike.
     */
    public static void deliverSuccess(final String model, final CallbackHolder holder) {
        notifySuccess(model, holder);
    }

    /**
     * Calls onSuccess only when a callback is set; the holder itself must be non-null, or the
     * field access throws.
     */
    public static void notifySuccess(final String model, final CallbackHolder holder) {
        if (holder.callback != null) {
            holder.callback.onSuccess(model);
        }
    }

    //GET请求,带token请求头
    public static void get(final Object requestTag, final CallbackHolder holder, String url, final String logTag) {
        OkGo.<String>get(url)
                .tag(requestTag)
                .headers("token", UserSession.accessToken)
                .execute(new StringCallback() {

                    @Override
                    public void onError(Response e) {
                        super.onError(e);
                        // Logs the exception before the holder's callback sees the error.
                        LogUtils.e(logTag, "onError=" + e.getException().toString());
                        if (holder.callback != null) {
                            holder.callback.onError(e);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (holder.callback != null) {
                            holder.callback.onFinish();
                        }
                    }

                    @Override
                    public void onStart(Request request) {
                        super.onStart(request);
                        if (holder.callback != null) {
                            holder.callback.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(Response response) {
                        String data = (String) response.body();
                        // A null or empty body counts as no data: it is only logged, and onSuccess
                        // is not called.
                        if (!TextUtils.isEmpty(data)) {
                            LogUtils.d(logTag, "onSuccess=" + data);
                            deliverSuccess(data, holder);
                        } else {
                            LogUtils.e(logTag, "onSuccess=" + "无返回数据");
                        }

                    }
                });
    }

    /**
     * Post JSON数据
     *
     * @param requestTag 请求TAG
     * @param requestMapParams 请求参数
     */
    public static void post(final Object requestTag,
                            final CallbackHolder holder,
                            Map requestMapParams, String url, final String logTag) {
        // The map entries become members of a JSON object, which upJson then sends as the request
        // body.
        JSONObject requestJsonParams = new JSONObject(requestMapParams);

        // Mirrors get apart from the JSON body, so changes to the relays need to be made in both
        // places.
        OkGo.<String>post(url)
                .tag(requestTag)
                .upJson(requestJsonParams)
                .headers("token", UserSession.accessToken)
                .execute(new StringCallback() {

                    @Override
                    public void onError(Response e) {
                        super.onError(e);
                        LogUtils.e(logTag, "onError=" + e.getException().toString());
                        if (holder.callback != null) {
                            holder.callback.onError(e);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (holder.callback != null) {
                            holder.callback.onFinish();
                        }
                    }

                    @Override
                    public void onStart(Request request) {
                        super.onStart(request);
                        if (holder.callback != null) {
                            holder.callback.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(Response response) {
                        // Same empty-body rule as get: nothing is delivered when the body is
                        // empty.
                        String data = (String) response.body();
                        if (!TextUtils.isEmpty(data)) {
                            LogUtils.d(logTag, "onSuccess=" + data);
                            deliverSuccess(data, holder);
                        } else {
                            LogUtils.e(logTag, "onSuccess=" + "无返回数据");
                        }

                    }
                });

    }

}
