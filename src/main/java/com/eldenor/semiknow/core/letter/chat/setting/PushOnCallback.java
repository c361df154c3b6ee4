/*
 * After the server accepts turning the disturb switch on, checks that switch without re-triggering
 * its listener. It then writes state 1 for this group to the local message store on a new thread.
 */
package com.eldenor.semiknow.core.letter.chat.setting;

import app.http.BaseCallback;

import com.eldenor.semiknow.db.database.AppDatabase;

/**
 * 打开群聊消息免打扰
 *
 */
public class PushOnCallback extends BaseCallback {
    public final GroupSettingActivity activity;

    public PushOnCallback(GroupSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(String response) {
        activity.applySwitchState(activity.disturbSwitch, true);
        // The database write runs on its own thread rather than the callback's, and it reads
        // groupId from the activity when it runs.
        new Thread(() -> AppDatabase.getInstance().msgDao().updateStateUserList(activity.groupId, 1)).start();
    }
}
