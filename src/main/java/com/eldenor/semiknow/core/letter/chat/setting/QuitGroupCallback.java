/*
 * Handles the server reply to a quit request sent from the group settings confirm popup. It hides
 * the loading indicator, closes the popup and, when the reply code is 200, closes the settings
 * screen.
 */
package com.eldenor.semiknow.core.letter.chat.setting;

import app.http.BaseCallback;

import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.PopupCenterConfirmView;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.LoadingManager;

/**
 * 退出群聊回调
 *
 */
public class QuitGroupCallback extends BaseCallback {
    public final GroupSettingActivity activity;
    public final PopupCenterConfirmView dialog;

    public QuitGroupCallback(GroupSettingActivity activity, PopupCenterConfirmView dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onFinish() {
        // Hides the loading indicator that the confirm action shows before posting.
        LoadingManager.dismiss();
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject res = new JSONObject(response);
            int code = res.optInt("code");
            // This is reached only when the body parses, so a non-JSON reply logs and leaves the
            // popup open. Any parsed code closes the popup, but only 200 finishes the activity.
            dialog.dismiss();
            if (code == 200) {
                activity.finish();
            }
        } catch (JSONException e) {
            LogUtils.e("CXC_GroupSetting", "JSONException: " + e.getMessage());
        }
    }
}
