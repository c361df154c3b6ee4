/*
 * Carries one reply as a mutable bean whose fields are filled either by the six-argument
 * constructor plus setters or field by field by a reader. Nothing here derives one field from
 * another, so the like count, the like flag and the finish flag change only when a caller sets
 * them.
 */
package com.eldenor.semiknow.bean;

/**
 * A reply under a comment of a talk (小纸条). isFinish marks the last reply loaded so far when no
 * more replies remain on the server.
 */
public class CommentTalkDetailBean {
    private String id;
    private String parentId;
    private String username;
    private String avatar;
    private String toUsername;
    private String content;
    private String time;
    private int likes;
    private boolean isLike;
    private boolean isSelf;
    private boolean isToSelf;
    private boolean isFinish;

    /**
     * Leaves every field at its default (null, 0 or false), so an object built this way has values
     * only once a reader or the setters fill them.
     */
    public CommentTalkDetailBean() {
    }

    /**
     * Sets only the six text fields; parentId stays null, likes 0 and every flag false until set.
     */
    public CommentTalkDetailBean(String id, String username, String avatar, String toUsername, String content, String time) {
        this.id = id;
        this.username = username;
        this.avatar = avatar;
        this.toUsername = toUsername;
        this.content = content;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getToUsername() {
        return toUsername;
    }

    public void setToUsername(String toUsername) {
        this.toUsername = toUsername;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getLikes() {
        return likes;
    }

    /**
     * Stores any int without a check; the count and isLike are separate fields, so changing one
     * does not change the other.
     */
    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }

    public void setSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    public boolean isToSelf() {
        return isToSelf;
    }

    public void setToSelf(boolean isToSelf) {
        this.isToSelf = isToSelf;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }
}
