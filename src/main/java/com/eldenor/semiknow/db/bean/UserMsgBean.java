/*
 * Mutable holder for one chat message. It holds a type code, a uuid, a sort string, text or cover,
 * quote fields, sender and group ids, a millisecond time, a delivery state, an upload int and
 * revoke fields. Equality and hashing use only uuid, so two beans with the same uuid match in
 * hash-based sets and maps even if every other field differs. setSingleMsg and setGroupMsg fill
 * the common fields in one call and fix chatType. The group forms also put in a default sender id
 * when none is given. Plain setters cover the rest.
 */
package com.eldenor.semiknow.db.bean;

import android.text.TextUtils;

import java.util.Objects;

import app.endpoints.UserSession;

/**
 * User chat information bean
 */

public class UserMsgBean {

    private int id;
    private int chatType;
    private int msgType;
    private String uuid;
    private String sort;
    private String msg;
    private String cover;
    private String quoteMsg;
    private String quoteUser;
    private String quoteId;
    private int quoteType;
    private String userId;
    /**
     * Defaults to the clock reading when the bean is constructed. A bean that never calls setTime
     * therefore still has a nonzero timestamp.
     */
    private long time = System.currentTimeMillis();
    private String groupId;
    // 0 is success, 1 is fail, 2 is loading, 3 is upload
    private int state;
    private int upload;
    private String revokeMsg;
    private int revokeType;
    private long revokeTime;

    /**
     * Most type codes pair a receive value with the send value one above it: 1/2 through 9/10,
     * then 12/13, 16/17 and 18/19. RECEIVE_PROBLEM has no send partner, and no constant uses 14 or
     * 15.
     */
    public static final int RECEIVE_TEXT = 1;
    public static final int SEND_TEXT = 2;
    public static final int RECEIVE_IMAGE = 3;
    public static final int SEND_IMAGE = 4;
    public static final int RECEIVE_EMOTE = 5;
    public static final int SEND_EMOTE = 6;
    public static final int RECEIVE_SOUND = 7;
    public static final int SEND_SOUND = 8;
    public static final int RECEIVE_SHARE = 9;
    public static final int SEND_SHARE = 10;
    public static final int RECEIVE_PROBLEM = 11;
    public static final int RECEIVE_QUOTE = 12;
    public static final int SEND_QUOTE = 13;

    public static final int RECEIVE_CALL = 16;
    public static final int SEND_CALL = 17;
    public static final int RECEIVE_VIDEO = 18;
    public static final int SEND_VIDEO = 19;

    /**
     * SYSTEM_MSG shares the value 0 with SINGLE and MSG_SUCCESS. They do not clash because they
     * apply to different fields: msgType, chatType and state.
     */
    public static final int SYSTEM_MSG = 0;

    public static final int GROUP = 1;
    public static final int SINGLE = 0;

    // Message state
    public final static int MSG_SUCCESS = 0;
    /**
     * These codes, together with MSG_SUCCESS above, match the list in the comment on state.
     * setState accepts any int, not just 0 to 3.
     */
    public final static int MSG_FAIL = 1;
    public final static int MSG_LOADING = 2;
    public final static int MSG_UPLOAD = 3;

    /**
     * Compares only uuid, using Objects.equals, so two beans whose uuid is null also count as
     * equal. hashCode hashes the same single field, which keeps the two methods consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        UserMsgBean that = (UserMsgBean) obj;
        return Objects.equals(uuid, that.uuid);
    }

    public int getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public int getChatType() {
        return chatType;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getQuoteId() {
        return quoteId;
    }

    public String getQuoteMsg() {
        return quoteMsg;
    }

    public int getQuoteType() {
        return quoteType;
    }

    public String getQuoteUser() {
        return quoteUser;
    }

    public String getRevokeMsg() {
        return revokeMsg;
    }

    public long getRevokeTime() {
        return revokeTime;
    }

    public int getRevokeType() {
        return revokeType;
    }

    public String getCover() {
        return cover;
    }

    public String getSort() {
        return sort;
    }

    public int getState() {
        return state;
    }

    public long getTime() {
        return time;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Because only uuid is hashed, changing uuid while the bean sits in a HashSet or is a HashMap
     * key leaves it in the wrong bucket, and later lookups can miss it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(uuid);
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setQuoteId(String quoteId) {
        this.quoteId = quoteId;
    }

    public void setQuoteMsg(String quoteMsg) {
        this.quoteMsg = quoteMsg;
    }

    public void setQuoteType(int quoteType) {
        this.quoteType = quoteType;
    }

    public void setQuoteUser(String quoteUser) {
        this.quoteUser = quoteUser;
    }

    public void setRevokeMsg(String revokeMsg) {
        this.revokeMsg = revokeMsg;
    }

    public void setRevokeTime(long revokeTime) {
        this.revokeTime = revokeTime;
    }

    public void setRevokeType(int revokeType) {
        this.revokeType = revokeType;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Leaves the quote fields and groupId untouched. A bean reused after a quoted or group message
     * keeps those old values.
     */
    public void setSingleMsg(int msgType, String userId, String uuid, String sort, int state, String msg) {
        this.chatType = SINGLE;
        this.msgType = msgType;
        this.userId = userId;
        this.uuid = uuid;
        this.sort = sort;
        this.state = state;
        this.msg = msg;
    }

    /**
     * Same as the six-argument form, plus the four quote fields. userId is stored exactly as
     * given, even when it is empty.
     */
    public void setSingleMsg(int msgType, String userId, String uuid, String sort, int state,
                             String msg, String quoteId, String quoteUser, String quoteMsg, int quoteType) {
        this.chatType = SINGLE;
        this.msgType = msgType;
        this.userId = userId;
        this.uuid = uuid;
        this.sort = sort;
        this.state = state;
        this.msg = msg;
        this.quoteId = quoteId;
        this.quoteUser = quoteUser;
        this.quoteMsg = quoteMsg;
        this.quoteType = quoteType;
    }

    /**
     * Sets groupId and the common fields but leaves the quote fields as they were.
     */
    public void setGroupMsg(int msgType, String groupId, String userId, String uuid, String sort, int state, String msg) {
        this.chatType = GROUP;
        this.msgType = msgType;
        this.groupId = groupId;
        // TextUtils.isEmpty covers both null and "", so either becomes "APP" followed by
        // UserSession.userId. The single-chat setters keep userId exactly as given.
        this.userId = TextUtils.isEmpty(userId) ? "APP" + UserSession.userId : userId;
        this.uuid = uuid;
        this.sort = sort;
        this.state = state;
        this.msg = msg;
    }

    /**
     * The quote-taking group form uses the same userId default as the shorter group form, then
     * also sets the four quote fields.
     */
    public void setGroupMsg(int msgType, String groupId, String userId, String uuid, String sort, int state,
                            String msg, String quoteId, String quoteUser, String quoteMsg, int quoteType) {
        this.chatType = GROUP;
        this.msgType = msgType;
        this.groupId = groupId;
        this.userId = TextUtils.isEmpty(userId) ? "APP" + UserSession.userId : userId;
        this.uuid = uuid;
        this.sort = sort;
        this.state = state;
        this.msg = msg;
        this.quoteId = quoteId;
        this.quoteUser = quoteUser;
        this.quoteMsg = quoteMsg;
        this.quoteType = quoteType;
    }

    /**
     * upload is a separate int from state, and none of the bulk setters sets it, so it changes
     * only here.
     */
    public void setUpload(int upload) {
        this.upload = upload;
    }

    public int getUpload() {
        return upload;
    }

}
