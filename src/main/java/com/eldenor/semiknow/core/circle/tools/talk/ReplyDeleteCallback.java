package com.eldenor.semiknow.core.circle.tools.talk;

import app.http.BaseCallback;

import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes a deleted reply by its stored group and child indexes, once the server returns 200 and
 * BaseUtils.isNotifyItem accepts the child index.
 */
public class ReplyDeleteCallback extends BaseCallback {

    public final CircleTalkInfoActivity activity;
    public final int groupPosition, childPosition;

    public ReplyDeleteCallback(CircleTalkInfoActivity activity, int groupPosition, int childPosition) {
        this.activity = activity;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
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
                if (BaseUtils.isNotifyItem(activity.commentList.get(groupPosition).getReplyList(), childPosition)) {
                    activity.commentList.get(groupPosition).getReplyList().remove(childPosition);
                    // replyTotal drops by one to match. The reply's id stays in commentIds if it
                    // was posted on this screen.
                    activity.commentList.get(groupPosition).setReplyTotal(activity.commentList.get(groupPosition).getReplyTotal() - 1);
                    activity.commentAdapter.refresh();
                }
            }
        } catch (JSONException e) {
            LogUtils.e("CXC_CircleTalkInfo", "JSONException: " + e.getMessage());
        }
    }
}
