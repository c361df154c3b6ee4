/*
 * After the server accepts turning the disturb switch off, unchecks that switch without
 * re-triggering its listener. It then writes state 0 for this group to the local message store on
 * a new thread.
 */
package com.eldenor.semiknow.core.letter.chat.setting;

import app.http.BaseCallback;

import com.eldenor.semiknow.db.database.AppDatabase;

/**
 * 关闭群聊消息免打扰
 *
 */
public class PushOffCallback extends BaseCallback {
    public final GroupSettingActivity activity;

    public PushOffCallback(GroupSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(String response) {
        // The user's flip has usually already unchecked the switch, so this mostly confirms the
        // current state.
        activity.applySwitchState(activity.disturbSwitch, false);
        new Thread(() -> AppDatabase.getInstance().msgDao().updateStateUserList(activity.groupId, 0)).start();
    }
}
