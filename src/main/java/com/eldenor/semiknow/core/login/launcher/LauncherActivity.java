/*
 * Picks the first screen after launch. onCreate builds a main-looper handler that calls back into
 * handleMessage, blocks the back key, then runs checkLaunchConfig. That method either schedules
 * the login page at once when no access token is stored, or posts to the login endpoint and
 * schedules a screen from the reply. Message 0 opens the phone login page and message 1 opens the
 * teenager post list or the controller screen, and both finish this activity. blackListed is
 * written by the reply handler before message 1 is queued, and it is read when the controller
 * intent is built.
 */
package com.eldenor.semiknow.core.login.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.login.register.LoginPhoneActivity;
import com.eldenor.semiknow.core.mine.setting.teenager.TeenagerPostListActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.WeakRefHandler;

import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.http.RequestHelper.CallbackHolder;
import app.nav.NavUtils;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页，控制页面跳转
 *
 */
public class LauncherActivity extends AppCompatActivity implements Handler.Callback {

    /**
     * Must exist before checkLaunchConfig runs, because that method sends delayed messages through
     * it both directly and from the network callback.
     */
    public WeakRefHandler handler;
    /**
     * Taken from content.data.black of a 200 reply and passed on as the black extra. It stays
     * false when there is no token or the request fails.
     */
    public boolean blackListed;

    /**
     * 0：跳转到登录页
     * 1：跳转到应用主页
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Any other what value is ignored, and the launcher stays open.
        switch (msg.what) {
            case 0:
                NavUtils.openActivity(this, LoginPhoneActivity.class);
                finish();
                break;
            case 1:
                // 青少年模式下进入青少年页面，否则进入主页
                if (UserSession.teenagerMode) {
                    NavUtils.openActivity(this, TeenagerPostListActivity.class);
                } else {
                    Intent i = new Intent(LauncherActivity.this, ControllerActivity.class);
                    i.putExtra("black", blackListed);
                    startActivity(i);
                }
                finish();
                break;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakRefHandler(Looper.getMainLooper(), this);
        // 启动页禁止返回键
        disableBackPress();
        checkLaunchConfig();
    }

    private void disableBackPress() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 空实现 - 屏蔽返回键
            }
        });
    }

    private void checkLaunchConfig() {
        // Any ipType other than -1 applies the environment URLs first, so loginUrl below is read
        // from that environment.
        if (UserSession.ipType != -1) {
            ServerUrls.applyEnvironmentUrls();
        }

        // Without a token no request is made, and the login page opens after one second.
        if (TextUtils.isEmpty(UserSession.accessToken)) {
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            CallbackHolder holder = new CallbackHolder();
            HashMap<String, String> params = new HashMap<>();
            RequestHelper.post(this, holder, params, ServerUrls.loginUrl, "CXC_Launcher");
            // The callback is assigned after post has been called, so a reply reaches it only if
            // it is delivered after this assignment.
            holder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject js = new JSONObject(response);
                        int code = js.optInt("code");
                        JSONObject content = js.optJSONObject("content");
                        // Only code 200 moves on to the main flow. Any other code, or a body that
                        // fails to parse, goes to the login page.
                        if (code == 200) {
                            if (content != null) {
                                JSONObject data = content.optJSONObject("data");
                                if (data != null) {
                                    // A 200 reply without content or data keeps the default false
                                    // and still moves on to the main flow.
                                    blackListed = data.optBoolean("black", false);
                                }
                            }
                            handler.sendEmptyMessageDelayed(1, 500);
                        } else {
                            handler.sendEmptyMessageDelayed(0, 500);
                        }
                    } catch (JSONException e) {
                        LogUtils.e("CXC_Launcher", "JSONException: " + e.getMessage());
                        handler.sendEmptyMessageDelayed(0, 500);
                    }
                }

                @Override
                public void onError(Response error) {
                    // Only non-401 errors queue a message. For example, a 500 opens the main flow
                    // after one second with blackListed still false, while a 401 queues nothing.
                    super.onError(error);
                    // token无效时不跳转，否则走正常流程
                    if (error.code() != 401) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }

                @Override
                public void onFinish() {

                }
            };
        }
    }

}
