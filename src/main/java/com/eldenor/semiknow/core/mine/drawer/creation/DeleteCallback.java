/*
 * Handles the server's reply to a post deletion started from CreationActivity. It closes the
 * confirm popup once the reply parses as JSON; on code 200 it removes the captured position from
 * the activity's items and adapter, otherwise it shows the server message. onFinish dismisses the
 * loading dialog shown before the request.
 */
package com.eldenor.semiknow.core.mine.drawer.creation;

import app.dialog.LoadingManager;
import app.http.BaseCallback;

import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.PopupCenterConfirmView;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCallback extends BaseCallback {
    public final CreationActivity activity;
    public final PopupCenterConfirmView view;
    public final int position;

    public DeleteCallback(CreationActivity activity, PopupCenterConfirmView view, int position) {
        this.activity = activity;
        this.view = view;
        this.position = position;
    }
    @Override
    public void onSuccess(String ret) {
        try {
            JSONObject jsonObject = new JSONObject(ret);
            int code = jsonObject.optInt("code");
            String message = jsonObject.optString("message");
            // The popup is closed before the code is checked, so it closes on both success and
            // server error; a JSONException thrown while parsing skips this call.
            view.dismiss();
            if (code == 200) {
                // The position is checked again because the list may have changed while the delete
                // request was pending.
                if (BaseUtils.isNotifyItem(activity.items, position)) {
                    activity.items.remove(position);
                    activity.adapter.removeItem(position);
                }
            } else {
                ToastUtils.shortMessage(activity, message, false);
            }
        } catch (JSONException e) {
            LogUtils.e("CXC_Creation", "JSONException: " + e.getMessage());
        }
    }

    @Override
    public void onFinish() {
        LoadingManager.dismiss();
    }
}
