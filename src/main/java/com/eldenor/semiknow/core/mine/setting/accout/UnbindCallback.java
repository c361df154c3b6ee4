/*
 * Handles the reply to the phone-rebind code check started from AccoutBoundActivity's confirm
 * dialog. onFinish removes the loading dialog. A 200 code closes the dialog and sends message 1 to
 * the activity, which logs the user out. Other codes and parse errors show a toast and leave the
 * dialog open.
 */
package com.eldenor.semiknow.core.mine.setting.accout;

import app.dialog.LoadingManager;
import app.http.BaseCallback;

import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.PopupCenterConfirmView;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindCallback extends BaseCallback {

    private final AccoutBoundActivity activity;
    private final PopupCenterConfirmView view;

    public UnbindCallback(
            AccoutBoundActivity activity,
            PopupCenterConfirmView view
    ) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onFinish() {
        LoadingManager.dismiss();
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject result = new JSONObject(response);
            int code = result.optInt("code");
            String message = result.optString("message");
            // Only a 200 reply closes the dialog and makes the activity clear preferences and
            // return to login.
            if (code == 200) {
                view.dismiss();
                activity.getHandler().sendEmptyMessage(1);
            } else {
                ToastUtils.shortMessage(activity, message,false);
            }
        }catch (JSONException e) {
            LogUtils.e("CXC_AccoutBound", "JSONException: "+e.getMessage());
            // Malformed JSON shows a generic rebind-failed toast, and the dialog stays open for
            // another try.
            ToastUtils.shortMessage(activity, "换绑失败", false);
        }
    }

}
