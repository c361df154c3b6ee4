/*
 * Holds one message row as plain fields with getters and unchecked setters. The message type, read
 * state and jump target are stored as given, and none is derived from another.
 */
package com.eldenor.semiknow.bean;

/**
 * One system/interaction message in the message list (likes, comments, mentions, follows, system notices).
 */
public class MessageBean {

    private String messageId;
    private int messageType;
    private String userId;
    private String name;
    private String head;
    private String content;
    private String time;
    /**
     * An int rather than a boolean, so it can hold any value; when unset it reads as 0.
     */
    private int read;
    /**
     * skipType and skipId are set independently, so a type can be set while skipId stays null.
     */
    private int skipType;
    private String skipId;

    public String getMessageId() {
        return messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getHead() {
        return head;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public int getRead() {
        return read;
    }

    public int getSkipType() {
        return skipType;
    }

    public String getSkipId() {
        return skipId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setSkipType(int skipType) {
        this.skipType = skipType;
    }

    public void setSkipId(String skipId) {
        this.skipId = skipId;
    }
}
