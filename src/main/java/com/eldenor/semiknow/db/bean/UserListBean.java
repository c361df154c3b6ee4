/*
 * Mutable holder for one chat-list row. It holds the chat type, the last message and its type, a
 * display time string, a millisecond timestamp, a pinned flag, and state, remind and reads ints.
 * It also holds remark, forward, background image, drafts, name and avatar strings. The
 * setSingleList and setGroupList overloads fill most fields in one call and fix chatType to SINGLE
 * or GROUP, while plain setters cover the rest. The overloads differ in whether they take a time
 * string, whether they take name and avatar, and whether they stamp millis. Any field an overload
 * skips keeps its earlier value.
 */
package com.eldenor.semiknow.db.bean;

/**
 * User chat list information bean
 */

public class UserListBean {

    private int id;
    private int chatType;
    private int msgType;
    private String chatId;
    private String msg;
    private String time;
    /**
     * Most bulk setters overwrite this with System.currentTimeMillis(). The ten-argument
     * setSingleList does not, so after that call alone it stays 0 unless setMillis is used.
     */
    private long millis;
    private boolean pinned;
    private int state;
    private int remind;
    private int reads;
    private String remark;
    private String forward;
    private String bcgImg;
    private String drafts;

    /**
     * name and avatar change only through the overloads that take them or through their own
     * setters.
     */
    private String name;
    private String avatar;

    /**
     * These are the values the bulk setters write to chatType. setChatType accepts any int.
     */
    public static final int GROUP = 1;
    public static final int SINGLE = 0;

    public int getId() {
        return id;
    }

    public int getChatType() {
        return chatType;
    }

    public String getChatId() {
        return chatId;
    }

    public String getDrafts() {
        return drafts;
    }

    public String getMsg() {
        return msg;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getName() {
        return name;
    }

    public int getReads() {
        return reads;
    }

    public String getRemark() {
        return remark;
    }

    public String getTime() {
        return time;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgType(int type) {
        this.msgType = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReads(int reads) {
        this.reads = reads;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * This is the only bulk setter that takes time, name and avatar together, and the only one
     * that leaves millis untouched.
     */
    public void setSingleList(int msgType, String chatId, String msg, String time, boolean pinned,
                              int state, int remind, int reads, String name, String avatar) {
        this.chatType = SINGLE;
        this.msgType = msgType;
        this.chatId = chatId;
        this.msg = msg;
        this.time = time;
        this.pinned = pinned;
        this.state = state;
        this.remind = remind;
        this.reads = reads;
        this.name = name;
        this.avatar = avatar;
    }

        /**
         * Sets time and stamps millis with the current clock, but leaves name and avatar as they
         * were. For example, calling it after the name-taking overload keeps the earlier name.
         */
        public void setSingleList(int msgType, String chatId, String msg, String time, boolean pinned,
                              int state, int remind, int reads) {
        this.chatType = SINGLE;
        this.msgType = msgType;
        this.chatId = chatId;
        this.msg = msg;
        this.time = time;
        this.millis = System.currentTimeMillis();
        this.pinned = pinned;
        this.state = state;
        this.remind = remind;
        this.reads = reads;
    }

    /**
     * Takes name and avatar but no time string. The time field keeps any earlier value, while
     * millis is stamped with the current clock.
     */
    public void setSingleList(int msgType, String chatId, String msg, boolean pinned, int state,
                              int remind, int reads, String name, String avatar) {
        this.chatType = SINGLE;
        this.msgType = msgType;
        this.chatId = chatId;
        this.msg = msg;
        this.millis = System.currentTimeMillis();
        this.pinned = pinned;
        this.state = state;
        this.remind = remind;
        this.reads = reads;
        this.name = name;
        this.avatar = avatar;
    }

    /**
     * Group counterpart of the eight-argument single overload. It sets the same fields and stamps
     * millis, but sets chatType to GROUP and leaves name and avatar untouched.
     */
    public void setGroupList(int msgType, String chatId, String msg, String time, boolean pinned,
                             int state, int remind, int reads) {
        this.chatType = GROUP;
        this.msgType = msgType;
        this.chatId = chatId;
        this.msg = msg;
        this.time = time;
        this.millis = System.currentTimeMillis();
        this.pinned = pinned;
        this.state = state;
        this.remind = remind;
        this.reads = reads;
    }

    /**
     * Group counterpart of the name-taking single overload. It leaves time as it was and stamps
     * millis with the current clock.
     */
    public void setGroupList(int msgType, String chatId, String msg, boolean pinned, int state,
                              int remind, int reads, String name, String avatar) {
        this.chatType = GROUP;
        this.msgType = msgType;
        this.chatId = chatId;
        this.msg = msg;
        this.millis = System.currentTimeMillis();
        this.pinned = pinned;
        this.state = state;
        this.remind = remind;
        this.reads = reads;
        this.name = name;
        this.avatar = avatar;
    }

    public boolean isPinned() {
        return pinned;
    }

    public int getState() {
        return state;
    }

    public int getRemind() {
        return remind;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setForward(String forward) {
        this.forward = forward;
    }

    public String getForward() {
        return forward;
    }

    public void setBcgImg(String bcgImg) {
        this.bcgImg = bcgImg;
    }

    public String getBcgImg() {
        return bcgImg;
    }

    public void setDrafts(String drafts) {
        this.drafts = drafts;
    }

    /**
     * A value set here is overwritten if a millis-stamping overload runs afterwards. To keep it,
     * call this after those overloads.
     */
    public void setMillis(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return millis;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
