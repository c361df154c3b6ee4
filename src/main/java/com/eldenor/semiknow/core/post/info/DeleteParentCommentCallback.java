package com.eldenor.semiknow.core.post.info;

import app.http.BaseCallback;

import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除父评论
 */
public class DeleteParentCommentCallback extends BaseCallback {
    /**
     * On code 200 this removes the comment at position, but only while that index is still inside
     * commentParents. onFinish does nothing, so this callback never dismisses LoadingManager.
     */
    public DeleteParentCommentCallback(PostInfoActivity owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    public final PostInfoActivity owner;


    public final int position;

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.optInt("code");
            if (code == 200) {
                if (BaseUtils.isNotifyItem(owner.commentParents, position)) {
                    owner.commentParents.remove(position);
                    // The comment state is refreshed after the removal and before the list is
                    // redrawn.
                    PostInfoActivity.refreshCommentState(owner);
                    owner.commentAdapter.refresh();
                }
            }
        } catch (JSONException e) {
            LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
        }
    }
}
