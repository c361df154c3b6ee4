/*
 * Wraps Android's CountDownTimer to count down whole seconds and report each tick as remaining
 * milliseconds plus an "mm:ss" string. reset() cancels any running timer, builds a new one and
 * starts it, so it is the only way to begin counting. Listeners are read at callback time, so they
 * may be set before or after reset. destroy() cancels the timer and drops both listeners, after
 * which no callbacks arrive.
 */
package com.eldenor.semiknow.utils;

import android.os.CountDownTimer;

import java.util.Locale;

/**
 * 安全回调倒计时器封装类
 */
public class SafeCallbackCountDownTimer {

    // 回调接口定义（使用通用监听器）
    public interface OnTickListener {
        void onTick(long millisUntilFinished, String formattedTime);
    }

    public interface OnFinishListener {
        void onFinish();
    }

    // 成员变量
    private CountDownTimer mTimer;

    private OnTickListener mTickListener;

    private OnFinishListener mFinishListener;


    /**
     * 格式化时间（分:秒）
     */
    private String formatTime(long millisUntilFinished) {
        // Truncates to whole seconds and lets minutes exceed 59: 59,999 ms gives "00:59", and
        // 3,725,000 ms gives "62:05".
        long totalSeconds = millisUntilFinished / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }


    /**
     * 启动定时器
     */
    private void start() {
        if (mTimer != null) {
            mTimer.start();
        }
    }


    /**
     * 取消定时器
     */
    private void cancel() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void destroy() {
        cancel();
        mTickListener = null;
        mFinishListener = null;
    }


    public void reset(int totalSeconds) {
        cancel();
        // The 1000L multiplier makes the product a long, so large second counts do not overflow
        // int; the tick interval is one second.
        mTimer = new CountDownTimer(totalSeconds * 1000L, 1000) {

            @Override
            public void onFinish() {
                if (null != mFinishListener) {
                    mFinishListener.onFinish();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (null != mTickListener) {
                    String s = formatTime(millisUntilFinished);
                    mTickListener.onTick(millisUntilFinished, s);
                }

            }
        };
        start();
    }

    /**
     * 设置回调监听器
     */
    public void setOnFinishListener(OnFinishListener listener) {
        mFinishListener = listener;
    }

    /**
     * 设置回调监听器
     */
    public void setOnTickListener(OnTickListener listener) {
        mTickListener = listener;
    }
}
