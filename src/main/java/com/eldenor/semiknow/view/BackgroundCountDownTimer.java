/*
 * Runs a one-shot Android CountDownTimer that calls the listener's onHelperFinish when the time
 * runs out, with ticks ignored. The constructor starts it at once, reset cancels it and starts a
 * fresh 300000 ms countdown, and destroy cancels it so no finish callback arrives.
 */
package com.eldenor.semiknow.view;

import android.os.CountDownTimer;

/**
 * 描述：倒计时结束后回调的计时器
 */

public class BackgroundCountDownTimer {
    private CountDownTimer countDownTimer;
    /**
     * Only paces onTick, which does nothing, so it has no effect on when onFinish fires.
     */
    private final long interval = 10000;

    public BackgroundCountDownTimer(long totalTime, OnCountDownListener listener) {
        this.listener = listener;
        countDownTimer = new CountDownTimer(totalTime, interval) {
            @Override
            public void onFinish() {
                if (listener != null)
                    listener.onHelperFinish();
            }

            @Override
            public void onTick(long finishLeft) {
            }
        };
        countDownTimer.start();
    }

    public void reset() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        // The restarted countdown is 300000 ms no matter what totalTime the constructor got.
        countDownTimer = new CountDownTimer(300000, interval) {
            @Override
            public void onFinish() {
                if (listener != null)
                    listener.onHelperFinish();
            }

            @Override
            public void onTick(long finishLeft) {
            }
        };
        countDownTimer.start();
    }

    private final OnCountDownListener listener;

    public interface OnCountDownListener {
        void onHelperFinish();
    }

    public void destroy() {
        if (countDownTimer != null)
            countDownTimer.cancel();
    }
}
