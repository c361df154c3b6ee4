/*
 * Sets up the app process: stores the instance in a static field and, only in the main process,
 * loads the saved session and configures shared services. loadUserInfo runs first, so UserSession
 * fields such as wordSize are ready before BaseActivity reads them. A ViewModelStore is created,
 * the crash handler is installed, and the video player and OkGo client are configured. Push setup
 * follows only when BaseUtils.isShowPrivacy allows it. Other processes get only the static
 * instance and a null store.
 */
package com.eldenor.semiknow.base;

import app.cache.CacheMode;
import app.http.TokenInterceptor;
import app.net.cookie.SerializableCookieJar;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import okhttp3.OkHttpClient;

import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.cache.ProxyCacheManager;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import push.init.PushInitializer;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import app.ui.CrashHandler;

import app.endpoints.UserSession;

/**
 * Owns one app-wide ViewModelStore handed out through getViewModelStore.
 */
public class BaseApp extends Application implements ViewModelStoreOwner {
    /**
     * Null until onCreate runs; assigned in every process.
     */
    public static BaseApp instance;
    /**
     * Stays null outside the main process.
     */
    public ViewModelStore viewModelStore;

    public static BaseApp getInstance() {
        return instance;
    }

    private void initPrivacy() {
        PushInitializer.initByManufacturer(instance);
    }

    /**
     * Used before API 28: finds this pid among running processes, returning null if the service or
     * list is missing or no entry matches.
     */
    public final String getCurrentProcessName() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            if (runningApps != null) {
                for (ActivityManager.RunningAppProcessInfo process : runningApps) {
                    if (process.pid == android.os.Process.myPid()) {
                        return process.processName;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Copies saved fields into UserSession; word_size defaults to 0, which maps to the default
     * font theme.
     */
    public final void loadUserInfo() {
        UserSession.refreshToken = SharedPreferenceUtils.getString(instance, "userRefreshToken");
        UserSession.accessToken = SharedPreferenceUtils.getString(instance, "userAccessToken");
        UserSession.phoneNumber = SharedPreferenceUtils.getString(instance, "userPhone");
        UserSession.userId = SharedPreferenceUtils.getString(instance, "userId");
        UserSession.encodeUserId = SharedPreferenceUtils.getString(instance, "user_encode_userId");
        UserSession.userName = SharedPreferenceUtils.getString(instance, "user_Name");
        UserSession.userAvatar = SharedPreferenceUtils.getString(instance, "user_Head");
        UserSession.wordSize = SharedPreferenceUtils.getInt(instance, "word_size", 0);
        UserSession.ipType = SharedPreferenceUtils.getInt(instance, "ip_type");
        UserSession.teenagerMode = SharedPreferenceUtils.getBoolean(instance, "user_teenager_mode");
        // Tokens are logged as "***" instead of their values.
        LogUtils.i("CXC_UserInfo", String.format(" versionCode: %s\n versionName: %s\n id: %s\n phone: %s\n name: %s\n head: %s\n accessToken: %s\n refreshToken: %s", 1746225, "0.1.2", UserSession.userId, UserSession.phoneNumber, UserSession.userName, UserSession.userAvatar, "***", "***"));
    }

    public final void initAppService() {
        CrashHandler.getInstance().install();
    }

    public final void initVideoPlayer() {
        PlayerFactory.setPlayManager(IjkPlayerManager.class);
        CacheFactory.setCacheManager(ProxyCacheManager.class);
        GSYVideoType.setShowType(0);
        IjkPlayerManager.setLogLevel(8);
        GSYVideoType.setRenderType(0);
    }

    /**
     * Connect timeout is 5 s and read and write are 60 s each; cookies persist through
     * SPCookieStore.
     */
    public final void initHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(loggingInterceptor);
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(5000L, TimeUnit.MILLISECONDS);
        builder.cookieJar(new SerializableCookieJar(new SPCookieStore(instance)));
        // Interceptors run in the order added, so the logging one sees each request before
        // TokenInterceptor does.
        builder.addInterceptor(new TokenInterceptor());
        // These headers go on every OkGo request; the build value matches the versionCode that
        // loadUserInfo logs.
        HttpHeaders headers = new HttpHeaders();
        headers.put("Indeep-Version", "0.1.2");
        headers.put("Indeep-Build", String.valueOf(1746225));
        headers.put("Indeep-OS-Version", Build.VERSION.RELEASE);
        headers.put("Indeep-Platform", "android");
        // With a retry count of 0, OkGo does not resend failed requests.
        OkGo.getInstance().init(instance).addCommonHeaders(headers).setOkHttpClient(builder.build()).setRetryCount(0).setCacheMode(CacheMode.DEFAULT);
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }

    public final boolean isMainProcess() {
        // The main process is named after the package; any other process name, or null, returns
        // false.
        String processName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : getCurrentProcessName();
        return processName != null && processName.equals(getPackageName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the checks because the init helpers read instance.
        instance = this;
        if (isMainProcess()) {
            loadUserInfo();
            viewModelStore = new ViewModelStore();
            initAppService();
            initVideoPlayer();
            initHttpClient();
            if (BaseUtils.isShowPrivacy(instance)) {
                initPrivacy();
            }
        }
    }
}
