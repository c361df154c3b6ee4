/*
 * Receives JPush custom messages by subclassing the library receiver; onMessage adds no handling
 * beyond the base implementation.
 */
package com.eldenor.semiknow.jcore;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class JPushReceiver extends JPushMessageReceiver {
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
    }
}
