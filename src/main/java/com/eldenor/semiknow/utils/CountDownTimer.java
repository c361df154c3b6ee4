package com.eldenor.semiknow.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down a number of steps on the main thread, one step per interval: onStart at once, then
 * onTick with the steps left after each interval (for 60 steps of 1000 ms: 59, 58 ... 1), and
 * onFinish when none are left. cancel stops it without onFinish.
 */
public class CountDownTimer {

    public interface OnTimerCallBack {
        void onStart();

        void onTick(int second);

        void onFinish();
    }

    private final int total;
    private final long intervalMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tickTask;

    public CountDownTimer(int total, long intervalMillis) {
        this.total = total;
        this.intervalMillis = intervalMillis;
    }

    public void start(OnTimerCallBack callBack) {
        cancel();
        callBack.onStart();
        tickTask = new Runnable() {
            private int left = total;

            @Override
            public void run() {
                left--;
                if (left > 0) {
                    callBack.onTick(left);
                    if (tickTask == this) {
                        handler.postDelayed(this, intervalMillis);
                    }
                } else {
                    tickTask = null;
                    callBack.onFinish();
                }
            }
        };
        handler.postDelayed(tickTask, intervalMillis);
    }

    public void cancel() {
        if (tickTask != null) {
            handler.removeCallbacks(tickTask);
            tickTask = null;
        }
    }
}
