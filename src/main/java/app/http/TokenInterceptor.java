/*
 * OkHttp interceptor that handles a 401 by refreshing the session token once and retrying the
 * request with the new "token" header. Only the first thread to claim the refreshing flag runs the
 * refresh. Other threads wait on lock until the flag is cleared, then retry with whatever
 * UserSession.accessToken holds. refreshToken posts the refresh token synchronously and, when the
 * reply has code 200, stores both new tokens in UserSession and in shared preferences. If no token
 * is available, local data is cleared, the login screen is started, and the 401 is returned.
 */
package app.http;

import android.content.Intent;
import android.text.TextUtils;

import com.eldenor.semiknow.base.BaseApp;
import com.eldenor.semiknow.core.login.register.LoginPhoneActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import com.lzy.okgo.OkGo;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {
    /**
     * True while one thread is refreshing; compareAndSet ensures that only one thread claims the
     * refresh.
     */
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Waiters sleep on this monitor; the flag is reset and notifyAll is called under it, so a
     * waiter cannot miss the wake-up between its check and its wait.
     */
    public final Object lock = new Object();

    /**
     * 清除本地数据后跳转登录页面
     */
    public final void redirectToLogin() {
        boolean isCleared = SharedPreferenceUtils.clearExcept(BaseApp.getInstance());
        if (isCleared) {
            // 跳转到登录页
            Intent loginIntent = new Intent(BaseApp.getInstance(), LoginPhoneActivity.class);
            // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
            // drops the existing back stack.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            BaseApp.getInstance().startActivity(loginIntent);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        if (response.code() != 401) return response;
        // The 401 response is closed right before a retry so its connection is released; when
        // there is no retry it goes back to the caller still readable.

        if (refreshing.compareAndSet(false, true)) {
            LogUtils.d("CXC_TokenInterceptor", "token刷新 开始");
            // A null or empty result means the refresh failed, which leads to the login redirect
            // below.
            String newToken = refreshToken();
            try {
                if (!TextUtils.isEmpty(newToken)) {
                    Request newRequest = request.newBuilder()
                            .header("token", newToken)
                            .build();
                    response.close();
                    return chain.proceed(newRequest);
                }
                LogUtils.e("CXC_TokenInterceptor", "token刷新失败，返回原始code码");
                redirectToLogin();
                return response;
            } finally {
                // Runs whether the retry returned or threw, so waiters are released and a later
                // 401 can start a new refresh.
                synchronized (lock) {
                    refreshing.set(false);
                    lock.notifyAll();
                }
            }
        } else {
            // 等待其他线程完成token刷新
            synchronized (lock) {
                // The loop guards against spurious wake-ups. If the flag was already cleared
                // before this thread arrived, the thread goes straight on to the retry.
                while (refreshing.get()) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        LogUtils.e("CXC_TokenInterceptor", "token刷新过程中发生中断: " + e.getMessage());
                        Thread.currentThread().interrupt();
                        return response;
                    }
                }
            }

            if (!TextUtils.isEmpty(UserSession.accessToken)) {
                Request newRequest = request.newBuilder()
                        .header("token", UserSession.accessToken)
                        .build();
                response.close();
                return chain.proceed(newRequest);
            } else {
                redirectToLogin();
                return response;
            }
        }
    }

    // 同步刷新token，失败时返回null
    public final synchronized String refreshToken() {
        try {
            Response tokenResponse = OkGo.post(ServerUrls.refreshTokenUrl)
                    .headers("token", UserSession.refreshToken)
                    .execute();
            try {
            // Only an HTTP success with a body is parsed; the surrounding finally closes the
            // response on every path, including the early return.
            if (tokenResponse.isSuccessful() && tokenResponse.body() != null) {
                String body = tokenResponse.body().string();
                try {
                    JSONObject json = new JSONObject(body);
                    int code = json.optInt("code");
                    LogUtils.d("CXC_TokenInterceptor", "token刷新 完成: code= " + code);
                    // The JSON "code" field decides success, not the HTTP status, and a missing
                    // field reads as 0. For example, {"code":200,"content":{...}} stores the
                    // tokens, while {"code":401} falls through to null.
                    if (code == 200) {
                        JSONObject content = json.optJSONObject("content");
                        if (content != null) {
                            // optString yields "" for a missing key, so a reply without
                            // accessToken returns empty text, which intercept treats as a failed
                            // refresh.
                            UserSession.refreshToken = content.optString("refreshToken");
                            UserSession.accessToken = content.optString("accessToken");
                            SharedPreferenceUtils.putString(BaseApp.getInstance(), "userRefreshToken", UserSession.refreshToken);
                            SharedPreferenceUtils.putString(BaseApp.getInstance(), "userAccessToken", UserSession.accessToken);
                            return UserSession.accessToken;
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_TokenInterceptor", "JSONException: " + e.getMessage());
                }
            }
            } finally {
                tokenResponse.close();
            }
        } catch (IOException e) {
            LogUtils.e("CXC_TokenInterceptor", "token刷新失败: " + e.getMessage());
        }
        // Reached after an unsuccessful HTTP status, a non-200 code, missing content, a parse
        // error or an I/O error.
        return null;
    }
}
