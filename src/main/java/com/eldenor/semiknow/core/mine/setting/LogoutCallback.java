/*
 * Handles the logout reply for SettingActivity. It parses the JSON body and closes the confirm
 * popup. On code 200 it sends message 0 to the activity's handler, which clears preferences and
 * returns to login; any other code shows the server's message as a toast.
 */
package com.eldenor.semiknow.core.mine.setting;

import app.dialog.LoadingManager;
import app.http.BaseCallback;

import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.PopupCenterConfirmView;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutCallback extends BaseCallback {

    private final SettingActivity activity;
    private final PopupCenterConfirmView view;

    public LogoutCallback(SettingActivity activity, PopupCenterConfirmView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onSuccess(String responseBody) {
        try{
            JSONObject json = new JSONObject(responseBody);
            // optInt yields 0 when code is missing, so such a body takes the toast branch.
            int code = json.optInt("code");
            String message = json.optString("message");

            view.dismiss();
            if(code == 200){
                SettingActivity.getHandler(activity).sendEmptyMessage(0);
            }else{
                ToastUtils.shortMessage(activity, message, false);
            }
        }catch (JSONException e){
            // A body that is not JSON is only logged, and the popup stays open.
            LogUtils.e("CXC_Setting", "JSONException: " + e.getMessage());
        }
    }

    /**
     * Dismisses the loading overlay that SettingActivity showed when the user confirmed logout.
     */
    @Override
    public void onFinish() {
        LoadingManager.dismiss();
    }
}
