/*
 * Counts down whole seconds with Android's CountDownTimer and reports each tick as remaining
 * milliseconds split into hours, minutes and seconds. reset() replaces any running timer with a
 * new one and starts it. start() and cancel() are private, so reset() and destroy() are the only
 * controls. Listeners are looked up on every callback, so setting them late, or clearing them with
 * destroy(), takes effect on the next tick.
 */
package com.eldenor.semiknow.utils;

import android.os.CountDownTimer;

/**
 * 安全回调倒计时器封装类
 */
public class SafeCallbackCountDownTimer2 {

    // 回调接口定义（使用通用监听器）
    public interface OnTickListener {
        void onTick(long millisUntilFinished, int hours, int minutes, int seconds);
    }

    public interface OnFinishListener {
        void onFinish();
    }

    // 成员变量
    private CountDownTimer mTimer;

    private OnTickListener mTickListener;

    private OnFinishListener mFinishListener;


    /**
     * 解析时间（时、分、秒）
     */
    private int[] parseTime(long millisUntilFinished) {
        // Example: 3,725,000 ms is 3725 s, which gives 1 hour with 125 s left, so 2 minutes and 5
        // seconds; leftover milliseconds are dropped.
        long totalSeconds = millisUntilFinished / 1000;
        int hours = (int) (totalSeconds / 3600);
        int remainingSeconds = (int) (totalSeconds % 3600);
        int minutes = remainingSeconds / 60;
        int seconds = remainingSeconds % 60;
        return new int[]{hours, minutes, seconds};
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

    // 销毁（可选，用于清理资源）
    public void destroy() {
        cancel();
        mTickListener = null;
        mFinishListener = null;
    }


    public void reset(int totalSeconds) {
        cancel();
        // Multiplying by 1000L keeps the duration in long arithmetic; ticks arrive about once per
        // second.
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
                    int[] s = parseTime(millisUntilFinished);
                    mTickListener.onTick(millisUntilFinished, s[0], s[1], s[2]);
                }

            }
        };
        start();
    }

    /**
     * 设置回调监听器
     */
    public void setOnFinishListener(OnFinishListener listener) {
        this.mFinishListener = listener;
    }

    /**
     * 设置回调监听器
     */
    public void setOnTickListener(OnTickListener listener) {
        this.mTickListener = listener;
    }
}
