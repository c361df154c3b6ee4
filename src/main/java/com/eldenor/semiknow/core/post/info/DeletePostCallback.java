/*
 * Handles the server's reply to deleting a post: when the JSON code field is 200, the owning
 * PostInfoActivity is passed to onPostDeleted. The loading dialog is dismissed in onFinish.
 */
package com.eldenor.semiknow.core.post.info;

import app.http.BaseCallback;

import com.eldenor.semiknow.utils.LogUtils;

import app.dialog.LoadingManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除帖子回调
 */
public class DeletePostCallback extends BaseCallback {

    public DeletePostCallback(PostInfoActivity owner) {
        this.owner = owner;
    }
    public final PostInfoActivity owner;

    @Override
    public void onFinish() {
        LoadingManager.dismiss();
    }

    @Override
    public void onSuccess(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt gives 0 for a missing or non-numeric code, so such replies do nothing.
            int code = jsonObject.optInt("code");
            if(code == 200){
                PostInfoActivity.onPostDeleted(owner);
            }
        } catch (JSONException e) {
            LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
        }
    }
}
