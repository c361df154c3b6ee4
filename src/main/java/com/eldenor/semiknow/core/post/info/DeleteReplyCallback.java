/*
 * Handles the server's reply to deleting one reply under a parent comment. On code 200 it removes
 * that reply from the parent's reply list in owner.commentParents, lowers the parent's replyTotal
 * by one and refreshes commentAdapter. A body that is not valid JSON is only logged.
 */
package com.eldenor.semiknow.core.post.info;

import app.http.BaseCallback;

import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除回复
 */
public class DeleteReplyCallback extends BaseCallback {
    /**
     * Only replyPosition is range-checked. commentParents.get(parentPosition) throws when
     * parentPosition is out of range. onFinish does nothing here.
     */
    public DeleteReplyCallback(PostInfoActivity owner, int parentPosition, int replyPosition) {
        this.owner = owner;
        this.parentPosition = parentPosition;
        this.replyPosition = replyPosition;
    }

    public final PostInfoActivity owner;
    public final int parentPosition;
    public final int replyPosition;

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.optInt("code");
            if (code == 200) {
                // When isNotifyItem returns false, nothing is removed, the count stays the same
                // and the adapter is not refreshed.
                if(BaseUtils.isNotifyItem(owner.commentParents.get(parentPosition).getReplyList(),replyPosition)) {
                    owner.commentParents.get(parentPosition).getReplyList().remove(replyPosition);
                    // replyTotal is a separate field from the list, so it has to be lowered by
                    // hand; for example, 5 becomes 4.
                    owner.commentParents.get(parentPosition).setReplyTotal(owner.commentParents.get(parentPosition).getReplyTotal() - 1);
                    owner.commentAdapter.refresh();
                }
            }
        } catch (JSONException e) {
            LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
        }
    }
}
