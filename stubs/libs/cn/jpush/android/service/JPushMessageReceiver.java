package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;

/**
 * Stand-in for JPush's message receiver (cn.jpush; not served by any registry; the push service is
 * not here and registers nothing). A broadcast that reaches it is read as a custom message (extras
 * "cn.jpush.android.MSG_ID", "TITLE", "MESSAGE", "EXTRA") and handed to onMessage.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CustomMessage message = new CustomMessage();
        message.messageId = intent.getStringExtra("cn.jpush.android.MSG_ID");
        message.title = intent.getStringExtra("cn.jpush.android.TITLE");
        message.message = intent.getStringExtra("cn.jpush.android.MESSAGE");
        message.extra = intent.getStringExtra("cn.jpush.android.EXTRA");
        onMessage(context, message);
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }
}
