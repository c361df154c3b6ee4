package com.eldenor.semiknow.base;

import app.http.TokenInterceptor;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import zc.x_2;

import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;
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
 * Application whose onCreate runs the full setup only in the main process; other processes only
 * get instance set.
 */
public class BaseApp extends Application implements ViewModelStoreOwner {
    public static BaseApp instance;
    public ViewModelStore viewModelStore;

    /**
     * Null until onCreate has run.
     */
    public static BaseApp getInstance() {
        return instance;
    }

    private void initPrivacy() {
        PushInitializer.initByManufacturer(instance);
    }

    /**
     * Fallback for API levels below 28. Returns null when the system list is missing or has no
     * entry for this pid.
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
        // Tokens are masked with "***". The version values here must match the ones sent as
        // headers in initHttpClient.
        LogUtils.i("CXC_UserInfo", String.format(" versionCode: %s\n versionName: %s\n id: %s\n phone: %s\n name: %s\n head: %s\n accessToken: %s\n refreshToken: %s", 1746225, "0.1.2", UserSession.userId, UserSession.phoneNumber, UserSession.userName, UserSession.userAvatar, "***", "***"));
    }

    public final void initAppService() {
        CrashHandler.getInstance().install();
    }

    public final void initVideoPlayer() {
        PlayerFactory.setPlayManager(IjkPlayerManager.class);
        ab.a_2.b(ab.c_2.class);
        GSYVideoType.setShowType(0);
        IjkPlayerManager.setLogLevel(8);
        GSYVideoType.setRenderType(0);
    }

    public final void initHttpClient() {
        x_2.b_2 builder = new x_2.b_2();
        fa.a_2 loggingInterceptor = new fa.a_2("OkGo");
        loggingInterceptor.h(fa.a_2.a_3.BODY);
        loggingInterceptor.g(Level.INFO);
        builder.a(loggingInterceptor);
        builder.l(60000L, TimeUnit.MILLISECONDS);
        builder.o(60000L, TimeUnit.MILLISECONDS);
        builder.e(5000L, TimeUnit.MILLISECONDS);
        builder.f(new aa.a_2(new ba.b_2(instance)));
        builder.a(new TokenInterceptor());
        ga.a_2 headers = new ga.a_2();
        // Keep these in step with the versionCode and versionName logged in loadUserInfo.
        headers.l("Indeep-Version", "0.1.2");
        headers.l("Indeep-Build", String.valueOf(1746225));
        headers.l("Indeep-OS-Version", Build.VERSION.RELEASE);
        headers.l("Indeep-Platform", "android");
        u9.a_2.j().m(instance).a(headers).p(builder.c()).q(0).o(w9.b_2.DEFAULT);
    }

    @Override
    public ViewModelStore getViewModelStore() {
        // Null in processes other than the main one, where onCreate skips creating the store.
        return viewModelStore;
    }

    public final boolean isMainProcess() {
        String processName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : getCurrentProcessName();
        // The main process is the one named after the package.
        return processName != null && processName.equals(getPackageName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because loadUserInfo, initHttpClient and initPrivacy all read instance.
        instance = this;
        if (isMainProcess()) {
            // Runs before any activity exists, so applyFontTheme sees the stored word size.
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
