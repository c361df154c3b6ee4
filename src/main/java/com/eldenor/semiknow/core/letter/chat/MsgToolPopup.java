/*
 * Shows the long-press action bubble for one chat message and connects each action to the given
 * ChatActivity. onCreate first decides which actions are visible from the message type, sender,
 * message age, chat type, member role and view mode, then attaches click handlers. Forward opens
 * ChatForwardActivity, revoke sends a type-116 socket message naming msgId, copy puts text on the
 * clipboard and emote hands the content to the activity. Delete asks for confirmation before
 * removing the message from memory and the database, and quote fills the activity's quote state
 * and preview. Every handler dismisses the popup.
 */
package com.eldenor.semiknow.core.letter.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.lxj.xpopup.XPopup;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.letter.chat.forward.ChatForwardActivity;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.bean.UserMsgBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.socket.SocketBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.ClipboardUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.utils.TimeFormatUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.lxj.xpopup.core.BubbleAttachPopupView;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.endpoints.UserSession;

/**
 * 消息工具弹窗
 */
class MsgToolPopup extends BubbleAttachPopupView {

    /**
     * The activity whose static accessors supply the message list, adapter, socket, chat type and
     * quote state used by the handlers.
     */
    private final ChatActivity activity;
    private final int msgType;
    private final boolean isSelf;
    /**
     * The message id; a value that passes isValidUUID marks a locally created message, which gets
     * neither revoke nor quote.
     */
    private final String msgId;
    /**
     * The send time, converted by timeStamp() for the revoke time windows.
     */
    private final String msgTime;
    /**
     * 0 shows copy only, 1 shows neither copy nor emote, and 2 shows emote only.
     */
    private final int viewMode;
    /**
     * The adapter position captured when the popup was built; the handlers check it with
     * isNotifyItem before using it.
     */
    private final int position;
    private final String content;
    /**
     * The sender id; single chats test it for "MANAGER" and compare it with UserSession.userId.
     */
    private final String senderId;

    public MsgToolPopup(ChatActivity activity, Context context, int msgType, boolean isSelf,
                        String msgId, String msgTime, int viewMode, int position, String content, String senderId) {
        super(context);
        this.activity = activity;
        this.msgType = msgType;
        this.isSelf = isSelf;
        this.msgId = msgId;
        this.msgTime = msgTime;
        this.viewMode = viewMode;
        this.position = position;
        this.content = content;
        this.senderId = senderId;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_msg_tool;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // All six action views are looked up here. Delete keeps the visibility the layout gives
        // it, because nothing below changes it.
        AppCompatTextView forwardMsg = findViewById(R.id.forward_msg_tool_pop);
        AppCompatTextView revokeMsg = findViewById(R.id.revoke_msg_tool_pop);
        AppCompatTextView copyMsg = findViewById(R.id.copy_msg_tool_pop);
        AppCompatTextView emoteMsg = findViewById(R.id.emote_msg_tool_pop);
        AppCompatTextView deleteMsg = findViewById(R.id.delete_msg_tool_pop);
        AppCompatTextView quoteMsg = findViewById(R.id.quote_msg_tool_pop);

        // Types 7 and 8, marked as voice, get no forward action; every other type shows it.
        switch (msgType) {
            case 7:
            case 8:
                //语音
                forwardMsg.setVisibility(View.GONE);
                break;
            default:
                forwardMsg.setVisibility(View.VISIBLE);
                break;
        }

        // Own messages can be revoked within 120 * 1000 = 120000 ms (two minutes) of msgTime: a
        // message 90 s old shows revoke and one 150 s old does not.
        if (isSelf) {
            //判断是否是临时生成的消息
            if (RandomUUID.isValidUUID(msgId)) {
                revokeMsg.setVisibility(View.GONE);
            } else {
                //判断消息是否在两分钟内
                if ((System.currentTimeMillis() - TimeFormatUtils.getInstance().timeStamp(msgTime)) <=
                        (120 * 1000)) {
                    revokeMsg.setVisibility(View.VISIBLE);
                } else {
                    revokeMsg.setVisibility(View.GONE);
                }
            }
        } else {
            // Others' messages are never revocable in single chat. In group chat they are not
            // revocable for role 2, and otherwise only within 7 * 24 * 60 * 60 * 1000 = 604800000
            // ms (seven days), which still fits in an int. Any other chat type leaves revoke as
            // the layout set it.
            switch (ChatActivity.getChatType(activity)) {
                case 0:
                    //单聊
                    revokeMsg.setVisibility(View.GONE);
                    break;
                case 1:
                    //群聊
                    if (ChatActivity.getMemberRole(activity) == 2) {
                        revokeMsg.setVisibility(View.GONE);
                    } else {
                        //判断消息是否在指定的天内
                        if ((System.currentTimeMillis() - TimeFormatUtils.getInstance().timeStamp(msgTime)) <=
                                (7 * 24 * 60 * 60 * 1000)) {
                            revokeMsg.setVisibility(View.VISIBLE);
                        } else {
                            revokeMsg.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }

        // Quote is offered for every message except locally created ones, whoever sent it.
        if (RandomUUID.isValidUUID(msgId)) {
            quoteMsg.setVisibility(View.GONE);
        } else {
            quoteMsg.setVisibility(View.VISIBLE);
        }

        //选择消息
        switch (viewMode) {
            //文本选择
            case 0:
                copyMsg.setVisibility(View.VISIBLE);
                emoteMsg.setVisibility(View.GONE);
                break;
            case 1:
                copyMsg.setVisibility(View.GONE);
                emoteMsg.setVisibility(View.GONE);
                break;
            //自定义表情
            case 2:
                // A viewMode other than 0, 1 or 2 matches no case and leaves copy and emote as
                // inflated.
                copyMsg.setVisibility(View.GONE);
                emoteMsg.setVisibility(View.VISIBLE);
                break;
        }

        //转发
        forwardMsg.setOnClickListener(v -> {
            // The stored position is checked with isNotifyItem at click time; if the check fails,
            // the popup just closes.
            if (BaseUtils.isNotifyItem(ChatActivity.getMsgList(activity), position)) {
                Intent intent = new Intent(activity, ChatForwardActivity.class);
                intent.putExtra("toUserImId", ChatActivity.getToUserId(activity));
                intent.putExtra("msg", content);
                intent.putExtra("msgType", msgType);
                // isGroup is true only for chat type 1.
                intent.putExtra("isGroup", ChatActivity.getChatType(activity) == 1);
                activity.startActivity(intent);
            }
            dismiss();
        });
        //撤回
        revokeMsg.setOnClickListener(v -> {
            if (BaseUtils.isNotifyItem(ChatActivity.getMsgList(activity), position)) {
                SocketBean<String> msg = new SocketBean<>();
                // The revoke request gets its own random id, and the target message id travels in
                // the msg field. Without a socket nothing is sent.
                msg.setId(RandomUUID.randomUUID());
                msg.setDestid(ChatActivity.getToUserId(activity));
                msg.setMsg(msgId);
                msg.setType(116);
                String msgStr = ChatActivity.getGson(activity).toJson(msg);
                if (null != ChatActivity.getSocket(activity)) {
                    ChatActivity.getSocket(activity).send2(msgStr);
                }
            }
            dismiss();
        });
        //复制
        copyMsg.setOnClickListener(v -> {
            // The copied text comes from getCopyText(content), not from content itself. A false
            // return shows the permission hint.
            if (ClipboardUtils.copyToClipboard(activity, ChatActivity.getCopyText(activity, content))) {
                ToastUtils.shortMessage(activity, "已复制到剪切板", true);
            } else {
                ToastUtils.shortMessage(activity, "权限已禁止，可在设置中开启剪切板权限", false);
            }
            dismiss();
        });
        //删除
        deleteMsg.setOnClickListener(v -> {

            // The confirm dialog is separate from this popup, which is dismissed right after the
            // dialog is shown.
            new XPopup.Builder(activity).asCustom(new CenterPopupView(activity) {
                @Override
                public int getImplLayoutId() {
                    return R.layout.pop_chat_msg_multiple;
                }

                @Override
                public void onCreate() {
                    super.onCreate();

                    AppCompatTextView title = findViewById(R.id.title_chat_msg_multiple_pop);
                    AppCompatTextView cancel = findViewById(R.id.cancel_chat_msg_multiple_pop);
                    AppCompatTextView confirm = findViewById(R.id.confirm_chat_msg_multiple_pop);

                    title.setText("确认删除？");
                    confirm.setText("删除");

                    cancel.setOnClickListener(v1 -> dismiss());

                    confirm.setOnClickListener(v1 -> {
                        // Memory is updated first: the item is removed from both the list and the
                        // adapter at position, then the database work runs on a worker thread.
                        if (BaseUtils.isNotifyItem(ChatActivity.getMsgList(activity), position)) {
                            ChatActivity.getMsgList(activity).remove(position);
                            ChatActivity.getMsgAdapter(activity).removeItem(position);
                            new Thread(() -> {
                                UserMsgBean userMsg = AppDatabase.getInstance().msgDao().getUserMsgInfoByUuid(msgId);
                                // If the message row is not in the database, nothing more happens,
                                // including the handler message.
                                if (null != userMsg) {
                                    //删除当前消息
                                    AppDatabase.getInstance().msgDao().deleteUserMsgById(userMsg);
                                    //处理被消息引用的信息
                                    List<UserMsgBean> msgList = AppDatabase.getInstance().msgDao().getUserMsgInfoByQuoteId(msgId);
                                    // Messages that quoted the deleted one get quote type 0, both
                                    // in the database and in the in-memory list, where they are
                                    // matched by quoteId.
                                    if (null != msgList && !msgList.isEmpty()) {
                                        for (UserMsgBean quoteMsg : msgList) {
                                            AppDatabase.getInstance().msgDao().updateQuoteUserMsg(quoteMsg.getUuid(), 0);
                                        }
                                    }
                                    //同步更新内存中的数据
                                    for (UserMsgBean quoteMsg : ChatActivity.getMsgList(activity)) {
                                        if (TextUtils.equals(quoteMsg.getQuoteId(), msgId)) {
                                            //恢复原状
                                            quoteMsg.setQuoteType(0);
                                        }
                                    }
                                    //更新会话列表
                                    switch (ChatActivity.getChatType(activity)) {
                                        case 0:
                                            UserMsgBean newSingleMsg = AppDatabase.getInstance().msgDao().getUserMsgInfoByUserId(
                                                    ChatActivity.getToUserId(activity), ChatActivity.getChatType(activity));
                                            if (null != newSingleMsg) {
                                                AppDatabase.getInstance().msgDao().updateNewMsgListByUserId(
                                                        ChatActivity.getToUserId(activity), newSingleMsg.getMsg(),
                                                        newSingleMsg.getSort(), newSingleMsg.getMsgType());
                                            } else {
                                                AppDatabase.getInstance().msgDao().updateNewMsgListByUserId(
                                                        ChatActivity.getToUserId(activity), "");
                                            }
                                            break;
                                        case 1:
                                            UserMsgBean newGroupMsg = AppDatabase.getInstance().msgDao().getUserMsgInfoByGroupId(
                                                    ChatActivity.getToUserId(activity), ChatActivity.getChatType(activity));
                                            if (null != newGroupMsg) {
                                                AppDatabase.getInstance().msgDao().updateNewMsgListByUserId(
                                                        ChatActivity.getToUserId(activity), newGroupMsg.getMsg(),
                                                        newGroupMsg.getSort(), newGroupMsg.getMsgType());
                                            } else {
                                                AppDatabase.getInstance().msgDao().updateNewMsgListByUserId(
                                                        ChatActivity.getToUserId(activity), "");
                                            }
                                            break;
                                    }

                                    // Message 14 goes to the activity's handler only after all
                                    // database updates have run.
                                    ChatActivity.getHandler(activity).sendEmptyMessage(14);
                                }
                            }).start();
                        }
                        dismiss();
                    });
                }
            }).show();

            dismiss();
        });
        //自定义表情
        emoteMsg.setOnClickListener(v -> {
            ChatActivity.onEmote(activity, content);
            dismiss();
        });
        //引用
        quoteMsg.setOnClickListener(v -> {
            //打开引用，并创建数据
            ChatActivity.getMultiSelectBar(activity).setVisibility(View.VISIBLE);
            // Quoting switches the activity into multi-select with the select-all box checked
            // before the quote fields are set.
            ChatActivity.getSelectAllBox(activity).setChecked(true);
            ChatActivity.enterMultiSelect(activity);
            //引用的数据
            ChatActivity.setQuoteMsg(activity, msgId);
            //引用类型
            ChatActivity.setQuoteType(activity, msgType);
            //引用预览(处理文件类型)
            switch (ChatActivity.getQuoteType(activity)) {
                // The preview text is chosen by type in pairs: 3/4 image, 18/19 video, 5/6 emoji,
                // 7/8 voice and 9/10 forwarded. Any other type previews the raw content.
                case 3:
                case 4:
                    ChatActivity.setQuotePreview(activity, "图片");
                    break;
                case 18:
                case 19:
                    ChatActivity.setQuotePreview(activity, "视频");
                    break;
                case 5:
                case 6:
                    ChatActivity.setQuotePreview(activity, "[表情]");
                    break;
                case 7:
                case 8:
                    ChatActivity.setQuotePreview(activity, "[语音]");
                    break;
                case 9:
                case 10:
                    ChatActivity.setQuotePreview(activity, "[转发]");
                    break;
                default:
                    ChatActivity.setQuotePreview(activity, content);
            }
            switch (ChatActivity.getChatType(activity)) {
                case 0:
                    // A sender id containing "MANAGER" is stored as is and labelled 小助手. Other ids
                    // are stored with an "APP" prefix, e.g. "42" becomes "APP42".
                    if (senderId.contains("MANAGER")) {
                        ChatActivity.setQuoteSender(activity, senderId);
                        ChatActivity.getQuoteText(activity).setText(String.format("%s：%s", "小助手", ChatActivity.getQuoteContent(activity)));
                    } else {
                        ChatActivity.setQuoteSender(activity, "APP" + senderId);

                        // The sender is treated as the current user when senderId equals
                        // UserSession.userId.
                        if (TextUtils.equals(senderId, UserSession.userId)) {
                            //我
                            ChatActivity.getQuoteText(activity).setText(String.format("%s：%s", "我", ChatActivity.getQuoteContent(activity)));
                        } else {
                            //别人
                            ChatActivity.getQuoteText(activity).setText(String.format("%s：%s", ChatActivity.getPeerName(activity), ChatActivity.getQuoteContent(activity)));
                        }
                    }
                    break;
                case 1:
                    ChatActivity.setQuoteSender(activity, "APP" + senderId);

                    // With no group users loaded, the quote text is left unset.
                    if (!ChatActivity.getGroupUsers(activity).isEmpty()) {
                        // Each run of letters, digits or underscores in "nick：content" is looked
                        // up as a key in the group-user map. It is replaced by that member's name,
                        // or kept when the map has no entry: with "APP42" mapped to Ann, "APP42：ok
                        // 1" becomes "Ann：ok 1".
                        Pattern NAME_PATTERN = Pattern.compile("([a-zA-Z0-9_]+)");
                        Matcher matcher = NAME_PATTERN.matcher(ChatActivity.getQuoteNick(activity) + "：" +
                                ChatActivity.getQuoteContent(activity));
                        StringBuffer result = new StringBuffer();
                        while (matcher.find()) {
                            String oldName = matcher.group(1);
                            if (!TextUtils.isEmpty(oldName)) {
                                UserGroupBean member = ChatActivity.getGroupUsers(activity).get(oldName);
                                String newName;
                                newName = member != null ? member.getName() : matcher.group();
                                // quoteReplacement keeps any $ or \ in a name literal for
                                // appendReplacement.
                                matcher.appendReplacement(result, Matcher.quoteReplacement(newName));
                            }
                        }
                        matcher.appendTail(result);
                        ChatActivity.getQuoteText(activity).setText(result.toString());
                    }
                    break;
            }

            dismiss();
        });
    }

}
