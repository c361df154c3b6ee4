/*
 * Holds a top-level comment whose identity and text have no setters and stay fixed after creation.
 * The likes, like flag, reply count, loaded replies and page counter have setters and can change
 * later.
 */
package com.eldenor.semiknow.bean;

import java.util.List;

/**
 * A comment on a talk (小纸条) with the replies loaded so far. Field names follow the keys of the
 * comment list response, which Gson reads into this bean; page is the last reply page loaded.
 */
public class CommentTalkParentBean {
    private String id;
    private String username;
    private String avatar;
    private String content;
    private String time;
    private int likes;
    private boolean isLike;
    private boolean isSelf;
    /**
     * replyTotal is stored apart from replyList; setting one never updates the other, so
     * replyTotal can differ from the loaded list size.
     */
    private int replyTotal;
    private List<CommentTalkDetailBean> replyList;
    private int page;

    public CommentTalkParentBean() {
    }

    /**
     * Leaves likes and page at 0, isLike and isSelf false and replyList null.
     */
    public CommentTalkParentBean(String id, String username, String avatar, String content, String time) {
        this.id = id;
        this.username = username;
        this.avatar = avatar;
        this.content = content;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public int getReplyTotal() {
        return replyTotal;
    }

    public void setReplyTotal(int replyTotal) {
        this.replyTotal = replyTotal;
    }

    public List<CommentTalkDetailBean> getReplyList() {
        return replyList;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show through
     * getReplyList.
     */
    public void setReplyList(List<CommentTalkDetailBean> replyList) {
        this.replyList = replyList;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
