/*
 * A screen where the user enters a four-character teenager-mode password to confirm one of three
 * actions, chosen by the "type" extra: quitting teenager mode (1), opening the time-lock settings
 * (2), or a guardian granting more time after the usage limit (3). On creation it asks the server
 * for the current disable time. A positive value covers the input and runs a countdown until retry
 * is allowed. Confirm posts the password to the endpoint for checkType. Both response callbacks
 * store disableTime and then send a message whose what value (0, or the type) picks the branch in
 * handleMessage.
 */
package com.eldenor.semiknow.core.mine.setting.teenager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.SafeCallbackCountDownTimer2;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.CodeEditTeenagerView;
import com.eldenor.semiknow.view.TopBar;

import androidx.core.content.ContextCompat;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import app.ui.ClickEventTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeenagerPasswordCheckActivity extends BaseActivity implements View.OnClickListener, SafeCallbackCountDownTimer2.OnTickListener, SafeCallbackCountDownTimer2.OnFinishListener {

    public TopBar topBar;
    public AppCompatTextView titleView;
    public AppCompatTextView contentView;
    public AppCompatButton confirmButton;
    public LinearLayout coverLayout;
    public AppCompatTextView remindView;
    /**
     * Read from the "type" extra, defaulting to 1. Values 1 to 3 select the texts, the endpoint
     * and the success action. Any other value leaves the texts unset and makes confirm do nothing.
     */
    public int checkType;
    /**
     * Usage minutes shown twice in the type-3 message. The default of 40 matches the default used
     * in onCreate.
     */
    public int lockTime = 40;
    /**
     * Lock duration from the latest server response, passed unchanged to countDownTimer.reset.
     * Zero lets the success branch run. Every successful response overwrites it.
     */
    public int disableTime = 0;
    /**
     * Latest content reported by the code view. Confirm is enabled only when it is exactly four
     * characters long.
     */
    public String password = "";
    public SafeCallbackCountDownTimer2 countDownTimer;

    // what: 0 = result of loadDisableTime(), 1..3 = result of submitPassword(type)
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Every case checks disableTime first, so a lock reported by the server always
                // overrides the success action, even after a correct password.
                if (disableTime > 0) {
                    startLockCountdown();
                }
                break;

            case 1:
                if (disableTime > 0) {
                    startLockCountdown();
                } else {
                    // Both the in-memory flag and the stored "user_teenager_mode" preference are
                    // cleared, so the mode stays off after the process restarts.
                    UserSession.teenagerMode = false;
                    SharedPreferenceUtils.putBoolean(this, "user_teenager_mode", false);
                    Intent intent = new Intent(this, ControllerActivity.class);
                    // NEW_TASK with CLEAR_TASK drops the whole back stack, so ControllerActivity
                    // becomes the only screen and back cannot return into teenager screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                break;

            case 2:
                if (disableTime > 0) {
                    startLockCountdown();
                } else {
                    // This screen is not finished here, so pressing back from the time-lock
                    // settings returns to this password entry.
                    NavUtils.openActivity(this, TeenagerTimeLockActivity.class);
                }
                break;

            case 3:
                if (disableTime > 0) {
                    startLockCountdown();
                } else {
                    // The parent's password allows more time: the offline screen and TeenagerService hear it.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new com.eldenor.semiknow.event.TeenagerEvent());
                    finish();
                }
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teenager_password_check);
        edgeToEdge();
        // Extras are read before updateTexts, which depends on checkType and lockTime. edgeToEdge
        // and initViews assign the views that updateTexts and startLockCountdown use, so they must
        // run before either.
        checkType = getIntent().getIntExtra("type", 1);
        lockTime = getIntent().getIntExtra("lockTime", 40);
        initCountDownTimer();
        initViews();
        updateTexts();
        loadDisableTime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer holds this activity as its tick and finish listener, so it is destroyed
        // together with the activity.
        if (countDownTimer != null) {
            countDownTimer.destroy();
        }
    }

    public void edgeToEdge() {
        topBar = findViewById(R.id.topBar_check_password_teenager);
        topBar.setLeftArrowListener(this);
        Space space = findViewById(R.id.space_check_password_teenager);
        applyInsetsWithTopBar(R.id.edgeToEdge_check_password_teenager, topBar, space, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The confirm id maps checkType 1, 2 or 3 to submitPassword with the same number. Other
        // checkType values are ignored.
        if (id == R.id.confirm_check_password_teenager) {
            if (checkType == 1) {
                submitPassword(1);
            } else if (checkType == 2) {
                submitPassword(2);
            } else if (checkType == 3) {
                submitPassword(3);
            }
        } else if (id == R.id.back_check_password_teenager) {
            finish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished, int h, int m, int s) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("请在\u00a0");

        int color = ContextCompat.getColor(this, R.color.teenager_password_check_remind);
        // Minutes are shown whenever hours are, even when they are zero. For example, h=1, m=0,
        // s=3 gives hour 1, minute 0, second 3, while h=0, m=0, s=5 shows only the seconds. Only
        // the digits get the remind colour.
        boolean showHour = h > 0;
        boolean showMinute = h > 0 || m > 0;
        if (showHour) {
            int start = builder.length();
            builder.append(String.valueOf(h));
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("\u00a0小时\u00a0");
        }
        if (showMinute) {
            int start = builder.length();
            builder.append(String.valueOf(m));
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("\u00a0分钟\u00a0");
        }
        int start = builder.length();
        builder.append(String.valueOf(s));
        int end = builder.length();
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("\u00a0秒");

        builder.append("后重试");
        remindView.setText(builder);
    }

    @Override
    public void onFinish() {
        // INVISIBLE rather than GONE keeps the cover's layout space while revealing the input
        // again.
        coverLayout.setVisibility(View.INVISIBLE);
    }

    private void initCountDownTimer() {
        countDownTimer = new SafeCallbackCountDownTimer2();
        countDownTimer.setOnTickListener(this);
        countDownTimer.setOnFinishListener(this);
    }

    private void initViews() {
        CodeEditTeenagerView codeEdit = findViewById(R.id.codeEdit_check_password_teenager);
        titleView = findViewById(R.id.title_check_password_teenager);
        contentView = findViewById(R.id.content_check_password_teenager);
        confirmButton = findViewById(R.id.confirm_check_password_teenager);
        coverLayout = findViewById(R.id.coverItem_check_password_teenager);
        AppCompatImageView backImage = findViewById(R.id.back_check_password_teenager);
        remindView = findViewById(R.id.remind_check_password_teenager);

        confirmButton.setOnClickListener(new ClickEventTracker(this));
        backImage.setOnClickListener(this);
        codeEdit.requestFocus();
        codeEdit.setInputCompleteListener(content -> {
            password = content;
            // TextUtils.isEmpty short-circuits, so null content disables the button without
            // reaching length(). Any length other than four also disables it.
            confirmButton.setEnabled(!TextUtils.isEmpty(content) && password.length() == 4);
        });
        // The button starts disabled until the code view reports four characters.
        confirmButton.setEnabled(false);
    }

    public final void updateTexts() {
        switch (checkType) {
            case 1:
                topBar.setTitleContent("身份验证");
                titleView.setText("关闭未成年模式");
                contentView.setText("请输入密码确认操作");
                confirmButton.setText("继续");
                break;

            case 2:
                topBar.setTitleContent("身份验证");
                titleView.setText("打开时间锁设置");
                contentView.setText("请输入密码确认操作");
                confirmButton.setText("继续");
                break;

            case 3:
                topBar.setTitleContent("输入密码");
                titleView.setText("请输入家长密码");

                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("当前已使用");
                // start and end enclose only the first lockTime plus its unit. With lockTime 40,
                // the first "40分钟" is warn-coloured and the second 40 stays plain.
                int start = builder.length();
                builder.append(String.valueOf(lockTime)).append("分钟");
                int end = builder.length();
                builder.append("。根据未成年模式规则，无法继续使用。由监护人输入密码后可继续使用");
                builder.append(String.valueOf(lockTime));
                builder.append("分钟。适度使用，更有助于学习与休息～");
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.warn)), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(builder);
                confirmButton.setText("确认并继续");
                break;
        }
    }

    public final void loadDisableTime() {
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, String> map = new HashMap<>();
        RequestHelper.post(this, holder, map, ServerUrls.teenagerGetPasswordDisableUrl, "CXC_TeenagerPasswordCheck");
        holder.callback = new BaseCallback(){
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    if (code == 200) {
                        // A missing or non-numeric "content" reads as 0, so the handler's case 0
                        // does nothing and input stays open.
                        disableTime = object.optInt("content");
                        handler.sendEmptyMessage(0);
                    } else {
                        // On a non-200 code the server message is shown, and disableTime and the
                        // screen stay unchanged.
                        ToastUtils.shortMessage(TeenagerPasswordCheckActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    // Unparseable responses are only logged. The loading indicator is still
                    // dismissed by onFinish.
                    LogUtils.e("CXC_TeenagerPasswordCheck", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    public final void startLockCountdown() {
        // The keyboard is hidden and the cover shown before the timer restarts. reset uses the
        // current disableTime, so a newer server value replaces any countdown already running.
        KeyboardUtils.hideKeyboard(this);
        coverLayout.setVisibility(View.VISIBLE);
        countDownTimer.reset(disableTime);
    }

    public final void submitPassword(int type) {
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, String> map = new HashMap<>();
        map.put("password", password);
        switch (type) {
            // The type picks one of three endpoints, all sent the same single "password" field.
            case 1:
                RequestHelper.post(this, holder, map, ServerUrls.teenagerQuitUrl, "CXC_TeenagerPasswordCheck");
                break;

            case 2:
                RequestHelper.post(this, holder, map, ServerUrls.teenagerCheckPasswordUrl, "CXC_TeenagerPasswordCheck");
                break;

            case 3:
                RequestHelper.post(this, holder, map, ServerUrls.teenagerParentExemptionUrl, "CXC_TeenagerPasswordCheck");
                break;
        }
        holder.callback = new BaseCallback(){
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.optInt("code");
                    String message = object.optString("message");
                    if (code == 200) {
                        JSONObject content = object.optJSONObject("content");
                        // When "content" is absent or not an object, no message is sent, so
                        // nothing happens beyond dismissing the loader.
                        if (content != null) {
                            // A missing "disableTime" counts as 0, which lets the success branch
                            // for this type run.
                            disableTime = content.optInt("disableTime", 0);
                            // what equals type, so handleMessage reaches the matching case. For
                            // example, type 3 with disableTime 0 posts TeenagerEvent and finishes,
                            // while type 3 with a positive disableTime shows the cover and the
                            // countdown instead.
                            handler.sendEmptyMessage(type);
                        }
                    } else {
                        ToastUtils.shortMessage(TeenagerPasswordCheckActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_TeenagerPasswordCheck", "JSONException: " + e.getMessage());
                }
            }
        };
    }
}
