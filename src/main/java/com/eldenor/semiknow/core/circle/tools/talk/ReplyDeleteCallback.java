/*
 * Removal goes through indexOf, so replies or comments added at the front after the request was
 * sent do not send it to the wrong reply. On success replyTotal drops by one and the adapter
 * refreshes. Unlike comment deletion, the empty view is left alone, since commentList keeps its
 * size.
 */
package com.eldenor.semiknow.core.circle.tools.talk;

import app.http.BaseCallback;

import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes a deleted reply, found again by the comment and reply present at the stored indexes when
 * the request was made, once the server returns 200 and BaseUtils.isNotifyItem accepts its index.
 */
public class ReplyDeleteCallback extends BaseCallback {

    public final CircleTalkInfoActivity activity;
    public final int groupPosition, childPosition;
    private final Object comment, reply;

    public ReplyDeleteCallback(CircleTalkInfoActivity activity, int groupPosition, int childPosition) {
        this.activity = activity;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.comment = groupPosition >= 0 && groupPosition < activity.commentList.size() ? activity.commentList.get(groupPosition) : null;
        // reply stays null when the comment is missing or isNotifyItem rejects childPosition, and
        // a null reply makes onSuccess skip the removal.
        this.reply = this.comment != null && BaseUtils.isNotifyItem(activity.commentList.get(groupPosition).getReplyList(), childPosition)
                ? activity.commentList.get(groupPosition).getReplyList().get(childPosition) : null;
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
                // Example: if one reply was added at the front after the request was sent, indexOf
                // finds the old reply one slot later and removes it there.
                int group = reply == null ? -1 : activity.commentList.indexOf(comment);
                int child = group < 0 ? -1 : activity.commentList.get(group).getReplyList().indexOf(reply);
                if (child >= 0 && BaseUtils.isNotifyItem(activity.commentList.get(group).getReplyList(), child)) {
                    activity.commentList.get(group).getReplyList().remove(child);
                    activity.commentList.get(group).setReplyTotal(activity.commentList.get(group).getReplyTotal() - 1);
                    activity.commentAdapter.refresh();
                }
            }
        } catch (JSONException e) {
            LogUtils.e("CXC_CircleTalkInfo", "JSONException: " + e.getMessage());
        }
    }
}
