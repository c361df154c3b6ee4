/*
 * Applies a successful comment post to the activity's list without fetching the page again. On
 * code 200 with content.data, it builds a bean from the server's id, username, avatar and time
 * plus the typed text, inserts it at the front of the target list and closes the dialog. Any other
 * code shows the server message and leaves the dialog open. Replies also record the new id in
 * commentIds and call loadFirstReply, whose success sends handler message 1; top-level comments
 * send that message directly.
 */
package com.eldenor.semiknow.core.circle.tools.talk;

import app.http.BaseCallback;

import app.dialog.LoadingManager;

import com.eldenor.semiknow.bean.CommentTalkDetailBean;
import com.eldenor.semiknow.bean.CommentTalkParentBean;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentSendCallback extends BaseCallback {
    public final CommentInputDialog dialog;
    /**
     * The code reads only id, username, avatar and time from the response, so the text shown for
     * the new entry comes from this field.
     */
    public final String content;
    public final int type;
    public final int groupPosition, childPosition;

    public CommentSendCallback(CommentInputDialog dialog, int type, String content, int groupPosition, int childPosition) {
        this.dialog = dialog;
        this.type = type;
        this.content = content;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public void onSuccess(String responseData) {
        try {
            JSONObject response = new JSONObject(responseData);
            int code = response.optInt("code");
            String message = response.optString("message");
            if (code == 200) {
                JSONObject content = response.optJSONObject("content");
                if (content != null) {
                    JSONObject data = content.optJSONObject("data");
                    if (data != null) {
                        String id = data.optString("id");
                        String name = data.optString("username");
                        String avatarUrl = data.optString("avatar");
                        String time = data.optString("time");
                        switch (type) {
                            case 1: {//评论动态
                                CommentTalkParentBean commentTalkParentBean =
                                        new CommentTalkParentBean(id, name,
                                                avatarUrl, this.content, time);
                                // New top-level comments go to index 0, which moves every existing
                                // group position up by one.
                                dialog.activity.commentList.add(0, commentTalkParentBean);
                                dialog.activity.commentAdapter.refresh();
                                dialog.activity.handler.sendEmptyMessage(1);
                                break;
                            }
                            case 2: {//回复评论
                                CommentTalkDetailBean commentTalkDetailBean =
                                        new CommentTalkDetailBean(id, name,
                                                avatarUrl, "", this.content, time);
                                // A null reply list is replaced by a new list that holds only this
                                // reply.
                                if (dialog.activity.commentList.get(groupPosition).getReplyList() != null) {
                                    dialog.activity.commentList.get(groupPosition).getReplyList().add(0, commentTalkDetailBean);
                                } else {
                                    List<CommentTalkDetailBean> list1 = new ArrayList<>();
                                    list1.add(commentTalkDetailBean);
                                    dialog.activity.commentList.get(groupPosition).setReplyList(list1);
                                }
                                // replyTotal goes up by one locally to match the inserted reply.
                                dialog.activity.commentList.get(groupPosition).
                                        setReplyTotal(dialog.activity.commentList.get(groupPosition).getReplyTotal() + 1);
                                dialog.activity.commentIds.add(id);
                                dialog.activity.loadFirstReply(groupPosition, dialog.activity.commentList.get(groupPosition).getId());
                                break;
                            }
                            case 3: {//回复回复
                                // toName is read before the new reply is inserted at index 0;
                                // inserting first would move the replied-to reply to childPosition
                                // + 1.
                                String toName = dialog.activity.
                                        commentList.get(groupPosition).getReplyList().get(childPosition).getUsername();
                                CommentTalkDetailBean commentTalkDetailBean =
                                        new CommentTalkDetailBean(id, name,
                                                avatarUrl, toName, this.content, time);
                                dialog.activity.commentList.get(groupPosition).getReplyList().add(0, commentTalkDetailBean);
                                dialog.activity.commentList.get(groupPosition).
                                        setReplyTotal(dialog.activity.commentList.get(groupPosition).getReplyTotal() + 1);
                                dialog.activity.commentIds.add(id);
                                dialog.activity.loadFirstReply(groupPosition, dialog.activity.commentList.get(groupPosition).getId());
                                break;
                            }
                        }
                        // Reached only when content and data are both present; a 200 without them
                        // leaves the dialog open.
                        dialog.dismiss();
                    }
                }
            } else {
                ToastUtils.shortMessage(dialog.activity, message, false);
            }
        } catch (JSONException e) {
            LogUtils.e("CXC_CircleTalkInfo", "JSONException: " + e.getMessage());
        }
    }

    @Override
    public void onFinish() {
        // Hides the loading indicator that CommentInputDialog showed before posting.
        LoadingManager.dismiss();
    }
}
