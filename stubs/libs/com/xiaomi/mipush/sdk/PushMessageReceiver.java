package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Xiaomi push SDK's receiver (not served by any registry). No push service is here;
 * a broadcast that reaches it is read as a command result (extras "command", "command_arguments"
 * (string list), "result_code") and handed to onCommandResult, and to onReceiveRegisterResult for
 * the "register" command.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        if (command == null) return;
        MiPushCommandMessage message = new MiPushCommandMessage(command,
                intent.getStringArrayListExtra("command_arguments"), intent.getLongExtra("result_code", -1L));
        if (MiPushClient.COMMAND_REGISTER.equals(command)) onReceiveRegisterResult(context, message);
        onCommandResult(context, message);
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
