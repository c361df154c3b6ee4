/*
 * Carries one row of a chat search result: the chat it points at, the display name and avatar, the
 * message text, and flags that shape how the row is shown. Both constructors fill only these
 * identity fields. Everything else, including the highlighted HTML forms of the name and message,
 * is set afterwards through setters. Until then those fields stay null, 0 or false.
 */
package com.eldenor.semiknow.bean;

import java.util.List;

public class ChatSearchBean {
    /**
     * Defines three type codes, 1, 2 and 3. This class never reads them and stores whatever int
     * the constructor or setChatType receives.
     */
    public final static int USER = 1;
    public final static int GROUP = 2;
    public final static int MSG = 3;

    private int chatType;
    private String chatId;
    private String name;//头像名字
    private String avatar;//头像
    private String msg;//消息内容
    private String drafts;//草稿
    private int msgType;//消息类型
    /**
     * Null until setMsgIds is called; the list reference is stored as given.
     */
    private List<String> msgIds;//匹配到的消息
    private String time;//时间
    /**
     * Kept separate from chatType and set by neither constructor, so it stays 0 unless setItemType
     * is called.
     */
    private int itemType;
    private boolean skipGroup;//是否跳转到群聊record
    private boolean showTitle;//是否显示标签
    private boolean showMore;//多条实体
    /**
     * The HTML fields are independent of name and msg; setting one does not update the other.
     */
    private String nameHtml;//高亮html字符串
    private String msgHtml;//高亮html字符串

    /**
     * Used for rows that carry message text.
     */
    public ChatSearchBean(int chatType, String chatId, String name, String avatar, String msg) {
        this.chatType = chatType;
        this.chatId = chatId;
        this.name = name;
        this.avatar = avatar;
        this.msg = msg;
    }

    /**
     * Leaves msg null, for rows that have no message.
     */
    public ChatSearchBean(int chatType, String chatId, String name, String avatar) {
        this.chatType = chatType;
        this.chatId = chatId;
        this.name = name;
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getChatId() {
        return chatId;
    }

    public int getChatType() {
        return chatType;
    }

    public String getDrafts() {
        return drafts;
    }

    public int getItemType() {
        return itemType;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgHtml() {
        return msgHtml;
    }

    public List<String> getMsgIds() {
        return msgIds;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getName() {
        return name;
    }

    public String getNameHtml() {
        return nameHtml;
    }

    public String getTime() {
        return time;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isSkipGroup() {
        return skipGroup;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setDrafts(String drafts) {
        this.drafts = drafts;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgHtml(String msgHtml) {
        this.msgHtml = msgHtml;
    }

    public void setMsgIds(List<String> msgIds) {
        this.msgIds = msgIds;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameHtml(String nameHtml) {
        this.nameHtml = nameHtml;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setSkipGroup(boolean skipGroup) {
        this.skipGroup = skipGroup;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
