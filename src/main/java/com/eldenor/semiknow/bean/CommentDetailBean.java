/*
 * Holds one reply under a comment: the author's photo and name, the user replied to, the text,
 * time, author id, reply id, like state and count, a position string and a list of mentioned
 * users. isFinish is true after the full constructor and false after the empty one. setFinish can
 * change it at any time afterwards.
 */
package com.eldenor.semiknow.bean;

import java.util.List;

public class CommentDetailBean {
    private String photo;
    private String username;
    private String toUserName;
    private String content;
    private String time;
    private String fromUserId;
    private String id;
    private boolean isLike;
    private int likes;
    private String position;
    /**
     * Mentioned users; the list is stored by reference and is null if never set.
     */
    private List<ReplyUserBean> atUserList;
    /**
     * Defaults to false; only the full constructor and setFinish change it.
     */
    private boolean isFinish;

    public CommentDetailBean() {

    }

    /**
     * Takes the eleven values in the order photo, username, toUserName, content, time, fromUserId,
     * id, isLike, likes, position, atUserList. It also marks the instance finished.
     */
    public CommentDetailBean(String photo, String username, String toUserName, String content, String time, String fromUserId, String id, boolean isLike, int likes, String position, List<ReplyUserBean> atUserList) {
        this.username = username;
        this.content = content;
        this.toUserName = toUserName;
        this.photo = photo;
        this.time = time;
        this.fromUserId = fromUserId;
        this.id = id;
        this.isLike = isLike;
        this.likes = likes;
        this.position = position;
        this.atUserList = atUserList;
        isFinish = true;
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

    public String getPhoto() {
        return photo;
    }

    public String getPosition() {
        return position;
    }

    public String getTime() {
        return time;
    }

    public String getToUserName() {
        return toUserName;
    }

    public String getUsername() {
        return username;
    }

    public boolean isFinish() {
        return isFinish;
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

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Writes the isLike field; the getter is isLike.
     */
    public void setLike(boolean like) {
        isLike = like;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
