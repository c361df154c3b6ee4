/*
 * Handles the server reply to the exit request that CirclePage.performAction sends. On code 200 it
 * reloads the page's location circle and shows a success toast; otherwise it shows the server's
 * message. onFinish closes the loading dialog opened before the request.
 */
package com.eldenor.semiknow.core.controller;

import app.http.BaseCallback;

import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.LoadingManager;

public class ExitCircleCallback extends BaseCallback {
    public final CirclePage page;

    public ExitCircleCallback(CirclePage page) {
        this.page = page;
    }

    @Override
    public void onSuccess(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code");
            String message = jsonObject.optString("message");
            if (code == 200) {
                // The reload sets joined from the server and refreshes the header, so the page
                // switches to its not-joined layout.
                page.reloadLocationCommunity();
                ToastUtils.shortMessage(page.requireContext(), "退出圈子成功", true);
            } else {
                ToastUtils.shortMessage(page.requireContext(), message, false);
            }
        } catch (JSONException e) {
            LogUtils.e(CirclePage.LOG_TAG, "JSONException: " + e.getMessage());
        }
    }

    @Override
    public void onFinish() {
        LoadingManager.dismiss();
    }
}
