package com.eldenor.semiknow.core.post.info;

import android.text.TextUtils;

import app.dialog.LoadingManager;
import app.endpoints.UserSession;
import app.http.BaseCallback;

import com.eldenor.semiknow.bean.CommentDetailBean;
import com.eldenor.semiknow.bean.CommentParentBean;
import com.eldenor.semiknow.bean.FriendBean;
import com.eldenor.semiknow.bean.ReplyUserBean;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.TimeFormatUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.lxj.xpopup.core.BasePopupView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of sending a comment from the comment popup (keyboard send action). On code 200 the new
 * comment is shown at once without reloading: mode 1 puts it first among the top-level comments,
 * modes 2 and 3 put the reply first under the comment at parentPosition and then ask, through
 * loadFirstReplies, whether older replies follow it. The reply's id goes into idsList so reply
 * paging skips it. The popup closes and the picked @-users are cleared. Any other code shows the
 * server's message and keeps the popup open.
 */
public class SendCommentCallback extends BaseCallback {

    public final PostInfoActivity owner;
    public final BasePopupView popup;
    public final int mode;
    public final int parentPosition;

    public SendCommentCallback(PostInfoActivity owner, BasePopupView popup, int mode, int parentPosition) {
        this.owner = owner;
        this.popup = popup;
        this.mode = mode;
        this.parentPosition = parentPosition;
    }

    @Override
    public void onFinish() {
        LoadingManager.dismiss();
    }

    @Override
    public void onSuccess(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.optInt("code") != 200) {
                ToastUtils.shortMessage(owner, jsonObject.optString("message"), false);
                return;
            }
            // content carries the saved comment; a bare id is also accepted.
            JSONObject content = jsonObject.optJSONObject("content");
            String id = content != null ? content.optString("id") : jsonObject.optString("content");
            String time = content != null && !TextUtils.isEmpty(content.optString("time"))
                    ? content.optString("time") : TimeFormatUtils.getInstance().getSort();
            String position = content != null ? content.optString("position") : "";
            List<ReplyUserBean> atUsers = pickedAtUsers();

            KeyboardUtils.hideKeyboard(owner);
            popup.dismiss();
            if (mode == 1) {
                CommentParentBean bean = new CommentParentBean(UserSession.userAvatar, UserSession.userName,
                        owner.commentDraft, time, UserSession.userId, id, false, 0, position, atUsers);
                bean.setReplyList(new ArrayList<>());
                owner.commentParents.add(0, bean);
                owner.commentAdapter.refresh();
                owner.commentList.setSelectedGroup(0);
                // Message 4 counts the comment, clears the draft and updates the empty view.
                owner.handler.sendEmptyMessage(4);
            } else if (parentPosition >= 0 && parentPosition < owner.commentParents.size()) {
                CommentParentBean parent = owner.commentParents.get(parentPosition);
                CommentDetailBean reply = new CommentDetailBean(UserSession.userAvatar, UserSession.userName,
                        owner.postAuthorName, owner.commentDraft, time, UserSession.userId, id, false, 0, position, atUsers);
                if (parent.getReplyList() == null) parent.setReplyList(new ArrayList<>());
                parent.getReplyList().add(0, reply);
                parent.setReplyTotal(parent.getReplyTotal() + 1);
                owner.idsList.add(id);
                // Expands the group, marks whether more replies follow and sends message 4.
                PostInfoActivity.loadFirstRepliesFor(owner, parentPosition, parent.getId());
            }
            for (FriendBean friend : owner.friendCache) {
                friend.setSelect(false);
            }
            owner.selectedFriendIds.clear();
        } catch (JSONException e) {
            LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
        }
    }

    /**
     * The @-users picked in the popup, with the names from the follow list.
     */
    private List<ReplyUserBean> pickedAtUsers() {
        if (owner.selectedFriendIds.isEmpty()) return null;
        List<ReplyUserBean> list = new ArrayList<>();
        for (String userId : owner.selectedFriendIds) {
            ReplyUserBean user = new ReplyUserBean();
            user.setId(userId);
            for (FriendBean friend : owner.friendCache) {
                if (TextUtils.equals(friend.getId(), userId)) {
                    user.setName(friend.getName());
                    break;
                }
            }
            list.add(user);
        }
        return list;
    }
}
