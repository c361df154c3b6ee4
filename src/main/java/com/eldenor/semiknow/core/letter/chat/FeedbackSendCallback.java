/*
 * Handles the server reply for a feedback message sent from the chat screen, identified by msgUuid
 * and sortKey. A failed request, a non-200 code and an unparsable body all end the same way: a
 * worker thread finds the message's list position, stores state 1 with sortKey in the database and
 * marks the item failed. A code of 200 stores state 0 and refreshes the item. It then appends an
 * automatic acknowledgement to the list and adapter and scrolls to it. On another thread it saves
 * the acknowledgement and creates or updates the peer's conversation-list row.
 */
package com.eldenor.semiknow.core.letter.chat;

import android.os.Bundle;

import app.http.BaseCallback;

import com.eldenor.semiknow.db.bean.UserListBean;
import com.eldenor.semiknow.db.bean.UserMsgBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.utils.TimeFormatUtils;

import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSendCallback extends BaseCallback {

    private final ChatActivity activity;
    private final String msgUuid;
    private final String sortKey;

    public FeedbackSendCallback(ChatActivity activity, String msgUuid, String sortKey) {
        this.activity = activity;
        this.msgUuid = msgUuid;
        this.sortKey = sortKey;
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onError(Response error) {
        super.onError(error);

        //消息发送失败
        new Thread(() -> {
            UserMsgBean msg = new UserMsgBean();
            msg.setUuid(msgUuid);
            // A bean carrying only msgUuid is the lookup key for indexOf. The position is taken
            // before the database write and passed on unchanged.
            int position = ChatActivity.getMsgList(activity).indexOf(msg);

            //更新用户消息排序字段
            AppDatabase.getInstance().msgDao().updateSortUserMsg(msgUuid, sortKey, 1);

            ChatActivity.updateItemState(activity, 1, position);
        }).start();
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject responseObj = new JSONObject(result);

            // optInt returns 0 when "code" is absent, so a reply without a code takes the failure
            // branch.
            if (responseObj.optInt("code") == 200) {
                //消息发送成功
                UserMsgBean successMsg = new UserMsgBean();
                successMsg.setUuid(msgUuid);
                int position = ChatActivity.getMsgList(activity).indexOf(successMsg);

                // Only a message still in the list gets its state updated and refreshed. The
                // acknowledgement below is added either way.
                if (position != -1) {
                    new Thread(() -> {
                        //更新用户消息排序字段
                        AppDatabase.getInstance().msgDao().updateSortUserMsg(msgUuid, sortKey, 0);
                        //通知消息发送成功
                        Bundle data = new Bundle();
                        data.putInt("position", position);
                        // The bundle carries only the list position, and 2 is the refresh code
                        // passed for a successful send.
                        ChatActivity.refreshItem(activity, data, 2);
                    }).start();
                }

                //写入一条发送成功处理消息
                String autoMsgUuid = RandomUUID.randomUUID();
                // This local sortKey shadows the field and is a fresh sort value for the
                // acknowledgement. The state update above and the failure paths still use the
                // constructor's sortKey.
                String sortKey = TimeFormatUtils.getInstance().getSort();
                UserMsgBean newAutoMsg = new UserMsgBean();
                newAutoMsg.setSingleMsg(1, ChatActivity.getToUserId(activity),
                        autoMsgUuid, sortKey, 0, "我们已收到您的反馈~");

                ChatActivity.getMsgList(activity).add(newAutoMsg);

                ChatActivity.getMsgAdapter(activity).appendItems(1);
                // Scrolls to the last index: with 5 items after the add, it scrolls to position 4.
                ChatActivity.getMsgRecycler(activity).scrollToPosition(ChatActivity.getMsgList(activity).size() - 1);

                new Thread(() -> {
                    AppDatabase.getInstance().msgDao().insertUserMsg(newAutoMsg);

                    // If the peer has no conversation row yet, one is created with the
                    // acknowledgement text and the peer's name and avatar. Otherwise the existing
                    // row gets that text and the current time.
                    if (null == AppDatabase.getInstance().msgDao().getUserListByUserId(ChatActivity.getToUserId(activity))) {
                        UserListBean userListBean = new UserListBean();
                        userListBean.setSingleList(1, ChatActivity.getToUserId(activity),
                                "我们已收到您的反馈~", false, 0, 0, 0,
                                ChatActivity.getPeerName(activity), ChatActivity.getAvatar(activity));
                        AppDatabase.getInstance().msgDao().insertUserList(userListBean);
                    } else {
                        AppDatabase.getInstance().msgDao().updateMainUserList(ChatActivity.getToUserId(activity),
                                "我们已收到您的反馈~", 1, "",
                                System.currentTimeMillis(), 0);
                    }
                }).start();
            } else {
                //消息发送失败
                new Thread(() -> {
                    UserMsgBean msg = new UserMsgBean();
                    msg.setUuid(msgUuid);
                    int position = ChatActivity.getMsgList(activity).indexOf(msg);

                    //更新用户消息排序字段
                    AppDatabase.getInstance().msgDao().updateSortUserMsg(msgUuid, sortKey, 1);

                    ChatActivity.updateItemState(activity, 1, position);
                }).start();
            }
        } catch (JSONException exception) {
            // A body that is not JSON is logged and the message is marked as failed, as on an error.
            LogUtils.e("CXC_Chat", "JSONException: " + exception.getMessage());
            onError(null);
        }
    }

}
