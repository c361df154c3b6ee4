package com.eldenor.semiknow.core.circle.tools.talk;

import app.http.BaseCallback;

import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes a deleted comment by the index stored at long-press time, once the server returns 200
 * and BaseUtils.isNotifyItem accepts that index.
 */
public class CommentDeleteCallback extends BaseCallback {

    public final CircleTalkInfoActivity activity;
    public final int groupPosition;

    public CommentDeleteCallback(CircleTalkInfoActivity activity, int groupPosition) {
        this.activity = activity;
        this.groupPosition = groupPosition;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(String responseData) {
        try {
            JSONObject response = new JSONObject(responseData);
            int code = response.optInt("code");
            if (code == 200) {
                if (BaseUtils.isNotifyItem(activity.commentList, groupPosition)) {
                    activity.commentList.remove(groupPosition);
                    // Deleting the last comment makes the empty layout visible again.
                    activity.updateEmptyView();
                    activity.commentAdapter.refresh();
                }
            }
        } catch (JSONException e) {
            LogUtils.e("CXC_CircleTalkInfo", "JSONException: " + e.getMessage());
        }
    }
}
