/*
 * Plain mutable holder with a getter and setter for each of five fields and no validation. A new
 * instance has chatType 0 and null strings until set.
 */
package com.eldenor.semiknow.bean;

/**
 * A contact or group kept in memory while searching chats.
 */
public class ChatTempBean {

    /**
     * Stored as given, with no range check. The value 0 also means it was never set.
     */
    private int chatType;
    private String chatId;
    private String name;
    private String avatar;
    /**
     * Kept apart from name. Nothing here decides which of the two is displayed.
     */
    private String remark;

    public int getChatType() {
        return chatType;
    }

    public String getChatId() {
        return chatId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRemark() {
        return remark;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
