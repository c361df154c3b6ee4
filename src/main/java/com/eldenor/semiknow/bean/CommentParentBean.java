/*
 * Holds one top-level comment with the same author, text, like and mention fields as
 * CommentDetailBean. It also holds its replies as CommentDetailBean entries, plus paging state for
 * them. The constructor fills only the comment itself. replyList stays null, page and replyTotal
 * stay 0, and isExpanded stays false until their setters are called.
 */
package com.eldenor.semiknow.bean;

import java.util.List;

public class CommentParentBean {
    private String photo;
    private String username;
    private String content;
    private String time;
    private String fromUserId;
    private String id;
    private boolean isLike;
    private int likes;
    private String position;
    private List<ReplyUserBean> atUserList;
    /**
     * Null until setReplyList is called; the constructor does not create an empty list.
     */
    private List<CommentDetailBean> replyList;
    /**
     * Expanded flag for this comment's replies; it starts false.
     */
    private boolean isExpanded = false;
    /**
     * Page counter paired with replyList; it starts at 0 and changes only through setPage.
     */
    private int page;
    /**
     * Reply total as given; nothing here keeps it equal to replyList's size.
     */
    private int replyTotal;

    /**
     * Unlike CommentDetailBean, it takes no toUserName parameter, and the class has no no-argument
     * constructor.
     */
    public CommentParentBean(String photo, String username, String content, String time, String fromUserId, String id, boolean isLike, int likes, String position, List<ReplyUserBean> atUserList) {
        this.username = username;
        this.content = content;
        this.time = time;
        this.fromUserId = fromUserId;
        this.photo = photo;
        this.id = id;
        this.isLike = isLike;
        this.likes = likes;
        this.position = position;
        this.atUserList = atUserList;
    }
    public List<ReplyUserBean> getAtUserList() {
        return atUserList;
    }

    public String getContent() {
        return content;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getId() {
        return id;
    }

    public int getLikes() {
        return likes;
    }

    public int getPage() {
        return page;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPosition() {
        return position;
    }

    public List<CommentDetailBean> getReplyList() {
        return replyList;
    }

    public int getReplyTotal() {
        return replyTotal;
    }

    public String getTime() {
        return time;
    }

    public String getUsername() {
        return username;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setAtUserList(List<ReplyUserBean> atUserList) {
        this.atUserList = atUserList;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setReplyList(List<CommentDetailBean> replyList) {
        this.replyList = replyList;
    }

    public void setReplyTotal(int replyTotal) {
        this.replyTotal = replyTotal;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
