/*
 * Full-screen countdown page whose texts say either that today's usage limit is reached or that
 * night rest has begun. It reads a style variant, a countdown length and a lock time from the
 * launching intent, restyles the page, then counts down and shows hours, minutes and seconds.
 * applyTheme does not start the timer itself: it queues message 0, and handleMessage resets the
 * timer from availableTime, so initTimer and bindViews must run before it. The page closes through
 * finishOnce, either when the countdown ends or when a TeenagerEvent arrives while registered. A
 * new intent to the running instance re-reads all three extras and restarts the countdown.
 */
package com.eldenor.semiknow.core.mine.setting.teenager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.event.TeenagerEvent;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.SafeCallbackCountDownTimer2;
import com.eldenor.semiknow.utils.WindowUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.nav.NavUtils;
import androidx.core.content.ContextCompat;

public class TeenagerOfflineActivity extends BaseActivity implements View.OnClickListener, SafeCallbackCountDownTimer2.OnTickListener, SafeCallbackCountDownTimer2.OnFinishListener
{
    public ConstraintLayout edgeToEdgeLayout;

    public AppCompatImageView bottomImage;

    public AppCompatTextView number1Text, number2Text, number3Text;
    public AppCompatTextView tip1Text, tip2Text, tip3Text;
    public AppCompatTextView titleTopText, titleBottomText;
    public AppCompatTextView settingText;

    //用于修改背景与颜色的标志
    public int dateModule;

    /**
     * Countdown length handed to countDownTimer.reset; it is 0 when the intent lacks the extra,
     * and both onCreate and onNewIntent overwrite it.
     */
    public int availableTime = 0;
    /**
     * Passed unchanged to the password check opened from the settings text; 40 is also the
     * fallback when the intent has no lockTime extra.
     */
    public int lockTime = 40;

    public SafeCallbackCountDownTimer2 countDownTimer;
    /**
     * Makes finishOnce act once: the first caller flips it to true, and later calls from the timer
     * or the event bus do nothing.
     */
    public final AtomicBoolean finishRequested = new AtomicBoolean(false);

    private void initTimer()
    {
        countDownTimer = new SafeCallbackCountDownTimer2();
        countDownTimer.setOnTickListener(this);
        countDownTimer.setOnFinishListener(this);
    }

    /**
     * 根据日夜模式，设置文字颜色以及背景
     */
    private void applyTheme()
    {
        // 0 gives the light variant with dark status-bar icons and the daily-limit message, and 1
        // the dark variant with white text and the night message. Any other value skips all
        // restyling, though the timer is still restarted below.
        switch (dateModule)
        {
            case 0:
            {
                //设置状态栏颜色（黑色icon）
                WindowUtils.setLightStatusBars(this, true);

                //更改根布局背景
                edgeToEdgeLayout.setBackgroundResource(R.drawable.png_bg_teenager_offline1);

                //更换底部图片
                bottomImage.setImageResource(R.drawable.png_teenager_offline_icon_bottom1);

                //设置文字颜色
                number1Text.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black1));
                number2Text.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black1));
                number3Text.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black1));
                tip1Text.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black1));
                tip2Text.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black1));
                tip3Text.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black1));
                titleTopText.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black2));
                titleBottomText.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black2));
                settingText.setTextColor(ContextCompat.getColor(this, R.color.teenager_offline_setting));

                //设置文字
                titleBottomText.setText("今日使用时长已达上限，知半陪你到这里啦～\n休息一下，明天见！");

                break;
            }
            case 1:
            {
                //设置状态栏颜色（白色icon）
                WindowUtils.setLightStatusBars(this, false);

                //更改根布局背景
                edgeToEdgeLayout.setBackgroundResource(R.drawable.png_bg_teenager_offline2);

                //更换底部图片
                bottomImage.setImageResource(R.drawable.png_teenager_offline_icon_bottom2);

                //设置文字颜色
                number1Text.setTextColor(ContextCompat.getColor(this, R.color.white_final));
                number2Text.setTextColor(ContextCompat.getColor(this, R.color.white_final));
                number3Text.setTextColor(ContextCompat.getColor(this, R.color.white_final));
                tip1Text.setTextColor(ContextCompat.getColor(this, R.color.white_final));
                tip2Text.setTextColor(ContextCompat.getColor(this, R.color.white_final));
                tip3Text.setTextColor(ContextCompat.getColor(this, R.color.white_final));
                titleTopText.setTextColor(ContextCompat.getColor(this, R.color.white_final));
                titleBottomText.setTextColor(ContextCompat.getColor(this, R.color.white_final));
                settingText.setTextColor(ContextCompat.getColor(this, R.color.white_final));

                //设置文字
                titleBottomText.setText("夜深了，知半要下线休息啦～\n夜间休息时段已开启，知半守护你的健康生活。");

                break;
            }
        }
        // The timer start is queued as message 0 rather than called here, so reset runs from
        // handleMessage after this method returns, on every applyTheme call including the one from
        // onNewIntent.
        handler.sendEmptyMessage(0);
    }

    /**
     * Looks up every view that applyTheme and onTick write to, so it must run before either of
     * them.
     */
    private void bindViews()
    {
        edgeToEdgeLayout = findViewById(R.id.edgeToEdge_offline_teenager);

        bottomImage = findViewById(R.id.imageBottom_offline_teenager);

        number1Text = findViewById(R.id.number1_offline_teenager);
        number2Text = findViewById(R.id.number2_offline_teenager);
        number3Text = findViewById(R.id.number3_offline_teenager);

        tip1Text = findViewById(R.id.tip1_offline_teenager);
        tip2Text = findViewById(R.id.tip2_offline_teenager);
        tip3Text = findViewById(R.id.tip3_offline_teenager);

        titleTopText = findViewById(R.id.titleTop_offline_teenager);
        titleBottomText = findViewById(R.id.titleBottom_offline_teenager);

        settingText = findViewById(R.id.setting_offline_teenager);
        settingText.setOnClickListener(this);
    }

    @Override
    public boolean shouldInterceptBack()
    {
        return true;
    }

    public void edgeToEdge()
    {
        Space space = findViewById(R.id.space_offline_teenager);
        applyInsetsWithAssist(R.id.edgeToEdge_offline_teenager, space, false);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Only message 0, posted by applyTheme, is acted on; it restarts the countdown with
        // whatever availableTime holds at that moment.
        if (msg.what == 0)
        {
            countDownTimer.reset(availableTime);
        }
        return false;
    }

    public final void finishOnce()
    {
        // compareAndSet lets only the first of several finish triggers through: if the timer ends
        // and a TeenagerEvent arrives together, finish() is called once.
        if (finishRequested.compareAndSet(false, true))
        {
            // Also skips finish() when the activity is already closing or destroyed by other
            // means.
            if (!isFinishing() && !isDestroyed())
            {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.setting_offline_teenager)
        {
            NavUtils.openTeenagerPasswordCheck(this, lockTime, 3);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teenager_offline);
        // Passing 0 for both animations makes the page appear without a transition.
        overridePendingTransition(0, 0);
        edgeToEdge();

        // Extras are read before initTimer and applyTheme so the first countdown uses the intent's
        // values; missing extras fall back to 0, 0 and 40.
        dateModule = getIntent().getIntExtra("dateModule", 0);
        availableTime = getIntent().getIntExtra("availableTime", 0);
        lockTime = getIntent().getIntExtra("lockTime", 40);

        initTimer();
        bindViews();
        applyTheme();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // countDownTimer is only assigned in initTimer, so it can still be null here.
        if (countDownTimer != null)
        {
            countDownTimer.destroy();
        }
    }

    @Override
    public void onFinish()
    {
        finishOnce();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        LogUtils.d("CXC_TeenagerOffline", "已经在栈顶收到新的 intent，可以刷新 UI 或提示，Activity 不会重复创建");
        // Same defaults as onCreate; re-running applyTheme both restyles for the new variant and
        // restarts the countdown with the new time.
        dateModule = intent.getIntExtra("dateModule", 0);
        availableTime = intent.getIntExtra("availableTime", 0);
        lockTime = intent.getIntExtra("lockTime", 40);
        applyTheme();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registration is what lets onTeenagerEvent be delivered.
        registerEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTeenagerEvent(TeenagerEvent event)
    {
        // Any TeenagerEvent closes the page, whatever it carries, through the same once-only path
        // as the timer.
        finishOnce();
    }

    @Override
    public void onTick(long millisUntilFinished, int hours, int minutes, int seconds)
    {
        // Each part is shown as a plain number without padding: 1 h 5 min 9 s shows 1, 5 and 9.
        number1Text.setText(String.valueOf(hours));
        number2Text.setText(String.valueOf(minutes));
        number3Text.setText(String.valueOf(seconds));
    }
}
