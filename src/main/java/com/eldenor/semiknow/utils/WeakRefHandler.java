/*
 * Handler bound to a given Looper that passes each message to a Callback held only through a weak
 * reference, so queued messages do not keep the callback reachable; once the callback is
 * collected, messages are dropped.
 */
package com.eldenor.semiknow.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用Handler
 */
public class WeakRefHandler extends Handler {

    private final WeakReference<Callback> mWeakReference;

    public WeakRefHandler(Looper looper, Callback callback) {
        super(looper);

        mWeakReference = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        if (mWeakReference != null && mWeakReference.get() != null) {
            mWeakReference.get().handleMessage(msg);
        }
    }
}
