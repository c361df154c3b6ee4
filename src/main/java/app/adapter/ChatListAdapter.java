package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.google.gson.Gson;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.bean.UserListBean;
import com.eldenor.semiknow.socket.SocketBean;
import com.eldenor.semiknow.utils.EmojiUtils;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.JsonUtils;
import com.eldenor.semiknow.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Binds conversation rows from chatList, where each item is a UserListBean. It also turns mention
 * tags in message previews into member names looked up in userGroupMap.
 */
public class ChatListAdapter extends RecyclerView.Adapter {

    public final List chatList;

    public final String appTag;
    public final Map userGroupMap;
    public final Context context;
    public final Gson gson = new Gson();
    /**
     * Both calendars are shared by every bind and handed to TimeFormatUtils for each row's time
     * label.
     */
    public final Calendar nowCalendar;
    public final Calendar compareCalendar;
    public final BaseRequestOptions avatarOptions;
    public final RequestManager glideManager;

    // 用于缓存和处理未知用户ID
    public final ArrayList unknownUserIds = new ArrayList<>();

    //设置监听函数
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    // 未知用户监听器
    public OnUnknownUserListener unknownUserListener;

    //点击监听接口
    public interface OnItemClickListener {
        /**
         * 项目点击事件
         *
         * @param view      子项
         * @param position  子项在列表中的位置
         * @param chatType  类型
         * @param chatId    好友id 或 群聊id
         * @param chatName  好友 或 群聊名
         * @param avatar    好友 或 群聊头像
         * @param remind    是否提醒
         * @param drafts    草稿内容
         */
        void onItemClick(View view, int position, int chatType, String chatId, String chatName, String avatar, int remind, String drafts);
    }

    //长点击监听接口
    public interface OnItemLongClickListener {
        /**
         * 项目长按事件
         *
         * @param view      子项
         * @param position  子项在列表中的位置
         * @param chatType  类型
         * @param chatId    好友id 或 群聊id
         * @param chatName  好友 或 群聊名
         * @param avatar    好友 或 群聊头像
         * @param pinned    是否已顶置
         */
        void onItemLongClick(View view, int position, int chatType, String chatId, String chatName, String avatar, boolean pinned);
    }

    /**
     * 未知用户ID回调接口
     */
    public interface OnUnknownUserListener {
        /**
         * 当发现未知用户ID时回调
         * @param userIds 未知用户ID列表
         */
        void onUnknownUsers(List<String> userIds);
    }

    /**
     * 构造
     *
     * @param context  上下文
     * @param chatList 聊天列表
     * @param userGroupMap 群聊成员映射缓存
     * @param appTag 当前用户标识
     */
    public ChatListAdapter(Context context, List chatList, Map userGroupMap,String appTag) {
        // A null list becomes an empty one, so chatList is never null after construction.
        if (chatList != null) {
            this.chatList = chatList;
        } else {
            this.chatList = new ArrayList<>();
        }
        this.appTag = appTag;
        this.userGroupMap= userGroupMap;
        this.context = context;
        nowCalendar = Calendar.getInstance();
        compareCalendar = Calendar.getInstance();
        avatarOptions = GlideOptionsUtils.CircleImageOptions();
        glideManager = Glide.with(context);
    }

    /**
     * 处理@用户名转换
     */
    private String resolveAtNames(String text, int chatType) {
        // 只处理群聊中的@
        if (text.contains("@") && chatType == 1) {
            // Only group chats (chatType 1) are resolved. Without member data nothing can be
            // replaced. The listener then gets the list as the previous scan left it, which may be
            // empty, and the text comes back unchanged.
            if (userGroupMap == null || userGroupMap.isEmpty()) {
                // 没有用户信息，通知获取
                if (unknownUserListener != null) {
                    unknownUserListener.onUnknownUsers(unknownUserIds);
                }
                return text;
            }

            // 匹配@后面的用户ID
            Pattern pattern = Pattern.compile("@([A-Z]+\\d+)");
            Matcher matcher = pattern.matcher(text);
            StringBuffer sb = new StringBuffer();

            // 清空未知用户ID列表
            unknownUserIds.clear();

            while (matcher.find()) {
                String userId = matcher.group(1);
                UserGroupBean user = (UserGroupBean) userGroupMap.get(userId);

                // quoteReplacement keeps a '$' or '\' in a member name from being read as a group
                // reference. An unknown ID gets no replacement, so its text is later copied
                // through as written.
                if (user != null) {
                    // 找到用户，替换为名称
                    matcher.appendReplacement(sb, Matcher.quoteReplacement("@" + user.getName()));
                } else {
                    // 未找到用户，添加到未知用户列表
                    if (!unknownUserIds.contains(userId)) {
                        unknownUserIds.add(userId);
                    }
                }
            }

            // 通知未知用户
            if (unknownUserListener != null && !unknownUserIds.isEmpty()) {
                // The same list object is passed on every call and cleared at the start of the
                // next scan, so a listener that keeps the IDs must copy them.
                unknownUserListener.onUnknownUsers(unknownUserIds);
            }

            // appendTail copies everything after the last replaced match, including any IDs that
            // could not be resolved.
            matcher.appendTail(sb);
            return sb.toString();
        }
        return text;
    }


    /**
     * Renders seconds as mm:ss, or as hh:mm:ss once an hour is reached. For example, 125 gives
     * "02:05" and 3725 gives "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
     */
    private String formatDuration(long durationSeconds) {
        long hours = durationSeconds / 3600;
        long minutes = (durationSeconds % 3600) / 60;
        long seconds = durationSeconds % 60;

        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        }
    }
    /**
     * 处理@标记并格式化文本
     */
    public final String formatMentions(String content, int chatType){
        // Tags look like "{APP…}" or "{MANAGER…}", and content with neither is returned untouched.
        // chatType is 0 for a user chat, 1 for a group chat.
        if (!content.contains("{APP") && !content.contains("{MANAGER")) {
            return content;
        }
        switch (chatType){
            // When the current user's tag is present, it becomes "你" and no other tag is touched.
            // Otherwise only the first other tag found is replaced, every occurrence of it, with
            // "对方". A second distinct tag stays raw.
            case 0:
                //用户
                if (content.contains("{APP"+appTag+"}")) {
                    // 处理@我
                    return content.replace("{APP"+appTag+"}", "你");
                } else {
                    // 处理其他@标记
                    Pattern pattern = Pattern.compile("\\{([A-Z]+\\d+)\\}");
                    Matcher matcher = pattern.matcher(content);
                    if (matcher.find()) {
                        String managerId = matcher.group(1);
                        // 替换为通用称呼
                        return content.replace("{" + managerId + "}", "对方");
                    }
                }
                break;
            // Names are HTML-escaped and wrapped in a font tag, so the result is meant for
            // Html.fromHtml. The caller passes already-escaped content, and escaping leaves
            // braces, letters and digits intact, so the tags still match.
            case 1:
                //群聊
                if (userGroupMap != null && !userGroupMap.isEmpty()) {
                    // 检查是否有@我
                    if (content.contains("{APP" + appTag + "}")) {
                        // 处理@我
                        content = content.replace("{APP" + appTag + "}", "你");
                    }
                    // 处理其他@标记
                    Pattern pattern = Pattern.compile("\\{([A-Z]+\\d+)\\}");
                    // The matcher scans the string as it was here, so later replacements in
                    // content do not disturb it. A repeated ID is replaced on its first match; its
                    // later matches find nothing left to replace.
                    Matcher matcher = pattern.matcher(content);
                    // 清空未知用户ID列表
                    unknownUserIds.clear();

                    while (matcher.find()) {
                        String managerId = matcher.group(1);
                        if(!TextUtils.isEmpty(managerId)) {
                            UserGroupBean user = (UserGroupBean) userGroupMap.get(managerId);
                            if (user != null) {
                                String highlight = "<font color='#1FBBAD'>" + TextUtils.htmlEncode(String.valueOf(user.getName())) + "</font>";
                                content = content.replace("{" + managerId + "}", highlight);
                            } else {
                                // 添加到未知用户列表
                                if (!unknownUserIds.contains(managerId)) {
                                    unknownUserIds.add(managerId);
                                }
                            }
                        }
                    }
                    // 通知未知用户
                    if (unknownUserListener != null && !unknownUserIds.isEmpty()) {
                        unknownUserListener.onUnknownUsers(unknownUserIds);
                    }
                } else {
                    // 如果userGroupMap为空，通知获取用户信息
                    if (unknownUserListener != null) {
                        unknownUserListener.onUnknownUsers(unknownUserIds);
                    }
                }
                break;
            default:
                break;
        }
        return content;
    }

    @Override
    public int getItemCount() {
        if (chatList != null) {
            return chatList.size();
        }
        return 0;
    }

    /**
     * 刷新列表
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 绑定项目
     *
     * @param holder   项目View
     * @param position 索引
     */
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    public void bindChatItem(@NonNull ChatViewHolder holder, final int position) {
        //判断索引范围
        if (position >= 0 && position < chatList.size()) {
            final UserListBean objectBean = (UserListBean) chatList.get(position);
            // A listener is attached only if it was set before binding, which is why onClick and
            // onLongClick call it without a null check. Each listener captures the row's position
            // and fields as they were at this bind.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new ChatItemListener(position, objectBean.getChatType(), objectBean.getChatId(), objectBean.getName(), objectBean.getAvatar(), objectBean.getRemind(), objectBean.getDrafts()));
            }
            if(itemLongClickListener != null){
                holder.itemView.setOnLongClickListener(new ChatItemListener(position, objectBean.getChatType(), objectBean.getChatId(), objectBean.getName(), objectBean.getAvatar(), objectBean.isPinned()));
            }
            ChatViewHolder.getNameView(holder).setText(objectBean.getName());
            int type = objectBean.getMsgType();
            int disturb = objectBean.getState();
            int unreadCount = objectBean.getReads();
            String times = objectBean.getTime();
            long timeStamp = objectBean.getMillis();
            // Recycled holders keep their last background, so the unpinned branch resets it to
            // transparent.
            if(objectBean.isPinned()){
                holder.itemView.setBackgroundResource(R.color.chat_pinned);
            }else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
            // A non-empty draft takes over the preview. The mark reads "[草稿]" and the draft is
            // shown instead of the last message.
            if (TextUtils.isEmpty(objectBean.getDrafts())) {
                // @我 标记
                int remind = objectBean.getRemind();
                if (remind == 1) {
                    ChatViewHolder.getMarkView(holder).setVisibility(View.VISIBLE);
                    ChatViewHolder.getMarkView(holder).setText("[有人@我] ");
                } else {
                    ChatViewHolder.getMarkView(holder).setVisibility(View.GONE);
                }
                switch (type){
                    case 0:
                        // The message is escaped before formatMentions adds its font tags. Markup
                        // typed into a message is therefore shown as text by Html.fromHtml instead
                        // of being rendered.
                        String formattedMsg = formatMentions(TextUtils.htmlEncode(objectBean.getMsg()), objectBean.getChatType());
                        ChatViewHolder.getContentView(holder).setText(Html.fromHtml(formattedMsg, Html.FROM_HTML_MODE_LEGACY));
                        break;
                    case 1:
                    case 2:
                    case 12:
                    case 13:
                        ChatViewHolder.getContentView(holder).setText(EmojiUtils.parseEmoJiText(false, context, resolveAtNames(objectBean.getMsg(), objectBean.getChatType())));
                        break;
                    case 5:
                    case 6:
                        ChatViewHolder.getContentView(holder).setText("[表情]");
                        break;
                    case 3:
                    case 4:
                        ChatViewHolder.getContentView(holder).setText("[图片]");
                        break;
                    case 9:
                    case 10:
                        ChatViewHolder.getContentView(holder).setText("[转发]");
                        break;
                    case 11: //小助手
                        // Only the text before the first "cxc" is shown. split drops trailing
                        // empty pieces, so length 0 occurs only when the message is made of "cxc"
                        // alone, such as "cxccxc". An empty message yields one empty piece.
                        String[] all = objectBean.getMsg().split("cxc");
                        if (all.length > 0) {
                            ChatViewHolder.getContentView(holder).setText(all[0]);
                        } else {
                            ChatViewHolder.getContentView(holder).setText("小助手");
                        }
                        break;
                    case 18:
                    case 19:
                        ChatViewHolder.getContentView(holder).setText("[视频]");
                        break;
                    case 7:
                    case 8:
                        ChatViewHolder.getContentView(holder).setText("[语音]");
                        break;
                    case 16:
                        // The call record is parsed only if msg is JSON. Statuses 0 and 1 show the
                        // duration through formatDuration, statuses 2 to 4 show a fixed text, and
                        // any other status sets no text.
                        if (JsonUtils.isJson(gson, objectBean.getMsg())) {
                            SocketBean.CallMsg callMsg = gson.fromJson(objectBean.getMsg(), SocketBean.CallMsg.class);
                            if (callMsg != null) {
                                int status = callMsg.getStatus();
                                switch (status) {
                                    case 0:
                                        ChatViewHolder.getContentView(holder).setText(String.format("通话时长 %s", formatDuration(callMsg.getDuration())));
                                        break;
                                    case 1: // 通话中断
                                        ChatViewHolder.getContentView(holder).setText(String.format("通话中断 %s", formatDuration(callMsg.getDuration())));
                                        break;
                                    case 2:
                                        ChatViewHolder.getContentView(holder).setText("未应答");
                                        break;
                                    case 3:
                                        ChatViewHolder.getContentView(holder).setText("已拒绝");
                                        break;
                                    case 4:
                                        ChatViewHolder.getContentView(holder).setText("对方已取消");
                                        break;
                                }
                            }
                        }
                        break;
                    case 17:
                        // Same status layout as case 16, with different wording for statuses 2 to
                        // 4.
                        if (JsonUtils.isJson(gson, objectBean.getMsg())) {
                            SocketBean.CallMsg callMsg = gson.fromJson(objectBean.getMsg(), SocketBean.CallMsg.class);
                            if (callMsg != null) {
                                int status = callMsg.getStatus();
                                switch (status) {
                                    case 0:
                                        ChatViewHolder.getContentView(holder).setText(String.format("通话时长 %s", formatDuration(callMsg.getDuration())));
                                        break;
                                    case 1:// 通话中断
                                        ChatViewHolder.getContentView(holder).setText(String.format("通话中断 %s", formatDuration(callMsg.getDuration())));
                                        break;
                                    case 2:
                                        ChatViewHolder.getContentView(holder).setText("对方无应答");
                                        break;
                                    case 3:
                                        ChatViewHolder.getContentView(holder).setText("对方已拒绝");
                                        break;
                                    case 4:
                                        ChatViewHolder.getContentView(holder).setText("已取消");
                                        break;
                                }
                            }
                        }
                        break;
                    default:
                        ChatViewHolder.getContentView(holder).setText("");
                        break;
                }
            } else {
                ChatViewHolder.getMarkView(holder).setVisibility(View.VISIBLE);
                ChatViewHolder.getMarkView(holder).setText("[草稿] ");
                ChatViewHolder.getContentView(holder).setText(EmojiUtils.parseEmoJiText(false, context, resolveAtNames(objectBean.getDrafts(), objectBean.getChatType())));
            }
            // State 0 shows the unread count and hides the mute icon. State 1 hides the count and
            // shows the mute icon, plus a dot when there are unread messages. INVISIBLE keeps the
            // dot's space in the layout.
            switch (disturb) {
                case 0:
                    ChatViewHolder.getDisturbView(holder).setVisibility(View.GONE);
                    ChatViewHolder.getRemindView(holder).setVisibility(View.INVISIBLE);
                    if (unreadCount > 0) {
                        ChatViewHolder.getReadView(holder).setVisibility(View.VISIBLE);
                        // The largest number shown is 99; counts of 100 and up show the maxNumber
                        // string instead.
                        if (unreadCount < 100) {
                            ChatViewHolder.getReadView(holder).setText(String.valueOf(unreadCount));
                        } else {
                            ChatViewHolder.getReadView(holder).setText(com.eldenor.semiknow.R.string.maxNumber);
                        }
                    } else {
                        ChatViewHolder.getReadView(holder).setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    ChatViewHolder.getDisturbView(holder).setVisibility(View.VISIBLE);
                    ChatViewHolder.getReadView(holder).setVisibility(View.GONE);
                    if (unreadCount > 0) {
                        ChatViewHolder.getRemindView(holder).setVisibility(View.VISIBLE);
                    } else {
                        ChatViewHolder.getRemindView(holder).setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
            // A stored time string is preferred, and the millisecond timestamp is used only when
            // that string is empty.
            if (TextUtils.isEmpty(times)) {
                ChatViewHolder.getTimeView(holder).setText(TimeFormatUtils.getInstance().getTimeStateNew(nowCalendar, compareCalendar, timeStamp));
            } else {
                ChatViewHolder.getTimeView(holder).setText(TimeFormatUtils.getInstance().getTimeStateNew(nowCalendar, compareCalendar, times));
            }
            // Glide shows the default head while loading and on error. An empty URL skips loading
            // and sets the default image as the background.
            if (!TextUtils.isEmpty(objectBean.getAvatar())) {
                glideManager.load(objectBean.getAvatar()).placeholder(R.drawable.png_generic_head_defalts).error(R.drawable.png_generic_head_defalts).apply(avatarOptions).into(ChatViewHolder.getHeadView(holder));
            } else {
                glideManager.clear(ChatViewHolder.getHeadView(holder));
                ChatViewHolder.getHeadView(holder).setBackgroundResource(R.drawable.png_generic_head_defalts);
            }
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item, parent, false);
        return new ChatViewHolder(view);
    }

    //绑定
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindChatItem((ChatViewHolder) holder, position);
    }

    public static class ChatViewHolder
            extends RecyclerView.ViewHolder {
        //头像、通知
        public final AppCompatImageView headView, remindView;
        //标题、草稿标记、内容
        public final AppCompatTextView nameView, markView, contentView;
        //时间、未读
        public final AppCompatTextView timeView, readView;
        //免打扰
        public final AppCompatImageView disturbView;

        public ChatViewHolder(View view) {
            super(view);
            //对应控件
            headView = view.findViewById(R.id.head_item_chatList);
            remindView = view.findViewById(R.id.remind_item_chatList);
            nameView = view.findViewById(R.id.name_item_chatList);
            markView = view.findViewById(R.id.mark_item_chatList);
            contentView = view.findViewById(R.id.content_item_chatList);
            timeView = view.findViewById(R.id.time_item_chatList);
            readView = view.findViewById(R.id.read_item_chatList);
            disturbView = view.findViewById(R.id.disturb_item_chatList);
        }
        //得到控件
        public static AppCompatTextView getNameView(ChatViewHolder chatViewHolder) {
            return  chatViewHolder.nameView;
        }

        public static AppCompatTextView getMarkView(ChatViewHolder chatViewHolder) {
            return chatViewHolder.markView;
        }

        public static AppCompatTextView getContentView(ChatViewHolder chatViewHolder) {
            return chatViewHolder.contentView;
        }

        public static AppCompatImageView getDisturbView(ChatViewHolder chatViewHolder) {
            return chatViewHolder.disturbView;
        }

        public static AppCompatImageView getRemindView(ChatViewHolder chatViewHolder) {
            return  chatViewHolder.remindView;
        }

        public static AppCompatTextView getReadView(ChatViewHolder chatViewHolder) {
            return  chatViewHolder.readView;
        }
        public static AppCompatTextView getTimeView(ChatViewHolder chatViewHolder) {return  chatViewHolder.timeView;}

        public static AppCompatImageView getHeadView(ChatViewHolder chatViewHolder) {
            return chatViewHolder.headView;
        }
    }

    /**
     * Serves as click or long-click target depending on the constructor. The click constructor
     * leaves pinned false, and the long-click one leaves remind 0 and drafts null.
     */
    public class ChatItemListener implements View.OnClickListener, View.OnLongClickListener {
        public final int position;
        public final int chatType;
        public final String chatId;
        public final String name;
        public final String avatar;
        public boolean pinned;
        public String drafts;
        public int remind;

        public ChatItemListener(int position, int chatType, String chatId, String name, String avatar, int remind, String drafts) {
            this.position = position;
            this.chatType = chatType;
            this.chatId = chatId;
            this.name = name;
            this.avatar = avatar;
            this.remind = remind;
            this.drafts = drafts;
        }

        public ChatItemListener(int position, int chatType, String chatId, String name, String avatar, boolean pinned) {
            this.position = position;
            this.chatType = chatType;
            this.chatId = chatId;
            this.name = name;
            this.avatar = avatar;
            this.pinned = pinned;
        }

        @Override
        public void onClick(View v) {
            //需要回调的内容
            itemClickListener.onItemClick(v, position, chatType, chatId, name, avatar, remind, drafts);
        }

        @Override
        public boolean onLongClick(View v) {
            itemLongClickListener.onItemLongClick(v, position, chatType, chatId, name, avatar, pinned);
            return true;
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemListener) {
        this.itemClickListener = itemListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * 设置未知用户监听器
     */
    public void setOnUserNoneListener(OnUnknownUserListener unknownUserListener) {
        this.unknownUserListener = unknownUserListener;
    }
}
