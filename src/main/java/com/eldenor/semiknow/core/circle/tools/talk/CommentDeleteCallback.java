package com.eldenor.semiknow.core.circle.tools.talk;

import app.http.BaseCallback;

import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes a deleted comment, found again by the comment present at the index stored at long-press
 * time when the request was made, once the server returns 200 and BaseUtils.isNotifyItem accepts
 * its index.
 */
public class CommentDeleteCallback extends BaseCallback {

    public final CircleTalkInfoActivity activity;
    public final int groupPosition;
    private final Object comment;

    public CommentDeleteCallback(CircleTalkInfoActivity activity, int groupPosition) {
        this.activity = activity;
        this.groupPosition = groupPosition;
        this.comment = groupPosition >= 0 && groupPosition < activity.commentList.size() ? activity.commentList.get(groupPosition) : null;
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
                int group = comment == null ? -1 : activity.commentList.indexOf(comment);
                if (group >= 0 && BaseUtils.isNotifyItem(activity.commentList, group)) {
                    activity.commentList.remove(group);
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
